/*
 * A RelativeLayout that watches every touch passing through it for horizontal flings and reports
 * them as left or right slides. dispatchTouchEvent gives each event to a GestureDetector before
 * normal dispatch, so child views still get their touches. Only a fling with limited vertical
 * drift and enough horizontal distance and speed triggers a listener.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ProfileDetailGroup extends RelativeLayout
{
	//Left Pane Gesture Stuff
	private LeftPaneGestureListener leftPaneGestureListener = new LeftPaneGestureListener();
	private GestureDetector leftPaneGestureDetector = null;
	OnSlideLeftListener onSlideLeftListener = null;
	OnSlideRightListener onSlideRightListener = null;
	 
	public ProfileDetailGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}


	public ProfileDetailGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}


	public ProfileDetailGroup(Context context) {
		super(context);
		
		init();
	}
	
	private void init()
	{
		// Called from all three constructors, so every instance has a detector.
		leftPaneGestureDetector = new GestureDetector(leftPaneGestureListener);
	}
	
	public void setOnSlideLeftListener(OnSlideLeftListener listener){
		this.onSlideLeftListener = listener;
	}
	
	public void setOnSlideRightListener(OnSlideRightListener listener){
		this.onSlideRightListener = listener;
	}
	
	public interface OnSlideLeftListener {		
		boolean onSlide();
	}
	
	public interface OnSlideRightListener {		
		boolean onSlide();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		//checking LEFT
		if(leftPaneGestureDetector!=null)
			leftPaneGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	class LeftPaneGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) 
		{
			boolean return_value = false;
			
			// Flings drifting more than 250 px vertically are ignored as slides.
			if(Math.abs( e1.getY() - e2.getY()) > 250)
			{
				return_value = false;
				
			}else {
					// Example: moving from x 400 to x 250 gives 150, which is over 120, so with
					// speed over 200 px/s it counts as a left slide.
					if (e1.getX() - e2.getX() > 120
							&& Math.abs(velocityX) > 200 )
					{										
						if(onSlideLeftListener!=null)
							onSlideLeftListener.onSlide();	
						
					} else if (e2.getX() - e1.getX() > 120
						&& Math.abs(velocityX) > 200 )
					{						
						if(onSlideRightListener!=null)
							onSlideRightListener.onSlide();				
					}
					// SimpleOnGestureListener.onFling returns false, so the fling is never marked
					// consumed, and the slide listeners' results are ignored.
					return_value = super.onFling(e1, e2, velocityX, velocityY);
				}
			
			return return_value;
			
		}
	}
	
}
