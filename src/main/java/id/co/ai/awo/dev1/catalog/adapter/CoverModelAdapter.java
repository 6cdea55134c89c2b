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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Model;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Gallery adapter over a brand's models, one cover per model in list order. Covers are read from
 * the cache file of imageCoverFlowUrl, or from the "nophoto.png" asset when it is not cached.
 */
public class CoverModelAdapter extends BaseAdapter {

	public Vector<T_Model> list;

	public int coverWidth = 300;

	public int coverHeight = 300;

	private ImageView[] mImages;

	private Context mContext;

	public CoverModelAdapter(Context c) {
		mContext = c;
	}

	/**
	 * Call after list is filled and before createReflectedImages or getView.
	 */
	public void initiate() {
		mImages = new ImageView[list.size()];
	}

	/**
	 * Builds each cover with its lower half mirrored and fading out underneath, as
	 * CoverBrandAdapter does for the brands.
	 */
	public boolean createReflectedImages() throws Exception {
		for (int i = 0; i < list.size(); i++) {
			InputStream in = getCoverFromCache(list.get(i).imageCoverFlowUrl);
			Bitmap originalImage = BitmapFactory.decodeStream(in);
			in.close();
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();

			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);
			Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmapWithReflection);
			canvas.drawBitmap(originalImage, 0, 0, null);
			canvas.drawBitmap(reflectionImage, 0, height, null);
			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0, height, 0, bitmapWithReflection.getHeight(), 0xffffffff,
					0x00ffffff, Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, bitmapWithReflection.getHeight(), paint);

			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(bitmapWithReflection);
			mImages[i] = imageView;
			originalImage.recycle();
			reflectionImage.recycle();
		}
		return true;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T_Model getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		if (mImages[position] != null) {
			imageView.setImageDrawable(mImages[position].getDrawable());
		} else {
			try {
				InputStream in = getCoverFromCache(list.get(position).imageCoverFlowUrl);
				imageView.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		imageView.setLayoutParams(new Gallery.LayoutParams(coverWidth, coverHeight));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return imageView;
	}

	private InputStream getCoverFromCache(String fullUrl) throws Exception {
		if (Utility.sNVL(fullUrl).length() >= 1) {
			File aCacheFile = new File(mContext.getCacheDir(), Utility.getFileName(fullUrl));
			if (aCacheFile.exists())
				return new FileInputStream(aCacheFile);
		}
		return mContext.getAssets().open("nophoto.png");
	}
}
