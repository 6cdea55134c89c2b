/*
 * Runs the vehicle-service screen: a ViewFlipper switches between a features page, which shows
 * either a shuffled brand grid read from t_brand or a fixed feature list depending on
 * Constan.getApp(), and the account page, which holds a vehicle gallery and four tabs for
 * reminders, bookings, service status and history. AsyncTask subclasses call JSON web services,
 * write the answers into local SQLite tables through DBHelper, and then the load methods read
 * those tables back into lists and rebuild the views. Selecting a vehicle in the gallery copies
 * its awoMemberId, brand, vin and stnkNo into shared fields. refreshMyService and every load
 * method read those fields, so a selection has to happen before per-vehicle data is correct. The
 * login dialog runs synchronizeUser on a worker thread and reports back through Handler messages
 * handled on the main thread. onActivityResult reloads local data whenever a child screen finishes
 * with RESULT_OK.
 */
package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.adapter.MyVehicleAdapter;
import com.cyrotor.android.json.calculator.TaskForceLogout;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.ApplicationData;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.Screen;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.ServiceScrollView;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.brand.GetBrandListAWOHandler;
import com.zenvevex.android.json.catalog.GetModelListAWOHandler;
import com.zenvevex.android.table.T_Brand;
import com.costum.android.widget.LoadMoreExpandableListView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.TaskService;
import id.co.ai.awo.dev1.service.TaskViewHistory;
import id.co.ai.awo.dev1.service.bean.BSFeatureAuto2000;
import id.co.ai.awo.dev1.service.bean.MyHistory;
import id.co.ai.awo.dev1.service.bean.MyReminder;
import id.co.ai.awo.dev1.service.bean.MyStatus;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import id.co.ai.awo.dev1.service.bean.User;
import id.co.cyrotor.ai.dev1.global.AstraApplication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.os.SystemClock;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.GUI;
import id.co.ai.awo.dev1.service.TaskCancelBooking;
import id.co.ai.awo.dev1.service.bean.MyBooking;
import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import android.content.Context;
import android.view.LayoutInflater;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.widget.TableLayout;
import com.ocpsoft.pretty.time.Duration;
import com.ocpsoft.pretty.time.PrettyTime;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.content.ContentValues;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.google.android.gcm.GCMRegistrar;
import id.co.ai.awo.dev1.creditsim.activity.Calculator;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import android.text.InputType;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import id.co.ai.awo.dev1.service.TaskDeleteNotification;
import id.co.ai.awo.dev1.service.TaskRead;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TabHost;
import id.co.ai.awo.dev1.GCMIntentService;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The class is registered with sv_service as its ScrollViewListener in onCreate. The scroll view
 * then passes every touch to onTouchEvent, which is how the history tab detects that the user has
 * reached the bottom and should get the next page.
 */
@SuppressLint("NewApi")
public class Astra_Service  extends AWOBasicActivity implements   ScrollViewListener{

	// Handler that refreshes the book covers when its message arrives
	private static class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The handler is a static nested class, so it holds no implicit reference to any
			// activity. The activity to update travels in msg.obj instead; ShelvesScrollManager
			// puts Astra_Service.this there when it obtains the message.
			switch (msg.what) {
			case MESSAGE_UPDATE_BOOK_COVERS:
				Log.e("dev", "ScrollHandler.handleMessage");
				((Astra_Service) msg.obj).updateBookCovers();
				break;
			}
		}
	}

	/**
	 * These codes are passed to startActivityForResult and matched again in onActivityResult.
	 * Every value in the group, together with PROFILE_EDIT_CODE and SIGNUP_CODE, is distinct, so
	 * each result can be routed to exactly one case.
	 */
	public static final int BOOKING_SERVICE_CODE = 888;
	public static final int BOOK_SERVICE_FEATURE_CODE = 8;
	public static final int CANCEL_BOOK_SERVICE_CODE = 6;
	/**
	 * Delay in milliseconds before the cover-update message fires after a fling ends while the
	 * finger is still down. mFingerUp is only ever assigned true here, so the zero-delay branch is
	 * the one taken.
	 */
	private static final int DELAY_SHOW_BOOK_COVERS = 550;
	private static final int MESSAGE_UPDATE_BOOK_COVERS = 1;
	private static final int PROFILE_EDIT_CODE = 1;
	public static final int VEHICLE_ADD_CODE = 2;
	public static final int VEHICLE_DELETE_CODE = 4;
	public static final int VEHICLE_EDIT_CODE = 3;
	public static final int VEHICLE_SELL_CODE = 7;
	/**
	 * Delays in milliseconds that ShelvesScrollManager uses when it posts its show and dismiss
	 * runnables during a fling.
	 */
	private static final int WINDOW_DISMISS_DELAY = 600;
	private static final int WINDOW_SHOW_DELAY = 600;

	/**
	 * This is the sum of totalNotification over the loaded vehicles, or the last figure written by
	 * updateNotifCount or TaskGetVehicle. It is static, so its value outlives one activity
	 * instance; onDestroy and logout reset it to 0, and addNotifIcon rewrites it together with the
	 * tab badge.
	 */
	public static int totalCount=0;
	/**
	 * The history entries for the selected VIN. loadMyHistory rebuilds the list from
	 * t_service_history, and addHistoryList appends later pages to it.
	 */
	protected List<MyHistory> historyList;
	ProgressDialog pDialog;
	/**
	 * The reminders for the selected VIN, at most five, newest first. It is null after forceLogout
	 * or logout until loadMyReminder runs again.
	 */
	protected List<MyReminder> list_reminder;
	private GridView GridViewBS;
	private Gallery galleryBooking,   galleryVehicle;
	private ViewFlipper layout_vehicles_dots;
	public ApplicationData appData;
	public Dialog dialogLogin;
	private MyVehicleAdapter mva;
	/**
	 * gv_service_hist and gv_service_reminder are looked up in onCreate, but the history and
	 * reminder rows are drawn by adding views to linear_service_history and
	 * linear_service_reminder.
	 */
	private LoadMoreExpandableListView gv_service_hist;
	private ListView gv_service_reminder;
	private ImageView reminderCount,statusCount;
	private LinearLayout linear_service_history,linear_service_reminder;
	/**
	 * Holds one map per history row with a single "EXPAND" flag. The click listeners in
	 * addHistoryView read and flip these flags by row position.
	 */
	private List<HashMap<String, Boolean>> list_expand;
	private PopupWindow mPopup;
	TimerTask scanTask;
 
	
	/**
	 * These two handlers are static, so their lists are shared by all instances. TaskLoadVariant
	 * fills them in the background once at least one brand exists in t_user_vehicle.
	 */
	public static GetBrandListAWOHandler dataBrandListHandler = new GetBrandListAWOHandler();
	public static GetModelListAWOHandler dataModelListHandler = new GetModelListAWOHandler();
	/**
	 * The gallery index to restore after returning from a child screen. Edit, booking and
	 * input-VIN actions store it, and setLayout_GalleryVehicle, updateGalleryVehicleLayout and
	 * onActivityResult pass it to setSelection.
	 */
	public static int LAST_GALLERY_POSITION=0;
 
	private Button btnBooking ;
	private ServiceScrollView sv_service;
 
	Button inputVinHistory, inputVinReminder,  inputVinStatus; 
  
	
	private final boolean ISDEBUG = true;
	/**
	 * The literal 00 is octal zero, so SIGNUP_CODE equals 0. That does not clash with any other
	 * request code, and startSignUp and onActivityResult both use it.
	 */
	private final int SIGNUP_CODE = 00;
 
	private Typeface fontHeader;
	private Typeface fontPlate;
 	
	
	/**
	 * Child indexes of ViewFlipper01. movePage hands them to setDisplayedChild, movePage checks
	 * for page 1 (PAGE_SERVICE_BSFEATURES) to set up the login button, and onPrepareOptionsMenu
	 * checks for page 3.
	 */
	public final int PAGE_SERVICE_MAIN = 3;
	private final int PAGE_SERVICE_BSFEATURES = 1,
			PAGE_SERVICE_SPLASH = 0;
	
 
	
	/**
	 * Message codes for handler. The cancel button in showInputDialog posts MSG_CANCEL, but
	 * handler has no case for it, so that message has no effect.
	 */
	public final int MSG_NETWORK_FAILED = 13,
			MSG_LOGIN_FAILED = 2,
			MSG_LOGIN_OK = 5,
			MSG_CANCEL = 6,
			MSG_DISMISS_DIALOGPROGRESS=9,
			MSG_BOUNCELOGIN = 22,
			MSG_UNAUTHORIZE = 100,
			MSG_UPDATE_STATUS = 10;
 
	
	/**
	 * Child indexes of the layout_tab_one flipper inside the login dialog. The two-argument
	 * movePage sets the dialog title from them.
	 */
	private final static int PAGE_DIALOG_SIGNIN = 0,
			PAGE_DIALOG_RESET = 1;

	/**
	 * The delay in milliseconds before MSG_BOUNCELOGIN triggers bounceBookHere, used both in
	 * onCreate and in movePage.
	 */
	public final int TIME_TOSTARTBOUNCE = 1000;
	/**
	 * lastPage stays -1 until the first movePage call. Until then onPrepareOptionsMenu falls back
	 * to checking whether the login button is shown.
	 */
	private int
			lastPage = -1,
			lastDialogPage = -1;
 

 
	/**
	 * s_email, s_password and s_loggedFlag are written by the sign-in button of
	 * showInputDialogLogin and read by TaskLoginforToken. They must be set before that task
	 * starts. showInputDialog declares locals with the same names and does not touch these fields.
	 */
	private String lastUserEmail ="", 
			 lastEmailTry ="",
			 s_email = "",
	 		 s_password = "",
	 		 s_loggedFlag = "" ,
			 selected_awo_member_id;
	/**
	 * loadUserProfile fills this user from the stored e-mail and from t_user. Its e-mail filters
	 * every vehicle, booking and count query in the class.
	 */
	private User user = new User();
	
    /**
     * The rowId that getVehicleSelected returns for the VIN passed in the intent. It stays 1 when
     * no row matches.
     */
    private int selectedVehicle = 1;
	/**
	 * synchronizeUser sets this when the server answers "Failed", and the NullPointerException
	 * path sets it too. handler shows it for MSG_UNAUTHORIZE.
	 */
	private  String errorMessageLogin = "";
	/**
	 * TaskDeleteVehicle writes this in doInBackground and reads it in onPostExecute. If the
	 * request throws first, it keeps whatever an earlier call stored.
	 */
	private JSONObject response = null; 
 
	/**
	 * The references to running tasks are set when a task starts and cleared in its onPostExecute
	 * or onCancelled. onOptionsItemSelected and the reset-password button use a non-null reference
	 * to refuse a second start.
	 */
	private  TaskLogout _taskLogout = null;
 	private BSFeatureAdapter bsListAdapter =  null;
 	private List<T_Brand> bsList =  new ArrayList<T_Brand>();
	/**
	 * Chosen once per instance as 0 or 1. The feature-grid click handlers use it to pick the flyin
	 * or shake_abit animation that plays before the detail dialog opens.
	 */
	private int todayAnimationForBSFeature = Utility.random.nextInt(2);

	 
	private TaskGetVehicle _taskGetVehicle = null;
 
	private TaskLoadVariant _taskLoadVariant = null;
	private TaskService _taskService = null;
	private TaskViewHistory _taskViewHistory = null;
	private TaskDeleteVehicle _taskDeleteVehicle = null;
 	private TaskResetPassword _taskResetPassword = null; 	
	private MyVehicle myVeh = new MyVehicle(); 
 
	/**
	 * The response object shared by TaskLogout and TaskResetPassword. doInBackground stores it and
	 * onPostExecute reads errorMessage and tokenLogin from it. If it is still null, getString
	 * throws and the error text stays empty.
	 */
	private JSONObject  jObj = null ; 
	/**
	 * The vehicles of the current account, in the same order as the gallery adapter, so gallery
	 * positions index straight into it. It is null before the first load and after logout, and
	 * loadMyVehicles and refreshVehicleAdapter replace it on every read.
	 */
	private List<MyVehicle> _list = null; 
	
	/**
	 * The total number of history pages as sent by the server, kept as text. setTotalHistory
	 * stores it, and onTouchEvent, addHistoryView and updateLoadMore parse it with
	 * Integer.valueOf. For example, "3" means pages up to 3 can still be requested.
	 */
	private String totalHistory="0";
	private int  totalNotifReminder =0;
	public int   totalNotifStatus =0;
	/**
	 * The next history page number. loadMyHistory resets it to 1 and addHistoryList adds 1 after
	 * each page. Loading more is offered while it is below totalHistory; for example, 1 < 3 means
	 * another page can be fetched.
	 */
	private int currentIndex = 2 ;

 
 
	/**
	 * The gallery position last selected, used as the index into totalNotifList by
	 * clearReminderTotal and clearStatusTotal. It is -1 before the first selection and after
	 * logout.
	 */
	private int intVehiclePos = -1;
	
	/**
	 * The identity of the selected vehicle. The gallery selection listener copies these from
	 * _list, and the service tasks, the booking and history queries, the reminder and history
	 * queries, and updateNotifCount all read them.
	 */
	private String    awoMemberId = "", 
		              brand = "" ;
	private String vin = "",
		   stnkNo ="";
	private int vehicleNotif = 0;
	int stnkNoSelected =0;
 	
	/**
	 * Badge counts used by the booking and history layouts: 0 hides the badge and 1 to 5 or more
	 * pick an image. setCount and clearCount write them.
	 */
	protected int count_reminder = 0, 
				  count_booking = 0,
				  count_history = 0;
  
	/**
	 * The empty-state labels looked up in onCreate. The tab handlers and the layout-update methods
	 * switch them against the input-VIN buttons.
	 */
	TextView TextViewNoReminder,TextViewNoStatus,TextViewNoHistory;
 	RelativeLayout    serviceHistoryTable;
 
 
 	private List<BSFeatureAuto2000> bsListAuto2000 =  new ArrayList<BSFeatureAuto2000>();
 	private BSFeatureAdapterAuto2000 bsListAuto2000Adapter = null;
 
 	/**
 	 * The active tab: 1 reminder, 2 booking, 3 status, 4 history. onTouchEvent only loads more
 	 * history when it is 4, and updateListViewServiceHistoryLayoutAddview only shows the input-VIN
 	 * button on tab 4.
 	 */
 	private int current_tab=1;
 	/**
 	 * synchronizeUser sets this to the GCM registration id; it is sent on logout and cleared after
 	 * a successful logout.
 	 */
 	String tokenPushdevice = "";
 	private int touchAction = -1;
 	/**
 	 * One entry per vehicle with the server's totalNotification text, in response order.
 	 * TaskGetVehicle clears and refills it, and clearReminderTotal and clearStatusTotal lower the
 	 * entry at intVehiclePos.
 	 */
 	private List<String> totalNotifList = new ArrayList<String>();
 	Handler handlerTime = new Handler();
 	Timer t = new Timer();
 	/**
 	 * TaskGetVehicle sets this to true when the server reports that the session has ended and
 	 * forceLogout has run.
 	 */
 	public boolean islogout = false;

	/**
	 * Builds the screen in a fixed order: the layout, the forced English locale and the view
	 * lookups come first, then the feature page, then the profile and vehicle load, then the
	 * gallery listeners, then the page choice from the login flags. The vehicle load may fill the
	 * gallery adapter synchronously before the gallery listeners are attached when there is no
	 * network.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appData = ApplicationData.getInstance(this);
		appData.initDeviceProperties(this);

		// An optional "vin" extra names the vehicle to look up. Without the extra, vin stays ""
		// and getVehicleSelected searches for an empty VIN.
		if (getIntent().getStringExtra("vin")!=null){
			vin= getIntent().getStringExtra("vin").toString();
		}
 
		
		 selectedVehicle= getVehicleSelected(vin);

		//============================set layout====================
		Screen.ScreenInfo screenInfo=Screen.getScreenInfo(this);
 		// The layout depends on the screen info: category 2 with a code below 27 gets service_low,
 		// and every other combination gets service.
 		if (screenInfo.category==2){
			if (screenInfo.code<27)
				setContentView(R.layout.service_low);
			else
				setContentView(R.layout.service);
		}
		else
			setContentView(R.layout.service);
			
 
		// Sets English as the process default locale and as the resource configuration.
		// SimpleDateFormat objects created later, and the relative-time text that getDeltaTime
		// compares with English phrases, are then produced in English.
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

		// fontPlate is applied to the plate number in ServiceHistoryAdapter. fontHeader is loaded
		// here as well.
		fontHeader = Typeface.createFromAsset(getAssets(), "fonts/sneakers.ttf");
		fontPlate = Typeface.createFromAsset(getAssets(), "fonts/licenseplate.ttf");

		reminderCount =(ImageView) findViewById(R.id.reminder_count);
		statusCount =(ImageView) findViewById(R.id.status_count);
 
		((TextView) findViewById(R.id.LabelBS01)).setTypeface(null,Typeface.BOLD);
		((TextView) findViewById(R.id.tvServiceHeader)).setTypeface(null,Typeface.BOLD);
		
		layout_vehicles_dots = (ViewFlipper) findViewById(R.id.layout_vehicles_dots);
		gv_service_reminder = (ListView) findViewById(R.id.listReminder);
		gv_service_hist = (LoadMoreExpandableListView) findViewById(R.id.gv_service_hist);
		sv_service = (ServiceScrollView) findViewById(R.id.sv_service);
		linear_service_reminder = (LinearLayout) findViewById(R.id.linearReminder);
		linear_service_history = (LinearLayout) findViewById(R.id.linearHistory);
		btnBooking = (Button) findViewById(R.id.btn_service_add);
		// Without this registration onTouchEvent would never fire, and the history tab could not
		// request further pages.
		sv_service.setScrollViewListener(this);
		
		
		galleryVehicle = (Gallery) findViewById(R.id.galleryVehicle);
		

 
		ImageView logoBackground = (ImageView)findViewById(R.id.logoAWO);
		ImageView logoHeader = (ImageView)findViewById(R.id.logoAWOHeader);
		

		// When Constan.getApp() names the alternate app, both logos are hidden and the fixed
		// six-entry feature list is shown. Otherwise the grid is built from the t_brand rows
		// flagged for the catalogue and shuffled.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			logoBackground.setVisibility(View.INVISIBLE);
			logoHeader.setVisibility(View.GONE);
			buildBSFeatureAuto2000();
			setLayout_BookingSvcFeatureAuto2000();
		}else {
			buildBSFeatureGridView();
			setLayout_BookingSvcFeature();
		}
		 

 
		// loadUserProfile is true only when t_user holds a row for the stored e-mail. In that case
		// the vehicles are refreshed, from the network when there is a connection; otherwise the
		// features page is shown.
		if (loadUserProfile()) 
			refreshMyVehicles(true);
		else 
			movePage(PAGE_SERVICE_BSFEATURES, true);
		
		// The gallery listeners are attached after the first vehicle load. The synthetic fling and
		// the setSelection inside setLayout_GalleryVehicle then act on whatever adapter that load
		// left behind.
		setLayout_GalleryVehicle();
		setLayout_GalleryBooking();

		((RelativeLayout) findViewById(R.id.rl_booking)).setVisibility(View.GONE);
 		// This decision runs after the profile check above and overrides its page choice. If
 		// either the remembered-login flag or the logged-in flag is set to anything other than "N"
 		// or empty, the main page is shown; only when both are off does the features page stay.
 		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		String isLogged = AstraApplication.getIsLogged(getApplicationContext());
 		if ("N".equalsIgnoreCase(loggedFlag)  || "".equalsIgnoreCase(loggedFlag)){
 			if ("N".equalsIgnoreCase(isLogged)  || "".equalsIgnoreCase(isLogged)){
 				movePage(PAGE_SERVICE_BSFEATURES, true);
 			}
 			else {
 				movePage(PAGE_SERVICE_MAIN, true);
 			}
 		}
 		else {
 				movePage(PAGE_SERVICE_MAIN, true);
 		}

 		
 		// With a remembered login, the last user e-mail is restored from storage, so a later
 		// forced or manual logout can send it to the server.
 		if(loggedFlag.equalsIgnoreCase("Y") && Utility.isEmpty(lastUserEmail)){
			lastUserEmail = Utility.getLoggedUser(getApplicationContext()) ;
		}
 		 
		// The first bounce of the "book here" label is scheduled one second ahead through handler.
		Message msg = new Message();
		msg.what = MSG_BOUNCELOGIN;
		handler.sendMessageDelayed(msg, TIME_TOSTARTBOUNCE);
		
		
		// Booking stays disabled until at least one vehicle is loaded. loadMyVehicles enables the
		// button when its list is not empty, and updateGalleryVehicleLayout disables it again when
		// the list is empty.
		if(_list==null || _list.size()<1)
			btnBooking .setEnabled(false);
   
		serviceHistoryTable = (RelativeLayout)findViewById(R.id.serviceHistoryTable);
		TextViewNoReminder = (TextView)findViewById(R.id.TextViewNoReminder);
		TextViewNoStatus = (TextView)findViewById(R.id.TextViewServiceStatus);
		TextViewNoHistory = (TextView)findViewById(R.id.TextViewServiceHistory);
		
		
		 inputVinReminder = (Button)findViewById(R.id.inputVinReminder);
		 inputVinStatus= (Button)findViewById(R.id.inputVinStatus);
		 inputVinHistory = (Button)findViewById(R.id.inputVinHistory);
		 

		 
		 // All three input-VIN buttons do the same thing: they open the edit screen for the
		 // vehicle at the gallery's selected position and remember that position for when the edit
		 // returns. The size check avoids indexing an empty list.
		 inputVinReminder.setOnClickListener(
				 new View.OnClickListener() 
				    {
				        @Override
				        public void onClick(View v) 
				        { 
				        	if(_list.size()>0){	
					        	 myVeh = _list.get(galleryVehicle.getSelectedItemPosition());
					    		 
								 editVehicle(v, myVeh);
								 LAST_GALLERY_POSITION = galleryVehicle.getSelectedItemPosition();
				        	}
				        }
				    }
		 
		 );

		 inputVinStatus.setOnClickListener(
				 new View.OnClickListener() 
				    {
				        @Override
				        public void onClick(View v) 
				        { 
				        	if(_list.size()>0){
				        		myVeh = _list.get(galleryVehicle.getSelectedItemPosition());
				        		
								 editVehicle(v, myVeh);
								 LAST_GALLERY_POSITION = galleryVehicle.getSelectedItemPosition();
				        	}
				        }
				    }
		 
		 );

		 inputVinHistory.setOnClickListener(
				 new View.OnClickListener() 
				    {
				        @Override
				        public void onClick(View v) 
				        { 
				        	if(_list.size()>0){
				        		myVeh = _list.get(galleryVehicle.getSelectedItemPosition());
				        		
								 editVehicle(v, myVeh);
								 LAST_GALLERY_POSITION = galleryVehicle.getSelectedItemPosition();
				        	}
				        }
				    }
		 
		 );
	}
	 


;	
	
    @Override
    public void onTouchEvent(ServiceScrollView sv, MotionEvent event) {
    	// The last touch action is recorded on every event. Work is done only when the finger
    	// lifts while the history tab is active.
    	touchAction = event.getAction();
    	if(current_tab == 4 && touchAction == MotionEvent.ACTION_UP){
            // diff is the bottom of the scroll view's last child minus the bottom of the visible
            // area. For example, with a child bottom of 1200, a height of 800 and a scrollY of
            // 400, diff is 0, which counts as the bottom.
            View view = (View) sv.getChildAt(sv.getChildCount() - 1);
            int diff = (view.getBottom() - (sv.getHeight() + sv.getScrollY()));
            logCat("onTouchEvent view.getBottom(): " + view.getBottom());
            logCat("onTouchEvent sv.getHeight(): " + sv.getHeight());
            logCat("onTouchEvent sv.getScrollY(): " + sv.getScrollY());
    
            // A negative diff, which can happen with overscroll, is also treated as having reached
            // the end.
            if (diff == 0 || view.getBottom() < sv.getHeight() + sv.getScrollY() ) {
            	Log.d(getClass().getName(),"ServiceScrollView: Bottom has been reached" );
                Log.i(getClass().getName(),"onLoadMore. scroll. historyList.size():" +  historyList.size());
                // Integer.valueOf throws if totalHistory is not numeric, so setTotalHistory must
                // be given digits.
                int total = Integer.valueOf(totalHistory);
                // Another page is requested only while currentIndex is below the server total. For
                // example, currentIndex 2 with a total of 2 logs "No more." and does nothing else.
                if(currentIndex < total){
                	logCat("Load more.");
                	
	        		if(_taskViewHistory!=null){
	        		    logCat("_taskViewHistory status: " + _taskViewHistory.getStatus());
	        			// AsyncTask.Status prints its enum name, so the comparison matches a task
	        			// that is still running. That task is cancelled so that two page loads do
	        			// not overlap.
	        			if(_taskViewHistory.getStatus().toString().equalsIgnoreCase("RUNNING")){
	        			    logCat("_taskViewHistory is runnung. Cancel now");
		            		_taskViewHistory.cancel(true); 
	        			}
	        		}else
	        			logCat("_taskService is null");
	        		// currentIndex is sent as the page number; addHistoryList increments it after
	        		// a page arrives.
	        		_taskViewHistory = new TaskViewHistory(this,awoMemberId,brand,vin,String.valueOf(currentIndex));
	        		_taskViewHistory.execute();
	            }else{
                	logCat("No more.");
                }
            }
        }
    }
    
 
 
    
    /**
     * Resets the three badge counts. Views that already show a badge change only at their next
     * layout update.
     */
    public void clearCount(){
    	logCat("Notification clearCount");
    	count_reminder = 0;
    	count_booking = 0;
    	count_history = 0;
    }
    
    /**
     * Stores the badge counts. count_booking is read by updateGalleryBookingLayout and
     * count_history by updateListViewServiceHistoryLayoutAddview, while count_reminder is only
     * logged by loadMyReminder.
     */
    public void setCount(int reminder, int booking, int history){
    	logCat("Notification setCount reminder:" + reminder + " booking:" + booking + " history:" + history);
		count_reminder =reminder;
		count_booking =booking;
		count_history =history;
    }
    
    public void setReminderCount(int reminder){
    	logCat("Notification setCount reminder:" + reminder);
		count_reminder =reminder;
    }
    
    /**
     * Clears the reminder list and its views first, whatever the message says. Then the message
     * decides: "Session has ended." logs out locally and on the server; an empty text shows
     * "Error"; "Failed" shows "Failed"; any other text is shown and all local vehicles are
     * deleted. A null message only clears the reminders and leaves current_tab unchanged.
     */
    public void forceLogout(String errorMessage ){
		if(mva!=null) mva.notifyDataSetChanged();
		if(list_reminder!=null){
			list_reminder.clear();
			list_reminder = null;
		}
		linear_service_reminder.removeAllViews();
		linear_service_reminder.setVisibility(View.GONE);
		
		if(errorMessage!=null){
 			if(errorMessage.contains("Session has ended.")){
 				logCat("forceLogout logout");
		    	// The server logout, the clearing of the stored e-mail, the page change and the
		    	// badge removal all run only when the local logout reports true.
		    	boolean isLogin = AstraApplication.logout(getApplicationContext());
		    	if(isLogin){
					// lastUserEmail and tokenPushdevice are passed to the task before
					// lastUserEmail is cleared just below, so the server still receives the user's
					// address.
					TaskForceLogout taskForceLogout = new TaskForceLogout(this,lastUserEmail,errorMessage,tokenPushdevice);
					taskForceLogout.execute();
					lastUserEmail="";
					Utility.setVarString(this, "user", "email", "" );
					Utility.setUserEmail(this,"") ; 
					movePage(PAGE_SERVICE_BSFEATURES, false);
					
					deleteNotifIcon();
		    	} 
 			}else if(errorMessage.length()==0){
		 		logCat("forceLogout alert");
		 		showDialogError("Error");
			}else if(errorMessage.equalsIgnoreCase("Failed")){
				showDialogError("Failed");
			}else {
 		 		logCat("forceLogout alert");
				showDialogError(errorMessage);
				Utility.deleteAllVehicleLogout(this);
			}
			// current_tab goes back to the reminder tab for every non-null message.
			current_tab = 1;
		}
	}
 	
    
	/**
	 * Only stores the text. The load-more footer changes at the next addHistoryView or
	 * updateLoadMore call.
	 */
	public void setTotalHistory(String totalHistory){
		logCat("totalHistory: " + totalHistory);
		this.totalHistory = totalHistory;
	}
    
	/**
	 * The status badge is visible only for a positive count. The reminder badge maps 1 to 5 onto
	 * not_1 to not_5 and any larger count onto not_5_upper; for example, 3 gives not_3 and 8 gives
	 * not_5_upper. A count of 0 or below hides it.
	 */
	public void setTotalNotif(int totalReminder,int totalStatus){
		totalNotifReminder = totalReminder;
		totalNotifStatus = totalStatus;
		if(totalNotifStatus>0){
			statusCount.setVisibility(View.VISIBLE);	 
		}else
			statusCount.setVisibility(View.GONE);
		
		if(totalNotifReminder>0){
			switch(totalNotifReminder){
	    	case 1:
	    		reminderCount.setImageResource(R.drawable.not_1);
	    		break;
	    	case 2:
	    		reminderCount.setImageResource(R.drawable.not_2);
	    		break;
	    	case 3:
	    		reminderCount.setImageResource(R.drawable.not_3);
	    		break;
	    	case 4:
	    		reminderCount.setImageResource(R.drawable.not_4);
	    		break;
	    	case 5:
	    		reminderCount.setImageResource(R.drawable.not_5);
	    		break;
	    	default:
	    		reminderCount.setImageResource(R.drawable.not_5_upper);
	    		
			}
			
			reminderCount.setVisibility(View.VISIBLE);
		}else
			reminderCount.setVisibility(View.GONE);
	}
	
	
	/**
	 * The latest status record for the selected vehicle. It is read only when
	 * updateServiceStatusLayout runs.
	 */
	protected MyStatus mystatus;
	/**
	 * Stores the status without redrawing anything. loadMyStatus is what schedules the redraw.
	 */
	public void setServiceStatus(MyStatus mystatus){
		this.mystatus = mystatus;
	}
	 
	/**
	 * Slides the "book here" label in from one parent width to the left, over 1000 ms after a 300
	 * ms start offset, with a bounce interpolator. clearAnimation first means a repeated
	 * MSG_BOUNCELOGIN restarts the slide instead of stacking a second one.
	 */
	public void bounceBookHere() {
		
		View target  = findViewById(R.id.LabelBookHere);
		target.setVisibility(View.VISIBLE);
		View targetParent = (View) target.getParent();
		target.clearAnimation();
 
		// The parent's current width is read at call time. Before layout that width is 0, and the
		// label then appears without visible movement.
		TranslateAnimation animation = new TranslateAnimation(
				-targetParent.getWidth(), 0, 0, 0);
		animation.setDuration(1000);
		animation.setStartOffset(300);
		animation.setRepeatCount(0);
		animation.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.bounce_interpolator));
		target.startAnimation(animation);
	}

	/**
	 * Runs updateServiceStatusLayout on the main thread. Because loadMyStatus posts a message
	 * instead of calling it directly, the status redraw happens after the caller, for example
	 * refreshMyService, has returned.
	 */
	final Handler updateHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	Log.i(getClass().getName(),"updateHandler. Message Code:" + msg.what);
	    	
	        switch (msg.what) {
	        case  MSG_UPDATE_STATUS:
	        	updateServiceStatusLayout();
	        	break; 
	        }
	    }
	};

	/**
	 * mFingerUp and mScrollState are the scroll state that ShelvesScrollManager uses to decide
	 * when to post MESSAGE_UPDATE_BOOK_COVERS to mScrollHandler.
	 */
	private boolean mFingerUp = true;
	private int mScrollState = 0;
	private final Handler mScrollHandler = new ScrollHandler();

	/**
	 * The adapter is created over the same list object that is then shuffled in place. The grid
	 * therefore shows the shuffled order, and showBookingServiceFeature can index bsList by grid
	 * position.
	 */
	private void buildBSFeatureGridView(){
		
		bsList = getBrandListAWO();
		bsListAdapter = new BSFeatureAdapter(Astra_Service.this,R.layout.bsfeature_row, bsList);
		shuffleList(bsList);
	}

	
	// Fisher-Yates shuffle
	private void shuffleList(List<T_Brand> list){
		// For each slot i, a random index is picked from i to n-1 and the two entries are swapped.
		// With 3 entries, slot 0 draws from 3 choices, slot 1 from 2 and slot 2 from 1, which
		// gives 6 equally likely orders. An empty or one-entry list is left as it is. The first
		// nextInt call discards one value.
		int n = list.size();
		Random random = new Random();
		random.nextInt();
		for (int i = 0; i < n; i++) {
		  int change = i + random.nextInt(n - i);
		  swap(list, i, change);
		}
	}
	
	/**
	 * Exchanges two entries through a temporary variable. When i equals change, the entry is
	 * written back unchanged.
	 */
	private void swap(List<T_Brand> list, int i, int change) {
		T_Brand helper = list.get(i);
		list.set(i, list.get(change));
		list.set(change, helper);
	}
	 
	/**
	 * Receives messages posted from the login worker thread and from delayed posts, so each UI
	 * call here runs on the main thread. MSG_LOGIN_OK shows the main page, reloads the profile and
	 * vehicles, and opens the booking tab.
	 */
	public final Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	d("Login_Activity.Message Code:" + msg.what);
	        switch (msg.what) {
	        case MSG_NETWORK_FAILED:  
	        	showDialogError(getString(R.string.msg_somethingwrong)); 
	        	break;  
	        case MSG_LOGIN_FAILED:   
	        	showDialogError(getString(R.string.msg_login_failed)); 
				break;
	        case MSG_LOGIN_OK:
	        	movePage(PAGE_SERVICE_MAIN,true);
				// The vehicles are refreshed only when the freshly stored t_user row could be read
				// back for the stored e-mail.
				if(loadUserProfile()){

					refreshMyVehicles(true);
				}
				setLayoutBooking();
				break;
	        // pDialog is the progress dialog opened by showInputDialog's sign-in button. The
	        // worker may post this message twice, and dismissing a dialog that is already
	        // dismissed has no effect.
	        case  MSG_DISMISS_DIALOGPROGRESS:
 	        	pDialog.dismiss();
	        	break;
	        case MSG_BOUNCELOGIN:
					bounceBookHere();
				break;
			case MSG_UNAUTHORIZE:
		        	showDialogError(errorMessageLogin); 
		        	break;
	        }
	    }
	};

	/**
	 * Sets up the brand grid. The column width depends on the screen type and width: for a type
	 * below 2, width 240 gives 64 and width 480 gives 144, and other widths keep the layout
	 * default. For a type of 2 or more, width 800 gives 270 and every other width gives 220.
	 */
	private void setLayout_BookingSvcFeature(){

		GridViewBS 	= (GridView)findViewById(R.id.GridViewBS);
		int screenType = getScreenType();
		int screenWidth = getScreenWidth();

		if (screenType < 2) {
			if (screenWidth == 240) GridViewBS.setColumnWidth(64);
			if (screenWidth == 480) GridViewBS.setColumnWidth(144);
		}
		else {
			if (screenWidth == 800) GridViewBS.setColumnWidth(270);
			else GridViewBS.setColumnWidth(220);
		}

		GridViewBS.setAdapter(bsListAdapter);

		GridViewBS.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				// The item comes from the adapter at the clicked position. The brand name and the
				// position are kept final so the animation listener can pass them on.
				final T_Brand item = (T_Brand)parent.getAdapter().getItem(position);
				Animation anim = null;
				// todayAnimationForBSFeature is always 0 or 1, because it comes from nextInt(2).
				// One of the two animations is always loaded, and the dialog opens only when that
				// animation ends.
				switch (todayAnimationForBSFeature) {
				case 0: anim = AnimationUtils.loadAnimation(Astra_Service.this, R.anim.flyin); break;
				case 1: anim = AnimationUtils.loadAnimation(Astra_Service.this, R.anim.shake_abit); break;
				}
				view.clearAnimation();
				if (anim != null) {
					anim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							showBookingServiceFeature(item.brandName, position);
						}
					});
					view.startAnimation(anim);
				}
			}
		});		
	}

	/**
	 * Long-pressing a booking offers "Cancel Booking". The alternate app (isauto2k) returns at
	 * once without showing any menu.
	 */
	private void setLayout_GalleryBooking(){
		galleryBooking  = (Gallery)findViewById(R.id.galleryBooking);
		galleryBooking.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(
					AdapterView<?> parent, View v, int position, long id) {
				if(isauto2k) return false;
				// The booking under the finger is captured as final, so the confirmation dialog
				// cancels that booking even if the selection changes in the meantime.
				final MyBooking _item = (MyBooking)parent.getItemAtPosition(position);
				final QuickAction  qa = new QuickAction(v); 
				ActionItem deleteItem    = new ActionItem();
				deleteItem.setTitle("Cancel Booking");
				deleteItem.setIcon(getResources().getDrawable(R.drawable.delete32));
				deleteItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v){
						qa.dismiss();
						AlertDialog d = new AlertDialog.Builder(Astra_Service.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getResources().getString(android.R.string.dialog_alert_title))
						.setMessage(getString(R.string.msg_cancelbooking, _item.serviceDate+" ("+_item.stnkNo+")"))
						.setPositiveButton(getString(android.R.string.yes), new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The cancel request carries a title built from the service type
								// and a location that joins the branch, area and address with
								// commas, along with the e-mail, plate, description and service
								// order number.
								String title = "Service Reminder " + _item.serviceType;
								String location = _item.branchName+", "+_item.area+", "+_item.address;
								if (Utility.checkConnection(Astra_Service.this)) {
									TaskCancelBooking taskCancel = new TaskCancelBooking(Astra_Service.this, _item.email, _item.stnkNo, title, _item.description, location, _item.serviceOrderNo);
									taskCancel.execute();
								}
								else {
									Utility.showDialogMsg(Astra_Service.this, getResources().getString(R.string.msg_somethingwrong));
								}
							}
						})
						.setNegativeButton(getString(android.R.string.no), null)
						.create();
						d.show();

					}
				});

				qa.addActionItem(deleteItem);
				qa.setAnimStyle(4);
				qa.show();
				// Returning false reports the long press as not consumed by this listener.
				return false;
			}
		});

	}

	/**
	 * Wires the vehicle gallery: a long press opens a quick-action menu (manage booking, edit,
	 * delete, sell), a tap opens the edit screen, a selection switches every tab to that vehicle,
	 * and finally the last remembered position is restored.
	 */
	private void setLayout_GalleryVehicle(){
		galleryVehicle  = (Gallery)findViewById(R.id.galleryVehicle);
		galleryVehicle.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(
					AdapterView<?> parent, View v, final int position, long id) {
				// Any exception while the menu is built is printed and swallowed, so a bad item
				// only means no menu appears.
				try {
					final MyVehicle _item = (MyVehicle)parent.getItemAtPosition(position);
					// myVeh is the shared field, so the edit and sell actions operate on the
					// vehicle that was long-pressed, not on the gallery's current selection.
					myVeh = _item;//masukin myVeh nya

					selected_awo_member_id = _item.awoMemberId;
					final QuickAction qa = new QuickAction(v);

					ActionItem manageItem    = new ActionItem();
					manageItem.setTitle("Manage Booking");
					manageItem.setIcon(getResources().getDrawable(R.drawable.add32));
					manageItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							qa.dismiss();
							addBooking(_item.stnkNo, _item.brand, "", "");
							LAST_GALLERY_POSITION = position;
						}
					});
					qa.addActionItem(manageItem);

					ActionItem editItem    = new ActionItem();
					editItem.setTitle("Edit Vehicle");
					editItem.setIcon(getResources().getDrawable(R.drawable.edit32));
					editItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							qa.dismiss();
							editVehicle(null, myVeh);
							LAST_GALLERY_POSITION = position;
						}
					});
					qa.addActionItem(editItem);

					ActionItem deleteItem    = new ActionItem();
					deleteItem.setTitle("Delete Vehicle");
					deleteItem.setIcon(getResources().getDrawable(R.drawable.delete32));
					deleteItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							qa.dismiss();
							AlertDialog d = new AlertDialog.Builder(Astra_Service.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getResources().getString(android.R.string.dialog_alert_title))
							.setMessage(getString(R.string.msg_deletevehice, _item.variant+" ("+_item.stnkNo+")"))
							.setPositiveButton(getString(android.R.string.yes), new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// delete vehicle
									if (Utility.checkConnection(Astra_Service.this)) {
										_taskDeleteVehicle = new TaskDeleteVehicle(_item.accountEmail, _item.stnkNo);
										_taskDeleteVehicle.execute();
									}
									else {
										Utility.showDialogMsg(Astra_Service.this, getResources().getString(R.string.msg_somethingwrong));
									}
								}
							})
							.setNegativeButton(getString(android.R.string.no), null)
							.create();
							d.show();

						}
					});
					qa.addActionItem(deleteItem);

					ActionItem sellItem    = new ActionItem();
					sellItem.setTitle("Sell Vehicle");
					sellItem.setIcon(getResources().getDrawable(R.drawable.sell32));
					sellItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							qa.dismiss();

							// Selling requires an awoMemberId. When it is empty, the user is
							// offered the edit screen first, and "Later" closes the dialog without
							// doing anything. A null id does not equal "", so it goes straight to
							// sellVehicle.
							if("".equalsIgnoreCase(selected_awo_member_id)){
								AlertDialog d = new AlertDialog.Builder(Astra_Service.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getResources().getString(android.R.string.dialog_alert_title))
								.setMessage(getString(R.string.msg_awo_member_id_is_empty))
								.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										editVehicle(null, myVeh);

									}
								})
								.setNegativeButton("Later",  new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									} 
								})
								.create();

								d.show();
							}else{
								sellVehicle(null,myVeh);
							}
						}
					});
					qa.addActionItem(sellItem);
					qa.setAnimStyle(4);
					qa.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false reports the long press as not consumed by this listener.
				return false;
			}
		});


		// A plain tap edits the tapped vehicle and remembers its position for the return from the
		// edit screen.
		galleryVehicle.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final MyVehicle _item = (MyVehicle)parent.getItemAtPosition(position);
				editVehicle(null, _item);
				LAST_GALLERY_POSITION = position;
			}
		});

		// synthetic fling so the gallery starts in a scrolled state
		MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float)89.333336, (float)265.33334, 0);
		MotionEvent e2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float)300.0, (float)238.00003, 0);
		galleryVehicle.onFling(e1, e2, -1000, 0);
		// Each selection moves the dot indicator and the adapter highlight, copies the vehicle's
		// identity into the shared fields, and reloads the service data for it.
		galleryVehicle.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// buildDots creates one dot row per vehicle, so the flipper child at the gallery
				// position is the row with that vehicle's dot highlighted.
				layout_vehicles_dots.setDisplayedChild(position);
				intVehiclePos = position;

				if (mva != null) {
					mva.setHightlightPos(position);
					mva.notifyDataSetChanged();
				}

				// The size check guards against a gallery position that _list does not hold. In
				// that case the shared fields keep the previous vehicle.
				if (_list.size() > position) {

					MyVehicle mv = _list.get(position);
					awoMemberId = mv.awoMemberId;
					brand = mv.brand;
					vin = mv.vin;
					stnkNo = mv.stnkNo;
					vehicleNotif = mv.totalNotification;
				}
				// onShowBooking also calls refreshMyService(true), so the task started here is
				// cancelled if it is still running and replaced by a new one for the same vehicle.
				refreshMyService(true);
				onShowBooking(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
		});		

		galleryVehicle.setSelection(LAST_GALLERY_POSITION);
	}

	/**
	 * With forceRefresh false and at least one cached vehicle, only the local table is read.
	 * Otherwise TaskGetVehicle downloads the list when the device is online, and the local table
	 * is used when it is offline. Every call in this class passes true.
	 */
	private void refreshMyVehicles(boolean forceRefresh) {
		if (getCountUserVehicle() >= 1 && !forceRefresh) {
			loadMyVehicles();
		} else {
			if (Utility.checkConnection(Astra_Service.this)) {
				_taskGetVehicle = new TaskGetVehicle();
				_taskGetVehicle.execute();
			}
			else {
				loadMyVehicles();
			}
		}
	}

	/**
	 * A forced update cancels a running TaskService and starts a fresh one for the selected
	 * vehicle. When offline, it reads the reminder, booking, status and history data from the
	 * local tables instead. A non-forced update also reloads the vehicles first and never touches
	 * the network.
	 */
	private void refreshMyService(boolean isForceUpdate) {
		Log.i(getClass().getName(), "refreshMyService intVehiclePos:"+intVehiclePos+" awoMemberId:"+awoMemberId+" brand:"+brand+" vin:"+vin+" stnkNo:"+stnkNo);
		if (isForceUpdate) {
			Log.i(getClass().getName(), "refreshMyService new task");

			// Only one TaskService is meant to run at a time: a running one is cancelled before
			// its replacement starts, so results for a previously selected vehicle are not
			// expected to arrive late.
			if (_taskService != null) {
				logCat("_taskService status: " + _taskService.getStatus());
				if (_taskService.getStatus().toString().equalsIgnoreCase("RUNNING")) {
					logCat("_taskService is runnung. Cancel now");
					_taskService.cancel(true);

				}
			} else {
				logCat("_taskService is null");
			}

			if (Utility.checkConnection(Astra_Service.this)) {
				_taskService = new TaskService(this, user.getEmail(),
						awoMemberId, brand, vin, stnkNo);
				_taskService.execute();
			} else {
				loadMyReminder();
				loadMyBooking();
				loadMyStatus();
				loadMyHistory();
			}
		} else {
			// TaskLoadVariant uses this path after it has refreshed the image URLs, so the gallery
			// is rebuilt from the database together with the tabs.
			Log.i(getClass().getName(), "refreshMyService load database");
			loadMyVehicles();
			loadMyReminder();
			loadMyBooking();
			loadMyStatus();
			loadMyHistory();
		}
	}

	/**
	 * Sets the slide direction, records the page in lastPage, prepares the login controls when the
	 * target is the features page, and only then flips to the page.
	 */
	private void movePage(int pos, boolean moveFromRightToLeft) {
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		flipper.clearAnimation();
		if (moveFromRightToLeft) {
			flipper.setInAnimation(GUI.inFromRightAnimation());
			flipper.setOutAnimation(GUI.outToLeftAnimation());
		} else {
			flipper.setInAnimation(GUI.inFromLeftAnimation());
			flipper.setOutAnimation(GUI.outToRightAnimation());
		}
		// set last page
		lastPage = pos;
		// Page 1 is PAGE_SERVICE_BSFEATURES. The login button shows when both flags are off, or
		// when a flag claims a login but the user has no e-mail; in the latter case a local logout
		// is forced. Otherwise the back-to-profile button shows.
		if (lastPage == 1) {
			LinearLayout LayoutLoginButton  = (LinearLayout)findViewById(R.id.LayoutLoginButton);
			LinearLayout LayoutBackToProfile= (LinearLayout)findViewById(R.id.LayoutBackToProfile);
			String loggedFlag 				= AstraApplication.getLoggedFlag(getApplicationContext());
			String isLogged 				= AstraApplication.getIsLogged(getApplicationContext());
			if ("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) {	
				if ("N".equalsIgnoreCase(isLogged) || "".equalsIgnoreCase(isLogged)) {
					LayoutLoginButton.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.LabelBookHere)).setVisibility(View.INVISIBLE);
					LayoutBackToProfile.setVisibility(View.GONE);


					Message msg  = new Message();
					
				
					// MSG_BOUNCELOGIN is posted to the handler one second after the login button is
					// shown.
					msg.what = MSG_BOUNCELOGIN;
					handler.sendMessageDelayed(msg,TIME_TOSTARTBOUNCE);
					
				} else {
					// A logged-in flag without an e-mail in user is treated as a broken session.
					// Local logout clears the stored e-mail, and the login button is shown again.
					if (Utility.isEmpty(user.getEmail())) {
						Log.e("devlog", "Application is not terminate normally. Force logout !");
						if (AstraApplication.logout(getApplicationContext())) {
							lastUserEmail = "";
							Utility.setVarString(this, "user", "email", "");
						}														
						LayoutLoginButton.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.LabelBookHere)).setVisibility(View.INVISIBLE);
						LayoutBackToProfile.setVisibility(View.GONE);
						

						Message msg  = new Message();
						msg.what = MSG_BOUNCELOGIN;
						handler.sendMessageDelayed(msg,TIME_TOSTARTBOUNCE);

					} else {					
						LayoutLoginButton.setVisibility(View.GONE);
						LayoutBackToProfile.setVisibility(View.VISIBLE);
					}
				
				}

			} else {
				LayoutLoginButton.setVisibility(View.GONE);
				LayoutBackToProfile.setVisibility(View.VISIBLE);
			}
		}
		// The flip comes last, so the buttons are already in their final state when the
		// in-animation starts.
		flipper.setDisplayedChild(pos);
	}

	private void movePage(Dialog d, int pos, boolean moveFromRightToLeft) {
		ViewFlipper flipper = (ViewFlipper) d.findViewById(R.id.layout_tab_one);
		flipper.clearAnimation();
		if (moveFromRightToLeft) {
			flipper.setInAnimation(GUI.inFromRightAnimation());
			flipper.setOutAnimation(GUI.outToLeftAnimation());
		} else {
			flipper.setInAnimation(GUI.inFromLeftAnimation());
			flipper.setOutAnimation(GUI.outToRightAnimation());
		}
		// The dialog page is flipped before the title is changed.
		flipper.setDisplayedChild(pos);
		// Only the sign-in and reset pages set a title; any other page keeps the previous one.
		lastDialogPage = pos;
		if (lastDialogPage == PAGE_DIALOG_RESET) {
			d.setTitle(getResources().getString(R.string.label_reset));
		} else if (lastDialogPage == PAGE_DIALOG_SIGNIN) {
			d.setTitle(getResources().getString(R.string.label_please_login));
		}
	}

	/**
	 * Reads the stored e-mail into user and shows it, then loads the name, birth date, address,
	 * city and phones from t_user with a case-insensitive e-mail match. The return value tells
	 * whether a profile row exists.
	 */
	private boolean loadUserProfile() {
		boolean ok = false;

		// The e-mail label is set even when no profile row exists, so the account section shows
		// the stored address in either case.
		String userEmail = Utility.getUserEmail(this);
		user.setEmail(userEmail);
		TextView tv_myacct_email = (TextView)findViewById(R.id.tv_myacct_email);
		tv_myacct_email.setText(user.getEmail());

		ArrayList<ArrayList<String>> arr_res = new ArrayList<ArrayList<String>>();
		ArrayList<String> arr_user 			 = new ArrayList<String>();
		DBHelper dbHelper 					 = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			// single quotes are doubled so the e-mail stays inside the SQL literal
			String query = "select firstName, lastName, dob, address, city, Phone1, Phone2 from t_user where upper(email) = upper('"+String.valueOf(userEmail).replace("'", "''")+"')";
			arr_res = dbHelper.selectRecordsArrayList(query, null);
			Log.e("service", "emailnya : " + userEmail);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}

		// When several rows match, each overwrites the user fields, so the last row returned wins.
		if (arr_res.size() > 0) {

			for (int i=0; i<arr_res.size();i++) {
				ArrayList<String> myRow = arr_res.get(i);
				arr_user 			 	= new ArrayList<String>();
				arr_user 				= myRow;
				user.setFirstName(arr_user.get(0));
				user.setLastName(arr_user.get(1));
				user.setDob(arr_user.get(2));
				user.setAddress(arr_user.get(3));
				user.setCity(arr_user.get(4));
				user.setPhone1(arr_user.get(5));
				user.setPhone2(arr_user.get(6));
			}

			//NAME
			TextView tv_myacct_name = (TextView)findViewById(R.id.tv_myacct_name);
			tv_myacct_name.setText(user.getFirstName() + " " + user.getLastName());

			//ADDRESS
			TextView tv_myacct_address = (TextView)findViewById(R.id.tv_myacct_address);
			tv_myacct_address.setText(user.getAddress() + ", " + user.getCity());

			//PHONES
			TextView tv_myacct_phone = (TextView)findViewById(R.id.tv_myacct_phone);
			// The second phone is appended after a slash only when it is not empty; for example,
			// phones "0811" and "0812" show as "0811 / 0812". A null second phone would throw
			// here.
			tv_myacct_phone.setText(user.getPhone1() + (user.getPhone2().length()>0 ? " / " + user.getPhone2() : ""));		

			ok = true;
		}

		// True only when at least one profile row was found. onCreate, onResume and the login
		// handler use it to decide whether vehicles can be loaded.
		return ok;
	}

	// Returns the rowId of the vehicle with the given VIN, or 1 when the lookup fails.
	private int getVehicleSelected(String vin) {

		// The default of 1 is returned when the query or reading the first row throws, for example
		// when no vehicle has this VIN.
		int res = 1;
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			// String.valueOf turns a null VIN into the text "null" before the quotes are doubled.
			String query = "select rowId from t_user_vehicle where vin ='" + String.valueOf(vin).replace("'", "''") + "'"; // Vehicle Identification Number
			Cursor c = dbHelper.selectRecordsCursor(query, null);			
			// moveToFirst's result is ignored. With no rows, getInt throws, and the catch below
			// keeps res at 1.
			c.moveToFirst();
			res = c.getInt(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;

	}

	/**
	 * Rebuilds the vehicle list from t_user_vehicle for the current account, updates the tab badge
	 * with the notification sum, replaces the gallery adapter and refreshes the empty state.
	 * Errors are printed, and the list may then be partly filled.
	 */
	public void loadMyVehicles()
	{
		logCat("MyVehicle database");
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		galleryVehicle = (Gallery) findViewById(R.id.galleryVehicle) ;
		try {
			dbHelper.openDataBase();

			// quotes in the e-mail are escaped before it goes into the SQL literal
			String email = String.valueOf(user.getEmail()).replace("'", "''");
			String query ;
			// The alternate app shows only vehicles of a single brand from the account, and the
			// other app shows all of them. The brand comparison is case-insensitive on the stored
			// column.
			if(Constan.getApp().equalsIgnoreCase("Auto2000"))
				{
					query= "select * from t_user_vehicle where accountEmail ='"+email + "'" + " AND upper(brand) = 'TOYOTA'";
				}
				else
				{
					query= "select * from t_user_vehicle where accountEmail ='"+email + "'";
				}
			// A new list replaces the old one, so any adapter still holding the previous list is
			// not affected until it is rebuilt below.
			_list = new ArrayList<MyVehicle>();
			
				// query dbHelper table	
				Cursor c = dbHelper.selectRecordsCursor(query, null);
				// The badge total is recomputed from scratch. For example, vehicles with 2, 0 and
				// 3 notifications give 5, which is passed to addNotifIcon.
				totalCount=0;
				try{
				if ((c.getCount() > 0) && (c.moveToFirst())) {
					 
					do  {
						
						MyVehicle myVeh = new MyVehicle(); 

						myVeh.setImageUrl(c.getString(c.getColumnIndex("imageUrl"))); 
						myVeh.setStnkNo(c.getString(c.getColumnIndex("stnkNo")));
						myVeh.setVariant(c.getString(c.getColumnIndex("variant")));
						myVeh.setYear(c.getString(c.getColumnIndex("year"))); 
						myVeh.setBrand(c.getString(c.getColumnIndex("brand")));
						myVeh.setVin(c.getString(c.getColumnIndex("vin")));
						myVeh.setStnkDate(c.getString(c.getColumnIndex("stnkDate")));
						myVeh.setDescription(c.getString(c.getColumnIndex("description")));
						myVeh.setAwoMemberId(c.getString(c.getColumnIndex("awoMemberId")));
						myVeh.setAccountEmail(c.getString(c.getColumnIndex("accountEmail")));
						myVeh.setOwnerEmail(c.getString(c.getColumnIndex("ownerEmail")));
						myVeh.setOwnerFirstName(c.getString(c.getColumnIndex("ownerFirstName")));
						myVeh.setOwnerLastName(c.getString(c.getColumnIndex("ownerLastName")));
						myVeh.setOwnerAddress(c.getString(c.getColumnIndex("ownerAddress")));
						myVeh.setOwnerCity(c.getString(c.getColumnIndex("ownerCity")));
						myVeh.setOwnerPhone1(c.getString(c.getColumnIndex("ownerPhone1")));
						myVeh.setOwnerPhone2(c.getString(c.getColumnIndex("ownerPhone2")));
						myVeh.setVehicleSellId(c.getString(c.getColumnIndex("vehicleSellId")));
						myVeh.setStatusSell(c.getString(c.getColumnIndex("statusSell")));
						myVeh.setTotalNotification(c.getInt(c.getColumnIndex("totalNotification")));
						
						_list.add(myVeh); 
						Log.e("test","response : "+_list.get(0).toString());
						// Vehicles whose totalNotification column is null read as 0 through
						// getInt.
						totalCount = totalCount + myVeh.getTotalNotification();

					} while (c.moveToNext());
					
					// The tab badge is updated only when at least one vehicle exists; with none,
					// the previous badge state stays.
					addNotifIcon(totalCount);
				}
				
				} catch (Exception e){
					e.printStackTrace() ;
					Log.e("test","catch : "+e.toString());
					
				}
				finally {
					c.close(); 
					dbHelper.close() ;
				}
				// Booking is enabled here but never disabled. Disabling happens in
				// updateGalleryVehicleLayout, which runs right after the adapter is set.
				if(_list.size()> 0)
				{
					btnBooking.setEnabled(true);
				}
				
			// A fresh adapter is built on each load. The previous highlight position set through
			// setHightlightPos is therefore not carried over.
			mva = new MyVehicleAdapter(Astra_Service.this, R.layout.myvehicle_row, _list );	
			galleryVehicle.setAdapter(mva);	
			
			// This applies the empty state or restores LAST_GALLERY_POSITION and rebuilds the dots
			// for the new count.
			updateGalleryVehicleLayout();
				
		}
		catch(Exception sqle){
			sqle.printStackTrace(); 
		}
		finally {
			dbHelper.close() ;
		}
		
		//check for currently displayed booking
		if(galleryVehicle.getCount()<=0){
			TextView tv = (TextView) findViewById(R.id.TextViewNoBooking);
			TextView tv_booking_title = (TextView) findViewById(R.id.tv_booking_title);
			// no vehicle, so show the no-booking textview
			tv.setVisibility(View.VISIBLE);	
			tv_booking_title.setVisibility(View.GONE);
			galleryBooking.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Re-reads the same rows as loadMyVehicles without touching the gallery or its adapter. The
	 * callers pass the new _list to mva.setTotalNotif themselves. The method also refreshes the
	 * badge total and vehicleNotif for the selected position.
	 */
	public void refreshVehicleAdapter()
	{
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		
		try {
			dbHelper.openDataBase();

			// quotes in the e-mail are escaped before it goes into the SQL literal
			String email = String.valueOf(user.getEmail()).replace("'", "''");
			String query ;
			if(Constan.getApp().equalsIgnoreCase("Auto2000"))
				{
					query= "select * from t_user_vehicle where accountEmail ='"+email + "'" + " AND upper(brand) = 'TOYOTA'";
				}
				else
				{
					query= "select * from t_user_vehicle where accountEmail ='"+email + "'";
				}
			// _list is replaced with a new object, so the caller's following setTotalNotif call is
			// what hands it to the adapter.
			_list = new ArrayList<MyVehicle>();
				totalCount=0;
				
				// query dbHelper table	
				Cursor c = dbHelper.selectRecordsCursor(query, null);
				try{
				if ((c.getCount() > 0) && (c.moveToFirst())) {
					 
					do  {
						MyVehicle myVeh = new MyVehicle(); 

						myVeh.setImageUrl(c.getString(c.getColumnIndex("imageUrl"))); 
						myVeh.setStnkNo(c.getString(c.getColumnIndex("stnkNo")));
						myVeh.setVariant(c.getString(c.getColumnIndex("variant")));
						myVeh.setYear(c.getString(c.getColumnIndex("year"))); 
						myVeh.setBrand(c.getString(c.getColumnIndex("brand")));
						myVeh.setVin(c.getString(c.getColumnIndex("vin")));
						myVeh.setStnkDate(c.getString(c.getColumnIndex("stnkDate")));
						myVeh.setDescription(c.getString(c.getColumnIndex("description")));
						myVeh.setAwoMemberId(c.getString(c.getColumnIndex("awoMemberId")));
						myVeh.setAccountEmail(c.getString(c.getColumnIndex("accountEmail")));
						myVeh.setOwnerEmail(c.getString(c.getColumnIndex("ownerEmail")));
						myVeh.setOwnerFirstName(c.getString(c.getColumnIndex("ownerFirstName")));
						myVeh.setOwnerLastName(c.getString(c.getColumnIndex("ownerLastName")));
						myVeh.setOwnerAddress(c.getString(c.getColumnIndex("ownerAddress")));
						myVeh.setOwnerCity(c.getString(c.getColumnIndex("ownerCity")));
						myVeh.setOwnerPhone1(c.getString(c.getColumnIndex("ownerPhone1")));
						myVeh.setOwnerPhone2(c.getString(c.getColumnIndex("ownerPhone2")));
						myVeh.setVehicleSellId(c.getString(c.getColumnIndex("vehicleSellId")));
						myVeh.setStatusSell(c.getString(c.getColumnIndex("statusSell")));
						myVeh.setTotalNotification(c.getInt(c.getColumnIndex("totalNotification")));
						_list.add(myVeh); 
						totalCount = totalCount + myVeh.getTotalNotification();

					} while (c.moveToNext());
					addNotifIcon(totalCount);
					// vehicleNotif follows the gallery's selected position in the new list. If
					// that position is outside the list, the exception is caught and vehicleNotif
					// keeps its old value.
					vehicleNotif = _list.get(galleryVehicle.getSelectedItemPosition()).totalNotification;
				}
				} catch (Exception e){
					e.printStackTrace() ;
					Log.e("test","catch : "+e.toString());
					
				}
				finally {
					c.close(); 
					dbHelper.close() ;
				}
			
		}
		catch(Exception sqle){
			sqle.printStackTrace(); 
		}
		finally {
			dbHelper.close() ;
		}
	}

	/**
	 * 
	 * set textview when NULL
	 */
	private void updateGalleryVehicleLayout() {
		// With no adapter or an empty one: shows the no-vehicle label, hides the gallery, disables
		// booking and both badges, and clears the dots. Otherwise: shows the gallery, reselects
		// the remembered position and builds one dot row per vehicle.
		TextView TextViewNoVehicle = (TextView) findViewById(R.id.TextViewNoVehicle);
		// validate adapter
		if ((galleryVehicle.getAdapter() == null) || (galleryVehicle.getAdapter().getCount() < 1)) {
			// if the value is nulled then show textview
			TextViewNoVehicle.setVisibility(View.VISIBLE);
			galleryVehicle.setVisibility(View.GONE);
			btnBooking.setEnabled(false);	
			reminderCount.setVisibility(View.GONE);
			statusCount.setVisibility(View.GONE);
			buildDots(0);
			
		} else {
			// if not null hide textview
			TextViewNoVehicle.setVisibility(View.GONE);
			galleryVehicle.setVisibility(View.VISIBLE);
			// setSelection with a position past the new count is left to Gallery to handle, and
			// onItemSelected then drives the per-vehicle reload.
			galleryVehicle.setSelection(Astra_Service.LAST_GALLERY_POSITION);
			buildDots(galleryVehicle.getAdapter().getCount());
		}
	}

	/**
	 * 
	 * set reminder listview when NULL
	 */
	private void updateListViewServiceReminderLayoutAddview() {
		// validate adapter
		if ((list_reminder == null) || (list_reminder.size() < 1)) {
			// With no reminders, the empty state depends on the vehicles: with no vehicles at all,
			// the no-reminder label shows; with a selected vehicle that has no VIN, the input-VIN
			// button shows so one can be added; otherwise the no-reminder label shows.
			if(_list.size()<1){
				inputVinReminder.setVisibility(View.GONE);
				TextViewNoReminder.setVisibility(View.VISIBLE);
				TextViewNoHistory.setVisibility(View.GONE);
				
			}else if (vin.length() <1){
				// An empty vin means the selected vehicle was stored without a VIN, so reminders
				// cannot be fetched until it is edited.
				inputVinReminder.setVisibility(View.VISIBLE);
				TextViewNoReminder.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.GONE);
			}
			else{
				inputVinReminder.setVisibility(View.GONE);
				TextViewNoReminder.setVisibility(View.VISIBLE);
				TextViewNoHistory.setVisibility(View.GONE);
			}
			// The reminder container is hidden in every empty case, which leaves only the label or
			// the button visible.
			linear_service_reminder.setVisibility(View.GONE);	
			
			 
		} else {
			// With reminders present, the list is shown and both empty-state controls are hidden.
			linear_service_reminder.setVisibility(View.VISIBLE);
			inputVinReminder.setVisibility(View.GONE);
			TextViewNoReminder.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * fill the service status section, or hide it when there is no status
	 */
	private void updateServiceStatusLayout() {
		
		// The first block only chooses between the input-VIN button and the no-status label: with
		// vehicles and a non-empty VIN the label shows, with vehicles but an empty VIN the button
		// shows, and without vehicles the label shows. When _list is null, both are left as they
		// are.
		if((_list != null)){
			if((_list.size() >= 1)&&(_list != null)){
				if((vin.length() >= 1)&&!vin.equalsIgnoreCase("")&&(vin != null)){
				inputVinStatus.setVisibility(View.GONE);
				TextViewNoStatus.setVisibility(View.VISIBLE);
				TextViewNoHistory.setVisibility(View.GONE);
			 }
			else{
				inputVinStatus.setVisibility(View.VISIBLE);
				TextViewNoStatus.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.GONE);
				}
			}
			else{
				inputVinStatus.setVisibility(View.GONE);
				TextViewNoStatus.setVisibility(View.VISIBLE);
				TextViewNoHistory.setVisibility(View.GONE);
			}
		}
		
		// ll_record holds the status details and is hidden when there is no usable status.
		LinearLayout ll_record = (LinearLayout) findViewById(R.id.ll_record);
		@SuppressWarnings("unused")
		LinearLayout ll_norecord = (LinearLayout) findViewById(R.id.ll_norecord);
		
		ImageView img_status = (ImageView) findViewById(R.id.mystatus_img_status);
		TextView status = (TextView) findViewById(R.id.mystatus_tv_status);
		TextView date = (TextView) findViewById(R.id.mystatus_tv_date);
		TextView serviceno = (TextView) findViewById(R.id.mystatus_tv_serviceno);
		TextView branch = (TextView) findViewById(R.id.mystatus_tv_branch);
		TextView advisor = (TextView) findViewById(R.id.mystatus_tv_advisor);
		TextView notes = (TextView) findViewById(R.id.mystatus_tv_notes);
		TextView total = (TextView) findViewById(R.id.mystatus_tv_total);
		
		LinearLayout ll_op = (LinearLayout) findViewById(R.id.mystatus_ll_op);
		LinearLayout ll_ma = (LinearLayout) findViewById(R.id.mystatus_ll_ma);
		
		
		// The operation and material rows are cleared before refilling, so repeated redraws do not
		// duplicate rows.
		ll_op.removeAllViews();
		ll_ma.removeAllViews();
			
		// Any parse or lookup failure below is printed and swallowed, and the views keep what was
		// already set.
		try{
			// A status counts only when it names a non-empty VIN. Otherwise the record section is
			// hidden.
			if (mystatus!=null && mystatus.vin!=null && !mystatus.vin.equals("")){
				ll_record.setVisibility(View.VISIBLE);
				TextView km = (TextView) findViewById(R.id.mystatus_tv_km);
				// The kilometre text is parsed as a double and truncated before grouping. For
				// example, "12345.6" becomes 12345 and shows as "12.345".
				double kilo = Double.valueOf(mystatus.kilometer);
				int val = (int) kilo;
				
				String strKil = String.valueOf(val);
				if (appData.isTablet()) {
					km.setText(addCommasToNumericString(strKil));
				}
				else {
					km.setText(addCommasToNumericString(strKil));
				}
				String strStatus = mystatus.serviceStatus;
				Log.i(getClass().getName(), "updateServiceStatusLayout. serviceStatus:" + strStatus);
				// The LED colour follows the status text, ignoring case: "Finished" is green, "In
				// progress" is red, and any other text is yellow.
				if (strStatus.equalsIgnoreCase("Finished")){
					img_status.setImageResource(R.drawable.led_green);
				}
				else if (strStatus.equalsIgnoreCase("In progress")){
					img_status.setImageResource(R.drawable.led_red);
				}
				else{
					img_status.setImageResource(R.drawable.led_yellow);
				}
				
				// serviceDate must match yyyy-MM-dd HH:mm:ss. It is shown as dd.MM.yyyy, and a
				// different format throws into the catch below, leaving the remaining fields
				// unset.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf_new = new SimpleDateFormat("dd.MM.yyyy");
				Date date_new = sdf.parse(mystatus.serviceDate);
				String serviceDate = sdf_new.format(date_new);
				String serviceNo = mystatus.serviceNo;
				String branchName = mystatus.branchName ;
				String serviceAdvisorName = mystatus.serviceAdvisorName;
				
				// On tablets, long texts are wrapped by hand so they fit the table columns.
				if (appData.isTablet()) {
					LinearLayout linearTitle = (LinearLayout) findViewById(R.id.mystatus_ll_title);
					TextView advisorTitle = (TextView) findViewById(R.id.mystatus_title_advisor);
					
					// right is the free space to the right of the advisor title. For example, a
					// container 400 wide with a title 120 wide at left 290 gives -10, which is
					// below the offset of 10, so the title is split into two lines.
					int offset = 10;
					
					int right = linearTitle.getMeasuredWidth() - (advisorTitle.getMeasuredWidth()+advisorTitle.getLeft());				
						
					// not enough room left of the title, so break it into two lines
					if (right < offset) {
						
						advisorTitle.setText("Service\nAdvisor");
					
					}
						
					// Values longer than 10 characters get every space replaced by a line break.
					// For example, "Branch Main Street" becomes three lines.
					if (serviceNo.length()>10){
						serviceNo = serviceNo.replace(" ", "\n");
					}
					if (branchName.length()>10){
						branchName = branchName.replace(" ", "\n");
					}
					if (serviceAdvisorName.length()>10){
						serviceAdvisorName = serviceAdvisorName.replace(" ", "\n");
					}
					
				}
				
				status.setText(mystatus.serviceStatus);
				date.setText(serviceDate);
				serviceno.setText(serviceNo);
				branch.setText(branchName);
				advisor.setText(serviceAdvisorName);
				notes.setText(mystatus.notes);
				// validationIfNol shows the price-by-request text when the amount is "0".
				total.setText(validationIfNol(mystatus.totalAmount));
				
				ArrayList<String> desc = new ArrayList<String>();
				ArrayList<String> amount = new ArrayList<String>();
				ArrayList<String> matdesc = new ArrayList<String>();
				ArrayList<String> matamount = new ArrayList<String>();
				
				desc = mystatus.operationDesc;
				amount = mystatus.operationAmount;
				matdesc = mystatus.materialDesc;
				matamount = mystatus.materialAmount;
				
				// Operation rows are added only when both lists exist, are non-empty and have the
				// same size, so that every description has its amount. Lists of different sizes
				// add no rows at all.
				if (desc != null && amount != null && desc.size() > 0 && amount.size() > 0 && desc.size() == amount.size()){
					for (int i=0; i<desc.size(); i++){
						LayoutInflater inflater_item = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
  				        View itemView = inflater_item.inflate(R.layout.myhistory_row_child, null);
  				        TextView tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
  				        TextView tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
  				        
  				        tv_desc.setText(mystatus.operationDesc.get(i));
  				        tv_amount.setText(validationIfNol(mystatus.operationAmount.get(i)));
  				        ll_op.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
					}
				}
				// The same size rule applies to the material rows.
				if (matdesc != null && matamount != null && matdesc.size() > 0 && matamount.size() > 0 && matdesc.size() == matamount.size()){
					for (int i=0; i<matdesc.size(); i++){
						LayoutInflater inflater_item = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
  				        View itemView = inflater_item.inflate(R.layout.myhistory_row_child, null);
  				        TextView tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
  				        TextView tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
  				        
  				        tv_desc.setText(mystatus.materialDesc.get(i));
  				        tv_amount.setText(validationIfNol(mystatus.materialAmount.get(i)));
  				        ll_ma.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
					}
				}
			}
			else {
				// With no usable status, the record section is hidden and the other labels keep
				// their earlier values.
				Log.i(getClass().getName(), "updateServiceStatusLayout. Mystatus is null.");
				ll_record.setVisibility(View.GONE);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * fill the service history section, or show the empty state
	 */
	private void updateListViewServiceHistoryLayoutAddview() {
		// Shows the history list or its empty state, and picks the history badge image from
		// count_history.
		TextView TextViewServiceHistory = (TextView) findViewById(R.id.TextViewServiceHistory);
		TextView tvShowServiceHist = (TextView) findViewById(R.id.tvShowServiceHist);
		ImageView HistoryCount = (ImageView) findViewById(R.id.history_count);
		// validate adapter
		
		if ((historyList == null) || (historyList.size() < 1)) {
				
			// With no history: without vehicles, the no-history label shows; with a VIN, the
			// no-history label shows; with an empty VIN, the input-VIN button shows, but only
			// while the history tab is active.
			if(_list.size()<1){
				inputVinHistory.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.VISIBLE);
				serviceHistoryTable.setVisibility(View.GONE);
			}else if (vin.length() >=1 && !vin.equalsIgnoreCase("") && vin != null){
				inputVinHistory.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.VISIBLE);
				serviceHistoryTable.setVisibility(View.GONE);
			}
			else{
				// The input-VIN button belongs to the history tab, so it stays hidden when the
				// method runs while another tab is active.
				if (this.current_tab != 4){
					inputVinHistory.setVisibility(View.GONE);	
				}else{
					inputVinHistory.setVisibility(View.VISIBLE);
				}
				TextViewNoHistory.setVisibility(View.GONE);
				serviceHistoryTable.setVisibility(View.GONE);
			}
			linear_service_history.setVisibility(View.GONE);
			HistoryCount.setVisibility(View.GONE);
			tvShowServiceHist.setText(getString(R.string.label_service_hist));
		} else {
			// With entries, the list and the table header are shown and the empty label is hidden.
			TextViewServiceHistory.setVisibility(View.GONE);
			linear_service_history.setVisibility(View.VISIBLE);
			HistoryCount.setVisibility(View.GONE);
			tvShowServiceHist.setText(getString(R.string.label_service_hist));
			serviceHistoryTable.setVisibility(View.VISIBLE);
			// The badge image maps 1 to 5 onto not_1 to not_5 and anything above onto not_5_upper,
			// the same scale as setTotalNotif.
			if (count_history > 0){
				switch (count_history){
				case 1:
					HistoryCount.setImageResource(R.drawable.not_1);
					break;
				case 2:
					HistoryCount.setImageResource(R.drawable.not_2);
					break;
				case 3:
					HistoryCount.setImageResource(R.drawable.not_3);
					break;
				case 4:
					HistoryCount.setImageResource(R.drawable.not_4);
					break;
				case 5:
					HistoryCount.setImageResource(R.drawable.not_5);
					break;
				default:
					HistoryCount.setImageResource(R.drawable.not_5_upper);
					break;
				}
			}
			else{
				HistoryCount.setVisibility(View.GONE);	
			}
		}
	}

	/**
	 * Shows the booking gallery or the no-booking label, and picks the booking badge image from
	 * count_booking. The history input-VIN button is always hidden here.
	 */
	private void updateGalleryBookingLayout(){
		TextView TextViewNoBooking = (TextView) findViewById(R.id.TextViewNoBooking);
		TextView tv_booking_title = (TextView) findViewById(R.id.tv_booking_title);
		TextView tvShowBooking = (TextView) findViewById(R.id.tvShowBooking);
		ImageView BookingCount = (ImageView) findViewById(R.id.booking_count);
		inputVinHistory.setVisibility(View.GONE);
			
		// An adapter that is missing or empty counts as having no bookings, and the gallery and
		// its badge are hidden.
		if ((galleryBooking.getAdapter() == null) || (galleryBooking.getAdapter().getCount() < 1)) {
			TextViewNoBooking.setVisibility(View.VISIBLE);
			tv_booking_title.setVisibility(View.GONE);
			galleryBooking.setVisibility(View.GONE);
			BookingCount.setVisibility(View.GONE);	
			tvShowBooking.setText(getString(R.string.label_booking));
			
		} else {
			TextViewNoBooking.setVisibility(View.GONE);
			tv_booking_title.setVisibility(View.GONE);
			galleryBooking.setVisibility(View.VISIBLE);
			tvShowBooking.setText(getString(R.string.label_booking));
			BookingCount.setVisibility(View.GONE);
			int totalsp = galleryBooking.getAdapter().getCount();
			// The badge image follows the same 1 to 5, then 5-plus scale as the other badges.
			if (count_booking > 0){
				switch (count_booking){
				case 1:
					BookingCount.setImageResource(R.drawable.not_1);
					break;
				case 2:
					BookingCount.setImageResource(R.drawable.not_2);
					break;
				case 3:
					BookingCount.setImageResource(R.drawable.not_3);
					break;
				case 4:
					BookingCount.setImageResource(R.drawable.not_4);
					break;
				case 5:
					BookingCount.setImageResource(R.drawable.not_5);
					break;
				default:
					BookingCount.setImageResource(R.drawable.not_5_upper);
					break;
				}
			}
			else{
				BookingCount.setVisibility(View.GONE);	
			}
				
		}
	}
	
	/**
	 * Makes all four tab headers visible, whatever their earlier state.
	 */
	public void setTabVisible(){
		TextView tvShowReminder = (TextView) findViewById(R.id.tvShowReminder);
		TextView tvShowBooking = (TextView) findViewById(R.id.tvShowBooking);
		TextView tvShowServiceStatus = (TextView) findViewById(R.id.tvShowServiceStatus);
		TextView tvShowServiceHist = (TextView) findViewById(R.id.tvShowServiceHist);
		
		tvShowReminder.setVisibility(View.VISIBLE);
		tvShowBooking.setVisibility(View.VISIBLE);
		tvShowServiceStatus.setVisibility(View.VISIBLE);
		tvShowServiceHist.setVisibility(View.VISIBLE);
		
	}

    /**
     * Reads the selected VIN's reminders, newest reminderId first, keeps at most five, rebuilds
     * the reminder rows and the empty state, and returns whether any reminder was loaded. Any
     * failure returns false.
     */
    public boolean loadMyReminder() {
        boolean b = false;
        DBHelper dbAdapter = DBHelper.getDBAdapterInstance(this);
        try {
            list_reminder = new ArrayList<MyReminder>();
            // make sure the db is not closed.
            dbAdapter.openDataBase();

            // The query is parameterized with the current vin. An empty vin matches only rows
            // stored with an empty VIN.
            Cursor c = dbAdapter.selectRecordsFromDB("t_service_reminder",null,"vin = ?",new String[] { String.valueOf(vin) },null, null, "reminderId desc");
            Log.e("devlog", "loadMyReminder:t_service_reminder=>"+c.getCount());
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    int i = 0;
                    // only the five newest reminders are kept
                    do {
                        // Rows after the fifth are still walked by the cursor but skipped. For
                        // example, 8 matching rows keep the 5 highest ids.
                        if (i < 5) {
                            MyReminder _obj = new MyReminder();
                            _obj.reminderId = c.getString(c.getColumnIndex("reminderId"));
                            _obj.read = c.getString(c.getColumnIndex("read"));
                            _obj.messageAlert = c.getString(c.getColumnIndex("messageAlert"));

                            list_reminder.add(_obj);
                            i++;
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
                dbAdapter.close();
            }
            if (list_reminder != null) {
                logCat("loadMyReminder reminder size:" + list_reminder.size());
            }
            logCat("loadMyReminder count_reminder:" + count_reminder);
            // The views are rebuilt before the empty state is chosen, so the empty-state method
            // sees the new list_reminder.
            addReminderView();
            updateListViewServiceReminderLayoutAddview();

            if (list_reminder.size()>0) {
                b=true;
            } else {
                b=false;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return b;
    }

    /**
     * Loads the bookings of the signed-in e-mail for the selected plate, excluding canceled ones
     * and in ascending date order. It replaces the booking gallery adapter, updates the empty
     * state and selects the nearest booking not yet due. Returns whether any booking was found.
     */
    public boolean loadMyBooking() {
        boolean b = false;
        DBHelper dbAdapter= DBHelper.getDBAdapterInstance(this);
        try {
            // make sure the db is not closed.
            dbAdapter.openDataBase();

            StringBuffer query = new StringBuffer();
            // Both the e-mail and the status comparisons are case-insensitive. The plate must
            // match exactly.
            query.append(
                    "select stnkNo, serviceOrderNo, branchName, area, address, serviceDate, serviceType, description, email, status from t_booking_service "+
                            "where upper(email) = upper(?) and stnkNo = ?  "+
                            "and upper(status) <> 'CANCELED' order by serviceDate ASC"
            );


            // This local _list holds the bookings and hides the vehicle field of the same name
            // inside this method.
            List<MyBooking> _list = new ArrayList<MyBooking>();
            // String.valueOf turns a null e-mail or plate into the text "null", which then matches
            // no rows.
            Cursor c = dbAdapter.selectRecordsCursor(query.toString(),
                    new String[] { String.valueOf(user.getEmail()), String.valueOf(stnkNo) });
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    Log.i(this.getClass().getName(), "loadMyBooking. Found record. stnkNo: "+stnkNo);
                    do {
                        MyBooking _obj = new MyBooking();

                        _obj.stnkNo = c.getString(c.getColumnIndex("stnkNo"));
                        _obj.serviceOrderNo = c.getString(c.getColumnIndex("serviceOrderNo"));
                        _obj.branchName = c.getString(c.getColumnIndex("branchName"));
                        _obj.area = c.getString(c.getColumnIndex("area"));
                        _obj.address = c.getString(c.getColumnIndex("address"));
                        _obj.serviceDate = c.getString(c.getColumnIndex("serviceDate"));
                        _obj.serviceType = c.getString(c.getColumnIndex("serviceType"));
                        _obj.description = c.getString(c.getColumnIndex("description"));
                        _obj.email = c.getString(c.getColumnIndex("email"));
                        _obj.status = c.getString(c.getColumnIndex("status"));

                        _list.add(_obj);
                    } while (c.moveToNext());
                } else {
                    Log.i(this.getClass().getName(), "loadMyBooking. No record, stnkNo: "+stnkNo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

            // The adapter is replaced before the selection below, so the chosen index refers to
            // this list.
            galleryBooking.setAdapter(new MyBookingAdapter(this, R.layout.mybooking_row, _list));
            updateGalleryBookingLayout();

            // select the upcoming booking closest to now
            int nonLateIndex=-1;
            // BufferLong pairs a booking's index with its PrettyTime delta, so the smallest delta
            // can be mapped back to a gallery position.
            class BufferLong {
                private int index;
                private long value;
            }
            List<BufferLong> _buffer = new ArrayList<BufferLong>();
            for (int i=0; i < _list.size(); i++) {

                MyBooking _data = _list.get(i);
                Date now = new Date();
                PrettyTime t = new PrettyTime(now);
                Date then = Utility.String2Date(_data.serviceDate, "yyyy-MM-dd HH:mm:ss");
                Duration d = t.approximateDuration(then);
                // Only bookings whose delta is zero or more are candidates.
                if (d.getDelta() >= 0) {
                    BufferLong _bl = new BufferLong();
                    _bl.index = i;
                    _bl.value = d.getDelta();
                    _buffer.add(_bl);
                }
            }
            // A linear scan keeps the candidate with the smallest delta, and the earlier index
            // wins a tie. For example, deltas of 5 at index 1 and 1 at index 2 select index 2.
            if (_buffer.size() > 0) {
                nonLateIndex = _buffer.get(0).index;
                long val = _buffer.get(0).value;

                for (int i=1; i < _buffer.size(); i++) {
                    BufferLong _bl = _buffer.get(i);
                    if (_bl.value < val) {
                        nonLateIndex = _bl.index;
                        val = _bl.value;
                    }
                }
            }
            // When no booking qualifies, the gallery keeps its default selection.
            if (nonLateIndex > -1) {
                galleryBooking.setSelection(nonLateIndex, true);
            }
            if (_list.size() > 0) {
                b=true;
            } else {
                b=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return b;
    }

	/**
	 * Rebuilds historyList for the selected VIN, newest first, attaching each entry's operations
	 * and materials. It resets paging to page 1 and redraws the history views. The return value is
	 * based on the vehicle list _list, not on the history found.
	 */
	public boolean loadMyHistory() {
	    boolean b = false;
        DBHelper dbAdapter= DBHelper.getDBAdapterInstance(this);
        try {
            // make sure the db is not closed.
            dbAdapter.openDataBase();
            // A fresh list and currentIndex 1 mean the next load-more request asks for the page
            // after the one already held locally.
            historyList = new ArrayList<MyHistory>();
            currentIndex=1;
            
            StringBuffer query = new StringBuffer();
            query.append("select * from t_service_history where vin = ? order by serviceDate DESC");
            
            Cursor c = dbAdapter.selectRecordsCursor(query.toString(), new String[] { String.valueOf(vin) });
            Log.e("devlog", "loadMyHistory:t_service_history=>"+c.getCount());
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        MyHistory _obj = new MyHistory();
                        _obj.branchName = c.getString(c.getColumnIndex("branchName"));
                        _obj.colorSign = c.getString(c.getColumnIndex("colorSign"));
                        _obj.kilometer = c.getString(c.getColumnIndex("kilometer"));
                        _obj.lastModifiedDate = c.getString(c.getColumnIndex("lastModifiedDate"));
                        _obj.notes = c.getString(c.getColumnIndex("notes"));
                        _obj.pkbId = c.getString(c.getColumnIndex("pkbId"));
                        
                        // Operations are looked up by the entry's pkbId. The six operation and
                        // material lists are created only when at least one operation exists, so
                        // an entry without operations keeps null lists, which addHistoryView
                        // skips.
                        StringBuffer query_operation = new StringBuffer();
                        query_operation.append("select * from t_service_operation where pkbId = ? ");
                        Cursor c_operation = dbAdapter.selectRecordsCursor(query_operation.toString(), new String[] { String.valueOf(_obj.pkbId) });
                        
                        if (c_operation.getCount()>0 && c_operation.moveToFirst()) {
                            _obj.operationAmount = new ArrayList<String>();
                            _obj.operationDesc = new ArrayList<String>();
                            _obj.pkbOperationId = new ArrayList<String>();
                            
                            _obj.materialAmount = new ArrayList<String>();
                            _obj.materialDesc = new ArrayList<String>();
                            _obj.pkbMaterialId = new ArrayList<String>();
                            
                            do {
                                _obj.operationAmount.add(c_operation.getString(c_operation.getColumnIndex("operationAmount")));
                                _obj.operationDesc.add(c_operation.getString(c_operation.getColumnIndex("operationDesc")));
                                _obj.pkbOperationId.add(c_operation.getString(c_operation.getColumnIndex("pkbOperationId")));
                                
                                // Materials are looked up per operation and appended to one flat
                                // list per history entry. For example, two operations with 2 and 1
                                // materials give three material rows.
                                StringBuffer query_material = new StringBuffer();
                                query_material.append("select * from t_service_material where pkbOperationId = ? ");
                                Cursor c_material = dbAdapter.selectRecordsCursor(query_material.toString(), new String[] { String.valueOf(c_operation.getString(c_operation.getColumnIndex("pkbOperationId"))) });
                                
                                if (c_material.getCount()>0 && c_material.moveToFirst()) {
                                    do {
                                        _obj.materialAmount.add(c_material.getString(c_material.getColumnIndex("materialAmount")));
                                        _obj.materialDesc.add(c_material.getString(c_material.getColumnIndex("materialDesc")));
                                        _obj.pkbMaterialId.add(c_material.getString(c_material.getColumnIndex("pkbMaterialId")));
                                    } while (c_material.moveToNext());
                                    c_material.close();
                                }
                                
                            } while (c_operation.moveToNext());
                            c_operation.close();
                        }
                        
                        // The remaining history columns are read after the nested queries, which
                        // use other cursors and leave c where it was.
                        _obj.serviceAdvisorName = c.getString(c.getColumnIndex("serviceAdvisorName"));
                        _obj.serviceDate = c.getString(c.getColumnIndex("serviceDate"));
                        _obj.serviceDeliveryTime = c.getString(c.getColumnIndex("serviceDeliveryTime"));
                        _obj.serviceNo = c.getString(c.getColumnIndex("serviceNo"));
                        _obj.serviceStatus = c.getString(c.getColumnIndex("serviceStatus"));
                        _obj.totalAmount = c.getString(c.getColumnIndex("totalAmount"));
                        _obj.vin = c.getString(c.getColumnIndex("vin"));


                        historyList.add(_obj);
                    } while (c.moveToNext());
                    logCat("historyList size: " + historyList.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
            addHistoryView();
            updateListViewServiceHistoryLayoutAddview();
            // The result reflects whether any vehicle is loaded. It stays false when _list is
            // null.
            if(_list!=null)
	        if (_list.size()>0) {
	            b=true;
	        } else {
	            b=false;
	        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return b; 
	}

    /**
     * Posts MSG_UPDATE_STATUS so the status section is redrawn from mystatus on the main thread
     * after the caller returns. Always returns true.
     */
    public boolean loadMyStatus() {
        updateHandler.sendEmptyMessage(MSG_UPDATE_STATUS);
        return true;
    }

    /**
     * Rebuilds the reminder rows from list_reminder. Unread rows are bold, read rows are normal,
     * and each row's background rounding depends on its position.
     */
    private void addReminderView() {
        linear_service_reminder.removeAllViews();
        // A null list leaves the container empty. The empty state is handled separately by
        // updateListViewServiceReminderLayoutAddview.
        if(list_reminder==null){
            return;
        }
        for (int i = 0; i < list_reminder.size(); i++) {
            TableLayout tmp = new TableLayout(getApplicationContext());
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.myreminder_row, null);
            MyReminder data = list_reminder.get(i);
            TextView tv_reminder = (TextView) itemView.findViewById(R.id.tv_reminder);
            tv_reminder.setText((data.messageAlert));//header
            RelativeLayout rl_row = (RelativeLayout) itemView.findViewById(R.id.rl_row);

            String reminderId = data.reminderId;
            // read "0" marks an unread reminder. Any other value, including "1", is styled as
            // read. A null read value throws and is caught by loadMyReminder.
            if (data.read.equals("0")) {
                logCat("addReminderView: New reminder id: "+reminderId);
                tv_reminder.setTypeface(null, Typeface.BOLD);
                // A single row gets both corners rounded. With several rows, the first gets top
                // rounding, the last gets bottom rounding and the middle ones none. For example, 3
                // rows use top, plain, bottom.
                if (list_reminder.size()==1) {
                    rl_row.setBackgroundResource(R.drawable.reminderlist_unread_topbottomround_bg);
                } else {
                    if (i==0) {
                        logCat("Unread. list_reminder.size():" + list_reminder.size());
                        rl_row.setBackgroundResource(R.drawable.reminderlist_unread_topround_bg);
                    } else if (i == list_reminder.size() - 1) {
                        rl_row.setBackgroundResource(R.drawable.reminderlist_unread_bottomround_bg);
                    } else {
                        rl_row.setBackgroundResource(R.drawable.reminderlist_unread_bg);
                    }
                }
            } else {
                logCat("addReminderView: Old reminder.");
                tv_reminder.setTypeface(null, Typeface.NORMAL);
                if (list_reminder.size()==1) {
                    rl_row.setBackgroundResource(R.drawable.reminderlist_read_topbottomround_bg);
                } else {
                    if (i==0) {
                        logCat("Read. list_reminder.size():" + list_reminder.size());
                        rl_row.setBackgroundResource(R.drawable.reminderlist_read_topround_bg);
                    } else if (i == list_reminder.size() - 1) {
                        rl_row.setBackgroundResource(R.drawable.reminderlist_read_bottomround_bg);
                    } else {
                        rl_row.setBackgroundResource(R.drawable.reminderlist_read_bg);
                    }
                }
            }
            
            linear_service_reminder.addView(itemView);
            // The click listener is set on the whole container, so a tap anywhere opens a booking.
            // It reads stnkNo and brand when tapped, so it always uses the vehicle selected at
            // that moment.
            linear_service_reminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open a new booking from the reminder list
                    addBooking(stnkNo,brand,"","");
                }
            });

        }
    }
    
    /**
     * Appends a downloaded page to the current history and moves the page counter on. The views
     * are not rebuilt here; addHistoryView redraws from historyList.
     */
    public void addHistoryList(List<MyHistory> _list) {
        this.historyList.addAll(_list);
        currentIndex++;
    }
	
	@SuppressWarnings("deprecation")
	public void addHistoryView(){ 
		// Clears and rebuilds every history row, then appends a fresh load-more footer. Each row
		// starts collapsed, and tapping its header toggles the detail section and the arrow.
		linear_service_history.removeAllViews();
		if(historyList!=null){
			// The expand flags are rebuilt with the rows, so every row collapses again on each
			// redraw.
			list_expand = new ArrayList<HashMap<String, Boolean>>();  
			for (int i=0; i<historyList.size();i++){
				HashMap<String, Boolean> map_expand = new HashMap<String, Boolean>();
				map_expand.put("EXPAND", false);
				list_expand.add(map_expand);
			}

			for (int i=0; i<historyList.size();i++){
				LayoutInflater inflater = 
						(LayoutInflater) getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				View itemView =  inflater.inflate(R.layout.myhistory_addview_row, null);
				final RelativeLayout rl_intro;
				final LinearLayout ll_intro;
				final LinearLayout ll_detail;
				ImageView img_arrow;

				img_arrow = (ImageView)itemView.findViewById(R.id.img_arrow);
				final int position = i;

				// Tablets take clicks on ll_intro and phones on rl_intro. Both toggle the same
				// flag and the same detail view.
				if (appData.isTablet()) {
					ll_intro = (LinearLayout) itemView.findViewById(R.id.ll_intro);
					ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
					ll_intro.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The size check keeps a stale click from indexing past the current
							// flags.
							if (list_expand.size()> position){
								boolean isExpand = list_expand.get(position).get("EXPAND");
								Log.i(getClass().getName(),"addHistoryView. position:"+position+
										" isExpand:"+isExpand);
								if (!isExpand){
									list_expand.get(position).put("EXPAND", true);
									ll_detail.setVisibility(View.VISIBLE);
									img_arrow.setImageResource(R.drawable.arrow_expand_up);
								}else{
									list_expand.get(position).put("EXPAND", false);
									ll_detail.setVisibility(View.GONE);
									img_arrow.setImageResource(R.drawable.arrow_expand_right);
								}
							}
						}
					});  
				}else{
					rl_intro = (RelativeLayout) itemView.findViewById(R.id.rl_intro);
					ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
					rl_intro.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							if (list_expand.size()> position){
								boolean isExpand = list_expand.get(position).get("EXPAND");
								Log.i(getClass().getName(),"addHistoryView. position:"+position+
										" isExpand:"+isExpand);
								if (!isExpand){
									list_expand.get(position).put("EXPAND", true);
									ll_detail.setVisibility(View.VISIBLE);
									img_arrow.setImageResource(R.drawable.arrow_expand_up);
								}else{
									list_expand.get(position).put("EXPAND", false);
									ll_detail.setVisibility(View.GONE);
									img_arrow.setImageResource(R.drawable.arrow_expand_right);
								}
							}
						}
					});	 
				}

				// data.serviceDate is shown as is when it does not parse with yyyy-MM-dd HH:mm:ss.
				MyHistory data = historyList.get(i);
				TextView textdate = (TextView)itemView.findViewById(R.id.tv_date);
				TextView textkm = (TextView)itemView.findViewById(R.id.tv_km);
				String serviceDate = data.serviceDate;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf_new = new SimpleDateFormat("dd.MM.yyyy");
					Date date = sdf.parse(data.serviceDate);
					serviceDate = sdf_new.format(date);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				textdate.setText(serviceDate);
				
				// The kilometre text is truncated and grouped; for example, "15000.7" becomes
				// "15.000". A non-numeric value throws out of this method.
				int intKm = (int) Double.valueOf(data.kilometer).doubleValue();
				String strKm = String.valueOf(intKm); 
				textkm.setText(addCommasToNumericString(strKm));
				
				// The tablet layout shows service number, branch and advisor in the header and
				// writes "No Data" for an empty or null advisor. The phone layout repeats the
				// grouped kilometres in the expanded part.
				if (appData.isTablet()){
					Log.i(getClass().getName(),"DeviceType:Tablet. Layout:myhistory_group_row");

					TextView tv_serviceno = (TextView) itemView.findViewById(R.id.tv_serviceno);
					TextView tv_branch = (TextView) itemView.findViewById(R.id.tv_branch);
					TextView tv_advisor = (TextView) itemView.findViewById(R.id.tv_advisor);
					tv_serviceno.setText(data.serviceNo);
					tv_branch.setText(data.branchName);
					//Handle Empty advisor name
					if (data.serviceAdvisorName!=null && !data.serviceAdvisorName.equalsIgnoreCase("")){
					tv_advisor.setText(data.serviceAdvisorName);
					}else{
					tv_advisor.setText("No Data");
					}
				}else{
					Log.i(getClass().getName(),"DeviceType:Phone. Layout:myhistory_group_row");
					TextView tv_km_expand = (TextView) itemView.findViewById(R.id.tv_km_expand);
					tv_km_expand.setText(addCommasToNumericString(strKm));
				}

				// On phones the service number, branch, kilometres and advisor are also written
				// into the same layout's fields. The advisor is written even when empty.
				if (!appData.isTablet()){
					Log.i(getClass().getName(),"DeviceType:Phone. Layout:myhistory_row");
					TextView serviceno = (TextView) itemView.findViewById(R.id.tv_serviceno);
					TextView branch = (TextView) itemView.findViewById(R.id.tv_branch);
					TextView km = (TextView) itemView.findViewById(R.id.tv_km);
					TextView advisor = (TextView) itemView.findViewById(R.id.tv_advisor);
					serviceno.setText(data.serviceNo);
					branch.setText(data.branchName);

					intKm = (int) Double.valueOf(data.kilometer).doubleValue();
					strKm = String.valueOf(intKm); 
					km.setText(addCommasToNumericString(strKm));

					advisor.setText(data.serviceAdvisorName);
				} else{
					Log.i(getClass().getName(),"DeviceType:Tablet. Layout:myhistory_row");
				}

				TextView notes = (TextView) itemView.findViewById(R.id.tv_notes);
				TextView total = (TextView) itemView.findViewById(R.id.tv_total);
				LinearLayout ll_op = (LinearLayout) itemView.findViewById(R.id.ll_op);
				LinearLayout ll_ma = (LinearLayout) itemView.findViewById(R.id.ll_ma);

				notes.setText(data.notes);

				View itemLoopView;

				ArrayList<String> operationDesc = new ArrayList<String>(),
						operationAmount = new ArrayList<String>(),
						materialDesc = new ArrayList<String>(),
						materialAmount = new ArrayList<String>();

				operationDesc = data.operationDesc;
				operationAmount = data.operationAmount;
				materialDesc = data.materialDesc;
				materialAmount = data.materialAmount;

				// The total uses validationIfNol, so "0" shows the price-by-request text.
				total.setText(validationIfNol(data.totalAmount));
				// Operation and material rows follow the same rule as the status section: both
				// lists must be non-null, non-empty and of equal length, or none of their rows is
				// added.
				if(operationDesc != null && operationAmount!=null && operationDesc.size()>0 && operationAmount.size()>0 && operationDesc.size()==operationAmount.size()){

					for (int j=0; j<operationDesc.size();j++){

						inflater = (LayoutInflater) getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

						itemLoopView =  inflater.inflate(R.layout.myhistory_row_child, null);
						TextView tv_desc = (TextView) itemLoopView.findViewById(R.id.tv_desc);
						TextView tv_amount = (TextView) itemLoopView.findViewById(R.id.tv_amount);
						tv_desc.setText(data.operationDesc.get(j));
						tv_amount.setText(validationIfNol(data.operationAmount.get(j)));

						tv_desc.setVisibility(View.VISIBLE);
						tv_amount.setVisibility(View.VISIBLE);

						ll_op.addView(itemLoopView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}

				if(materialDesc != null && materialAmount!=null && materialDesc.size()>0 && materialAmount.size()>0 && materialDesc.size()==materialAmount.size()){
					for (int j=0; j<materialDesc.size();j++){

						inflater = (LayoutInflater) getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

						itemLoopView =  inflater.inflate(R.layout.myhistory_row_child, null);
						TextView tv_desc = (TextView) itemLoopView.findViewById(R.id.tv_desc);
						TextView tv_amount = (TextView) itemLoopView.findViewById(R.id.tv_amount);
						tv_desc.setText(data.materialDesc.get(j));
						tv_amount.setText(validationIfNol(data.materialAmount.get(j)));

						tv_desc.setVisibility(View.VISIBLE);
						tv_amount.setVisibility(View.VISIBLE);

						ll_ma.addView(itemLoopView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}

				linear_service_history.addView(itemView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}

		//---------------ADD FOR LOAD MORE-------------------------------------------//
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added even when historyList is null. Its text depends only on currentIndex
		// and totalHistory.
		View footerView =  inflater.inflate(R.layout.myhistory_footer, null);
		TextView tv_loadmore = (TextView) footerView.findViewById(R.id.tv_loadmore);
		// For example, currentIndex 1 with a total of 3 shows "Pull up to load more", and 3 with 3
		// shows "No more data".
		int total = Integer.valueOf(totalHistory).intValue();
		if (currentIndex<total){
			tv_loadmore.setText("Pull up to load more");
		}else{
			tv_loadmore.setText("No more data");
		}
		linear_service_history.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		//---------------END ADD FOR LOAD MORE----------------------------------------//
	}
	
	/** Function update Load More**/
	public void updateLoadMore(){
		logCat("updateLoadMore");
		TextView tv_loadmore = (TextView)findViewById(R.id.tv_loadmore);
		
		// Finds the footer by id within the activity's views and applies the same rule as
		// addHistoryView.
		int total = Integer.valueOf(totalHistory).intValue();
		if (currentIndex<total){
			tv_loadmore.setText("Pull up to load more");
		}else{
			tv_loadmore.setText("No more data");
		}
	}
	
	/**
	 * Groups digits in threes with dots, walking from the right.
	 */
	private String addCommasToNumericString(String digits) {
		  String result = "";
		  int len       = digits.length();
		  int nDigits   = 0;
		  
		  // The dot goes in after every third digit unless the digit is the first one. For
		  // example, "1234567" builds "567", ".567", "4.567", ".234.567" and finally "1.234.567",
		  // while "123" stays "123" and "" returns "".
		  for (int i = len - 1; i >= 0; i--) {
		    result = digits.charAt(i) + result;
		    nDigits++;
		    if (((nDigits % 3) == 0) && (i > 0)) {
		      result = "." + result;
		    }
		  }
		  
		  return(result);
	}

	/**
	 * Starts a booking with no plate, brand, area or address, then remembers the gallery position
	 * for the return.
	 */
	public void bookingVehicle(View v) {
		addBooking("", "", "", "");
		
		// SAVE SELECTED VEHICLE
		LAST_GALLERY_POSITION = galleryVehicle.getSelectedItemPosition();
	}
	
	/**
	 * Passes the profile fields to the edit screen. The result arrives under PROFILE_EDIT_CODE,
	 * where the "process" extra picks the message.
	 */
	public void updateUser(View v) {
        Intent intent = new Intent(this, EditMyAccount.class);
        intent.putExtra("email", user.getEmail());
        intent.putExtra("firstname", user.getFirstName());
        intent.putExtra("lastname", user.getLastName());
        intent.putExtra("dob", user.getDob());
        intent.putExtra("address", user.getAddress());
        intent.putExtra("city", user.getCity());
        intent.putExtra("phone1", user.getPhone1());
        intent.putExtra("phone2", user.getPhone2());
        intent.putExtra("isauto2000", isauto2k);
        startActivityForResult(intent, PROFILE_EDIT_CODE);
    }
	
	/**
	 * Asks for confirmation, and then logs out only when online and when the local logout reports
	 * true. In that case the server logout runs with the last e-mail, the stored e-mail is
	 * cleared, and the screen goes back to the features page without the tab badge.
	 */
	public void logoutUser(View v) {
		AlertDialog d = new AlertDialog.Builder(Astra_Service.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getResources().getString(android.R.string.dialog_alert_title))
		.setMessage("Are you sure you want to logout ?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		        if(Utility.checkConnection(Astra_Service.this)){
		            if(AstraApplication.logout(getApplicationContext())){
						// lastUserEmail is handed to the task before it is cleared just below.
						_taskLogout = new TaskLogout(lastUserEmail);
						_taskLogout.execute();
						lastUserEmail = "";
						
						Utility.setVarString(Astra_Service.this, "user", "email", "");
			            Utility.setUserEmail(Astra_Service.this, "");
			            
		            	movePage(PAGE_SERVICE_BSFEATURES, false);
		            	deleteNotifIcon();
		            	current_tab=1;
		            }
		        }else{
		            Utility.showDialogMsg(Astra_Service.this, getResources().getString(R.string.msg_somethingwrong));
		        }
			}
		})
		.setNegativeButton("No", null)
		.create();

		d.show();
	}
	
	/**
	 * Opens the add-vehicle screen with the account's contact details prefilled. A RESULT_OK
	 * reloads the vehicles and bookings.
	 */
	public void addVehicle(View v) {
		Intent intent = new Intent(this, MyVehicleAdd.class);
		intent.putExtra("isauto2000", isauto2k);
		intent.putExtra("email", user.getEmail());
        intent.putExtra("firstname", user.getFirstName());
        intent.putExtra("lastname", user.getLastName());
        intent.putExtra("address", user.getAddress());
        intent.putExtra("city", user.getCity());
        intent.putExtra("phone1", user.getPhone1());
	    intent.putExtra("phone2", user.getPhone2());
        startActivityForResult(intent, VEHICLE_ADD_CODE);
    }

	   
    /**
     * Copies every vehicle field into extras for the edit screen. The view parameter is not read.
     */
    public void editVehicle(View v, MyVehicle myVeh) {
        Intent intent = new Intent(this, MyVehicleEdit.class);
        intent.putExtra("isauto2000", isauto2k);
        intent.putExtra("brand", myVeh.getBrand());
        intent.putExtra("variant", myVeh.getVariant());
        intent.putExtra("imageUrl", myVeh.getImageUrl());
        intent.putExtra("vin", myVeh.getVin());
        intent.putExtra("stnkNo", myVeh.getStnkNo());
        intent.putExtra("stnkDate", myVeh.getStnkDate());
        intent.putExtra("year", myVeh.getYear());
        intent.putExtra("description", myVeh.getDescription());
        intent.putExtra("awoMemberId", myVeh.getAwoMemberId());
        intent.putExtra("accountEmail", myVeh.getAccountEmail());
        intent.putExtra("ownerEmail", myVeh.getOwnerEmail());
        intent.putExtra("ownerFirstName", myVeh.getOwnerFirstName());
        intent.putExtra("ownerLastName", myVeh.getOwnerLastName());
        intent.putExtra("ownerAddress", myVeh.getOwnerAddress());
        intent.putExtra("ownerCity", myVeh.getOwnerCity());
        intent.putExtra("ownerPhone1", myVeh.getOwnerPhone1());
        intent.putExtra("ownerPhone2", myVeh.getOwnerPhone2());
        startActivityForResult(intent, VEHICLE_EDIT_CODE);
    }
    
    /**
     * Opens the delete screen for one vehicle of an account. The long-press menu deletes through
     * TaskDeleteVehicle instead.
     */
    public void deleteVehicle(String email, String stnkNo) {
    	Intent intent = new Intent(getApplicationContext(), MyVehicleDelete.class); 
        intent.putExtra("isauto2000", isauto2k);
        intent.putExtra("accountEmail", email);
        intent.putExtra("stnkNo", stnkNo);
	    startActivityForResult(intent, VEHICLE_DELETE_CODE);
	}
    
    /**
     * Copies the vehicle fields except description to the sell screen. A RESULT_OK reloads the
     * vehicles and bookings.
     */
    public void sellVehicle(View v, MyVehicle myVeh){
    	Intent intent = new Intent(this, MyVehicleSell.class);    	 
    	intent.putExtra("isauto2000", isauto2k);
    	intent.putExtra("brand", myVeh.getBrand());
        intent.putExtra("variant", myVeh.getVariant());
        intent.putExtra("imageUrl", myVeh.getImageUrl());
        intent.putExtra("vin", myVeh.getVin());
        intent.putExtra("stnkNo", myVeh.getStnkNo());
        intent.putExtra("stnkDate", myVeh.getStnkDate());
        intent.putExtra("year", myVeh.getYear());
        intent.putExtra("awoMemberId", myVeh.getAwoMemberId());
        intent.putExtra("accountEmail", myVeh.getAccountEmail());
        intent.putExtra("ownerEmail", myVeh.getOwnerEmail());
        intent.putExtra("ownerFirstName", myVeh.getOwnerFirstName());
        intent.putExtra("ownerLastName", myVeh.getOwnerLastName());
        intent.putExtra("ownerAddress", myVeh.getOwnerAddress());
        intent.putExtra("ownerCity", myVeh.getOwnerCity());
        intent.putExtra("ownerPhone1", myVeh.getOwnerPhone1());
        intent.putExtra("ownerPhone2", myVeh.getOwnerPhone2());
        startActivityForResult(intent, VEHICLE_SELL_CODE);
    }
    
    /**
     * Delegates to AstraApplication.addBooking with the flag "N" and BookServiceAct as the target,
     * passing this activity.
     */
    public void addBooking(String stnkNo, String brand, String area, String address) {
    	AstraApplication.addBooking(getApplicationContext(), stnkNo, brand, area, address, "N",BookServiceAct.class, this);
    }
    
    /**
     * Opens the cancel-booking screen with the booking's details. The result reloads the bookings
     * and restores the gallery position.
     */
    public void cancelBooking(View v, String stnkNo, 
    		String email, String title, String description, 
    		String location, String referenceServiceNo) {
    	Intent intent = new Intent(getApplicationContext(), CancelBookServiceAct.class); 
    	
        intent.putExtra("isauto2000", isauto2k);
        intent.putExtra("stnkNo", stnkNo);
        intent.putExtra("email", email);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("location", location);
        intent.putExtra("referenceServiceNo", referenceServiceNo);
	    startActivityForResult(intent, CANCEL_BOOK_SERVICE_CODE);
	}

    /**
     * Handles only RESULT_OK. Each request code reloads what its screen may have changed. After
     * the switch, every result with data whose action is not "signup.valid" also forces a service
     * refresh.
     */
    @Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(resultCode==RESULT_OK){
	        switch (requestCode) {
	        // The sign-up screen signals success through the intent action "signup.valid".
	        case SIGNUP_CODE:
	        	if(data.getAction().equals("signup.valid")){
	        		showDialogMsg(getString(R.string.msg_ok_register));
	        	}
	            break;
	        case PROFILE_EDIT_CODE:
	        	// PROFILE_EDIT_CODE comes from updateUser. The "process" extra picks the message, and
	        	// profile, vehicles and bookings are all reloaded afterwards.
	        	if("upd_pwd".equalsIgnoreCase(data.getStringExtra("process")))
		        {
		        	showDialogMsg(getString(R.string.msg_ok_updatepwd));
		        }else{
		        	showDialogMsg(getString(R.string.msg_ok_updateuser));
		        }
	        	loadUserProfile();
	        	loadMyVehicles();
				loadMyBooking();
	        	break;
	        // Adding, editing, deleting and selling all reload the vehicles and bookings. Edit and
	        // cancel also reselect the remembered gallery position, because reloading rebuilds the
	        // adapter.
	        case VEHICLE_ADD_CODE:
	            loadMyVehicles();
	    		loadMyBooking();
	        	break;
	        case VEHICLE_EDIT_CODE:
	        	loadMyVehicles();
	    		loadMyBooking();
	    		galleryVehicle.setSelection(LAST_GALLERY_POSITION);
	        	break;
	        case VEHICLE_DELETE_CODE:
	        	loadMyVehicles();
	    		loadMyBooking();
	        	break;
	        case CANCEL_BOOK_SERVICE_CODE:
	        	loadMyBooking();
	        	galleryVehicle.setSelection(LAST_GALLERY_POSITION);
	        	break;
	        case VEHICLE_SELL_CODE:
	    		loadMyVehicles();
	    		loadMyBooking();
	    		break;
	        // The feature screen answers with an action: "login" opens the login flow, and
	        // "booking" switches to the main page.
	        case BOOK_SERVICE_FEATURE_CODE:
	        	String ret = data.getAction();
	        	if(ret.equalsIgnoreCase("login")){	
	        		onLogin(null);
	        	}else if(ret.equalsIgnoreCase("booking")){
	        		onBackToProfile(null);
	        	}
	        	break;
	        case BOOKING_SERVICE_CODE:
	        	if(data != null){
	        		// The booking screen can return the gallery index of the vehicle it booked
	        		// for, and that vehicle is then selected.
	        		int active = data.getExtras().getInt("stnkSelected");
	        		galleryVehicle.setSelection(active);
	        	}
	        	onShowBooking(null);
	        break;
	        default:
	        	break;
	        }
	        
	        // A null action also triggers the refresh. Only the sign-up result skips it, because
	        // there is no vehicle data to refresh yet.
	        if(data!=null){
	    		if(data.getAction() == null || !data.getAction().equalsIgnoreCase("signup.valid")){
	    		    refreshMyService(true);
	    		}
	    	}
		}
    }
    
    /**
     * Shows the empty label for the given tab: 0 is reminder and 2 is status. 3 shows the history
     * label and then falls through to the booking layout, and any other value only switches to the
     * booking layout.
     */
    public void setTextNoData(int curentTab){
    	
    	switch (curentTab) {
    	
    	case 0:
    		TextViewNoReminder.setVisibility(View.VISIBLE);
    		break;
    	
    	case 2: 
    		TextViewNoStatus.setVisibility(View.VISIBLE);
    		break;
    	
    	case 3: 
	    	TextViewNoHistory.setVisibility(View.VISIBLE);
	    	// falls through to rebuild the booking layout
	    	
	    default:
	    	setLayoutBooking();
		}
    }
   
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.service_menu, menu);
	    return true;
    }
    
    /**
     * On the main page, refresh and logout are always enabled. Elsewhere they are enabled only
     * while the login button is not on screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        LinearLayout LayoutLoginButton = (LinearLayout) findViewById(R.id.LayoutLoginButton);
        if (lastPage == 3) {
        	 menu.findItem(R.id.item_refresh).setEnabled(true);
		     menu.findItem(R.id.item_logout).setEnabled(true);
        } else {
	        menu.findItem(R.id.item_refresh).setEnabled(!LayoutLoginButton.isShown());
	        menu.findItem(R.id.item_logout).setEnabled(!LayoutLoginButton.isShown());
        }
        return true;
    }
    
    /**
     * Every menu selection first rebuilds the feature list or grid, so the brand grid is shuffled
     * again each time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (Constan.getApp().equalsIgnoreCase("Auto2000")){
    		buildBSFeatureAuto2000();
    	}else{
    		buildBSFeatureGridView();
    		setLayout_BookingSvcFeature();
    	}
        boolean RET = true;
        if(item.getItemId() == R.id.item_refresh) {
        	// A non-null _taskGetVehicle means a vehicle download is still running, so the refresh
        	// is refused with a wait message.
        	if (_taskGetVehicle!=null){
        		showDialogError(getResources().getString(R.string.msg_serverwait));
        	}else{
        		 refreshMyVehicles(true);
        	}
        } else if (item.getItemId() == R.id.item_share) {
            // share is consumed without further action
        } else if (item.getItemId() == R.id.item_logout) {
            logoutUser(null);
        } else if (item.getItemId() == R.id.global_settings) {
        	callSettings();
        } else {
            RET = super.onOptionsItemSelected(item);
        }
        return RET;
    }

	/**
	 * Posts the request and unwraps the "d" field of the JSON answer. The text "null" becomes a
	 * Java null. A missing "d" or a non-JSON body throws to the caller.
	 */
	public String getResponseAsStringAfter_d(final String serviceUrl,
			JSONObject request) throws Exception {

		CallJSON ws = new CallJSON();
		HttpResponse _response = ws.getResponse(serviceUrl, request);

		String temp = EntityUtils.toString(_response.getEntity());
		Log.i(getClass().getName(), "getResponseAsStringAfter_d: " + temp);
		JSONObject obj = new JSONObject(temp);
		return obj.getString("d").equals("null") ? null : obj.getString("d");
	}

	private void updateServiceTime() {
		if (galleryBooking != null) {
			for (int i = 0; i < galleryBooking.getCount(); i++) {
			}
		}
	}

	/**
	 * For a valid adapter index, finds the booking row on screen and writes its relative date. The
	 * text turns red when it contains " ago" or "yesterday".
	 */
	private void updateServiceTime(int itemIndex) {

		if ((itemIndex >= 0)
				&& (itemIndex <= (galleryBooking.getCount() - 1))) {
			// Gallery children exist only for visible rows, so the child index is the adapter
			// index minus the first visible position. For example, index 4 with first visible 2
			// gives child 2.
			int _firstPos = galleryBooking.getFirstVisiblePosition();
			// compute view iterator
			int iterator = itemIndex - _firstPos;
			View v = galleryBooking.getChildAt(iterator);
			// get current item selected
			MyBooking _data = (MyBooking) galleryBooking
					.getItemAtPosition(iterator);
			if (_data != null) {

				String _deltaTime = getDeltaTime(_data.serviceDate);

				TextView tv_datebook_pretty = (TextView) v
						.findViewById(R.id.tv_datebook_pretty);
				tv_datebook_pretty.setText("(" + _deltaTime + ")");

				if ((_deltaTime.toLowerCase().indexOf(" ago") > -1)
						|| (_deltaTime.toLowerCase().indexOf("yesterday") > -1)) {
					tv_datebook_pretty.setTextColor(Color.RED);
				}
			}
		}

	}

	/**
	 * Formats the booking time relative to now with PrettyTime. The exact phrases "1 day from now"
	 * and "1 day ago" are replaced by "tomorrow" and "yesterday".
	 */
	private String getDeltaTime(String date) {
		PrettyTime t = new PrettyTime(new Date());

		Date then = Utility.String2Date(date, "yyyy-MM-dd HH:mm:ss");
		String res = t.format(then);

		if (res.equalsIgnoreCase("1 day from now"))
			res = "tomorrow";
		else if (res.equalsIgnoreCase("1 day ago"))
			res = "yesterday";

		return res;
	}

	/**
	 * Looks up a model's icon URL with case-insensitive brand and model matches and takes the
	 * first row. It returns "" when nothing matches or the query fails. The caller owns the
	 * database and has to open it before the call.
	 */
	public String getImageUrlForVariant(DBHelper dbHelper, String brand,
			String variant) {

		String query = "select imageIconUrl "
				+ "from t_model where upper(brandName) = upper(?) and upper(modelName) = upper(?)";

		String imageUrl = "";

		try {
			final Cursor c = dbHelper.selectRecordsCursor(query,
					new String[] { brand, variant });

			try {
				if (c.moveToFirst()) {
					imageUrl = c.getString(0);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageUrl;
	}

	/**
	 * Counts the account's vehicles with a case-insensitive e-mail match. It returns 0 when the
	 * query fails, and the finally block closes the database even after the return.
	 */
	public int getCountUserVehicle() {

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);

		int count = 0;
		try {
			dbHelper.openDataBase();

			String query = "select count(1) "
					+ "from t_user_vehicle where upper(accountEmail) = upper(?)";

			Cursor cursor = dbHelper.selectRecordsCursor(query,
					new String[] { user.getEmail() });

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();

			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Counts every row in t_service_reminder, whatever the account or vehicle.
	 */
	public int getCountUserReminder() {

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);

		int count = 0;
		try {
			dbHelper.openDataBase();

			String query = "select count(1) " + "from t_service_reminder";

			Cursor cursor = dbHelper.selectRecordsCursor(query, null);

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();

			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Counts the account's bookings of every status, including canceled ones.
	 */
	public int getCountUserBooking() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);

		int count = 0;
		try {
			dbHelper.openDataBase();

			String query = "select count(1) "
					+ "from t_booking_service where upper(email) = upper(?)";

			Cursor cursor = dbHelper.selectRecordsCursor(query,
					new String[] { user.getEmail() });

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();

			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Opens the login dialog only when both the remembered and the session flag are off. Otherwise
	 * the user is treated as logged in and the main page is shown.
	 */
	public void onLogin(View v) {

		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		String isLogged = AstraApplication.getIsLogged(getApplicationContext());
		
		if (("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) 
				&& ("N".equalsIgnoreCase(isLogged) || "".equalsIgnoreCase(isLogged)) ){
			showInputDialog();
		} else {
			movePage(PAGE_SERVICE_MAIN, true);
		}
	}

	public void onGoToCalculator(View v) {
		Intent intent = new Intent(this, Calculator.class);
		Bundle bundle = new Bundle();
		bundle.putString("EMAIL", user.getEmail());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onBackToBSFeature(View v) {
		movePage(PAGE_SERVICE_BSFEATURES, false);
	}

	public void onBackToProfile(View v) {
		movePage(PAGE_SERVICE_MAIN, true);
	}

	/**
	 * Builds the sign-in dialog. Sign-in validates the e-mail, then runs synchronizeUser on a
	 * worker thread and reports through handler. The reset buttons flip to the reset page and call
	 * TaskResetPassword, and sign-up opens the registration screen.
	 */
	public void showInputDialog() {
		// Create custom dialog object
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// Include login_dialog.xml layout
		dialog.setContentView(R.layout.login_dialog);
		// Set dialog icon
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.lock48);

		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.boltedprofilebg1);

		// The e-mail field is prefilled with the last attempted address and selected, so typing
		// replaces it.
		final EditText email = (EditText) dialog.findViewById(R.id.email);
		email.setText(lastEmailTry);
		email.selectAll();

		final EditText password = (EditText) dialog
				.findViewById(R.id.password);

		final CheckedTextView chkBox = (CheckedTextView) dialog
				.findViewById(R.id.CheckedTextView01);
		// CheckedTextView does not toggle by itself, so the click toggles it. Its state becomes
		// the remembered-login flag "Y" or "N".
		chkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckedTextView) v).toggle();
			}
		});

		Button signin = (Button) dialog.findViewById(R.id.ButtonSignIn);
		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// These locals hide the fields of the same names, so this dialog does not change
				// the fields that TaskLoginforToken reads.
				final String s_email = email.getText().toString().trim();
				final String s_password = password.getText().toString();
				String s_loggedFlag;
				if (chkBox.isChecked()) {
					s_loggedFlag = "Y";
				} else {
					s_loggedFlag = "N";
				}

				// Empty and malformed e-mails get the same invalid-account message. The password
				// is not checked here.
				if (s_email.length() < 1) {
					showDialogError(getResources().getString(
							R.string.msg_invalidaccount));
				} else if (!Utility.isValidEmail(s_email.toLowerCase())) {
					showDialogError(getResources().getString(
							R.string.msg_invalidaccount));
				} else {
					d("s_email:" + s_email + ",s_loggedFlag:" + s_loggedFlag);

					pDialog = ProgressDialog
							.show(Astra_Service.this, null,
									getString(R.string.msg_pleasewait), true);

					final String loggedFlagValue = s_loggedFlag;
					// The network login runs off the main thread. Results reach the UI only
					// through handler messages, apart from the dialogs that synchronizeUser itself
					// requests.
					Thread checkUpdate = new Thread() {
						public void run() {

							boolean b_ok = false;
							// Offline, the progress dialog is dismissed and the network-failure
							// message is posted without calling the server.
							if (Utility.checkConnection(Astra_Service.this)) {
								try {
									b_ok = synchronizeUser(s_email, s_password, loggedFlagValue, Astra_Service.this);

								} catch (Exception e) {
									e.printStackTrace();

									// An exception from synchronizeUser posts MSG_UNAUTHORIZE,
									// which shows errorMessageLogin as set during that call.
									handler.sendEmptyMessage(MSG_DISMISS_DIALOGPROGRESS);
									handler.sendEmptyMessage(MSG_UNAUTHORIZE);
								}

							} else {
								handler.sendEmptyMessage(MSG_DISMISS_DIALOGPROGRESS);
								handler.sendEmptyMessage(MSG_NETWORK_FAILED);
							}

							String msg = "synchronizeUser(" + s_email + ","
									+ loggedFlagValue + ") return " + b_ok;
							Log.d("test", msg);

							// The address is kept whatever the outcome, so the next dialog opens
							// prefilled with it.
							lastEmailTry = s_email;
							handler.sendEmptyMessage(MSG_DISMISS_DIALOGPROGRESS);

							// Only a confirmed login closes the dialog, stores the user and posts
							// MSG_LOGIN_OK, which loads the profile and vehicles.
							if (b_ok) {
								dialog.dismiss();
								d("validation OK");
								Utility.setLoggedUser(s_email,
										getApplicationContext());
								Utility.setVarString(Astra_Service.this,
										"user_service", "email", s_email);
								lastUserEmail = s_email;
								handler.sendEmptyMessage(MSG_LOGIN_OK);

							}

						}
					};

					checkUpdate.start();

				}
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.ButtonCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				handler.sendEmptyMessage(MSG_CANCEL);
			}
		});
		// Button reset
		Button reset = (Button) dialog.findViewById(R.id.ButtonReset);
		// Reset flips the dialog to the reset page and retitles it; cancel-reset flips back to the
		// sign-in page.
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				movePage(dialog, PAGE_DIALOG_RESET, true);

			}
		});

		final EditText emailReset = (EditText) dialog
				.findViewById(R.id.emailReset);
		// Button send password
		Button btnSendPwd = (Button) dialog.findViewById(R.id.ButtonSendPwd);
		btnSendPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A reset request already running blocks a second one until its onPostExecute
				// clears the reference.
				if (_taskResetPassword != null) {
					showDialogError(getResources()
							.getString(R.string.msg_serverwait));
					return;
				}

				// An empty field and a malformed address are rejected before any network check.
				if ("".equals(Utility.sNVL(emailReset.getText().toString()))) {
					showDialogError(getString(R.string.msg_incompletefields));
					return;
				}
				else if (!Utility.isValidEmail(emailReset.getText().toString()
						.toLowerCase())) {
					showMsg(getResources().getString(R.string.msg_invalidaccount));
					return;

				}
				// Check data connection
				if (Utility.checkConnection(arg0.getContext())) {

					_taskResetPassword = new TaskResetPassword();
					_taskResetPassword.execute(emailReset.getText().toString());

				} else {

					Utility.showDialogMsg(arg0.getContext(), getResources()
							.getString(R.string.msg_somethingwrong));

				}
			}
		});
		// Button cancel
		Button cancelReset = (Button) dialog
				.findViewById(R.id.ButtonCancelReset);
		cancelReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				movePage(dialog, PAGE_DIALOG_SIGNIN, false);

			}
		});

		// Button sign up
		Button btnSignUp = (Button) dialog.findViewById(R.id.ButtonSignUp);
		// Sign-up starts registration and closes this dialog. The registration result arrives
		// under SIGNUP_CODE.
		btnSignUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startSignUp();
				dialog.dismiss();
			}
		});

		dialog.setTitle(getResources().getString(R.string.label_please_login));

		// Style the dialog title
		TextView titleView = (TextView) dialog.getWindow().findViewById(
				android.R.id.title);
		// The title view is looked up through the platform id, and the null check covers windows
		// that have no such view.
		if (titleView != null) {
			titleView.setTextColor(Color.BLACK);
			titleView.setTextAppearance(this, R.style.TextViewJustShadow2);
			titleView.setTypeface(null, Typeface.BOLD);
		}

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		boolean isauto2k = this.isauto2k;

		dialog.getWindow().setAttributes(lp);
		// The animation style is written into the attributes after setAttributes.
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		dialog.show();
	}

	/**
	 * Two-step login. Authenticate checks the e-mail with an MD5 hash of the password; on
	 * "Success" its tokenLogin is cached and sent with the push and device tokens to
	 * ValidateLoginAuthToken. Only a "Success" there replaces the t_user row and returns true. A
	 * NullPointerException only sets errorMessageLogin, and other exceptions are rethrown to the
	 * worker thread.
	 */
	public boolean synchronizeUser(String email, String password,
			String s_loggedFlag, Context act) throws Exception {
		String msg = "";
		String errorMessage = "";
		boolean result = false;
		// The GCM registration id is stored before any request, so it is kept even when the login
		// fails.
		tokenPushdevice = GCMRegistrar.getRegistrationId(this);
		Utility.setPushDevice(this, tokenPushdevice);

		try {
			JSONObject request = new JSONObject();
			request.put("email", email);
			request.put("password", Utility.md5(password));

			CallJSON ws = new CallJSON();
			JSONObject responseValidate = new JSONObject();

			// The response must contain "message". If it does not, getString throws into the
			// generic catch below and the exception reaches the caller.
			JSONObject response = ws.getResponseAsObjAfter_dWcf(ws.getURL()
					+ "/Authenticate", request);

			Log.e("test", "request : " + email);
			Log.e("test", "response : " + response.getString("message"));

			if (response.getString("message").equalsIgnoreCase("Success")) {
				String tokenLogin = response.getString("tokenLogin");
				Utility.setTokenLoginToCache(act, tokenLogin);

				JSONObject jObjAuthReq = new JSONObject();

				jObjAuthReq.put("tokenLogin", Utility.getTokenLoginToCache(act));
				jObjAuthReq.put("tokenPushDevice", tokenPushdevice);
				jObjAuthReq.put("tokenDevice", Utility.getImeiDevice(act));

				JSONObject jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()
						+ "/ValidateLoginAuthToken", jObjAuthReq);
				JSONObject resValidate = jObj.getJSONObject("loginInfoAWO");
				Log.e("test", "requestValidate : ValidateLoginAuthToken");
				Log.e("test", "response : " + resValidate.optString("email"));

				// Cek error message
				try {
					// If either field is missing, msg stays "" and none of the branches below run,
					// so the method returns false.
					errorMessage = jObj.getString("errorMessage");
					msg = jObj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (msg == null) {
					showDialogError(errorMessage);
				} else if (msg.equalsIgnoreCase("failed")) {
					// This runs on the login worker thread, so the session-ended dialog is posted
					// to the UI thread. Its OK button opens the restricted login dialog for the
					// same e-mail.
					if(errorMessage.contains("Session has ended.")){
						final String ended = errorMessage;
						runOnUiThread(new Runnable() { public void run() {
						new AlertDialog.Builder(Astra_Service.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(android.R.string.dialog_alert_title))
								.setMessage(ended)
								.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								showInputDialogLogin(Astra_Service.this, email);
							}
						}).create().show();
						}});
					}else
						showDialogError(errorMessage);
				} else if (msg.equalsIgnoreCase("Success")) {
					// The profile answer is mapped onto the t_user columns. Any missing field
					// throws before the database is touched.
					final ContentValues cv_users = new ContentValues();
					cv_users.put("email", resValidate.getString("email"));
					cv_users.put("pwd", resValidate.getString("password"));
					cv_users.put("firstName",
							resValidate.getString("firstname"));
					cv_users.put("lastName", resValidate.getString("lastname"));
					cv_users.put("dob", resValidate.getString("dateOfBirth"));
					cv_users.put("address", resValidate.getString("address"));
					cv_users.put("city", resValidate.getString("city"));
					cv_users.put("Phone1", resValidate.getString("phone"));
					cv_users.put("Phone2", resValidate.getString("phone2"));
					// The remembered-login choice is stored with the row, and isLogged is always
					// "Y" for a fresh login.
					cv_users.put("loggedFlag", s_loggedFlag);
					cv_users.put("isLogged", "Y");

					DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
					try {
						dbHelper.openDataBase();
						Log.d(getClass().getName(), "Deleting t_user");
						// The where clause "1" is true for every row, so all users are deleted
						// before the insert and t_user holds only the signed-in account.
						int delete = dbHelper.deleteRecordInDB("t_user", "1",
								null);

						Log.d(getClass().getName(), "Insert t_user");
						long insert = dbHelper.insertRecordsInDB("t_user",
								null, cv_users);

						Log.d("eric", "synchronizeUser.delete return "
								+ delete + ", insert return " + insert);

						d("validation OK");
						Utility.setUserEmail(this, resValidate.getString("email"));
						Utility.setVarString(this, "user_service", "email",
								s_email);
						lastUserEmail = s_email;

						// true is reached only after the row has been written and the e-mail
						// stored. A database exception leaves the result false.
						result = true;

					} catch (Exception e) {
						e.printStackTrace();
						Log.e("catch login", "catch1 : " + e);
					} finally {
						dbHelper.close();
					}
				}
			} else if (response.getString("message").equalsIgnoreCase("Failed")) {
				// errorMessageLogin is set before showDialogError so that a later MSG_UNAUTHORIZE
				// can show the same text.
				errorMessageLogin = response.getString("errorMessage");
				showDialogError(response.getString("errorMessage"));
				Log.e("test", "responseValidate : Unauthorized");

			} else {
				showDialogError(response.getString("errorMessage"));
			}

		} catch (NullPointerException e) {
			// A NullPointerException does not reach the caller. It returns false with
			// errorMessageLogin set to "Problem in Server".
			errorMessageLogin = "Problem in Server";
			e.printStackTrace();
			Log.e("catch login", "catch2 : " + e);
		} catch (Exception e) {
			e.printStackTrace();
			// Other exceptions are rethrown, and the caller posts MSG_DISMISS_DIALOGPROGRESS and
			// MSG_UNAUTHORIZE.
			throw e;
		}

		return result;

	}

	/**
	 * Opens registration with the app-variant flag. The result is recognised by the "signup.valid"
	 * action.
	 */
	private void startSignUp() {

		Intent intent = new Intent(this, Register.class);
		intent.putExtra("isauto2000", isauto2k);

		startActivityForResult(intent, SIGNUP_CODE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// updateServiceTime without an argument walks the booking items and changes nothing.
		updateServiceTime();

		// The alternate app rebuilds its fixed feature list on every resume. The other app reloads
		// vehicles when a profile exists, and otherwise returns to the features page with a
		// freshly shuffled brand grid.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			buildBSFeatureAuto2000();
			setLayout_BookingSvcFeatureAuto2000();
		} else {
			if (loadUserProfile()) {

				refreshMyVehicles(true);

			} else {

				movePage(PAGE_SERVICE_BSFEATURES, true);

				buildBSFeatureGridView();
				setLayout_BookingSvcFeature();

			}
		}

		// When the activity was reached from a notification, the vehicles are refreshed if any are
		// loaded. The shared notification counters are reset and the flag is cleared, so the next
		// resume takes the normal path.
		if (Constan.isFormNotif()) {
			if (_list != null) {
				if (_list.size() > 0) {

					refreshMyVehicles(true);
				}
			}
			// Reset notification counters
			Constan.messageReminderCount = 0;
			Constan.messageStatusCount = 0;
			Constan.setFormNotif(false);

		} else {

			// On a normal resume, the service data for the selected vehicle is fetched again
			// whenever a profile exists.
			if (loadUserProfile()) {

				refreshMyService(true);

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		Log.d("eric", "onDestroy - call Partial Logout. LoggedFlag = "+loggedFlag);
		
		// AstraApplication.partialLogout receives the remembered-login flag. Then the static badge
		// total is reset and the tab badge removed.
		AstraApplication.partialLogout(getApplicationContext(), loggedFlag);

		totalCount = 0;
		deleteNotifIcon();
	}

	/**
	 * Shows a dialog with the brand logo and its HTML service description, both taken from bsList
	 * at the grid position. That works because the grid adapter wraps the same list.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void showBookingServiceFeature(String title, final int position) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi2 = vi.inflate(R.layout.service_desc, null);
		dialog.setContentView(vi2);

		LoaderImageViewCache thumLogo = (LoaderImageViewCache) vi2
				.findViewById(R.id.ThumbLogo);
		try {
			// A missing or failing logo URL falls back to the generic brand background.
			thumLogo.setImageDrawable(bsList.get(position).imageUrl);

		} catch (Exception e) {
			e.printStackTrace();
			thumLogo.setBackgroundResource(R.drawable.brand_other);

		}
		WebView webviewServDesc = (WebView) vi2
				.findViewById(R.id.webviewServDesc);
		webviewServDesc.getSettings().setJavaScriptEnabled(true);
		// The description is loaded as UTF-8 HTML with an empty base URL, with JavaScript enabled
		// on the line before.
		webviewServDesc.loadDataWithBaseURL("", bsList.get(position).serviceDescription.toString(), "text/html", "UTF-8", "");

		webviewServDesc.setScrollbarFadingEnabled(false);
		webviewServDesc.setHorizontalScrollBarEnabled(false);

		Button ButtonClose01 = (Button) vi2.findViewById(R.id.ButtonClose01);
		if (ButtonClose01 != null) {
			ButtonClose01.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// Touching outside closes the dialog, and so does the close button when the layout has
		// one.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back defers to confirmExit with the current app name instead of finishing directly.
		confirmExit(Constan.getApp().toString());
	}

	/**
	 * Android calls this only for changes the activity handles itself. Landscape hides the
	 * book-here row and the header, and portrait shows them again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LinearLayout LL_BookHere = (LinearLayout) findViewById(R.id.LL_BookHere);
		RelativeLayout HeaderBS = (RelativeLayout) findViewById(R.id.HeaderBS);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LL_BookHere.setVisibility(View.INVISIBLE);
			HeaderBS.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			LL_BookHere.setVisibility(View.VISIBLE);
			HeaderBS.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Switches to the reminder tab and picks its empty state. When the user taps it and reminders
	 * are pending, the pending count is removed from the selected vehicle, both locally and
	 * through TaskDeleteNotification. Finally it marks reminders read with TaskRead.
	 */
	public void onShowReminder(View v) {
		List<Integer> listNotif = new ArrayList<Integer>();
		current_tab = 1;

		RelativeLayout rl_service_status 	= (RelativeLayout) findViewById(R.id.rl_service_status);
		// With no vehicles only the no-reminder label shows, and the history controls are hidden.
		if(_list == null || _list.size()<1){
			//no vehicle
			inputVinReminder.setVisibility(View.GONE);
			TextViewNoReminder.setVisibility(View.VISIBLE);

			inputVinHistory.setVisibility(View.GONE);
			TextViewNoHistory.setVisibility(View.GONE);
		}else{

			// An empty VIN shows the input-VIN button, because reminders cannot be looked up
			// without one.
			if(!(vin.length()>=1) || vin.equalsIgnoreCase("") || vin==null) {
				//ADD Vehicle
				inputVinReminder.setVisibility(View.VISIBLE);
				TextViewNoReminder.setVisibility(View.GONE);
				inputVinHistory.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.GONE);

			}else{
				//no reminder
				inputVinReminder.setVisibility(View.GONE);
				TextViewNoReminder.setVisibility(View.VISIBLE);
				inputVinHistory.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.GONE);
				// v is null when the method is called from code, so only a real tap clears
				// notifications.
				if(v!=null){
					if(totalNotifReminder>0) {

						// listNotif holds 0 for every vehicle except the selected one, which gets
						// the reminder count. For example, 3 vehicles with the second selected and
						// 4 pending give [0, 4, 0].
						for(int i=0; i<_list.size(); i++ ){
							int notifyGone=0;
							if (i == galleryVehicle.getSelectedItemPosition())
								notifyGone=totalNotifReminder;
							listNotif.add(notifyGone);
						}
						if(mva!=null){
							// The stored figure becomes the vehicle's count minus the reminders
							// just seen. For example, vehicleNotif 5 with 3 reminders stores 2.
							updateNotifCount((vehicleNotif-totalNotifReminder));
							// The list is re-read after the update so the adapter gets the new
							// counts.
							refreshVehicleAdapter();
							mva.setTotalNotif(Astra_Service.this,R.layout.myvehicle_row, _list, listNotif );

							mva.notifyDataSetChanged();
						}

						// The server is told how many reminder notifications to delete for this
						// VIN, and the reminder badge is hidden right away.
						new TaskDeleteNotification(Astra_Service.this,totalNotifReminder,"Reminder", vin).execute();
						reminderCount.setVisibility(View.INVISIBLE);
						// The status-bar notification is removed as well.
						deleteNotifBar(null);
					}

				}
			}
		}
		RelativeLayout rl_reminder 		= (RelativeLayout) findViewById(R.id.rl_reminder);
		RelativeLayout rl_booking 		= (RelativeLayout) findViewById(R.id.rl_booking);

		RelativeLayout rl_service_hist 	= (RelativeLayout) findViewById(R.id.rl_service_hist);

		// Only the reminder panel stays visible, and the reminder header gets the active tab
		// background.
		rl_reminder.setVisibility(View.VISIBLE);
		rl_booking.setVisibility(View.GONE);
		rl_service_status.setVisibility(View.GONE);
		rl_service_hist.setVisibility(View.GONE);

		TextView tvShowReminder 	= (TextView) findViewById(R.id.tvShowReminder);
		TextView tvShowBooking 		= (TextView) findViewById(R.id.tvShowBooking);
		TextView tvShowServiceStatus 		= (TextView) findViewById(R.id.tvShowServiceStatus);
		TextView tvShowServiceHist 		= (TextView) findViewById(R.id.tvShowServiceHist);

		tvShowReminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));
		tvShowBooking.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceHist.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));

		// TaskRead with 1 is started each time the tab is shown, whether or not a notification was
		// cleared.
		new TaskRead(this,1).execute();
	}

	/**
	 * Switches to the booking panel and then forces a service refresh for the selected vehicle.
	 */
	public void onShowBooking(View v) {
		setLayoutBooking();
		
		// The gallery selection listener also calls this method, so every selection forces a
		// refresh.
		refreshMyService(true);
	}
	
	/**
	 * Shows only the booking panel, hides the history label and gives the booking header the
	 * active background.
	 */
	public void setLayoutBooking() {
		current_tab = 2;
		
		RelativeLayout rl_reminder 		= (RelativeLayout) findViewById(R.id.rl_reminder);
		RelativeLayout rl_booking 		= (RelativeLayout) findViewById(R.id.rl_booking);

		RelativeLayout rl_service_hist 	= (RelativeLayout) findViewById(R.id.rl_service_hist);
		RelativeLayout rl_service_status = (RelativeLayout) findViewById(R.id.rl_service_status);
		TextView TextViewNoHistories 		= (TextView) findViewById(R.id.TextViewServiceHistory);

		rl_reminder.setVisibility(View.GONE);
		rl_booking.setVisibility(View.VISIBLE);
		rl_service_status.setVisibility(View.GONE);
		rl_service_hist.setVisibility(View.GONE);
		TextViewNoHistories.setVisibility(View.GONE);

		TextView tvShowReminder 	= (TextView) findViewById(R.id.tvShowReminder);
		TextView tvShowBooking 		= (TextView) findViewById(R.id.tvShowBooking);
		TextView tvShowServiceStatus 		= (TextView) findViewById(R.id.tvShowServiceStatus);
		TextView tvShowServiceHist 		= (TextView) findViewById(R.id.tvShowServiceHist);

		tvShowReminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowBooking.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));
		tvShowServiceStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceHist.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
	}
	
	/**
	 * The status-tab version of onShowReminder: it picks the empty state, clears the pending
	 * status count for the selected vehicle when tapped, and shows only the status panel.
	 */
	public void onShowServiceStatus(View v) {
		List<Integer> listNotif = new ArrayList<Integer>();
		current_tab = 3;
		RelativeLayout rl_service_status = (RelativeLayout) findViewById(R.id.rl_service_status);
		if(_list == null || _list.size()<1){
			//no vehicle
			inputVinStatus.setVisibility(View.GONE);
			TextViewNoStatus.setVisibility(View.VISIBLE);

			inputVinHistory.setVisibility(View.GONE);
			TextViewNoHistory.setVisibility(View.GONE);
		}else{

			if(!(vin.length()>=1) || vin.equalsIgnoreCase("") || vin==null) {
				//ADD Vehicle
				inputVinStatus.setVisibility(View.VISIBLE);
				TextViewNoStatus.setVisibility(View.GONE);
				inputVinHistory.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.GONE);

			}else{
				//no status
				inputVinStatus.setVisibility(View.GONE);
				TextViewNoStatus.setVisibility(View.VISIBLE);
				inputVinHistory.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.GONE);
				// Only a real tap with pending status notifications clears them, using the same
				// per-vehicle list and subtraction as the reminder tab.
				if(v!=null){
					if(totalNotifStatus>0) {

						for(int i=0; i<_list.size(); i++ ){
							int notifyGone=0;
							if (i == galleryVehicle.getSelectedItemPosition())
								notifyGone=totalNotifStatus;
							listNotif.add(notifyGone);
						}
						if(mva!=null){
							// For example, vehicleNotif 6 with 2 status notifications stores 4 for
							// this VIN.
							updateNotifCount((vehicleNotif-totalNotifStatus));
							refreshVehicleAdapter();
							mva.setTotalNotif(Astra_Service.this,R.layout.myvehicle_row, _list, listNotif);

							mva.notifyDataSetChanged();
						}
						// The server deletes the "Status" notifications for this VIN, and the
						// status badge is hidden.
						new TaskDeleteNotification(Astra_Service.this,totalNotifStatus,"Status", vin).execute();
						statusCount.setVisibility(View.INVISIBLE);
						deleteNotifBar(null);
					}
				}
			}
		}

		RelativeLayout rl_reminder 		= (RelativeLayout) findViewById(R.id.rl_reminder);
		RelativeLayout rl_booking 		= (RelativeLayout) findViewById(R.id.rl_booking);

		RelativeLayout rl_service_hist 	= (RelativeLayout) findViewById(R.id.rl_service_hist);

		rl_reminder.setVisibility(View.GONE);
		rl_booking.setVisibility(View.GONE);
		rl_service_status.setVisibility(View.VISIBLE);
		rl_service_hist.setVisibility(View.GONE);

		TextView tvShowReminder 	= (TextView) findViewById(R.id.tvShowReminder);
		TextView tvShowBooking 		= (TextView) findViewById(R.id.tvShowBooking);
		TextView tvShowServiceStatus 		= (TextView) findViewById(R.id.tvShowServiceStatus);
		TextView tvShowServiceHist 		= (TextView) findViewById(R.id.tvShowServiceHist);

		tvShowReminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowBooking.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));
		tvShowServiceHist.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
	}
	
	/**
	 * Stores the vehicle's notification count in the local database and in totalCount.
	 * @param totalNotif
	 */
	private void updateNotifCount(int totalNotif){
		ContentValues cv = new ContentValues();
		cv.put("totalNotification", totalNotif);

		DBHelper db =  DBHelper.getDBAdapterInstance(Astra_Service.this);
		db.openDataBase();
		// Every t_user_vehicle row with the selected VIN is updated. An empty VIN matches only
		// rows stored with an empty VIN.
		db.updateRecordsInDB("t_user_vehicle", cv, "vin = ?", new String[] { vin });
		db.close();
		// totalCount is overwritten with this vehicle's figure, not with a sum over all vehicles.
		// refreshVehicleAdapter, called next by both tab methods, recomputes the sum.
		totalCount = totalNotif;
	}
	
	/**
	 * Switches to the history tab. Setting current_tab to 4 is what lets onTouchEvent request
	 * further pages. It then picks the empty state and starts TaskRead with 2.
	 */
	public void onShowServiceHist(View v) {
		current_tab = 4;
		RelativeLayout rl_service_hist 	= (RelativeLayout) findViewById(R.id.rl_service_hist);
		// The empty state follows the same three cases as the other tabs: no vehicles, an empty
		// VIN, or no history.
		if(_list == null || _list.size()<1){
			//no vehicle
			inputVinHistory.setVisibility(View.GONE);
			TextViewNoHistory.setVisibility(View.VISIBLE);
			serviceHistoryTable.setVisibility(View.GONE);
		}else{

			if(!(vin.length()>=1) || vin.equalsIgnoreCase("") || vin==null) {
				//ADD Vehicle
				inputVinHistory.setVisibility(View.VISIBLE);
				TextViewNoHistory.setVisibility(View.GONE);
				serviceHistoryTable.setVisibility(View.GONE);

			}else{
				//no history
				inputVinHistory.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.VISIBLE);
				serviceHistoryTable.setVisibility(View.GONE);
			}
		}		

		RelativeLayout rl_reminder 		= (RelativeLayout) findViewById(R.id.rl_reminder);
		RelativeLayout rl_booking 		= (RelativeLayout) findViewById(R.id.rl_booking);
		RelativeLayout rl_service_status = (RelativeLayout) findViewById(R.id.rl_service_status);
		
		rl_reminder.setVisibility(View.GONE);
		rl_booking.setVisibility(View.GONE);
		rl_service_status.setVisibility(View.GONE);
		rl_service_hist.setVisibility(View.VISIBLE);
		
		TextView tvShowReminder 	= (TextView) findViewById(R.id.tvShowReminder);
		TextView tvShowBooking 		= (TextView) findViewById(R.id.tvShowBooking);
		TextView tvShowServiceStatus 		= (TextView) findViewById(R.id.tvShowServiceStatus);
		TextView tvShowServiceHist 		= (TextView) findViewById(R.id.tvShowServiceHist);

		tvShowReminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowBooking.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceHist.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));
		
		new TaskRead(this,2).execute();
	}
	
	
	/**
	 * Lowers the selected vehicle's entry in totalNotifList by the reminder count, without going
	 * below zero. For example, 5 minus 3 stores "2", and 2 minus 3 stores "0". Then the reminder
	 * count is reset.
	 */
	public void clearReminderTotal(){
		try {
			// An index of -1 passes this check and then throws in get, which the catch below
			// prints. A position past the list logs "out of bound" instead.
			if (totalNotifList.size() > intVehiclePos) {
				int local = Integer.valueOf(totalNotifReminder);
				int check = Integer.valueOf(totalNotifList
						.get(intVehiclePos));
				if ((check - local) >= 0)
					check = check - local;
				else
					check = 0;
				totalNotifList.set(intVehiclePos, String.valueOf(check));
				totalNotifReminder = 0;
			} else {
				logCat("totalNotifList out of bound");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The status version of clearReminderTotal, with the same subtraction, the same floor at zero
	 * and the same bounds handling.
	 */
	public void clearStatusTotal(){
		
		try {
			if (totalNotifList.size() > intVehiclePos) {
				int local = Integer.valueOf(totalNotifStatus);
				int check = Integer.valueOf(totalNotifList.get(intVehiclePos));
				if ((check - local) >= 0)
					check = check - local;
				else
					check = 0;
				totalNotifList.set(intVehiclePos, String.valueOf(check));
				totalNotifStatus = 0;
			} 
			else {
				logCat("totalNotifList out of bound");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Redraws the vehicle gallery from its current adapter data.
	 */
	public void updateVehicleTotal(){
		if(mva!=null){
			mva.notifyDataSetChanged();
		}
	}
	
	/**
	 * Starts TaskRead with 1, the same call onShowReminder makes.
	 */
	public void reminderRead(){
		new TaskRead(this,1).execute();
	}
	
	private void updateBookCovers() {

	}
	
	/**
	 * Sizes a grid as if every item sat in one column. The height is the first item's measured
	 * height plus 10 for each item, plus 30. For example, 6 items 80 high give (80 + 10) × 6 + 30
	 * = 570.
	 */
	public  void setListViewHeightBasedOnChildren(GridView gridView) {
	    ListAdapter listAdapter = gridView.getAdapter(); 
	    
	    if (listAdapter == null) {
	        return;
	    }
	    
	    // An empty or adapter-less grid is left untouched.
	    int rowCount = listAdapter.getCount();
	    if(rowCount<1)return ;
	    Screen.ScreenInfo si = Screen.getScreenInfo(this);
	    
	    // Only the first item is measured, so all items are assumed to be the same height.
	    View rowView = listAdapter.getView(0, null, gridView) ;
	    int rowWidth = rowView.getLayoutParams().width;
	    Log.e("GridHeight", "1.itemWidth=" + rowWidth);                   		                                          
	    Log.e("GridHeight", "1.gridView.getWidth()=" + gridView.getWidth()); 
	    Log.e("GridHeight", "1.si.width=" + si.width);  
	    Log.e("GridHeight", "1.si.height=" + si.height);  
	    final int VERTICAL_SPACING = 10 ;
	    // colCount is computed from the screen width and logged, but it does not enter the height.
	    int colCount = si.width / rowWidth;
	
	    // The item is measured against the grid's current width with an AT_MOST spec, so it is 0
	    // if the grid has not been laid out yet.
	    int sp = View.MeasureSpec.makeMeasureSpec(gridView.getWidth() , MeasureSpec.AT_MOST);
	    rowView.measure(sp, 0);
	    Log.e("GridHeight", "1.colCount=" + colCount); 
	    int totalHeight = 0;
	    
	    // every item is stacked in a single column, each followed by the vertical spacing
	    totalHeight += (rowView.getMeasuredHeight() + VERTICAL_SPACING) * rowCount;
	    ViewGroup.LayoutParams params = gridView.getLayoutParams();
	    params.height = totalHeight + ( 30 );
	    Log.e("GridHeight", "params.width=" + params.width); 
	    Log.e("GridHeight", "params.height=" + params.height);  
	    Log.e("GridHeight", "desiredWidth=" + sp); 
	    Log.e("GridHeight", " gridView.getWidth()=" + gridView.getWidth()); 
	    Log.e("GridHeight", "childCount=" + rowCount); 
	    
	    Log.e("GridHeight", "listAdapter.getMeasuredWidth()=" + gridView.getMeasuredWidth()); 
	    
	    // The new layout params, the layout request and invalidateViews together make the grid
	    // redraw at the new height.
	    gridView.setLayoutParams(params);
	    	gridView.requestLayout();
		    gridView.invalidateViews();
	}
	
	/**
	 * Toggles the account table with an animation. Its tag holds the state, and a missing tag
	 * counts as expanded.
	 */
	public void onMyAccountClick(View v)
	{
		final TableLayout tblAccount = (TableLayout) findViewById(R.id.tblAccount);
        tblAccount.clearAnimation();

        if (tblAccount.getTag() == null) {
            tblAccount.setTag("expanded");
        }

        // Collapsing animates first and sets GONE when the animation ends. Expanding sets VISIBLE
        // before it starts, so the expand animation is visible.
        if (tblAccount.getTag().toString().equals("expanded")) {
            final Animation a = AnimationUtils.loadAnimation(this, R.anim.service_collapsed);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tblAccount.setVisibility(View.GONE);
                    tblAccount.setTag("collapsed");
                }
            } );

            tblAccount.startAnimation(a);
        }
        else {
            tblAccount.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(this, R.anim.service_expanded);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                	tblAccount.setVisibility(View.VISIBLE);
                	tblAccount.setTag("expanded");
                }
            } );

            tblAccount.startAnimation(a);
        }
	}
	
	/**
	 * The same tag-based toggle as onMyAccountClick, applied to the vehicles section.
	 */
	public void onMyVehiclesClick(View v)
	{
		final LinearLayout llVehicles = (LinearLayout) findViewById(R.id.llVehicles);
        llVehicles.clearAnimation();

        if (llVehicles.getTag() == null) {
            llVehicles.setTag("expanded");
        }

        if (llVehicles.getTag().toString().equals("expanded")) {
            final Animation a = AnimationUtils.loadAnimation(this, R.anim.service_collapsed);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llVehicles.setVisibility(View.GONE);
                    llVehicles.setTag("collapsed");
                }
            } );

            llVehicles.startAnimation(a);
        }
        else {
            llVehicles.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(this, R.anim.service_expanded);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                	llVehicles.setVisibility(View.VISIBLE);
                	llVehicles.setTag("expanded");
                }
            } );

            llVehicles.startAnimation(a);
        }
	}
	
	/**
	 * Builds one row for each vehicle inside the flipper, each row holding one dot per vehicle, so
	 * flipping to child i shows the dot for vehicle i highlighted. For example, 3 vehicles give 3
	 * rows of 3 dots.
	 */
	private void buildDots(int maxDot) {
		layout_vehicles_dots.removeAllViews();
        // maxDot 0 leaves the flipper empty, which is how updateGalleryVehicleLayout hides the
        // indicator.
        for (int i = 0; i < maxDot; i++) {
        	LinearLayout ll = new LinearLayout (this);
        	ll.setOrientation( LinearLayout.HORIZONTAL );
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 12);
        	params.gravity = Gravity.CENTER;
        	ll.setGravity(Gravity.CENTER);
        	
        	ll.setLayoutParams(params);
        	for (int j = 0; j < maxDot; j++) {
	            ImageView dot = new ImageView(this);
	            dot.setScaleType(ScaleType.FIT_XY);
	            dot.setImageResource(j == i ? R.drawable.dot_light_2 : R.drawable.dot_light_1);
	            LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(10, 10);
	            pDot.setMargins(10, 0, 10, 0);
	            pDot.gravity = Gravity.CENTER;
	            // The highlighted dot uses the light_2 image at 12 by 12, and the others use
	            // light_1 at 10 by 10, each with 10 pixels of margin on both sides.
	            if(j == i) { 
	            	pDot.width = 12;
	            	pDot.height = 12;
	            }
	            
	            dot.setLayoutParams(pDot);
	            ll.addView(dot);
        	}
        	layout_vehicles_dots.addView(ll);
        }
	}
	
	public  void onCancelService(View v) {
	}
	
	
	/**
	 * 
	 * @param ctx
	 * @param ownerEmail prefilled email; when longer than one character the field is locked
	 */
	public void showInputDialogLogin(final Context ctx, final String ownerEmail) 
	{
		// The dialog is kept in dialogLogin, so TaskLoginforToken can dismiss it after a
		// successful login.
		dialogLogin = new Dialog(ctx);
		dialogLogin.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	
		dialogLogin.setContentView(R.layout.login_dialog);
		dialogLogin.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.lock48 );
		dialogLogin.getWindow().setBackgroundDrawableResource(R.drawable.boltedprofilebg1);;
		
		EditText email = (EditText) dialogLogin.findViewById(R.id.email);
		// An address of one character or less leaves the field editable; for example, "" keeps it
		// open. A null address would throw here.
		if(ownerEmail.length()>1) {
			email.setEnabled(false);
			email.setInputType(InputType.TYPE_NULL);
			email.selectAll();
		} else {
			
			email.setEnabled(true);
		}
		email.setText(ownerEmail);
		EditText password = (EditText) dialogLogin.findViewById(R.id.password);

		final CheckedTextView chkBox=(CheckedTextView) dialogLogin.findViewById(R.id.CheckedTextView01);
		chkBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckedTextView chkb = (CheckedTextView) v;
				chkb.toggle();
			}
		});
		
		final Button signin = (Button) dialogLogin.findViewById(R.id.ButtonSignIn);
		// Sign-in stores the entries in the fields that TaskLoginforToken reads, rejects an empty
		// e-mail or password, and starts that task only when online.
		signin.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				s_email = email.getText().toString().trim();
				s_password = password.getText().toString();
				s_loggedFlag = chkBox.isChecked()==true?"Y":"N";
				d("s_email:" + s_email + ",s_loggedFlag:" + s_loggedFlag);
				
		 	    if(s_email.length() < 1 ){
		 	    	Utility.showDialogError(ctx, ctx.getResources().getString(R.string.msg_invalidaccount) );
		 		} else if( s_password.length() < 1 || s_password.equalsIgnoreCase(null)){
		 			Utility.showDialogError(ctx, ctx.getResources().getString(R.string.msg_password_null) );
		 		} else {
		 			if( Utility.checkConnection(view.getContext()) ){
						TaskLoginforToken taskLoginForToken = new TaskLoginforToken(ctx);
						taskLoginForToken.execute();
					} else {
						Utility.showDialogMsg(view.getContext(), view.getResources().getString(R.string.msg_somethingwrong));
					}
		 		}
		 		
			}
			
		});
		Button cancel = (Button) dialogLogin.findViewById(R.id.ButtonCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogLogin.dismiss();
			}
		});
		Button reset = (Button) dialogLogin.findViewById(R.id.ButtonReset);
		// This version has no reset flow: the reset, send-password and cancel-reset buttons are
		// hidden.
		reset.setVisibility(View.GONE);
		
		dialogLogin.findViewById(R.id.emailReset);
		Button resetBtn = (Button) dialogLogin.findViewById(R.id.ButtonSendPwd);
		resetBtn.setVisibility(View.GONE);
		
		Button cancelResetBtn = (Button) dialogLogin.findViewById(R.id.ButtonCancelReset);
		cancelResetBtn.setVisibility(View.GONE);
		
		
		
		dialogLogin.setTitle(ctx.getResources().getString(R.string.label_please_login));
		
		
		TextView titleView = (TextView) dialogLogin.getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setTextColor(Color.BLACK);
			titleView.setTextAppearance(ctx, R.style.TextViewJustShadow2);
			titleView.setTypeface(null, Typeface.BOLD);
			
		}
		// The dialog's current attributes are reapplied, and the animation style is set before
		// showing.
		WindowManager.LayoutParams lp = dialogLogin.getWindow().getAttributes();
		dialogLogin.getWindow().setAttributes(lp);
		dialogLogin.getWindow().getAttributes().windowAnimations=R.style.PauseDialogAnimation;
		dialogLogin.show();
	}

	/**
	 * Reads the catalogue brands into T_Brand objects. The cursor and the database are closed in
	 * finally, and a failure returns whatever was read so far, possibly an empty list.
	 */
	private ArrayList<T_Brand> getBrandListAWO() {
		String sql;
		Cursor c = null;
		ArrayList<T_Brand> t_brand = new ArrayList<T_Brand>();
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			// LIKE '%true%' accepts any flag text that contains "true", so "True" also counts,
			// since SQLite's LIKE ignores ASCII case.
			sql = "select * from t_brand where isShowInCatalogue LIKE '%true%'";
			c = dbHelper.selectRecordsCursor(sql, null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						t_brand.add(new T_Brand(c));
					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			try {
				dbHelper.close();
			} catch (Exception e) {
			}
		}

		return t_brand;
	}

	/**
	 * Logs at info level with the class name as both the tag and the prefix.
	 */
	private void logCat(String content) {
		Log.i(getClass().getName(), getClass().getName() + ". " + content);
	}

	/**
	 * Delegates GCM registration to GCMIntentService.
	 */
	private void getGoogleToken() {
		GCMIntentService.registerForGCM(this);
	}

	/**
	 * Raises a local notification with fixed texts through GCMIntentService.
	 */
	public void trigerPush(View v) {
		GCMIntentService.generateNotification(this, "test", "test", "test", "1");
	}

	/**
	 * Removes the notification shown by GCMIntentService. The tab handlers call it with a null
	 * view.
	 */
	public void deleteNotifBar(View v) {
		GCMIntentService.removeNotification();
	}

	/**
	 * Adapter for the fixed feature list. Each row is inflated fresh, with the feature label and a
	 * thumbnail read from the assets.
	 */
	public class BSFeatureAdapterAuto2000 extends ArrayAdapter<BSFeatureAuto2000> {

		public BSFeatureAdapterAuto2000(Context context, int textViewResourceId,
										BSFeatureAuto2000[] objects) {
			super(context, textViewResourceId, objects);
		}

		public BSFeatureAdapterAuto2000(Context context, int textViewResourceId,
										List<BSFeatureAuto2000> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is not reused, so every getView call inflates a new row.
			View v = inflater.inflate(R.layout.bsfeature_row_autok, parent,
					false);
			BSFeatureAuto2000 data = getItem(position);
			TextView Label01 = (TextView) v.findViewById(R.id.Label01);
			Label01.setText(data.getLabel());
			ImageView Thumb01 = (ImageView) v.findViewById(R.id.Thumb01);

			// A missing asset prints the error and leaves the thumbnail empty instead of failing
			// the row.
			try {
				Thumb01.setImageDrawable(Utility.getDrawableFromAssets(
						getBaseContext(),
						((BSFeatureAuto2000) getItem(position)).getThumbUrl()));
			} catch (Exception e) {
				e.printStackTrace();
				Thumb01.setImageBitmap(null);
			}

			// The thumbnail size matches the column width set in
			// setLayout_BookingSvcFeatureAuto2000: type 0 gives 100, type 2 gives 183, and any
			// other type gives 140.
			int screenType = getScreenType();
			if (screenType == 0) {
				Thumb01.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
			} else if (screenType == 2) {
				Thumb01.setLayoutParams(new LinearLayout.LayoutParams(183, 183));
			} else {
				Thumb01.setLayoutParams(new LinearLayout.LayoutParams(140, 140));
			}

			return v;
		}
	}

	private void buildBSFeatureAuto2000() {
		// The list is cleared first because onResume and the menu call this repeatedly, and the
		// entries would otherwise be duplicated.
		bsListAuto2000.clear();
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_booking_svc), "svc_booking_svc.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_express), "svc_express.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_ths), "svc_ths.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_body_paint), "svc_body_paint.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_layanan_darurat), "svc_layanan_darurat.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_jaminan), "svc_jaminan.png"));

		// The adapter wraps bsListAuto2000, so the six entries above are what the grid shows, in
		// this order.
		bsListAuto2000Adapter = new BSFeatureAdapterAuto2000(this,
				R.layout.bsfeature_row, bsListAuto2000);

	}

	/**
	 * Binds the fixed feature grid. A tap plays the chosen animation and then opens the matching
	 * feature dialog by label. The column width follows the screen type.
	 */
	private void setLayout_BookingSvcFeatureAuto2000() {
		GridViewBS = (GridView) findViewById(R.id.GridViewBS);

		GridViewBS.setAdapter(bsListAuto2000Adapter);
		// The clicked item is read from the adapter before the animation, so the listener can pass
		// its label when the animation ends.
		GridViewBS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final BSFeatureAuto2000 item = ((BSFeatureAuto2000) ((AdapterView<BSFeatureAdapterAuto2000>) parent)
						.getAdapter().getItem(position));
				Animation anim = null;

				switch (todayAnimationForBSFeature) {
				case 0:
					anim = AnimationUtils
							.loadAnimation(Astra_Service.this, R.anim.flyin);
					break;
				case 1:
					anim = AnimationUtils.loadAnimation(Astra_Service.this,
							R.anim.shake_abit);
					break;

				}
				view.clearAnimation();
				if (anim != null) {
					final Animation at = anim;
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							showBookingServiceFeatureAuto2000(item.getLabel());

						}
					});
					view.startAnimation(at);
				}

			}

		});

		// Screen type 0 gets 100, type 2 gets 183, and every other type gets 140, the same sizes
		// as the adapter's thumbnails.
		int screenType = getScreenType();
		if (screenType == 0) {
			GridViewBS.setColumnWidth(100);
		} else if (screenType == 2) {
			GridViewBS.setColumnWidth(183);
		} else {
			GridViewBS.setColumnWidth(140);
		}
	}

	/**
	 * Picks the dialog layout by comparing the label with the six feature strings. An unmatched
	 * label gets no content, and the close-button lookup then finds nothing.
	 */
	public void showBookingServiceFeatureAuto2000(String title) {
		final Dialog dialog = new Dialog(this);
		Button btnBacktoProfile, btnLogin;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The booking feature shows the login button when both login flags are off, and the
		// back-to-profile button otherwise. Each button closes the dialog before acting.
		if (title
				.equalsIgnoreCase(getString(R.string.tag_svc_booking_svc))) {
			dialog.setContentView(R.layout.service_f_booksvc);

			btnLogin = (Button) dialog.findViewById(R.id.BtnLogin);
			btnBacktoProfile = (Button) dialog
					.findViewById(R.id.BtnBackToProfile);
			String loggedFlag = AstraApplication
					.getLoggedFlag(getApplicationContext());
			String isLogged = AstraApplication
					.getIsLogged(getApplicationContext());
			if ("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) {
				if ("N".equalsIgnoreCase(isLogged) || "".equalsIgnoreCase(isLogged)) {
					btnLogin.setVisibility(View.VISIBLE);
					btnBacktoProfile.setVisibility(View.GONE);
				} else {
					btnLogin.setVisibility(View.GONE);
					btnBacktoProfile.setVisibility(View.VISIBLE);
				}

			} else {
				btnLogin.setVisibility(View.GONE);
				btnBacktoProfile.setVisibility(View.VISIBLE);
			}
			btnBacktoProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					onBackToProfile(null);
				}
			});
			btnLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onLogin(null);
				}
			});
		} else if (title
				.equalsIgnoreCase(getString(R.string.tag_svc_express))) {
			dialog.setContentView(R.layout.service_f_express);
		} else if (title.equalsIgnoreCase(getString(R.string.tag_svc_ths))) {
			dialog.setContentView(R.layout.service_f_ths);
		} else if (title
				.equalsIgnoreCase(getString(R.string.tag_svc_body_paint))) {
			dialog.setContentView(R.layout.service_f_bodypaint);
		} else if (title
				.equalsIgnoreCase(getString(R.string.tag_svc_layanan_darurat))) {
			dialog.setContentView(R.layout.service_f_layanan24);
		} else if (title.equalsIgnoreCase(getString(R.string.tag_svc_jaminan))) {
			dialog.setContentView(R.layout.service_f_jaminan);
		}
        // Only layouts that contain ButtonClose01 get a close handler. Touching outside still
        // closes every variant.
        Button ButtonClose01 = (Button)dialog.findViewById(R.id.ButtonClose01);
        if(ButtonClose01 != null){
            ButtonClose01.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

		dialog.getWindow().setBackgroundDrawableResource(R.drawable.filled_box_login);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Adapter for the brand grid. Each row shows the brand name and the remote service image, and
	 * falls back to the generic brand background when loading throws.
	 */
	public class BSFeatureAdapter extends ArrayAdapter<T_Brand> {

		public BSFeatureAdapter(Context context, int textViewResourceId,
								List<T_Brand> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.bsfeature_row, parent, false);
			T_Brand data = getItem(position);
			TextView Label01 = (TextView) v.findViewById(R.id.Label01);
			Label01.setText(data.brandName);
			LoaderImageViewCache Thumb01 = (LoaderImageViewCache) v
					.findViewById(R.id.Thumb01);
			Log.e("testMap", "url : " + data.imageServiceUrl);
			// The image URL is logged before loading, so failed brands can be found in the log.
			try {
				Thumb01.setImageDrawable(data.imageServiceUrl);
			} catch (Exception e1) {
				e1.printStackTrace();
				Thumb01.setBackgroundResource(R.drawable.brand_other);
			}

			return v;
		}

	}

	/**
	 * Waits one second in the background unless it has been cancelled, then rebuilds the history
	 * views on the main thread.
	 */
	@SuppressLint("NewApi")
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		public LoadDataTask() {
		}

		/**
		 * Thread.sleep is skipped when the task is already cancelled, and an interruption ends the
		 * wait early.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Log.i(getClass().getName(), "LoadDataTask start");
			if (!isCancelled()) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			addHistoryView();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Returns true as soon as any running task has its base activity in this package. The list
	 * requested is unbounded.
	 */
	public boolean isRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		// The package names are compared ignoring case.
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (ctx.getPackageName().equalsIgnoreCase(
					task.baseActivity.getPackageName()))
				return true;
		}

		return false;
	}

	/**
	 * Publishes the count to Constan and writes it into the badge of tab 4. The badge is shown for
	 * a positive count and made invisible for 0 or less. The cast expects the activity to run
	 * inside a TabActivity.
	 */
	public void addNotifIcon(int notifcount) {
		TabActivity ta = (TabActivity) getParent();
		TabHost tabhost = ta.getTabHost();
		// the service tab sits at index 4
		RelativeLayout rl = (RelativeLayout) tabhost.getTabWidget()
				.getChildTabViewAt(4);
		// The badge container is the third child of the tab view, and its first child is the count
		// text.
		RelativeLayout rlChild = (RelativeLayout) rl.getChildAt(2);
		TextView tvCount = (TextView) rlChild.getChildAt(0);
		Constan.setTotalServiceNotif(notifcount);

		if (notifcount > 0) {
			tvCount.setText("" + notifcount);
			rlChild.setVisibility(View.VISIBLE);
		} else {
			rlChild.setVisibility(View.INVISIBLE);
		}

		// totalCount mirrors the count that is displayed.
		totalCount = notifcount;
		return;
	}

	/**
	 * Hides the service-tab badge. Each step checks for a missing parent activity or tab host
	 * before going further.
	 */
	public void deleteNotifIcon() {
		TabActivity ta = (TabActivity) getParent();
		if (ta != null) {
			TabHost tabhost = ta.getTabHost();
			if (tabhost != null) {
				RelativeLayout rl = (RelativeLayout) tabhost.getTabWidget()
						.getChildTabViewAt(4);
				RelativeLayout rlChild = (RelativeLayout) rl.getChildAt(2);
				rlChild.setVisibility(View.GONE);
			}
		}

		return;
	}

	/**
	 * Refreshes the service data only when the selected vehicle has both a VIN and a plate;
	 * otherwise it hides the status record.
	 */
	public void refreshNewStatus() {
		if (vin.length() > 0
				&& stnkNo.length() > 0) {
			refreshMyService(true);
		} else {
			((LinearLayout) findViewById(R.id.ll_record)).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the price-by-request resource text for exactly "0" and the price text otherwise. For
	 * example, "0" gives the resource text and "150000" stays "150000". A null price throws.
	 */
	public String validationIfNol(String price) {

		String priceByRequest = getResources().getString(R.string.price_by_request);
		if (!price.equalsIgnoreCase("0")) {
			priceByRequest = "" + price;
		}

		return priceByRequest;

	}

	/**
	 * Adapter that shows a vehicle's variant and its plate, formatted by Utility.getPlateString in
	 * the license-plate font.
	 */
	public class ServiceHistoryAdapter extends ArrayAdapter<MyVehicle> {

		public ServiceHistoryAdapter(Context context, int textViewResourceId,
									 MyVehicle[] objects) {
			super(context, textViewResourceId, objects);
		}

		public ServiceHistoryAdapter(Context context, int textViewResourceId,
									 List<MyVehicle> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.service_history_row, parent,
					false);
			MyVehicle data = getItem(position);
			TextView tv_sh_variant = (TextView) v
					.findViewById(R.id.tv_sh_variant);
			tv_sh_variant.setText(data.getVariant());

			TextView tv_sh_stnk = (TextView) v.findViewById(R.id.tv_sh_stnk);
			tv_sh_stnk.setTypeface(fontPlate, Typeface.NORMAL);
			tv_sh_stnk.setText(Utility.getPlateString(data.getStnkNo()));
			return v;
		}
	}

	/**
	 * Adapter for booking cards. Each card shows its position as "n/total", the plate, the order
	 * number, the status, the branch with area, the address, the date as a bold day-and-date
	 * header with a small time, and a relative date.
	 */
	public class MyBookingAdapter extends ArrayAdapter<MyBooking> {

		public MyBookingAdapter(Context context, int textViewResourceId,
								MyBooking[] objects) {
			super(context, textViewResourceId, objects);
		}

		public MyBookingAdapter(Context context, int textViewResourceId,
								List<MyBooking> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.mybooking_row, parent, false);

			MyBooking data = getItem(position);
			TextView tv_index = (TextView) v.findViewById(R.id.tv_index);
			// The counter is 1-based; for example, the second of five bookings shows "2/5".
			tv_index.setText((getCount() < 1) ? "" : (position + 1) + "/"
					+ getCount());
			TextView tv_stnkNo = (TextView) v.findViewById(R.id.tv_stnkNo);
			tv_stnkNo.setText(Utility.getPlateString(data.stnkNo));
			TextView tv_serviceOrderNo = (TextView) v
					.findViewById(R.id.tv_serviceOrderNo);
			tv_serviceOrderNo.setText(data.serviceOrderNo);
			TextView tv_status = (TextView) v.findViewById(R.id.tv_status);
			tv_status.setText(data.status);

			TextView tv_branch = (TextView) v.findViewById(R.id.tv_branch);
			tv_branch.setText(data.branchName + ", " + data.area);
			TextView tv_area = (TextView) v.findViewById(R.id.tv_area);
			tv_area.setText(data.area);
			TextView tv_address = (TextView) v.findViewById(R.id.tv_address);
			tv_address.setText(data.address);
			TextView tv_bookingDate = (TextView) v
					.findViewById(R.id.tv_bookingDate);
			tv_bookingDate.setText(data.serviceDate);
			
			TextView tv_bookingDate_header = (TextView)v.findViewById(R.id.tv_bookingDate_header);
			// The header and relative date assume serviceDate in yyyy-MM-dd HH:mm:ss. The day name
			// is taken from the trimmed date.
			String dateOnly = Utility.changeDatePattern(data.serviceDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy");
			String timeOnly = Utility.changeDatePattern(data.serviceDate, "yyyy-MM-dd HH:mm:ss", "HH:mm");
			
			String dayName = Utility.getDayName(data.serviceDate.trim(), "yyyy-MM-dd HH:mm:ss");
			
			tv_bookingDate_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					
				}
			});
			// Html.fromHtml renders the day and date in bold, followed by the time in a smaller
			// font.
			tv_bookingDate_header.setText(Html.fromHtml("<b>"+ dayName+ ", "+ dateOnly +"</b>" + "<font size=\"1\">, "+timeOnly+"</font>"));
			String deltaTime = getDeltaTime(data.serviceDate);
			TextView tv_datebook_pretty = (TextView) v
					.findViewById(R.id.tv_datebook_pretty);

			tv_datebook_pretty.setText("(" + deltaTime + ")");
			// Relative dates that contain " ago" or "yesterday" turn red. Other rows keep the
			// default colour because every row is inflated fresh.
			if (((deltaTime.toLowerCase().indexOf(" ago")) > -1)
					|| (deltaTime.toLowerCase().indexOf("yesterday")) > -1) {
				tv_datebook_pretty.setTextColor(Color.RED);
			}
			TextView tv_serviceType = (TextView) v.findViewById(R.id.tv_serviceType);
			tv_serviceType.setText(data.serviceType);
			TextView tv_description = (TextView) v.findViewById(R.id.tv_description);
			// An empty description shows "-", and otherwise the description is trimmed.
			tv_description.setText(Utility.isEmpty(data.description) ? "-"
					: data.description.trim());

			return v;
		}
	}

	/**
	 * A minimal adapter over a reminder list. The id is the position, and each row shows only the
	 * alert text.
	 */
	private class MyReminderAdapter extends BaseAdapter {
		private Context context;
		private List<MyReminder> myreminders;

		public MyReminderAdapter(Context context, List<MyReminder> objects) {
			this.context = context;
			this.myreminders = objects;
		}

		@Override
		public int getCount() {
			return myreminders.size();
		}

		@Override
		public MyReminder getItem(int arg0) {
			return myreminders.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.myreminder_row, parent, false);
			MyReminder data = getItem(position);
			TextView tv_reminder = (TextView) v.findViewById(R.id.tv_reminder);
			tv_reminder.setText(data.messageAlert);

			return v;
		}
	}

	// Schedules a cover refresh once a fling ends and posts the popup runnables while flinging.
	private class ShelvesScrollManager implements AbsListView.OnScrollListener {
		/**
		 * mPopupWillShow blocks a second show from being scheduled while one is pending.
		 * mPreviousPrefix holds the prefix seen at the last scroll event.
		 */
		private boolean mPopupWillShow;
		private String mPreviousPrefix;
		private final Runnable mShowPopup = new Runnable() {
			@Override
			public void run() {
			}
		};
		private final Runnable mDismissPopup = new Runnable() {
			@Override
			public void run() {
			}
		};

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.e("eric", "onScrollStateChanged,scrollState=" + scrollState + ",SCROLL_STATE_IDLE=0");
			// 2 is the fling state. Leaving a fling schedules the cover update, replacing any
			// earlier pending one, with no delay when the finger is up and DELAY_SHOW_BOOK_COVERS
			// otherwise. Starting a fling cancels a pending update.
			if (mScrollState == 2 && scrollState != 2) {
				Handler scrollHandler = mScrollHandler;
				Message message = scrollHandler.obtainMessage(MESSAGE_UPDATE_BOOK_COVERS, Astra_Service.this);
				scrollHandler.removeMessages(MESSAGE_UPDATE_BOOK_COVERS);
				scrollHandler.sendMessageDelayed(message, mFingerUp ? 0 : DELAY_SHOW_BOOK_COVERS);
			} else if (scrollState == 2) {
				mScrollHandler.removeMessages(MESSAGE_UPDATE_BOOK_COVERS);
			}
			// The state is stored after the comparison, so the next call can see the transition.
			mScrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int count = view.getChildCount();
			Log.e("eric", "onScroll,mScrollState=" + mScrollState + ",SCROLL_STATE_FLING=2,count=" + count);
			// Runs only while flinging with visible children.
			if (mScrollState == 2 && count != 0) {
				StringBuilder buffer = new StringBuilder(7);
				String prefix = buffer.toString();
				Handler scrollHandler = mScrollHandler;
				// A show is scheduled at most once until its flag is reset, and only while the
				// popup is not already showing and the prefix has changed.
				if (!mPopupWillShow && (mPopup == null || !mPopup.isShowing())
						&& !prefix.equals(mPreviousPrefix)) {
					mPopupWillShow = true;
					Runnable showPopup = mShowPopup;
					scrollHandler.removeCallbacks(showPopup);
					scrollHandler.postDelayed(showPopup, WINDOW_SHOW_DELAY);
				}
				mPreviousPrefix = prefix;
				// The dismiss runnable is pushed back on every fling event, so it runs only
				// WINDOW_DISMISS_DELAY milliseconds after the events stop.
				Runnable dismissPopup = mDismissPopup;
				scrollHandler.removeCallbacks(dismissPopup);
				scrollHandler.postDelayed(dismissPopup, WINDOW_DISMISS_DELAY);
			}
		}
	}
	

	/**
	 * Deletes one vehicle on the server with the cached login token. On "Success" it caches the
	 * new token and removes the local row. "Failed" with an ended session offers re-login for the
	 * account e-mail, and any other failure shows the error.
	 */
	public class TaskDeleteVehicle extends  AsyncTask<Void, Void, String> 
	{

		/**
		 * The progress dialog is created in onPreExecute and dismissed in onPostExecute or
		 * onCancelled.
		 */
		ProgressDialog dialog;
		String accountEmail = "";
		String stnkNo = "";
		
		public TaskDeleteVehicle(String _accountEmail, String _stnkNo) {
			accountEmail = _accountEmail;
			stnkNo = _stnkNo;
		}
		/**
		 * Clearing _taskDeleteVehicle on both cancel and completion lets the next delete start
		 * with a fresh task.
		 */
		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskDeleteVehicle = null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			String msg = "";
			String errorMessage = "";
			// errorMessage is read from the shared response even on success. When response is null
			// or lacks the field, the text stays "".
			try {
				errorMessage = response.getString("errorMessage");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == null) {
				showDialogError(errorMessage);
			} else {
				/* success or not success, the message returned is in result*/
				if (result.equalsIgnoreCase("Success")) {
						DBHelper dbHelper = DBHelper.getDBAdapterInstance(Astra_Service.this);
						try {
							dbHelper.openDataBase();
							// The new token is cached before the local delete. If the answer has
							// no token, the row is kept and the failure message shows.
							String tokenLogin = response.getString("tokenLogin");
							Utility.setTokenLoginToCache(Astra_Service.this, tokenLogin);
							dbHelper.deleteRecordInDB("t_user_vehicle", "accountEmail = ? and stnkNo = ?",
									new String[] { String.valueOf(accountEmail), String.valueOf(stnkNo) });
						} catch (Exception e) {
							e.printStackTrace();
							showDialogError(getResources().getString(R.string.msg_fail_delvehicle));
						} finally {
							dbHelper.close();
							// Vehicles are reloaded in finally, so the gallery is rebuilt whether
							// or not the local delete worked.
							loadMyVehicles();
						}
				} else if (result.equalsIgnoreCase("Failed")) {
					// An ended session offers the restricted login dialog for the vehicle's
					// account e-mail.
					if (errorMessage.contains("Session has ended.")) {
						new AlertDialog.Builder(Astra_Service.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(android.R.string.dialog_alert_title))
								.setMessage(errorMessage)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												showInputDialogLogin(
														Astra_Service.this, accountEmail);
											}
										}).create().show();
					} else {
						showDialogError(errorMessage);
					}

				}

			}

			_taskDeleteVehicle = null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String msg = "";

		
			try
			{

				// The request carries only the token and the plate. The account e-mail is used
				// only for the local delete.
				JSONObject j = new JSONObject();
				j.put("tokenLogin", Utility.getTokenLoginToCache(Astra_Service.this));				
				j.put("stnkNo", stnkNo);
				
				CallJSON ws = new CallJSON();	
				response = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/DeleteVehicleUserAuthToken", j);
				msg = response.getString("message");
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// Any failure, including a missing "message", turns into "Failed", which
				// onPostExecute handles like a server refusal.
				msg = "Failed";
			}
			return msg;
		}


	}

	/**
	 * Downloads bookings, reminders and history in one call and replaces the local tables with
	 * them, then reloads those three sections on the main thread. Every failure is printed and
	 * swallowed.
	 */
	public class TaskGetBookingService extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
				loadMyReminder();
				loadMyBooking();
				loadMyHistory();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(this.getClass().getName(),"TaskGetBookingService");

			// The same ContentValues receives every vehicle row, so each row overwrites the keys.
			// After the loop it holds the last vehicle read.
			ContentValues cv_user_vehicle = new ContentValues();

			try {
				DBHelper dbHelper_uv = DBHelper
						.getDBAdapterInstance(getApplicationContext());
				try {
					
				
					dbHelper_uv.openDataBase();
					Cursor cursor = dbHelper_uv.selectRecordsFromDB("t_user_vehicle", null, null, null,
							null, null, null);
					while (cursor.moveToNext()) {
						
						cv_user_vehicle.put("awoMemberId",
							cursor.getString(cursor.getColumnIndex("awoMemberId")));
						cv_user_vehicle.put("brand", cursor.getString(cursor
								.getColumnIndex("brand")));
						cv_user_vehicle.put("vin", cursor.getString(cursor
								.getColumnIndex("vin")));
						cv_user_vehicle.put("stnkNo", cursor.getString(cursor
								.getColumnIndex("stnkNo")));
					}
					cursor.close();		
					dbHelper_uv.close();		
					
					// The brand lookup repeats once per stored key, each time for the same brand,
					// and the last brandId found is written back.
					for (int i = 0; i < cv_user_vehicle.size(); i++) {
						dbHelper_uv.openDataBase();
						Cursor cs = dbHelper_uv
								.selectRecordsCursor(
										"select brandId from t_brand where brandName = ?",
										new String[] { String.valueOf(cv_user_vehicle.get("brand")) });

						String brandId = "";

						while (cs.moveToNext()) {
					
							brandId = cs.getString(cs
									.getColumnIndex("brandId"));

						}
						cs.close();
						cv_user_vehicle.put("brandId", brandId);
						dbHelper_uv.close();
					}
					
				} catch (Exception e) {	

					e.printStackTrace();
				} finally {
					dbHelper_uv.close();
				}

				JSONObject j = new JSONObject();
				int cv_length = cv_user_vehicle.size();
				Log.i(this.getClass().getName(),"TaskGetBookingService. cv_user_vehicle size: " + cv_length);
				j.put("tokenLogin", Utility.getTokenLoginToCache(Astra_Service.this));
				// With no vehicle stored, empty strings are sent for all four identifiers,
				// together with the token.
				if (cv_length > 0) {
					j.put("awoMemberId", cv_user_vehicle.get("awoMemberId"));
					j.put("brandId", cv_user_vehicle.get("brandId"));
					j.put("vin", cv_user_vehicle.get("vin"));
					j.put("stnkNo", cv_user_vehicle.get("stnkNo"));
				} else {
					j.put("awoMemberId", "");
					j.put("brandId", "");
					j.put("vin", "");
					j.put("stnkNo", "");
				}
								
				CallJSON ws = new CallJSON();	
				Log.i(this.getClass().getName(),"TaskGetBookingService. URL: " + ws.getURL() + "/RefreshAllDataServiceAuthToken");
				
				JSONObject jsonReturnRes = ws.getResponseAsObjAfter_dWcf(
						ws.getURL() + "/RefreshAllDataServiceAuthToken", j);

				Log.i("bookingService json",jsonReturnRes.getString("bookingService"));
				Log.i("serviceReminder json",jsonReturnRes.getString("serviceReminder"));
				Log.i("serviceHistory json",jsonReturnRes.getString("serviceHistory"));
				Log.i("serviceStatus json",jsonReturnRes.getString("serviceStatus"));
			
				if (jsonReturnRes.getString("bookingService").equals("null")) {
				}

				// getJSONArray throws when a field is missing or is not an array. That happens
				// before any local table is cleared, so the old data stays.
				JSONArray jsonBookingService = jsonReturnRes
						.getJSONArray("bookingService");
			
				JSONArray jsonReminderService = jsonReturnRes
						.getJSONArray("serviceReminder");
				JSONArray jsonHistoryService = jsonReturnRes
						.getJSONArray("serviceHistory");
				// throws when serviceStatus is not an object
				jsonReturnRes.getJSONObject("serviceStatus");
				DBHelper dbHelper = DBHelper
						.getDBAdapterInstance(getApplicationContext());

				try {
					dbHelper.openDataBase();
					// The account's bookings are deleted first, so the download fully replaces
					// them.
					dbHelper.deleteRecordInDB("t_booking_service",
							"email = ?", new String[] { String.valueOf(user.getEmail()) });
					dbHelper.close();

					if (jsonBookingService != null) {
						
						dbHelper.openDataBase();
					
						for (int k = 0; k < jsonBookingService.length(); k++) 
						{
															
							// Each booking is counted by its reference number. A positive count
							// updates the rows whose e-mail matches the where clause, and
							// otherwise the booking is inserted.
							Cursor c_exist = dbHelper
									.selectRecordsCursor(
											"select count(1) from t_booking_service where serviceOrderNo = ?",
											new String[] { jsonBookingService
															.getJSONObject(k)
															.getString("referenceServiceNo")
															.toString() });

							if (c_exist.moveToFirst()) {
								ContentValues cv_book_service = new ContentValues();
								cv_book_service.put(
										"serviceOrderNo",
										jsonBookingService
												.getJSONObject(k)
												.getString(
														"referenceServiceNo")
												.toString());
								cv_book_service
										.put("stnkNo",
												jsonBookingService
														.getJSONObject(k)
														.getString("stnkNo")
														.toString());
								cv_book_service
										.put("branchId",
												jsonBookingService
														.getJSONObject(k)
														.getString("branchCode")
														.toString());
								cv_book_service
										.put("branchName",
												jsonBookingService
														.getJSONObject(k)
														.getString("branchName")
														.toString());
								cv_book_service
										.put("area",
												jsonBookingService
														.getJSONObject(k)
														.getString("branchCity")
														.toString());
								cv_book_service
										.put("address",
												jsonBookingService
														.getJSONObject(k)
														.getString("branchAddress")
														.toString());
								cv_book_service
										.put("description",
												jsonBookingService
														.getJSONObject(k)
														.getString("notes")
														.toString());
								cv_book_service
										.put("status",
												jsonBookingService
														.getJSONObject(k)
														.getString("bookingStatus")
														.toString());
								cv_book_service
										.put("serviceDate",
												jsonBookingService
														.getJSONObject(k)
														.getString("bookingDate")
														.toString());
								cv_book_service
										.put("serviceType",
												jsonBookingService
														.getJSONObject(k)
														.getString("serviceType")
														.toString());
								cv_book_service.put("email", user.getEmail());
								// After the delete above this count is normally 0, so each booking
								// is inserted.
								if (c_exist.getInt(0) > 0) {
									Log.i("t_booking_service","update table");
									dbHelper.updateRecordsInDB(
											"t_booking_service",
											cv_book_service, "email = ?",
											new String[] { String.valueOf(user.getEmail()) });

								} else {
									Log.i("t_booking_service","insert table");
									dbHelper.insertRecordsInDB(
											"t_booking_service", null,
											cv_book_service);

								}
								cv_book_service.clear();
							}// c_exist move to first

							c_exist.close();

						}// for bookingservice
						dbHelper.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

				try {
					dbHelper.openDataBase();
					// All history rows are deleted without a filter, then one row per downloaded
					// entry is inserted. Operations and materials are not written by this task.
					dbHelper.deleteRecordInDB("t_service_history", null,
							null);
					dbHelper.close();

					if (jsonHistoryService != null) {
					
						dbHelper.openDataBase();
						for (int k = 0; k < jsonHistoryService.length(); k++) {
							Cursor c_exist = dbHelper.selectRecordsFromDB(
									"t_service_history", null, null, null,
									null, null, null);

							ContentValues cv_book_service = new ContentValues();
							cv_book_service
									.put("serviceNo", jsonHistoryService
											.getJSONObject(k)
											.getString("serviceNo")
											.toString());
							cv_book_service
									.put("branchName", jsonHistoryService
											.getJSONObject(k)
											.getString("branchName")
											.toString());
							cv_book_service.put("colorSign",
									jsonHistoryService.getJSONObject(k)
											.getString("colorSign")
											.toString());
							cv_book_service.put("kilometer",
									jsonHistoryService.getJSONObject(k)
											.getString("kilometer")
											.toString());
							cv_book_service
									.put("lastModifiedDate",
											jsonHistoryService
													.getJSONObject(k)
													.getString(
															"lastModifiedDate")
													.toString());
							cv_book_service.put("notes", jsonHistoryService
									.getJSONObject(k).getString("notes")
									.toString());
							cv_book_service.put("pkbId", jsonHistoryService
									.getJSONObject(k).getString("pkbId")
									.toString());
							cv_book_service
									.put("serviceAdvisorName",
											jsonHistoryService
													.getJSONObject(k)
													.getString(
															"serviceAdvisorName")
													.toString());
							cv_book_service
									.put("serviceDate",
											jsonHistoryService
													.getJSONObject(k)
													.getString("serviceDate")
													.toString());
							cv_book_service
									.put("serviceDeliveryTime",
											jsonHistoryService
													.getJSONObject(k)
													.getString(
															"serviceDeliveryTime")
													.toString());
							cv_book_service.put("serviceStatus",
									jsonHistoryService.getJSONObject(k)
											.getString("serviceStatus")
											.toString());
							cv_book_service.put("totalAmount",
									jsonHistoryService.getJSONObject(k)
											.getString("totalAmount")
											.toString());
							cv_book_service.put("vin", jsonHistoryService
									.getJSONObject(k).getString("vin")
									.toString());

							Log.i("t_service_history","insert table");
							dbHelper.insertRecordsInDB("t_service_history",
									null, cv_book_service);

							cv_book_service.clear();
							c_exist.close();

						}
						dbHelper.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

				try {
					dbHelper.openDataBase();
					// All reminder rows are deleted, and each array element is stored as text in
					// the content column.
					dbHelper.deleteRecordInDB("t_service_reminder", null,
							null);
					dbHelper.close();

					if (jsonReminderService != null) {
						dbHelper.openDataBase();

						for (int k = 0; k < jsonReminderService.length(); k++) {
							dbHelper.selectRecordsFromDB(
									"t_service_reminder", null, null, null,
									null, null, null);

							ContentValues cv_book_service = new ContentValues();
							cv_book_service.put("content",
									jsonReminderService.getString(k)
											.toString());

							Log.i("t_service_reminder","insert table");
							dbHelper.insertRecordsInDB("t_service_reminder",
									null, cv_book_service);

							cv_book_service.clear();
						}

						dbHelper.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Downloads the user's vehicles and upserts them into t_user_vehicle. On success it reloads
	 * the vehicles and the service data, then fetches their sale data.
	 */
	public class TaskGetVehicle extends AsyncTask<Void, Void, String> 
	{
		/**
		 * The progress dialog is shown for the whole download and dismissed in onPostExecute or
		 * onCancelled.
		 */
		ProgressDialog dialog;
		String errorMessage = "";
		/**
		 * messsage stays "" when the request fails, so onPostExecute then takes the error branch
		 * with an empty errorMessage.
		 */
		String messsage="";

		@Override
		protected void onCancelled() 
		{
			dialog.dismiss();
			super.onCancelled();
			_taskGetVehicle = null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			dialog.dismiss();
			// On "Success" the gallery is rebuilt from the database, the selected vehicle's
			// service data is refreshed, and the sale data is downloaded next.
			if (messsage.equalsIgnoreCase("Success")) {
			
				loadMyVehicles();
				refreshMyService(true);
				new TaskGetVehicleSell().execute();

			} else {
				// An ended session goes through forceLogout and sets islogout. Any other failure
				// shows errorMessage, which is empty when the request itself failed.
				if (errorMessage.contains("Session has ended.")) {
					forceLogout(errorMessage);
					islogout = true;
				} else {
					Utility.showDialogMsg(Astra_Service.this, errorMessage);				
				}

			}

			
			// Clearing the reference re-enables the refresh menu item.
			_taskGetVehicle = null;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			logCat("MyVehicle JSON");
			try	{

				JSONObject j = new JSONObject();
				j.put("tokenLogin", Utility.getTokenLoginToCache(Astra_Service.this));
				CallJSON ws = new CallJSON();
				
				// vehicleInfoAWO, errorMessage and message must all be present, or the whole
				// download is abandoned through the outer catch.
				JSONObject jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/GetVehicleUserListAuthToken", j);
				JSONArray jsonVehicle = jObj.getJSONArray("vehicleInfoAWO");
				errorMessage = jObj.getString("errorMessage");
				messsage = jObj.getString("message");

				DBHelper dbHelper = DBHelper.getDBAdapterInstance(Astra_Service.this);
				try 
				{
					
					// The per-vehicle notification list is rebuilt from this answer only, in
					// server order.
					if (totalNotifList != null) {
						totalNotifList.clear();
					}
					// Rows are written only for a "Success" answer, after caching the fresh token.
					if (jObj.getString("message").equalsIgnoreCase("Success")) {
						if (jsonVehicle != null) {
							dbHelper.openDataBase();

							String tokenLogin = jObj.getString("tokenLogin");
							Utility.setTokenLoginToCache(Astra_Service.this, tokenLogin);
							
							for (int i = 0; i < jsonVehicle.length(); i++) {
								// A vehicle counts as existing by vehicleId, and its icon URL
								// comes from t_model by variant name.
								Cursor c_exist = dbHelper.selectRecordsCursor(
										"select count(_id) from t_user_vehicle where vehicleId = ?",
										new String[] { jsonVehicle.getJSONObject(i).getString("vehicleId")
														.toString() });
								
								// select imageIconUrl di t_model
								Cursor c_existModel = dbHelper.selectRecordsCursor(
										"select imageIconUrl from t_model where modelName = ?",
										new String[] { jsonVehicle.getJSONObject(i).getString("variant")
														.toString() });

								if (c_exist.moveToFirst()) {
									ContentValues cv_vehicle = new ContentValues();
									cv_vehicle.put(
											"vehicleId",
											jsonVehicle.getJSONObject(i)
													.getString("vehicleId").toString());
									cv_vehicle.put("stnkNo", jsonVehicle
											.getJSONObject(i).getString("stnkNo")
											.toString());
									cv_vehicle.put("stnkDate", jsonVehicle
											.getJSONObject(i).getString("stnkDate")
											.toString());
									cv_vehicle.put("vin", jsonVehicle
											.getJSONObject(i).getString("vin")
											.toString());
									cv_vehicle.put("brand", jsonVehicle
											.getJSONObject(i).getString("brand")
											.toString());
									cv_vehicle
											.put("variant", jsonVehicle.getJSONObject(
													i).getString("variant").toString());
									
									// cek modelname dengan imageIconUrl ada ga, kalo ga ada imageIconUrl jadi ""
									String urlImage = "";										
									if (c_existModel.moveToFirst()) {
										urlImage = c_existModel.getString(0);
									}
									cv_vehicle.put("imageUrl", urlImage);
									Log.e("test", "ImageUrl : "+urlImage);
									
									cv_vehicle
											.put("year", jsonVehicle.getJSONObject(i)
													.getString("year").toString());
									cv_vehicle.put("description", jsonVehicle
											.getJSONObject(i)
											.getString("description").toString());
									
									cv_vehicle.put("lastBookingDate", jsonVehicle
											.getJSONObject(i)
											.getString("lastBookingDate").toString());
									cv_vehicle.put("accountEmail", user.getEmail());
									cv_vehicle.put("ownerEmail", jsonVehicle
											.getJSONObject(i).getString("ownerEmail")
											.toString());
									cv_vehicle.put("ownerFirstName", jsonVehicle
											.getJSONObject(i)
											.getString("ownerFirstName").toString());
									cv_vehicle.put("ownerLastName", jsonVehicle
											.getJSONObject(i)
											.getString("ownerLastName").toString());
									cv_vehicle.put("ownerAddress", jsonVehicle
											.getJSONObject(i)
											.getString("ownerAddress").toString());
									cv_vehicle.put("ownerCity", jsonVehicle
											.getJSONObject(i)
											.getString("ownerCity").toString());
									
									
									cv_vehicle.put("ownerPhone1", jsonVehicle
											.getJSONObject(i)
											.getString("ownerPhone").toString());
									cv_vehicle.put("ownerPhone2", jsonVehicle
											.getJSONObject(i)
											.getString("ownerPhone2").toString());
									cv_vehicle.put("awoMemberId", jsonVehicle
											.getJSONObject(i)
											.getString("awoMemberId").toString());
									cv_vehicle.put("totalNotification", jsonVehicle
											.getJSONObject(i)
											.getString("totalNotification").toString());
									
									

									// An empty totalNotification reads as 0. Otherwise
									// Integer.valueOf parses it, and a non-numeric value throws
									// out of the loop, so later vehicles are not written.
									// totalCount ends as the last vehicle's figure.
									String totalNotifStatusString = jsonVehicle
											.getJSONObject(i).getString("totalNotification");
									if(totalNotifStatusString.equalsIgnoreCase("")){
										totalCount = 0;
									}else {
										totalCount = Integer.valueOf(totalNotifStatusString);
									}
									totalNotifList.add(jsonVehicle.getJSONObject(i)
											.getString("totalNotification").toString());
									// A vehicle already stored is updated by vehicleId; a new one
									// is inserted. The account e-mail always comes from the
									// signed-in user.
									if (c_exist.getInt(0) > 0) 
									{										
										dbHelper.updateRecordsInDB(
												"t_user_vehicle",
												cv_vehicle,
												"vehicleId = ?",
												new String[] { jsonVehicle.getJSONObject(i)
																.getString("vehicleId")
																.toString() });
										Log.e("test","table : update");
									}
									else 
									{
										dbHelper.insertRecordsInDB("t_user_vehicle",
												null, cv_vehicle);
										Log.e("test","table : insert");
									}

									cv_vehicle.clear();

								}// movefrist
								else
									Utility.showDialogMsg(Astra_Service.this, "null");

								c_exist.close();
							}// for jsonVehicle

							logCat("totalNotifList count:"
									+ totalNotifList.size());

						}
					
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

    /**
     * Downloads the account's vehicles offered for sale and copies the sale fields into the
     * matching local vehicle rows. When done, it starts TaskLoadVariant.
     */
    public class TaskGetVehicleSell extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

            // TaskLoadVariant is started whether or not this download worked.
            _taskLoadVariant = new TaskLoadVariant();
            _taskLoadVariant.execute();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                //create json object
                JSONArray jsonSellVehicle;
                JSONObject j = new JSONObject();
                j.put("emailuser", user.getEmail());

                CallJSON ws = new CallJSON();
                // The request carries only the user e-mail. A null answer throws on length() and
                // skips every row.
                jsonSellVehicle = ws.getResponseAsArrayAfter_d(ws.getURL() + "/GetVehicleSellUserAWO", j);

                DBHelper dbHelper = DBHelper
                        .getDBAdapterInstance(getApplicationContext());
                try {
                    dbHelper.openDataBase();
                    for (int i = 0 ; i < jsonSellVehicle.length(); i++){

                        Cursor c_exist =dbHelper
                                .selectRecordsCursor(
                                        "select count(1) from t_user_vehicle where stnkNo = ?"
                                                + " and accountEmail = ?",
                                        new String[] {
                                                jsonSellVehicle.getJSONObject(i).getString("stnkNo").toString(),
                                                user.getEmail() });

                        // Rows are matched by plate and account e-mail. A sale without a local
                        // vehicle is not inserted.
                        if (c_exist.moveToFirst()) {

                            ContentValues cv_sell_vehicle = new ContentValues();

                            cv_sell_vehicle.put("vehicleSellId",jsonSellVehicle.getJSONObject(i).getString("vehiclesellId").toString());
                            cv_sell_vehicle.put("stnkNo", jsonSellVehicle.getJSONObject(i).getString("stnkNo").toString());
                            cv_sell_vehicle
                                    .put("stnkDate",jsonSellVehicle.getJSONObject(i).getString("stnkDate").toString());
                            cv_sell_vehicle.put("vin", jsonSellVehicle.getJSONObject(i).getString("vin").toString());
                            cv_sell_vehicle.put("km", jsonSellVehicle.getJSONObject(i).getString("kilometer").toString());
                            cv_sell_vehicle.put("year",jsonSellVehicle.getJSONObject(i).getString("year").toString());
                            cv_sell_vehicle.put("brand",jsonSellVehicle.getJSONObject(i).getString("brand").toString());
                            cv_sell_vehicle.put("variant", jsonSellVehicle.getJSONObject(i).getString("variant").toString());
                            cv_sell_vehicle.put("price",jsonSellVehicle.getJSONObject(i).getString("price").toString());
                            cv_sell_vehicle.put("notes",jsonSellVehicle.getJSONObject(i).getString("notes").toString());
                            cv_sell_vehicle.put("description",jsonSellVehicle.getJSONObject(i).getString("description").toString());
                            cv_sell_vehicle.put("totalViewer",jsonSellVehicle.getJSONObject(i).getString("totalViewer").toString());
                            cv_sell_vehicle.put("ownerFirstName", jsonSellVehicle.getJSONObject(i).getString("ownerFirstName").toString());
                            cv_sell_vehicle.put("ownerLastName",jsonSellVehicle.getJSONObject(i).getString("ownerLastName").toString());
                            cv_sell_vehicle.put("ownerEmail",jsonSellVehicle.getJSONObject(i).getString("ownerEmail").toString());
                            cv_sell_vehicle.put("ownerAddress",jsonSellVehicle.getJSONObject(i).getString("ownerAddress").toString());
                            cv_sell_vehicle.put("ownerCity", jsonSellVehicle.getJSONObject(i).getString("ownerCity").toString());
                            cv_sell_vehicle.put("ownerPhone1",jsonSellVehicle.getJSONObject(i).getString("ownerPhone1").toString());
                            cv_sell_vehicle.put("ownerPhone2",jsonSellVehicle.getJSONObject(i).getString("ownerPhone2").toString());
                            cv_sell_vehicle.put("awoMemberId",jsonSellVehicle.getJSONObject(i).getString("awoMemberId").toString());
                            cv_sell_vehicle.put("showHistory",jsonSellVehicle.getJSONObject(i).getString("showHistory").toString());
                            cv_sell_vehicle.put("publishFor",jsonSellVehicle.getJSONObject(i).getString("publishFor").toString());

                            JSONArray jsonImageUrl;
                            jsonImageUrl = jsonSellVehicle.getJSONObject(i).getJSONArray("vehicleSellImgUrl");
                            // Image URLs go into numbered columns starting at 1; for example,
                            // three images fill sellImageUrl1 to sellImageUrl3.
                            for (int tel = 0; tel < jsonImageUrl.length(); tel++) {
                                cv_sell_vehicle.put("sellImageUrl" + (tel+1),jsonImageUrl.getString(tel));
                            }

                            // Only an existing row is updated, and the count decides whether one
                            // exists.
                            if (c_exist.getInt(0) > 0) {
                                dbHelper.updateRecordsInDB(
                                        "t_user_vehicle",
                                        cv_sell_vehicle,
                                        "stnkNo = ?"
                                                + " and accountEmail = ?",
                                        new String[] {
                                                jsonSellVehicle.getJSONObject(i).getString("stnkNo").toString(),
                                                user.getEmail() });
                            }
                            cv_sell_vehicle.clear();
                        }

                        c_exist.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbHelper.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }
    }

	/**
	 * In the background it loads the brand and model lists for a stored brand into the static
	 * handlers. Afterwards it rewrites each vehicle's imageUrl from t_model and reloads the
	 * vehicles and the tabs from the database.
	 */
	public class TaskLoadVariant extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskLoadVariant = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// doInBackground always returns "success", so the else branch is the one that runs.
			if (result == null)
				showDialogError(getResources().getString(R.string.msg_somethingwrong));
			else {

				//set ImageUrl by varian code.
				DBHelper dbHelper = DBHelper
						.getDBAdapterInstance(getApplicationContext());
				try {

					dbHelper.openDataBase();
					String query;

					query = "select brand, variant, vehicleId, vehicleSellId from t_user_vehicle";
					Cursor cursor = dbHelper.selectRecordsCursor(query, null);

					ContentValues cv_vehicle_imgurl = new ContentValues();
					if (cursor.moveToFirst()) {
						do {
							// Each vehicle's icon URL is looked up by brand and variant. A vehicle
							// without a matching model gets "".
							cv_vehicle_imgurl.put("imageUrl", getImageUrlForVariant(dbHelper, cursor.getString(0), cursor.getString(1)));
							dbHelper.updateRecordsInDB("t_user_vehicle",
									cv_vehicle_imgurl, "vehicleId = '" + cursor.getString(2) + "'", null);
						} while (cursor.moveToNext());

					}

					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

				// The tabs are reloaded from the database without a new network call, together
				// with the gallery.
				loadMyVehicles();
				refreshMyService(false);
			}
			_taskLoadVariant = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			DBHelper dbHelper = DBHelper
					.getDBAdapterInstance(getApplicationContext());
			String brand = "";
			try {
				dbHelper.openDataBase();

				String query = "select distinct brand from t_user_vehicle";
				Cursor cursor = dbHelper.selectRecordsCursor(query, null);
				if (cursor.moveToFirst()) {
					do {
						// With several distinct brands, the loop leaves the last one returned.
						brand = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}

			// The static handlers are filled only when at least one brand exists.
			if (!Utility.isEmpty(brand)) {
				try {
					dataBrandListHandler.populateListEx(Astra_Service.this, isauto2k);
					dataModelListHandler.populateList(Astra_Service.this,
							brand, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return "success";
		}

	}

	public class TaskLogout extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;
		private String email;

		public TaskLogout(String email) {
			this.email = email;
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskLogout = null;
		}

		/**
		 * All local selection and list state is cleared before the result is checked, so the
		 * screen looks logged out even when the server call fails.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			_taskLogout = null;

			String errorMessage = "";

			// delete all cache reminder, history, and notif icon
			totalHistory = "0";
			// The notification counts, the selected position and the selected vehicle's identity
			// return to their initial values.
			totalNotifReminder = 0;
			totalNotifStatus = 0;
			intVehiclePos = -1;
			awoMemberId = "";
			brand = "";
			vin = "";
			stnkNo = "";

			if (_list != null) {
				_list.clear();
				_list = null;
			}

			if (mva != null) {
				mva.notifyDataSetChanged();
			}

			if (list_reminder != null) {
				list_reminder.clear();
				list_reminder = null;
			}

			TextViewNoReminder.setVisibility(View.VISIBLE);
			linear_service_reminder.removeAllViews();
			linear_service_reminder.setVisibility(View.GONE);

			try {
				errorMessage = jObj.getString("errorMessage");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null result means the request failed before any message was read, and the error
			// from the shared jObj is shown, which may be empty.
			if (result == null) {
				showDialogError(errorMessage);
			} else if (result.equalsIgnoreCase("Success")) {

				// delete gcm token data
				tokenPushdevice = "";
				// On success the push token is forgotten, the local vehicles are deleted and the
				// badge total is reset.
				Utility.deleteAllVehicleLogout(Astra_Service.this);

				showDialogError(result);

				// clear icon badge
				totalCount = 0;
				deleteNotifIcon();
			} else if (result.equalsIgnoreCase("failed")) {

				// An ended session offers the restricted login dialog with the same e-mail.
				if (errorMessage.contains("Session has ended.")) {

					new AlertDialog.Builder(Astra_Service.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(android.R.string.dialog_alert_title))
							.setMessage(errorMessage)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											showInputDialogLogin(
															Astra_Service.this,
															email);
										}
									}).create().show();
				} else {
					showDialogError(errorMessage);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			String string = null;
			JSONObject request = new JSONObject();

			try {

				// The request carries the e-mail and the current push token, so the server can
				// drop that device.
				request.put("emailUser", email);
				request.put("tokenPushDevice", tokenPushdevice);

				CallJSON ws = new CallJSON();
				jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()
						+ "/LogOffAuthToken", request);

				string = jObj.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return string;
		}
	}

	/**
	 * Requests a password reset for the given e-mail. On "Success" it shows the confirmation and
	 * caches any new token. "Failed" with an ended session offers re-login, and other failures
	 * show the error.
	 */
	public class TaskResetPassword extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		private String _email = "";

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskResetPassword = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			String errorMessage = "";

			// errorMessage stays "" when jObj is null or lacks the field.
			try {
				errorMessage = jObj.getString("errorMessage");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result == null) {
				showDialogError(errorMessage);
			} else if (result.equalsIgnoreCase("failed")) {

				if (errorMessage.contains("Session has ended.")) {

					new AlertDialog.Builder(Astra_Service.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(android.R.string.dialog_alert_title))
							.setMessage(errorMessage)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											showInputDialogLogin(
															Astra_Service.this,
															_email);
										}
									}).create().show();
				} else {
					showDialogError(errorMessage);
				}
			} else if (result.equalsIgnoreCase("Success")) {
				// The confirmation text contains the e-mail the reset was sent to.
				showDialogError(getString(R.string.msg_sendpwd, _email));

				// A missing token is printed and ignored, and the confirmation has already been
				// shown.
				try {
					String tokenLogin = jObj.getString("tokenLogin");

					Utility.setTokenLoginToCache(Astra_Service.this,
							tokenLogin);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			_taskResetPassword = null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The e-mail is the first execute argument. It is stored in _email for the dialogs in
			// onPostExecute.
			_email = arg0[0];
			String string = null;

			JSONObject j = new JSONObject();
			try {
				j.put("email", _email);

				CallJSON ws = new CallJSON();
				jObj = ws.getResponseAsObjAfter_dWcf(
						ws.getURL() + "/ResetPasswordNew", j);
				string = jObj.getString("message");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}
	}


	/**
	 * Logs in again from showInputDialogLogin through CallJSON.synchronizeUser, using the field
	 * values stored by its sign-in button. On "Success" it stores the user, closes dialogLogin and
	 * refreshes the service data.
	 */
	public class TaskLoginforToken extends AsyncTask<String, Void, String> {

		ProgressDialog dialog;
		Context ctx;

		/**
		 * jobj holds the last response. It is replaced with an empty object before the request, so
		 * a failed request leaves no errorMessage to read.
		 */
		JSONObject jobj = null;

		public TaskLoginforToken(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

            String erM = "";

			// A null result shows the generic error text.
			if (result == null) {
				showDialogError(ctx.getResources().getString(
						R.string.msg_somethingwrong));

			} else if (result.equalsIgnoreCase("Success")) {
                // The user is marked logged in and the e-mail is stored under the "user_service"
                // key, the same as in showInputDialog.
                Utility.setLoggedUser(s_email, ctx);
                Utility.setVarString(ctx, "user_service", "email", s_email);

                dialogLogin.dismiss();

                refreshMyService(true);

			} else {
                // Any other message shows the server's errorMessage. When the request threw, jobj
                // is empty and erM stays "".
                try {
					erM = jobj.getString("errorMessage");
				} catch (JSONException e) {
					e.printStackTrace();
				}

                Utility.showDialogMsg(ctx, erM);
            }

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// "Failed" is the default, so an exception ends in the error branch of onPostExecute.
			String _ok = "Failed";
			jobj = new JSONObject();
			CallJSON ws = new CallJSON();

			try {
				// Reads s_email, s_password and s_loggedFlag, which the sign-in button wrote just
				// before starting this task.
				jobj = ws.synchronizeUser(s_email, s_password, s_loggedFlag, ctx);
				_ok = jobj.getString("message");
				Log.d("test", "synchronizeUser(" + s_email + "," + s_loggedFlag
						+ ") return " + _ok);
			} catch (Exception e) {
				e.printStackTrace();
                dialog.dismiss();
			}
			return _ok;
		}
	}

}
