package id.co.ai.awo.dev1.catalog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenvevex.android.table.T_Model;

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
			InputStream in = CoverBrandAdapter.getCoverFromCache(mContext, list.get(i).imageCoverFlowUrl);
			Bitmap originalImage = BitmapFactory.decodeStream(in);
			in.close();

			Bitmap bitmapWithReflection = CoverBrandAdapter.createReflectedImage(originalImage);

			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(bitmapWithReflection);
			mImages[i] = imageView;
			originalImage.recycle();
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
				InputStream in = CoverBrandAdapter.getCoverFromCache(mContext, list.get(position).imageCoverFlowUrl);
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
}
