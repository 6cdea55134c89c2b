/*
 * Shows a spinner and loads each image on a new background thread. The result goes back to the
 * main thread through handler, and show() is the only path that ends a load. currentUrl is shared
 * between the caller and the posted result: a result only lands if its URL is still the current
 * one. setShadow, setShadowRadius and setImageDrawableIfNotFound take effect when show() runs.
 * bitmapSample is read only when the worker thread runs, so set them all before setImageDrawable.
 */
package com.cyrotor.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * An image that loads itself from a URL: a spinner shows while the file is fetched into the
 * app's cache dir (Utility.startAndGetCacheFileBinary) on a background thread, then the decoded
 * image replaces it. "@drawable/name" shows that drawable; an empty or failing URL shows the asset
 * named by setImageDrawableIfNotFound, if any.
 */
public class LoaderImageViewCache extends LinearLayout {

	public ImageView mImage;
	/** BitmapFactory's inSampleSize for downloaded images: 2 decodes at half width and height. */
	public int bitmapSample = 1;
	private ProgressBar spinner;
	private String notFoundAsset;
	private String currentUrl;
	private boolean shadow;
	private int shadowRadius;
	/**
	 * Bound to the main looper, so a Runnable posted from the download thread may touch the child
	 * views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LoaderImageViewCache(Context context, AttributeSet attrs) {
		super(context, attrs);
		instantiate(context);
	}

	public LoaderImageViewCache(Context context, String imageUrl) {
		super(context);
		instantiate(context);
		setImageDrawable(imageUrl);
	}

	/**
	 * The spinner is added first and the image second, both centred. The spinner stays hidden
	 * until a download begins.
	 */
	private void instantiate(Context context) {
		setGravity(Gravity.CENTER);
		spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		spinner.setVisibility(GONE);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImage.setAdjustViewBounds(true);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public void setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
	}

	/**
	 * Shows the asset now only when no URL is set. Otherwise the asset is used later, whenever a
	 * load yields nothing.
	 */
	public void setImageDrawableIfNotFound(String assetName) {
		notFoundAsset = assetName;
		if (Utility.isEmpty(currentUrl))
			show(null);
	}

	public void setImageDrawable(final String imageUrl) {
		currentUrl = imageUrl;
		if (Utility.isEmpty(imageUrl)) {
			show(null);
		} else if (imageUrl.toLowerCase().startsWith("@drawable/")) {
			// For "@drawable/car_red" the name after the first '/' is "car_red". Only the prefix
			// is compared in lower case. getIdentifier returns 0 when no such drawable exists, and
			// that becomes null so the fallback asset applies.
			int id = getResources().getIdentifier(imageUrl.substring(imageUrl.indexOf('/') + 1), "drawable",
					getContext().getPackageName());
			show(id == 0 ? null : getResources().getDrawable(id));
		} else {
			// The image stays hidden and the spinner shows until the posted result calls show().
			mImage.setVisibility(GONE);
			spinner.setVisibility(VISIBLE);
			new Thread() {
				public void run() {
					String file = Utility.startAndGetCacheFileBinary(getContext(), imageUrl);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = bitmapSample;
					// A failed download gives a null file and an undecodable file gives a null
					// bitmap. Both reach show(null).
					final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file, options);
					handler.post(new Runnable() {
						public void run() {
							// A newer URL set meanwhile (e.g. a recycled row) wins.
							if (imageUrl.equals(currentUrl))
								show(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
						}
					});
				}
			}.start();
		}
	}

	private void show(Drawable d) {
		// An asset that fails to load is only printed, and d stays null, which clears the image.
		if (d == null && notFoundAsset != null) {
			try {
				d = Utility.getDrawableFromAssets(getContext(), notFoundAsset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only bitmap drawables can be redrawn with a shadow, so drawables of other kinds from
		// resources pass through unchanged.
		if (shadow && shadowRadius > 0 && d instanceof BitmapDrawable)
			d = new BitmapDrawable(getResources(), withShadow(((BitmapDrawable) d).getBitmap()));
		mImage.setImageDrawable(d);
		spinner.setVisibility(GONE);
		mImage.setVisibility(VISIBLE);
	}

	private Bitmap withShadow(Bitmap b) {
		// Pads each side by the radius: a 100x50 bitmap with radius 4 becomes 108x58. The original
		// is drawn at (4,4) with a dark-gray shadow layer of that radius and no offset.
		Bitmap out = Bitmap.createBitmap(b.getWidth() + 2 * shadowRadius, b.getHeight() + 2 * shadowRadius,
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShadowLayer(shadowRadius, 0, 0, Color.DKGRAY);
		new Canvas(out).drawBitmap(b, shadowRadius, shadowRadius, paint);
		return out;
	}
}
