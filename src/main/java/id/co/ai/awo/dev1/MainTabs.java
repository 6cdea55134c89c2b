/*
 * Hosts the app's six tabs and routes broadcasts and the splash result to them. onCreate builds
 * the tabs, registers for GCM and a global receiver, then starts the splash activity for a result.
 * A successful splash result starts the three AutoRefresh syncs, and any other splash result
 * closes the activity. Receiver instances switch tabs or clear the cache depending on the "action"
 * extra of the broadcasts they get. onResume and onPause register and unregister the
 * service-notification receiver in pairs.
 */
package id.co.ai.awo.dev1;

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

import id.co.ai.awo.dev1.catalog.CatalogueGroup;
import id.co.ai.awo.dev1.config.AstraConfiguration;
import id.co.ai.awo.dev1.contact.ContactsGroup;
import id.co.ai.awo.dev1.creditsim.activity.Calculator;
import id.co.ai.awo.dev1.news.News_Activity;
import id.co.ai.awo.dev1.service.activity.Astra_Service;
import id.co.ai.awo.dev1.splash.SplashAWO;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.io.File;

public class MainTabs extends TabActivity {
	
	/**
	 * Static, so the flag read from the GLOBALPREF preference in onCreate is visible to other
	 * classes without an instance.
	 */
	public static boolean isAuto2000 = false;
	private TabHost tabHost;
	private Receiver globalReceiver;
	private Receiver serviceReceiver;
	private Receiver tabReceiver;
	private boolean isBeta = false;
	private static final int SPLASH_CODE = 99; 
	private static final int LOGIN_CODE = 0; 
	String notifFlag = "false"; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.main);
        
        AstraApplication.DEBUG = false; 
            // The current field value serves as the default when the preference is missing.
            isAuto2000 = Utility.getVarBoolean(getApplicationContext(), "GLOBALPREF", "isauto2000", isAuto2000);
        
        Utility.setUserValue(getBaseContext(), "beta", isBeta?"1":"0");
        if (isBeta) {
        	String _betaStartTime = "2011-11-27 00:00:00";//  MUST BE ONE TIMEZONE ! Server and Mobile !!!
        	String _now = Utility.getCurrentDate();
        	if (Utility.getMinuteDiff(_betaStartTime, _now, "yyyy-MM-dd HH:mm:ss") >= 20160) {
        		throw new RuntimeException("Beta expired !");
        	}
        }
        printMainInfo();
        
        Utility.copyAssetsToCache(this);
        setTabs();        
        GCMIntentService.registerForGCM(this);
        
        globalReceiver = new Receiver();
        // Passing the C2D_MESSAGE permission means only broadcasters holding that permission can
        // deliver "action.alltabs" to this receiver.
        registerReceiver(globalReceiver, new IntentFilter("action.alltabs"), Manifest.permission.C2D_MESSAGE, null);
        
        getWindow().getAttributes().windowAnimations = R.style.MainTabAnimation;
        Constan.isNotification();
        System.gc();
		// The splash activity is started through startSplash on a separate thread; its result
		// arrives in onActivityResult with SPLASH_CODE.
		Thread checkUpdate = new Thread() {			
			@Override
			public void run() {
				startSplash();
			}
		};
		
		checkUpdate.setPriority(Thread.MAX_PRIORITY);
		checkUpdate.start();
    }
    
    private void startSplash() {
    	Intent intent = new Intent(this, SplashAWO.class);
		startActivityForResult(intent,SPLASH_CODE);
    }
    
    /**
     * getTabIndex uses the ordinal as the TabHost index, so the constant order must match the
     * order of the addTab calls in setTabs; service is index 4.
     */
    enum Tabs {
    	
    	news,
		contact, /*contact id = 1*/
		catalogue, /*catalogue id = 2*/
		creditcal, /*creditcal id = 3*/
		service, /*service id = 4*/
		setup
		
		}
    public int getTabIndex(Tabs tab) {
		return tab.ordinal();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// serviceReceiver is registered in onResume, which always runs before onPause, so it
		// exists here; unregistering a receiver that is not registered would throw
		// IllegalArgumentException.
		unregisterReceiver(serviceReceiver);
	}
	private void initialization(){
		
	}
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	private void setTabs() {
		tabHost = getTabHost();
		addTab(R.string.tab_news  ,R.drawable.icon_news, News_Activity.class, Tabs.news.toString());
		addTab(R.string.tab_contact, R.drawable.icon_contact, ContactsGroup.class, Tabs.contact.toString());
		addTab(R.string.tab_catalogue  ,R.drawable.icon_catalogue, CatalogueGroup.class,  Tabs.catalogue.toString());
		addTab(R.string.tab_creditcal, R.drawable.icon_creditcal, Calculator.class, Tabs.creditcal.toString());
		addTab(R.string.tab_service, R.drawable.icon_service,Astra_Service.class, Tabs.service.toString());
		addTab(R.string.tab_setup, R.drawable.icon_setup, AstraConfiguration.class, Tabs.setup.toString());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
			@Override
			public void onTabChanged(String tabId) {
				
			}
		});	
		
	}		
	
	private void setTabSelected(){
		// Index 4 is Tabs.service.
		tabHost.setCurrentTab(4);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("null");
		// The null check keeps tabReceiver registered at most once, however often this method
		// runs; onDestroy unregisters it.
		if (tabReceiver == null) {
			tabReceiver = new Receiver();
			registerReceiver(tabReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);
		}
	}
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }    
    
    private void addTab(int labelId, int drawableId, Class<?> c, String tabName) {
        Intent intent = new Intent(this, c);
        	

        TabHost.TabSpec spec = tabHost.newTabSpec(tabName);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Screen.ScreenInfo si = Screen.getScreenInfo(this);
        boolean alignTabToRight = false;
        // Category 3 or higher uses the right-aligned indicator, except category 6, where only a
        // code above 61 does. For example, category 4 gives right, category 6 with code 60 gives
        // left, and category 2 gives left.
        if (si.category >= 3) alignTabToRight = true;
        if (si.category == 6) {
        	if (si.code > 61) alignTabToRight = true;
        	else alignTabToRight = false;
        }
        View tabIndicator = LayoutInflater.from(this).inflate(alignTabToRight?R.layout.tab_indicator_right:R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.titleTab);
        title.setText(labelId);
        // A 320 by 240 screen in either orientation gets a smaller title text size of 11.
        if (metrics.widthPixels==320 && metrics.heightPixels==240 || metrics.heightPixels==320 && metrics.widthPixels==240) {
        	title.setTextSize(11);	
        }
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawableId);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {
    		// The refreshes start once the splash has stored the brands.
    		if (requestCode == SPLASH_CODE) {
    			AutoRefresh autoRefresh = new AutoRefresh(this);
    			autoRefresh.refreshNews();
    			autoRefresh.refreshContact();
    			autoRefresh.refreshBIA();
    		}
    		switch(requestCode) {
    		// With no break, the login case falls through into the splash case, so after login the
    		// NOTIF extra of the launching intent is also checked.
    		case LOGIN_CODE:
    			tabHost.setCurrentTab(getTabIndex(Tabs.creditcal));
    		case SPLASH_CODE:	
        		if(getIntent()!= null&& getIntent().getBooleanExtra("NOTIF", false) == true) 
    			{	
         		 setTabSelected();
        		} 
          
	        break;
        
    		}
    		} else {
    		switch(requestCode) {
		// Any result other than RESULT_OK from the splash closes the tabs activity.
		case SPLASH_CODE: finish(); break;
    		}
    	}
    	}
   
    @Override
	protected void onResume() {
		super.onResume();
		// receiver for service notifications
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("service.notif");
		// A new receiver is registered on each resume and unregistered in onPause, so only one is
		// active at a time.
		serviceReceiver = new Receiver();
		registerReceiver(serviceReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);
		 if(getIntent() != null){
			 String action = getIntent().getAction();
			 // An intent with the "service.notif" action also selects the service tab;
			 // GCMIntentService sets this same action on the intent it builds.
			 if("service.notif".equalsIgnoreCase(action))
		        {
				 Constan.setNotification(true);
				 setTabSelected();
		        }
		   
		 }
	}
    @Override
	protected void onStop() {
		super.onStop();
	
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(globalReceiver);
		if (tabReceiver != null) unregisterReceiver(tabReceiver);

		// partialLogout runs with the logged flag read just before it, after the receivers have
		// been released.
		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		AstraApplication.partialLogout(getApplicationContext(), loggedFlag);

		System.gc();
		
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Commands are compared ignoring case.
			String _command = arg1.getExtras().getString("action");
			if (_command.equalsIgnoreCase("news.deletecache")) {
			}
			else if (_command.equalsIgnoreCase("catalogue.deletecache")) {
			}
			else if (_command.equalsIgnoreCase("contact.deletecache")) {
			}
			else if (_command.equalsIgnoreCase("service.deletecache")) {

			}
			else if (_command.equalsIgnoreCase("service.login")) {
				// The tab is switched first so that getCurrentTabTag names the service tab and the
				// cast to Astra_Service applies to its activity.
				tabHost.setCurrentTab(getTabIndex(Tabs.service));
				((Astra_Service)getLocalActivityManager().getActivity(tabHost.getCurrentTabTag())).showInputDialog();
			} 
			else if (_command.equalsIgnoreCase("creditsim.build")) {
				tabHost.setCurrentTab(getTabIndex(Tabs.creditcal));
			}
			else if (_command.equalsIgnoreCase("service.build")) {
				tabHost.setCurrentTab(getTabIndex(Tabs.service));
			}
			else if (_command.equalsIgnoreCase("service.notif")) {
				tabHost.setCurrentTab(getTabIndex(Tabs.service));
			}
			else if (_command.equalsIgnoreCase("service.update")) {
				tabHost.setCurrentTab(getTabIndex(Tabs.contact));
			}
			else if (_command.equalsIgnoreCase("global.deletecache")) {
				File[] files = MainTabs.this.getCacheDir().listFiles();
				String[] dontDeleteFile = new String[] {"nophoto.png", "splashcard.png", "svc_body_paint.png", "svc_booking_svc.png", "svc_express.png", "svc_jaminan.png", "svc_layanan_darurat.png", "svc_ths.png", "auto2k.ini"};
								
				// Only regular files are considered, so subdirectories of the cache stay. A file
				// is kept when its name matches an entry of dontDeleteFile ignoring case, so
				// "NoPhoto.PNG" survives too.
				for (int i=0; i < files.length; ++i) {
					if (files[i].isFile()) {
						boolean _delete = true;
						for (int j=0; j < dontDeleteFile.length; ++j) {
							if (dontDeleteFile[j].equalsIgnoreCase(files[i].getName())) _delete = false;
						}
						if (_delete)
							files[i].delete();
					}
				}
			}
		}
		
	}
    public void printMainInfo() {
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);     

      
    	// Stores isAuto2000 under the same preference key that onCreate read it from.
    	Utility.setVarBoolean(getApplicationContext(), "GLOBALPREF", "isauto2000", isAuto2000);
    }   
}
