/*
 * Builds a self-rotating picture tile: a full-size ImageSwitcher showing random thumbnails from a
 * BrandInAction list, a translucent model-name caption on top and a small spinner in the corner.
 * loadNextImage starts a TaskNextImage for a random entry, which decodes the image off the main
 * thread and, in onPostExecute, swaps it in with one of three random animation pairs. For lists of
 * more than one entry, RefreshHandler then calls loadNextImage again after 10 seconds, forming a
 * loop that the static PAUSE flag stalls, detaching from the window stops and attaching restarts.
 */
package id.co.ai.awo.dev1.catalog.newcar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyrotor.android.lib.AsyncTaskEx;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Model;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.bean.BrandInAction;

import java.util.ArrayList;

public class BIAView extends RelativeLayout {

	public ImageSwitcher mImageSwitcher;
	public ImageView mImage;
	public TextView tvModelName;
	public ProgressBar loading;
	
	/**
	 * Source of slides; each load picks one entry at random, so the same image can come up twice
	 * in a row.
	 */
	private ArrayList<BrandInAction> list;
	
	private T_Model model;
	
	public T_Model getModel() {
		return model;
	}

	public void setModel(T_Model model) {
		this.model = model;
	}

	/**
	 * The one in-flight load, or null; loadNextImage starts a task only while this is null, and
	 * onPostExecute, onCancelled and onDetachedFromWindow set it back to null.
	 */
	public TaskNextImage _taskNextImage;
	/**
	 * Created on the constructing thread, so its delayed messages run loadNextImage on that
	 * thread's looper.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	public boolean DEBUG = true;
	
	public Context mContext;
	
	/**
	 * Static, so this one flag pauses every BIAView at once; while it is set, a finished load for
	 * a multi-entry list is dropped and retried 15 seconds later.
	 */
	public static boolean PAUSE = false;
	
	public BIAView(Context context, ArrayList<BrandInAction> list, String modelName) {
		super(context);
		instantiate(context, list, modelName);
	}

	private void instantiate(Context context, ArrayList<BrandInAction> list, String modelName){
		mContext = context;
		this.list = list;
		
		setBackgroundResource(R.drawable.nophotobia);
		setDrawingCacheEnabled(true);
		
		tvModelName = new TextView(mContext);
		tvModelName.setGravity(Gravity.CENTER);
		
		LayoutParams pLabel = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		tvModelName.setLayoutParams(pLabel);
		tvModelName.setBackgroundColor(Color.parseColor("#AA000000"));
		tvModelName.setTextColor(Color.WHITE);
		tvModelName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tvModelName.setTextSize(11);
		
		tvModelName.setText(modelName);
		
		mImageSwitcher = new ImageSwitcher(mContext);
		
		LayoutParams pSwitcher = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mImageSwitcher.setLayoutParams(pSwitcher);
		
        mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.slide_in_left));
        mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.slide_out_right));

        // ImageSwitcher flips between two views made by this factory; each one stretches its image
        // to fill the tile, ignoring aspect ratio.
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView i = new ImageView(mContext);
                i.setScaleType(ImageView.ScaleType.FIT_XY);
                
                i.setLayoutParams(new ImageSwitcher.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT));
                return i;
            }
        });
        
        // Add a progressing
        loading = new ProgressBar(mContext);
        
        // 15 by 15 pixels with a 4-pixel top and left margin, so the spinner sits as a small mark
        // in the top-left corner.
        RelativeLayout.LayoutParams pLoading = new RelativeLayout.LayoutParams(15,15);
        
        pLoading.setMargins(4, 4, 0, 0);

        loading.setLayoutParams(pLoading);
        loading.setIndeterminate(true);

        loading.setVisibility(View.INVISIBLE);
        
        // Later children draw above earlier ones, so this order keeps the caption and spinner over
        // the switcher.
        this.addView(mImageSwitcher);
        this.addView(tvModelName);
        this.addView(loading);
        
        // Starts the first load at once; a null or empty list leaves the placeholder background
        // and never schedules anything.
        if (list != null) {
	        if (list.size()>0) {
				try {
					loadNextImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
        }
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the cycle after a detach cleared it; the pending-message check avoids a second
		// timer, and loadNextImage skips when a task is already running.
		if (list != null && list.size() > 0 && !mRedrawHandler.hasMessages(0)) {
			try {
				loadNextImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the queued next load and cancels the running one, so the slideshow stops while the
		// view is off the window.
		mRedrawHandler.removeMessages(0);
		if (_taskNextImage != null) {
			_taskNextImage.cancel(true);
			_taskNextImage = null;
		}
	}

	/**
	 * Decodes the cached file with inSampleSize 2, halving each side: an 800 by 600 image decodes
	 * to 400 by 300, a quarter of the pixels.
	 */
	private Drawable downloadImage(String imageUrl) throws Exception{
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPurgeable = true;
        options.inDither = false;
        
        String file = Utility.startAndGetCacheFileBinary(mContext, imageUrl);
        
        Bitmap icon = BitmapFactory.decodeFile(file, options);
        
        Drawable result = new BitmapDrawable(icon);
        
        return result;
    }
	
	/**
	 * nextInt(size) gives an index from 0 to size minus 1, so the list must not be empty; nothing
	 * starts while a task is already running.
	 */
	private void loadNextImage() throws Exception {
		if (this._taskNextImage == null) {
    		this._taskNextImage = new TaskNextImage(list.get(Utility.random.nextInt(list.size())).urlThumbnail);
			this._taskNextImage.execute();
    	}
	}

	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				BIAView.this.loadNextImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Removes any queued message before sending a new one, so only one next load waits at a
		 * time.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
	
	public class TaskNextImage extends AsyncTaskEx<Void, Void, Drawable> {

		private String imageUrl;
		
		public TaskNextImage(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		
		@Override
		protected void onCancelled() {
			// Clears the guard only if it still points at this task, so a stale task cannot
			// release the guard held by a newer one.
			if (BIAView.this._taskNextImage == this) {
				BIAView.this._taskNextImage = null;
			}
			BIAView.this.loading.setVisibility(View.GONE);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BIAView.this.loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable result = null;
			
			// An empty URL returns null, which onPostExecute shows as the placeholder drawable.
			if (!Utility.isEmpty(this.imageUrl)) {
				try {
					result = BIAView.this.downloadImage(this.imageUrl);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					try {
						result = Utility.getDrawableFromAssets(mContext, "nophoto.png");
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}	
					e.printStackTrace();
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			
			BIAView.this.loading.setVisibility(View.GONE);
			// The guard is cleared before the timer is set, so the next message can start a fresh
			// task.
			BIAView.this._taskNextImage = null;
			
			BIAView.this.mImageSwitcher.clearAnimation();
			//Change animation
			int animationIndex =  Utility.random.nextInt(3);
			switch(animationIndex) {
			case 0:
				BIAView.this.mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(BIAView.this.mContext,
		                R.anim.push_down_in));
				BIAView.this.mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(BIAView.this.mContext,
		                R.anim.push_down_out));
				break;
			case 1:
				BIAView.this.mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(BIAView.this.mContext,
		                android.R.anim.slide_in_left));
				BIAView.this.mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(BIAView.this.mContext,
		                android.R.anim.slide_out_right));
				break;
			case 2:
				BIAView.this.mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(BIAView.this.mContext,
		                R.anim.slide_in_right));
				BIAView.this.mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(BIAView.this.mContext,
		                R.anim.slide_out_left));
				break;
			default:
				break;
			}
			
			// With a single entry the image is set once and no timer follows, since every reload
			// would pick the same entry.
			if (BIAView.this.list.size() == 1) {
				if (result == null) {
					BIAView.this.mImageSwitcher.setImageResource(R.drawable.nophotobia);
				} else {
					BIAView.this.mImageSwitcher.setImageDrawable(result);
				}
			} else {
				// While paused, the loaded image is not shown and the next attempt comes after 15
				// seconds instead of 10.
				if (!BIAView.PAUSE) {
					if (result == null) {
						BIAView.this.mImageSwitcher.setImageResource(R.drawable.nophotobia);
					} else {
						BIAView.this.mImageSwitcher.setImageDrawable(result);
					}
					BIAView.this.mRedrawHandler.sleep(10*1000);
				} else {
					BIAView.this.mRedrawHandler.sleep(15*1000);
				}
			}
		}
		
	}
}
