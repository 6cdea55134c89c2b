/*
 * Shows the Auto2000 splash image and, depending on stored flags, a disclaimer, while a background
 * task pulls the brand list from the web service into the local t_brand table. onCreate starts the
 * download, works out showDisclaimer from the cached auto2k.ini and the news tables, and loads
 * splashcard.png from the assets. It then schedules Handler messages: WELCOME flips the header
 * after 500 ms, and STOPSPLASH (only when no disclaimer is shown) ends the activity with RESULT_OK
 * after 4000 ms. With the disclaimer showing, the result comes from the agree or disagree buttons
 * or from Back.
 */
package id.co.ai.awo.dev1.splash;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.cyrotor.android.lib.AstraBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAuto2000 extends AstraBasicActivity {

	ViewFlipper layoutHeader; 
	/**
	 * Message codes read by splashHandler's switch; any other code falls through and is ignored.
	 */
	private static final int STOPSPLASH = 0;
	private static final int WELCOME = 1;
	// time in milliseconds
	private static final long SPLASHTIME = 4000;
	private static final long WELCOMETIME = 500;

	/**
	 * Non-null only while a download is running; the task sets it back to null when it finishes or
	 * is cancelled.
	 */
	TaskDownloadBrand _taskDownloadBrand = null;
	public boolean showDisclaimer = true;
	
	private Handler splashHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case WELCOME:
				// Child 1 of the flipper is the second header view, shown with the push-down
				// animations set in onCreate.
				layoutHeader.setDisplayedChild(1); 
				break;
			}
			super.handleMessage(msg);
		}// end method
	};// end Handler

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashauto2000);
		
		_taskDownloadBrand = new TaskDownloadBrand();
		_taskDownloadBrand.execute();
		
		Properties prop = new Properties();
		// Loaded from the cache directory, where MainTabs copies the assets; a missing or
		// unreadable file leaves prop empty, so every disclaimer lookup falls back to "1".
		Utility.loadINI(prop, Utility.getCacheDir(this) + "auto2k.ini");
		
		int count = this.getCountOfNews();
		if(count < 1){
			// News tables are empty: the disclaimer flag is applied the other way round once it was already shown
			if(Utility.getIsDisclaimer(this).equalsIgnoreCase("true")){
				// With the default "1" this gives false, so once the disclaimer flag is stored the
				// disclaimer is shown only when the ini holds disclaimer=0.
				showDisclaimer = prop.getProperty("disclaimer", "1").equals("0");
			}else{
				// First run with empty news tables: the default "1" shows the disclaimer, and the
				// stored flag switches later runs to the branch above.
				showDisclaimer = prop.getProperty("disclaimer", "1").equals("1");
				Utility.setIsDisclaimer(this, "true");
			}
		}else{
			showDisclaimer = prop.getProperty("disclaimer", "1").equals("0");
		}
		
		// VFlipper buat animasi
		layoutHeader = (ViewFlipper) findViewById(R.id.layout_header);
		layoutHeader
				.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
		layoutHeader.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_out));
		
		InputStream is = null;
		try {
			is = getAssets().open("splashcard.png");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		LinearLayout LayoutDisclaimer= (LinearLayout) findViewById(R.id.LayoutDisclaimer);
		ImageView splash = (ImageView)findViewById(R.id.splashImageAuto2000); 
		
		// A missing asset leaves the image empty instead of failing the splash.
		if (is == null) {
			splash.setImageBitmap(null);
    	} else {
    		try {
    			splash.setImageBitmap(BitmapFactory.decodeStream(is));
    		} catch (Exception e) {
    			e.printStackTrace();
    			splash.setImageBitmap(null);
    		} finally {
    			try {
    				is.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
		
		
		
		if(!showDisclaimer){
			// 0 is View.VISIBLE and 8 is View.GONE: the image stays and the disclaimer block is
			// hidden before the auto-close is queued.
			splash.setVisibility(0);
			Message stopMsg = new Message();
	        stopMsg.what = STOPSPLASH;
	        LayoutDisclaimer.setVisibility(8);  
			splashHandler.sendMessageDelayed(stopMsg, SPLASHTIME);
		}
		
		Message welcomeMsg = new Message();
        welcomeMsg.what = WELCOME;
        // Queued on every path, so the header flips after 500 ms whether or not the disclaimer is
        // showing.
        splashHandler.sendMessageDelayed(welcomeMsg, WELCOMETIME);
       
	}
	

	public void onTap(View v) {
        
    }
	
	@Override
	public void onBackPressed() {
		// Back only cancels while the disclaimer is up; otherwise the press is swallowed, because
		// super is never called, and the splash waits for STOPSPLASH.
		if (showDisclaimer) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	public void onAgree(View v) {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void onDisagree(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Returns the number of rows that the helper returns for t_news_brand, or for t_news_content
	 * when the brand list is empty. For example, 0 brand rows and 5 content rows give 5.
	 */
	private int getCountOfNews(){
		ArrayList<String> brandNews;
		ArrayList<String> contentNews;
		
		brandNews = Utility.getQueryFromAColumn(this, "select * from t_news_brand");

		contentNews= Utility.getQueryFromAColumn(this, "select * from t_news_content");	
		int res = 0;
		if(brandNews.size() <1){
			res = contentNews.size();
		}else{
			res = brandNews.size();
		}
		
		return res;
	}
	
	private JSONArray getBrandListFromWS(String isAUTO2000) {
		String _lastSynchronizeDate;
		JSONObject _request;
		JSONArray brandList = null;

		// Takes the latest sync stamp in t_brand, ignoring brandId '10', so the server sends only
		// the brands changed since then.
		_lastSynchronizeDate = Utility.getLastUpdateDateFromTable(this,
				"t_brand", "lastSynchronizeDate", "brandId <> '10'");
		
		if (_lastSynchronizeDate == null
				|| _lastSynchronizeDate.equalsIgnoreCase("")) {
			// An empty table has no stamp, so the fixed early date asks the server for the full
			// list.
			_lastSynchronizeDate = "2010-01-01 00:00:00";
		}

		try {
			_request = new JSONObject();
			_request.put("isAUTO2000", isAUTO2000);
			_request.put("lastSynchronizeDate", _lastSynchronizeDate);

			CallJSON js = CallJSON.getInstance();
			brandList = js.getResponseAsObjAfter_dWcf(js.URL + 
					"/GetBrandListAll", _request).getJSONObject("synchronizeBrandAWO")
					.getJSONArray("brandList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brandList;
	}
	
	/**
	 * Upserts the server brand list into t_brand off the UI thread. It holds the activity's
	 * monitor while it writes to the database.
	 */
	public class TaskDownloadBrand extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onCancelled() {
			_taskDownloadBrand = null;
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
				//Get Brand list from Server
				JSONArray brandListAWO = getBrandListFromWS("true");
				
				// A failed web call leaves brandListAWO null; the exception this raises here is
				// caught by the outer handler, so nothing is written.
				if(brandListAWO.length() >0){
					synchronized (SplashAuto2000.this) {
						// It will save data to an internal database
						DBHelper dbHelper = DBHelper
								.getDBAdapterInstance(SplashAuto2000.this);
	
						try {
							dbHelper.openDataBase();
							Cursor c_exist;
							for (int i = 0; i < brandListAWO.length(); i++) {
								
								// A count query per brand decides between update and insert: a
								// count above 0 updates the row by brandId, and 0 inserts a new
								// one.
								c_exist = dbHelper.selectRecordsCursor(
										"select count(1) from t_brand where brandId = ?",
										new String[] { brandListAWO.getJSONObject(i).getString("brandId") });
							
								if(c_exist.moveToFirst()){
									T_Brand _t_brand = new 
										T_Brand(brandListAWO.getJSONObject(i));
									
									c_exist.getInt(0);
									
									if(c_exist.getInt(0) >0){
										// Update
										dbHelper.updateRecordsInDB("t_brand", _t_brand.getContentValues(), 
												"brandId = ?",
												new String[] { brandListAWO.getJSONObject(i).getString("brandId") });
									}else if(c_exist.getInt(0) < 1){
										// Insert
										dbHelper.insertRecordsInDB("t_brand", null, 
												_t_brand.getContentValues());
									}
								}
								// Closed on every pass through the loop, so one cursor is open at
								// a time.
								c_exist.close();
							}
	
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								// Runs even after an error partway through the list, so rows
								// already written stay and the database is closed.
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
			_taskDownloadBrand = null;
		}

	}
	
}
