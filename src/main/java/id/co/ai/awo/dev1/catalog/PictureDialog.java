/*
 * Displays a set of pictures as a swipeable gallery dialog. Each APicture becomes a cached image
 * view in a ViewFlipper, added in array order, so a flipper child index is also an index into
 * pics. The label shows the description of the displayed picture and is updated on every move. The
 * previous and next buttons and horizontal flings all go through showPrevPicture and
 * showNextPicture.
 */
package id.co.ai.awo.dev1.catalog;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.lib.APicture;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.LoaderImageViewCache;

import id.co.ai.awo.dev1.R;

public class PictureDialog extends Dialog {

	public PictureDialog(Context context, APicture[] _pics, int initIndex) {
		this(context, _pics, initIndex, true);
	}		

	public PictureDialog(Context context, APicture[] _pics, int initIndex, boolean showTitle) {
		super(context);
		pics = _pics;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.model_dialog_galleries);
		
		_flip = (ViewFlipper)findViewById(R.id.ViewFlipper01);
		for(int i=0;i<pics.length;i++){			
			LoaderImageViewCache _img=new LoaderImageViewCache(this.getContext(), pics[i].imageUrl);
			_img.mImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			_flip.addView(_img);
		}
		_txtLabel=(TextView)findViewById(R.id.TextViewGallery01);
    	// An initIndex below zero keeps the first picture shown and leaves the label as the layout
    	// set it until the first move.
    	if(initIndex>-1){
			_flip.setDisplayedChild(initIndex);
			_txtLabel.setText(pics[_flip.getDisplayedChild()].description);
    	}
				
		RelativeLayout _layoutHeader=(RelativeLayout)findViewById(R.id.LayoutHeader);		
    	// With zero or one picture there is nothing to page through, so the header is hidden.
    	if(pics.length<2){
    		_layoutHeader.setVisibility(View.GONE);
    	}

    	
    	gestureDetector = new GestureDetector(new MyGestureDetector());
    	
    	Button _btnPrev=(Button)findViewById(R.id.ButtonPrev);
    	_btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showPrevPicture();
			}
    	});
    	
    	Button _btnNext=(Button)findViewById(R.id.ButtonNext);
    	_btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showNextPicture();
			}
    	});    	
	}	

	private APicture[] pics;
	/**
	 * ViewFlipper wraps from the last child to the first, so the label index stays within pics.
	 */
	private void showNextPicture(){
		_flip.setInAnimation(GUI.inFromRightAnimation());
		_flip.setOutAnimation(GUI.outToLeftAnimation());
		_flip.showNext();
		_txtLabel.setText(pics[_flip.getDisplayedChild()].description);		
	}
	
	/**
	 * Wraps from the first child to the last in the same way.
	 */
	private void showPrevPicture(){
		_flip.setInAnimation(GUI.inFromLeftAnimation());
		_flip.setOutAnimation(GUI.outToRightAnimation());
		_flip.showPrevious();
		_txtLabel.setText(pics[_flip.getDisplayedChild()].description);
	}

	private ViewFlipper _flip;
	private TextView _txtLabel;
	
	
	
	private GestureDetector gestureDetector = null;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Every touch goes to the gesture detector first and is then dispatched as usual, so
	    // flings are noticed while the buttons still get their clicks.
	    if(gestureDetector!=null) {
	        gestureDetector.onTouchEvent(ev);
	    }
	    return super.dispatchTouchEvent(ev);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	// A fling counts only if its vertical drift is at most 250 px. For example, from x 400
	    	// to 250 with 30 px drift and velocityX -900, the 150 px leftward move beats 120 and
	    	// the speed beats 200, so the next picture shows. A steeper fling returns false.
	    	if(Math.abs(e1.getY() - e2.getY())<=(float)SWIPE_MAX_OFF_PATH){
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > (float)SWIPE_THRESHOLD_VELOCITY){
                    showNextPicture();
                }else if (e2.getX() - e1.getX() > (float)SWIPE_MIN_DISTANCE && Math.abs(velocityX) > (float)SWIPE_THRESHOLD_VELOCITY){
                	showPrevPicture();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            } else {
                return false;
            }
	    }
	}
}
