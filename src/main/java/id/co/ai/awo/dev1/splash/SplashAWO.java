/*
 * Splash activity that animates a logo over a grid of brand thumbnails, then either closes after a
 * fixed delay or shows a disclaimer the user must answer, chosen in onCreate from a stored flag
 * and an auto2k.ini property. On the disclaimer path the end of the logo animation starts
 * TaskDownloadBrandAWO, which fetches brands from the web service and upserts them into t_brand,
 * and reveals the disclaimer. onAgree, onDisagree or back then finishes with RESULT_OK or
 * RESULT_CANCELED, and the task field serves as the marker the timed close checks.
 */
package id.co.ai.awo.dev1.splash;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAWO extends AWOBasicActivity {
	private static final int STOPSPLASH = 0;
	private static final long SPLASHTIME = 3400;
	private GridView gvBrands;
	private ImageView imageAwo;
	private TextView tvYDL;
	private TextView tvCopyright;

	private boolean permitClose = false;
	private BrandsAdapter brandsAdapter = null;
	private RelativeLayout RLAnim;
	/**
	 * Non-null only while a brand download runs; onPostExecute and onCancelled reset it, and
	 * splashHandler finishes the activity only when it is null.
	 */
	private TaskDownloadBrandAWO _taskDownloadBrandAWO = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashawo);
		imageAwo = (ImageView) findViewById(R.id.imageAwo);
		tvYDL = (TextView) findViewById(R.id.tvYDL);
		tvCopyright = (TextView) findViewById(R.id.tvCopyright);
		gvBrands = (GridView) findViewById(R.id.gvBrands);
		RLAnim = (RelativeLayout)findViewById(R.id.RLAnim);
		LayoutDisclaimer = (LinearLayout)findViewById(R.id.LayoutDisclaimer);
		showBrands();
		
		Properties prop = new Properties();
		// Reads auto2k.ini from the app cache directory; when the disclaimer key is absent, the
		// getProperty default "1" applies below.
		Utility.loadINI(prop, new StringBuilder(String.valueOf(Utility.getCacheDir(this))).append(
				"auto2k.ini").toString());
		
		// When the stored flag is already true, the disclaimer shows only if the ini has
		// disclaimer=0, so with no key it is skipped; otherwise this counts as a first run, the
		// disclaimer shows when the value is 1 (the default), and the flag is set to true so later
		// launches take the first branch.
		if(Utility.getIsDisclaimer(this).equalsIgnoreCase("true"))
			showDisclaimer = prop.getProperty("disclaimer","1").equals("0");
		else{
			showDisclaimer = prop.getProperty("disclaimer","1").equals("1");
			// Set SharedPreferences untuk menyimpan disclaimer
			Utility.setIsDisclaimer(this, "true");
			Utility.setUserValue(this, "disclaimer", "0");
		}

		
		
		
		Animation am = AnimationUtils.loadAnimation(this,
				R.anim.copyright_push_top_in);
		Animation am1 = AnimationUtils.loadAnimation(this,
				R.anim.awo_push_left);
		Animation amDisclaimer = AnimationUtils.loadAnimation(this,
				R.anim.awo_disclaimer);
		amDisclaimer.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				_taskDownloadBrandAWO = new TaskDownloadBrandAWO();
				_taskDownloadBrandAWO.execute();
				setLayoutDisclaimer();
			}
		}); 
		Animation am2 = AnimationUtils.loadAnimation(this,
				R.anim.awo2_push_right);
		LayoutDisclaimer.setVisibility(View.GONE);
		// The disclaimer path uses amDisclaimer, whose end listener starts the download and
		// reveals the disclaimer; the plain path uses am1 and relies on the delayed message below
		// to close.
		imageAwo.setAnimation(showDisclaimer?amDisclaimer:am1);
		tvYDL.setAnimation(am2);
		tvCopyright.setAnimation(am);
		// Only the non-disclaimer path schedules the timed close; with the disclaimer the activity
		// stays open until the user answers.
		if (!showDisclaimer) {
			Message msg = new Message();
			msg.what = STOPSPLASH;
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}
	}

	private LinearLayout LayoutDisclaimer;
	/**
	 * Swaps the animation area for the disclaimer layout and scrolls it in; the inner content
	 * becomes visible only when that scroll animation ends.
	 */
	private void setLayoutDisclaimer() {
		Animation am4 = AnimationUtils.loadAnimation(this,
				R.anim.disclaimer_scroll);
		final RelativeLayout rlDisclaimerContent = (RelativeLayout) findViewById(R.id.rlDisclaimerContent);
		am4.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rlDisclaimerContent.setVisibility(View.VISIBLE);
				
			}
		});
		LayoutDisclaimer.setVisibility(View.VISIBLE);
		RLAnim.setVisibility(View.GONE);
		tvCopyright.setVisibility(View.VISIBLE);
		ScrollView svDisclaimer = (ScrollView) findViewById(R.id.svDisclaimer);
		svDisclaimer.setAnimation(am4);
	}
	


	/**
	 * On the non-disclaimer path no download is ever started, so the task field is null here and
	 * the STOPSPLASH message finishes the activity with RESULT_OK.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				permitClose = true;
				if (_taskDownloadBrandAWO == null)
				{
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	public void onTap(View v){
	}
	@Override
	public void onBackPressed() {
		if(showDisclaimer){
			Utility.setIsDisclaimer(this, "false"); // Save Disclaimer
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	public boolean showDisclaimer = true;

	/**
	 * Runs the brand sync off the UI thread; its only effect on the activity is clearing
	 * _taskDownloadBrandAWO when it ends or is cancelled.
	 */
	public class TaskDownloadBrandAWO extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onCancelled() {
			_taskDownloadBrandAWO = null;
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			d("Downloading Brand from server");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// An empty array skips all database work; a null result from the web call ends in
				// the outer catch, so t_brand is left untouched either way.
				JSONArray brandListAWO = getBrandListAWOFromWS("false");
				if (brandListAWO.length() > 0) {
					synchronized (SplashAWO.this) {
						DBHelper dbHelper = DBHelper
								.getDBAdapterInstance(SplashAWO.this);
						try {
							dbHelper.openDataBase();
							Cursor c_exist;
							JSONObject _object;
							T_Brand _t_brand;
							String _brandId;
							for (int i = 0; i < brandListAWO.length(); i++) {
								_brandId = brandListAWO.getJSONObject(i)
										.getString("brandId");
								// Upsert by brandId: a count above 0 updates the stored row, a
								// count of 0 inserts, e.g. a brandId already stored once gives
								// count 1 and is updated in place.
								c_exist = dbHelper
										.selectRecordsCursor(
												"select count(1) from t_brand where brandId = ?",
												new String[] { _brandId });
								try {
								if (c_exist.moveToFirst()) {
									_object = brandListAWO.getJSONObject(i);
									_t_brand = new T_Brand(_object);
									c_exist.getInt(0);
									if (c_exist.getInt(0) > 0) {
										dbHelper.updateRecordsInDB(
												"t_brand",
												_t_brand.getContentValues(),
												"brandId = ?",
												new String[] { _brandId });
									} else if (c_exist.getInt(0) < 1) {
										dbHelper.insertRecordsInDB(
												"t_brand", null,
												_t_brand.getContentValues());
									}
								}
								} finally {
									// A new cursor is opened for every array element, so each one
									// is closed here even when building T_Brand or the write
									// throws.
									c_exist.close();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								dbHelper.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			_taskDownloadBrandAWO = null;
			
		}

	}

	private void showBrands() {
		// Builds a fixed list of six brand thumbnails from string resources and asset file names;
		// list order is grid order.
		List<BrandThumb> bsList = new ArrayList<BrandThumb>();
		bsList.clear();
		bsList.add(new BrandThumb(getString(R.string.tag_svc_astra_world),
				"logo_awo.png"));
		bsList.add(new BrandThumb(getString(R.string.tag_svc_bmw),
				"logo_bmw.png"));
		bsList.add(new BrandThumb(getString(R.string.tag_svc_daihatsu),
				"logo_daihatsu.png"));
		bsList.add(new BrandThumb(getString(R.string.tag_svc_isuzu),
				"logo_isuzu.png"));
		bsList.add(new BrandThumb(getString(R.string.tag_svc_peugeot),
				"logo_peugeot.png"));
		bsList.add(new BrandThumb(getString(R.string.tag_svc_toyota),
				"logo_toyota.png"));

		brandsAdapter = new BrandsAdapter(this, R.layout.brands_choose_row,
				bsList);
		gvBrands.setAdapter(brandsAdapter);
	}

	public class BrandsAdapter extends ArrayAdapter<BrandThumb> {

		public BrandsAdapter(Context context, int textViewResourceId,
				BrandThumb[] objects) {
			super(context, textViewResourceId, objects);
		}

		public BrandsAdapter(Context context, int textViewResourceId,
				List<BrandThumb> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.brands_choose_row, parent, false);
			BrandThumb _data = getItem(position);

			TextView Label01 = (TextView) v.findViewById(R.id.Label01);
			Label01.setText(_data.getLabel());

			ImageView Thumb01 = (ImageView) v.findViewById(R.id.Thumb01);
			try {
				Thumb01.setImageDrawable(Utility.getDrawableFromAssets(getBaseContext(),
						getItem(position).getThumbUrl()));
			} catch (Exception e) {
				e.printStackTrace();
				Thumb01.setImageBitmap(null);
			}

			return v;
		}
	}

	/**
	 * Reads stored brands other than brandId 10 whose isShowInNews text contains true; any
	 * database error is swallowed and the rows gathered so far, possibly none, are returned.
	 */
	private ArrayList<T_Brand> getBrandListAWO() {
		ArrayList<T_Brand> t_model_awo = new ArrayList<T_Brand>();
		DBHelper dbHelper = DBHelper
				.getDBAdapterInstance(SplashAWO.this);
		Cursor c = null;
		try {
			dbHelper.openDataBase();
			String sql = "select * from t_brand where brandId <> '10' " +
					"and isShowInNews LIKE '%true%'";
			c = dbHelper.selectRecordsCursor(sql, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						t_model_awo.add(new T_Brand(c));
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {

		} finally {
			if (c != null)
				c.close();
			try {
				dbHelper.close();
			} catch (Exception e2) {
			}
		}

		return t_model_awo;
	}

	/**
	 * Sends isAUTO2000 and the lastSynchronizeDate read from t_brand (excluding brandId 10) to
	 * GetBrandListAll, falling back to a fixed early timestamp when none is found; returns
	 * synchronizeBrandAWO.brandList from the reply, or null if any step throws.
	 */
	private JSONArray getBrandListAWOFromWS(String isAUTO2000) {
		JSONArray result = null;
		JSONObject _response = null;

		String lastSynchronizeDate = Utility.getLastUpdateDateFromTable(this,
				"t_brand", "lastSynchronizeDate", "brandId <> '10'");
		if (lastSynchronizeDate == null
				|| lastSynchronizeDate.equalsIgnoreCase(""))
			lastSynchronizeDate = "2010-01-01 00:00:00";
		try {
			JSONObject _request = new JSONObject();
			_request.put("isAUTO2000", isAUTO2000);
			_request.put("lastSynchronizeDate", lastSynchronizeDate);

			String _function = "GetBrandListAll";

			CallJSON js = CallJSON.getInstance();
			_response = js.getResponseAsObjAfter_dWcf(js.URL + "/"
					+ _function, _request);
			result = _response.getJSONObject("synchronizeBrandAWO")
					.getJSONArray("brandList");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key to onBackPressed and consumes it, so back has an effect only while
		// the disclaimer is in use.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only reachable from the disclaimer, when onCreate has already left the flag at true; records
	 * disclaimer 0 in user settings and closes with RESULT_OK.
	 */
	public void onAgree(View v){
		// Set shared preference disclaimer
		Utility.setUserValue(getApplicationContext(), "disclaimer", "0");
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Resets the flag so the next launch takes the first-run branch in onCreate again.
	 */
	public void onDisagree(View v){
		Utility.setIsDisclaimer(this, "false");
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onAttachedToWindow() {
		// Requests a 32-bit RGBA surface for the window once it is attached.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

}
