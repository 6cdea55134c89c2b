/*
 * A HorizontalScrollView that reports touch-down, touch-up and scroll-offset changes to optional
 * listeners. The touch listeners run before normal dispatch, and their return values are ignored,
 * so they cannot consume events.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HSV extends HorizontalScrollView  
{
	OnTouchDownListener onTouchDownListener = null;
	OnTouchUpListener onTouchUpListener = null;
	ScrollViewListener scrollViewListener = null;
	private int lastX = 0;
	
	public HSV(Context context) {
		super(context);
	}

	public HSV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HSV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnTouchDownListener(OnTouchDownListener listener) {
		this.onTouchDownListener = listener; }
	
	public void setOnTouchUpListener(OnTouchUpListener listener) {
		this.onTouchUpListener = listener; }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking removes the pointer-index bits, so multi-touch actions such as
		// ACTION_POINTER_DOWN do not match ACTION_DOWN or ACTION_UP.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN && onTouchDownListener != null) {
			onTouchDownListener.onTouch(ev);
		} else if (action == MotionEvent.ACTION_UP && onTouchUpListener != null) {
			onTouchUpListener.onTouch(ev);
		}
		// Always dispatched normally, so scrolling and child touches still work.
		return super.dispatchTouchEvent(ev);
	}
	 
	public interface OnTouchDownListener {
		boolean onTouch(MotionEvent e);
	}
	
	public interface OnTouchUpListener {
		boolean onTouch(MotionEvent e);
	}
	
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
	  this.scrollViewListener = scrollViewListener;
	 }
	 
	 @Override
	 protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	  // The base handling runs first, then the listener gets the new offsets (l, t) and the old
	  // ones (oldl, oldt).
	  super.onScrollChanged(l, t, oldl, oldt);
	  if (scrollViewListener != null) {
	   scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	  }
	 }
	 
	 public static interface ScrollViewListener{
	  void onScrollChanged(HSV scrollView, int x, int y, int oldx, int oldy);
	  
	 }
	
}
