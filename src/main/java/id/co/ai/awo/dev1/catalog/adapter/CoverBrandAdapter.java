package id.co.ai.awo.dev1.catalog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Gallery adapter over a list of brands. Each cover is read from the app's cache directory, or
 * from the bundled "nophoto.png" asset when no cached file exists.
 */
public class CoverBrandAdapter extends BaseAdapter {

    int mGalleryItemBackground;
    
    private ImageView[] mImages;

    private Context mContext;

    public List<T_Brand> list;
    
    int screenType = 2;
    

    public int getScreenType() {
		return screenType;
	}

	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}

	/**
	 * Returns 0 before initiate has run, because reading the length of the unset array throws and
	 * is caught here.
	 */
	public int getCoverCount() {
    	int count = 0;
    	try {
    		count = mImages.length;
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return count;
    }

    /**
     * Call after list is set and before createReflectedImages or getView. It sizes the cover array
     * to the list.
     */
    public void initiate() {
        mImages = new ImageView[list.size()];
    }

    /**
     * Case-insensitive linear scan. Returns the first matching index, or -1 when nothing matches
     * or the list is empty.
     */
    public int seekBrandName(String brandName) {
    	int x;
    	for(x = 0; x < list.size(); x++) {
    		if(list.get(x).brandName.equalsIgnoreCase(brandName)) {
    			return x;
    		}
    	}
    	return -1;
    }
    
    /**
     * For each brand, in list order, builds a bitmap one and a half times the cover's height: the
     * cover on top and its lower half mirrored underneath, fading out. A 200x300 cover gives
     * 200x450, with the reflection in rows 300 to 450.
     */
    public boolean createReflectedImages() throws Exception {
        int ndx = 0;
        for (T_Brand list1 : list) {
            //'Load the normal image
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inTempStorage = new byte[16 * 1024];
            options.inPurgeable = true;
            options.inInputShareable = true;
            
            InputStream coverStream = getCoverFromCache(mContext, list1.imageUrl);
            Bitmap originalImage;
            try {
                originalImage = BitmapFactory.decodeStream(coverStream);
            } finally {
                coverStream.close();
            }

            Bitmap bitmapWithReflection = createReflectedImage(originalImage);

            ImageView imageView = new ImageView(mContext);
            imageView.setImageBitmap(bitmapWithReflection);

            imageView.setLayoutParams(new Gallery.LayoutParams(140,200));
            imageView.setScaleType(ImageView.ScaleType.MATRIX);

            // ndx follows list order, so mImages[i] belongs to list.get(i).
            mImages[ndx++] = imageView;
            // The cover is recycled only after it has been drawn into the combined bitmap;
            // createReflectedImage recycles the mirrored half itself.
            originalImage.recycle();
        }
        System.gc();
        return true;
    }

    /**
     * The cover with its lower half mirrored underneath and fading out (CoverModelAdapter's covers
     * too).
     */
    static Bitmap createReflectedImage(Bitmap originalImage) {
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        //This will not scale but will flip on the Y axis
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        //Create a Bitmap with the flip matrix applied to it.
        //We only want the bottom half of the image
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);

        //Create a new bitmap with same width but taller to fit reflection
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
                (height + height / 2), Bitmap.Config.ARGB_8888);

        //Create a new Canvas with the bitmap that's big enough for
        //the image plus gap plus reflection
        Canvas canvas = new Canvas(bitmapWithReflection);
        //Draw in the original image
        canvas.drawBitmap(originalImage, 0, 0, null);
        //Draw in the gap
        Paint deafaultPaint = new Paint();
        canvas.drawRect(0, height, width, height + 0, deafaultPaint);
        //Draw in the reflection
        canvas.drawBitmap(reflectionImage, 0, height + 0, null);
        //Create a shader that is a linear gradient that covers the reflection

        Paint paint = new Paint();
        // The gradient runs from opaque at the cover's bottom edge to transparent at the
        // bottom of the result. With DST_IN only its alpha is applied to what is already
        // drawn, so the reflection fades out.
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + 0, 0xffffffff, 0x00ffffff,
                Shader.TileMode.CLAMP);
        //Set the paint to use this shader (linear gradient)
        paint.setShader(shader);
        //Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width,
                bitmapWithReflection.getHeight() + 0, paint);
        reflectionImage.recycle();
        return bitmapWithReflection;
    }

    public CoverBrandAdapter(Context c) {
        mContext = c;
    }

    /**
     * A huge count makes the gallery scroll without end. getPosition folds every position back
     * into the cover range.
     */
    @Override
  	public int getCount() {
        //'Endless looping gallery
        return (Integer.MAX_VALUE);
  	}

    @Override
	public Object getItem(int position) {
		return getPosition(position);
	}

  	@Override
  	public long getItemId(int position) {
  		return getPosition(position);
    }
  	
    /**
     * Wraps positions past the end. With 5 covers, position 12 maps to 2. Needs at least one
     * cover, since the modulo divides by the array length.
     */
    public int getPosition(int position) {
    	if (position >= mImages.length) {
    		return position% mImages.length;
    	}
  		return position;
    }
    
  	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {
  		ImageView imageView = new ImageView(mContext);
        int p = getPosition(position);
        try {
        	InputStream coverStream = getCoverFromCache(mContext, list.get(p).imageUrl);
        	try {
        		imageView.setImageBitmap(BitmapFactory.decodeStream(coverStream));
        	} finally {
        		coverStream.close();
        	}
        }catch(Exception e) {
        	e.printStackTrace();
        	imageView.setImageBitmap(null);
        }
        
        int w = 300;
        int h = 300;
        
        // A screenType of 2 or more gets 500x500 items. Lower values get 300x300.
        if (getScreenType() >= 2) { w = 500; h = 500; }
        
        Gallery.LayoutParams lp = new Gallery.LayoutParams(w,h);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // A prebuilt reflected cover, when present, replaces the freshly decoded one.
        if (mImages[p] != null) {
          	imageView.setImageDrawable(mImages[p].getDrawable());
  		}

        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		drawable.setAntiAlias(true);
		
        return imageView;
  	}
    
  	/**
  	 * Opens the cached file named after the URL's file name. Falls back to the "nophoto.png" asset
  	 * when the URL is empty or the file is not cached yet. The caller owns the returned stream.
  	 */
  	static InputStream getCoverFromCache(Context ctx, String fullUrl) throws Exception {
  		
  		InputStream result;
 		
  		if (Utility.sNVL(fullUrl).length() < 1) {
  			result = ctx.getAssets().open("nophoto.png");
  		} else {
  			String fileNameOnly = Utility.getFileName(fullUrl);
  			
	 		File aCacheFile = new File(ctx.getCacheDir(), fileNameOnly);
	 		
	 		if(aCacheFile.exists()) {
	 			result = new FileInputStream(aCacheFile);
	 		} else {
	 			result = ctx.getAssets().open("nophoto.png");
	 		}
  			
  		}
  		
  		return result;
  	}
}
