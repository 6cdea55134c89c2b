package id.co.ai.awo.dev1.creditsim.adapter;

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

import com.cyrotor.android.lib.Screen;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;

import java.util.List;

/**
 * Gallery adapter for brand logos. It reports an effectively endless count and folds every
 * position back onto the brand list, so the gallery scrolls in a loop.
 */
public class CoverBrandAdapter extends BaseAdapter
{
	int mGalleryItemBackground;
	private Context mContext;
	private ImageView[] mImages;
	public List<T_Brand> list;
	Screen.ScreenInfo screenInfo;
	
	public Screen.ScreenInfo getScreenInfo()
	{
		return screenInfo;
	}
	
	public void setScreenInfo(Screen.ScreenInfo screenInfo_)
	{
		this.screenInfo = screenInfo_;
	}
	

	public CoverBrandAdapter(Context c)
	{
		mContext = c;
	}
	
	/**
	 * Must run after list is set and before createReflectedImages or getView. It sizes the image
	 * cache to one slot per brand.
	 */
	public void initiate()
	{
		mImages = new ImageView[list.size()];
	}
	
	/**
	 * Returns the index of the first brand whose name matches ignoring case, or -1 when none does.
	 */
	public int seekBrandName(String brandName)
	{
		int index = -1;
		for (int a = 0;a<list.size();a++)
		{
			if(list.get(a).brandName.equalsIgnoreCase(brandName))
			{
				index = a;
				break;
			}
		}
		return index;
	}
	
	/**
	 * For each brand, builds the logo with a fading mirrored copy below it and caches it in
	 * mImages at that brand's list index. An unknown brandId throws out of this method.
	 */
	public boolean createReflectedImages() throws Exception 
	{
		// Vertical offset of the original image
		int topOffset = 0;
		int i = 0;
		for(T_Brand t_Brand : list)
		{
			// The gap we want between the reflection and the original image
			final int reflectionGap = 0;	
			
			// Get the bitmap from the resources
			final BitmapFactory.Options options = new BitmapFactory.Options();
			
			// 16 KB scratch buffer for the decoder.
			options.inTempStorage = new byte[16 * 1024];
			// Purgeable, shareable decoding to reduce memory pressure
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap originalImage = 
					BitmapFactory.decodeResource(
							mContext.getResources(),
							getBrandLogoFromDrawable(t_Brand.brandId)
							,options
							);
			
			int width = originalImage.getWidth();
			// The output is height * 3 / 2 tall. For example, a 200 px logo gives a 100 px flipped
			// lower half and a 300 px combined bitmap.
			int height = originalImage.getHeight();

			// This will not scale but will flip on the Y axis
			final Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			
			// Create a Bitmap with the flip matrix applied to it.
			// We only want the bottom half of the image
			final Bitmap reflectionImage = Bitmap.createBitmap(
					originalImage,
					0,
					height / 2,
					width,
					height / 2,
					matrix,
					false);
			
			// Create a new bitmap with same width but taller to fit reflection
			final Bitmap bitmapWithReflection = Bitmap.createBitmap(width
					,(height / 2 + height)
					, Bitmap.Config.ARGB_8888);
			// Create a new Canvas with the bitmap that's big enough for
			// the image plus gap plus refleciton
			final Canvas canvas = new Canvas(bitmapWithReflection);
			// Draw in the original image
			canvas.drawBitmap(originalImage, 0, topOffset, null);
			// Draw in the gap
			final Paint deafaultPaint = new Paint();
			canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);
			// Draw in the reflection
			canvas.drawBitmap(reflectionImage,0, height + reflectionGap, null);
			
			// Create a shader that is a linear gradient that covers the reflection
			final Paint paint = new Paint(); 
			// The gradient runs opaque to transparent over the reflection. DST_IN keeps the
			// reflection's pixels scaled by the gradient alpha, so it fades out downward.
			final LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
			bitmapWithReflection.getHeight() + reflectionGap, 0xffffffff, 
			0x00ffffff, Shader.TileMode.CLAMP); 
			// Set the paint to use this shader (linear gradient)
			paint.setShader(shader); 
			// Set the Transfer mode to be porter duff and destination in
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// Draw a rectangle using the paint with our linear gradient
			canvas.drawRect(0, height, width, 
			bitmapWithReflection.getHeight() + reflectionGap, paint);

			final ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(bitmapWithReflection);
			imageView.setLayoutParams(new Gallery.LayoutParams(140, 200));
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			mImages[i++] = imageView;

			// Only the intermediate bitmaps are recycled; bitmapWithReflection stays in use by the
			// cached ImageView.
			originalImage.recycle();
			reflectionImage.recycle();
		}
		
		System.gc();
		
		return true;
	}
	
	public int getCount()
	{
		// The huge count makes the Gallery look circular; getPosition maps each position back into
		// range.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position)
	{
		return getPosition(position);
	}

	public long getItemId(int position)
	{
		return getPosition(position);
	}
	
	/**
	 * With 5 brands, position 12 becomes 2. Requires initiate() to have run on a non-empty list.
	 */
	public int getPosition(int i) {
		return i < mImages.length ? i : i % mImages.length;
	}
	/**
	 * A new view is built on every call and convertView is never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ImageView i = new ImageView(mContext);

		position = getPosition(position);
		try
		{
			int id = getBrandLogoFromDrawable(list.get(position).brandId);
			i.setImageResource(id);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			i.setImageBitmap(null);
		}
		
		// 300x300 by default, 500x500 when the screen category is above 2.
		int w = 300;
		int h = 300;
		
		if (screenInfo != null)
		{
			if (screenInfo.category > 2)
			{
				w = 500;
				h = 500;
			}
		}
		final Gallery.LayoutParams lp = new Gallery.LayoutParams(w,h);
		i.setLayoutParams(lp);
		i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The slot stays null until createReflectedImages fills it; until then the plain resource
		// logo is shown.
		if(mImages[position] != null)
			i.setImageDrawable(mImages[position].getDrawable());
		((BitmapDrawable)i.getDrawable()).setAntiAlias(true);
		return i;
	}
	
	/**
	 * Ids "5", "7", "9" and any other unlisted value throw RuntimeException. getView catches it;
	 * createReflectedImages lets it propagate.
	 */
	public int getBrandLogoFromDrawable(String brandId)
	{
		int result = -1;
		
		if (brandId.equals("1"))
		{
			result = R.drawable.brand_toyota;
		}
		else if (brandId.equals("2"))
		{
			result = R.drawable.brand_daihatsu;
		}
		else if (brandId.equals("3"))
		{
			result = R.drawable.brand_isuzu;
		}
		else if (brandId.equals("4"))
		{
			result = R.drawable.brand_peugeot;
		}
		else if (brandId.equals("6"))
		{
			result = R.drawable.brand_bmw;
		}
		else if (brandId.equals("8"))
		{
			result = R.drawable.brand_awo;
		}
		else if (brandId.equals("10"))
		{
			result = R.drawable.brand_other;
		}
		else
			throw new RuntimeException("invalid brandId=" + brandId);
		
		
		return result;
	}	
}
