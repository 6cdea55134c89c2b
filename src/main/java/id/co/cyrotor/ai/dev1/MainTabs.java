/*
 * Hosts the app's six tabs and routes cross-tab commands. onCreate marks the app as Auto2000,
 * registers for GCM, restores the isauto2000 preference, copies assets into the cache, builds the
 * tabs and registers a receiver for "action.alltabs". It then launches the splash from a separate
 * thread. A splash result other than RESULT_OK finishes this activity, so the disclaimer's
 * Disagree exits the app. onResume jumps to the service tab after a push notification, and
 * onDestroy unregisters the receiver and performs a partial logout.
 */
package id.co.cyrotor.ai.dev1;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.Screen;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.CatalogueGroup;
import id.co.ai.awo.dev1.config.AstraConfiguration;
import id.co.ai.awo.dev1.contact.ContactsGroup;
import id.co.ai.awo.dev1.creditsim.activity.Calculator;
import id.co.ai.awo.dev1.news.News_Activity;
import id.co.ai.awo.dev1.service.activity.Astra_Service;
import id.co.ai.awo.dev1.splash.SplashAWO;
import id.co.ai.awo.dev1.splash.SplashAuto2000;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.io.File;

/**
 * 
 * This is the main clazz that controls all activities and their views.
 * 
 */
public class MainTabs extends TabActivity {

	private static final int SPLASH_CODE = 99;
	private static final int LOGIN_CODE = 0;
	/**
	 * Static, read from GLOBALPREF in onCreate and written back there by printMainInfo.
	 */
	public static boolean isAuto2000 = false;
	/**
	 * Always false here, so the beta expiry check is skipped and "0" is stored as the user's beta
	 * value.
	 */
	private boolean isBeta = false;

	
	/**
	 * Holds all the tabs of main application
	 */
	enum Tabs {
		news, contact, catalogue, creditcal, service, setup
	}

	/**
	 * Returns the index of the given tab
	 */
	public int getTabIndex(Tabs tab) {
		// The ordinals follow the order in which setTabs adds the tabs: news 0, contact 1,
		// catalogue 2, creditcal 3, service 4, setup 5. Reordering the enum or the addTab calls
		// apart breaks every index lookup.
		return tab.ordinal();
	}

	private Receiver globalReceiver;
	/**
	 * TabHost instance
	 */
	private TabHost tabHost;

	/**
	 * This method will be called when the activity starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Constan.setApp("Auto2000");
		GCMIntentService.registerForGCM(this);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.main);
		
		AstraApplication.DEBUG = false;

		isAuto2000 = Utility.getVarBoolean(
				getApplicationContext(),
				"GLOBALPREF",
				"isauto2000",isAuto2000);		
		
		Utility.setUserValue(getBaseContext(), "beta", isBeta ? "1" : "0");
		
		if (isBeta) {
			String _betaStartTime = "2011-11-27 00:00:00";
			String _now = Utility.getCurrentDate();

			int a = Utility.getMinuteDiff(_betaStartTime, _now, "yyyy-MM-dd HH:mm:ss");
			// 14 days × 24 h × 60 min = 20160 minutes since the beta start date.
			if (a >= 20160) { // Two weeks
				throw new RuntimeException("Beta expired !");
			}
		}

		printMainInfo();
		Utility.copyAssetsToCache(this);
		// Initialize tabs
		setTabs();
		

		// let the other tab to open the activities
		globalReceiver = new Receiver();
		registerReceiver(globalReceiver, new IntentFilter(
				"action.alltabs"));

		getWindow().getAttributes().windowAnimations = R.style.MainTabAnimation;
		
		// Run the garbage collector
		System.gc();
		
		Thread checkUpdate = new Thread() {
			public void run() {
				startSplash();
			}
		};

		checkUpdate.setPriority(Thread.MAX_PRIORITY);
		// startSplash runs on this new thread once onCreate has finished building the tabs.
		checkUpdate.start();
	}

	private void startSplash() {
		Intent intent;
		// onCreate sets the app to "Auto2000", so SplashAuto2000 is chosen unless Constan is
		// changed elsewhere before this runs.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			intent = new Intent(this, SplashAuto2000.class);
		} else {
			intent = new Intent(this, SplashAWO.class);
		}
		startActivityForResult(intent, SPLASH_CODE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		getIntent();
		
		if(Constan.isFormNotif() && tabHost!=null){
			// Index 4 is the service tab; the flag comes from
			// GCMIntentService.generateNotification, and the null check covers a resume before
			// setTabs has run.
			tabHost.setCurrentTab(4);
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	private void initialization() {

	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Sets the appropriate tabs to our tabhost.
	 */
	private void setTabs() {
		tabHost = getTabHost();

		// Add the application tabs
		addTab(R.string.tab_news, R.drawable.icon_news,
				News_Activity.class, Tabs.news.toString());
		addTab(R.string.tab_contact, R.drawable.icon_contact,
				ContactsGroup.class,
				Tabs.contact.toString());
		addTab(R.string.tab_catalogue,R.drawable.icon_catalogue,
				CatalogueGroup.class, Tabs.catalogue.toString());
		addTab(R.string.tab_creditcal, R.drawable.icon_creditcal,
				Calculator.class, Tabs.creditcal.toString());

		addTab(R.string.tab_service, R.drawable.icon_service, Astra_Service.class,
				Tabs.service.toString());
		addTab(R.string.tab_setup, R.drawable.icon_setup,
				AstraConfiguration.class, Tabs.setup.toString());
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
		});
		
	}

	/**
	 * Adds tabs to the tabhost, given the necessary parameters.
	 */
	private void addTab(int labelId, int drawableId, Class<?> c, String tag) {
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		
		// Get screen specifications 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		Screen.ScreenInfo si = Screen.getScreenInfo(this);
		// Screen categories of 3 and above use the right-aligned indicator layout, except category
		// 6, which uses it only when the code is above 61. For example, category 6 with code 60
		// gets the normal layout.
		boolean alignTabToRight = (si.category >= 3) ? true : false;
		
		if(si.category==6) 
			alignTabToRight = (si.code > 61)? true : false;
		
		View tabIndicator =  LayoutInflater.from(this).inflate(alignTabToRight ? 
				R.layout.tab_indicator_right : R.layout.tab_indicator, 
				getTabWidget(), false);
		
		TextView title = (TextView) tabIndicator
				.findViewById(R.id.titleTab);
		title.setText(labelId);
		
		// A 320×240 screen in either orientation gets 11sp labels.
		if ( (dm.widthPixels == 320 && dm.heightPixels == 240) ||
				(dm.heightPixels == 320 && dm.widthPixels == 240) ){
			
			title.setTextSize(11); 
		}
	
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * This method will be called after another sub activity finishes the task
	 * and returns to the class from which it was started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				
		// Only LOGIN_CODE reacts to RESULT_OK by opening the credit calculator; a successful
		// splash simply returns to the tabs.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case LOGIN_CODE:
				tabHost.setCurrentTab(getTabIndex(Tabs.creditcal));
				break;
			}			
		} else {			
			switch (requestCode) {
				case SPLASH_CODE:
					// Disagree, or Back on the splash disclaimer, returns RESULT_CANCELED and
					// closes the whole tab host.
					finish();
					break;
			}			
		}	
	}

	/**
	 * This method will be called when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate; the receiver lives exactly as long as this
		// activity.
		unregisterReceiver(globalReceiver);
		
		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		AstraApplication.partialLogout(getApplicationContext(), loggedFlag);
		System.gc();
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast must carry an "action" string extra; commands that match no branch
			// are ignored.
			String _command = intent.getExtras().getString("action");

			// These per-tab cache commands are accepted but do nothing here.
			if (_command.equalsIgnoreCase("news.deletecache")
					|| _command.equalsIgnoreCase("catalogue.deletecache")
					|| _command.equalsIgnoreCase("contact.deletecache")
					|| _command.equalsIgnoreCase("service.deletecache")) {

			} else if (_command.equalsIgnoreCase("service.login")) {

				tabHost.setCurrentTab(getTabIndex(Tabs.service));
				// The cast holds because setTabs binds the service tag to Astra_Service; the tab
				// must be current first, so that getCurrentTabTag names it.
				Astra_Service serviceActivities = (Astra_Service) getLocalActivityManager()
						.getActivity(tabHost.getCurrentTabTag());

				serviceActivities.showInputDialog();

			} else if (_command.equalsIgnoreCase("creditsim.build")) {

				tabHost.setCurrentTab(getTabIndex(Tabs.creditcal));
				
			}	else if (_command.equalsIgnoreCase("global.deletecache")){

				File[] files = MainTabs.this.getCacheDir().listFiles();
				
				// Files copied from the assets that must survive a cache cleanup
				String [] dontDeleteFile = {"nophoto.png", "splashcard.png", 
						"svc_body_paint.png", "svc_booking_svc.png", "svc_express.png", "svc_jaminan.png", 
						"svc_layanan_darurat.png", "svc_ths.png", "auto2k.ini"};
				
				for (int i =0; i< files.length; i++){
					// Only plain files at the top of the cache directory are deleted;
					// subdirectories are skipped, and protected names match regardless of case.
					if (files[i].isFile()){
						boolean delete = true;
						
						for (int j = 0; j < dontDeleteFile.length; j++) {
							if (dontDeleteFile[j].equalsIgnoreCase(files[i].getName())) {
								delete = false;
								break;
							}
						}
						
						if (delete) files[i].delete();
					}
				}
			}
		}
	}
	
	public void printMainInfo(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		// Persists the current isAuto2000 value so the next onCreate reads back the same flag.
		Utility.setVarBoolean(getApplicationContext(),
				"GLOBALPREF",
				"isauto2000",isAuto2000);
	}
}
