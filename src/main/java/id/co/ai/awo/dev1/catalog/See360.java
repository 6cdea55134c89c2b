/*
 * Plays a set of image files as a turnable view: sliding a finger across the screen steps a frame
 * index forwards or backwards, and updatePhoto decodes and shows that file. mPhotoFiles is static
 * and must be filled before the activity starts; the title comes from the intent's title extra.
 */
package id.co.ai.awo.dev1.catalog;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import id.co.ai.awo.dev1.R;

import java.io.FileInputStream;

public class See360 extends Activity
{
	

	public static String []mPhotoFiles;
	private int pointer=0;
	private int lastProgress=0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see360);

		setTitle(getIntent().getExtras().getString("title"));
		
		try{
			updatePhoto();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		float width = d.getWidth();
		float x_mouse = event.getX();

		if (action == MotionEvent.ACTION_DOWN) {
			lastProgress = Math.round(mPhotoFiles.length * (x_mouse / width));
		}

		// The screen width is cut into one bucket per file. With 36 files on a 720 px width, x 360
		// gives round(36*0.5)=18 and x 380 gives 19, so the frame steps forward by one. A jump
		// over several buckets in one event still moves only one frame.
		if (action == MotionEvent.ACTION_MOVE) {
			int progress = Math.round(mPhotoFiles.length * (x_mouse / width));

			// Going forwards
			if (progress > lastProgress) {
				pointer++;
			} // Going backwards
			else if (progress < lastProgress) {
				pointer--;
			}

			if (lastProgress != progress){
				try{
					updatePhoto();
				}catch(Exception e){
					e.printStackTrace();
				}

			lastProgress = progress;
			}
		}
		return true;
	}

	public void updatePhoto()throws Exception {
		// The index wraps: -1 becomes the last file, and a value past the end becomes the first.
		if (pointer < 0) {
			pointer = mPhotoFiles.length - 1;
		}

		if (pointer > (mPhotoFiles.length - 1)) {
			pointer = 0;
		}
		ImageView imageView=(ImageView)findViewById(R.id.image_view);	
		FileInputStream in = new FileInputStream(mPhotoFiles[pointer]);
		try {
			imageView.setImageBitmap(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}
}
