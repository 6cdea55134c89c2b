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

@SuppressLint("NewApi")
public class Astra_Service  extends AWOBasicActivity implements   ScrollViewListener{

	// Handler that refreshes the book covers when its message arrives
	private static class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must be the Astra_Service instance, or the cast below fails. The class is
			// static, so it holds no implicit reference to the activity.
			case MESSAGE_UPDATE_BOOK_COVERS:
				Log.e("dev", "ScrollHandler.handleMessage");
				((Astra_Service) msg.obj).updateBookCovers();
				break;
			}
		}
	}

	public static final int BOOKING_SERVICE_CODE = 888;
	public static final int BOOK_SERVICE_FEATURE_CODE = 8;
	public static final int CANCEL_BOOK_SERVICE_CODE = 6;
	private static final int DELAY_SHOW_BOOK_COVERS = 550;
	private static final int MESSAGE_UPDATE_BOOK_COVERS = 1;
	private static final int PROFILE_EDIT_CODE = 1;
	public static final int VEHICLE_ADD_CODE = 2;
	public static final int VEHICLE_DELETE_CODE = 4;
	public static final int VEHICLE_EDIT_CODE = 3;
	public static final int VEHICLE_SELL_CODE = 7;
	private static final int WINDOW_DISMISS_DELAY = 600;
	private static final int WINDOW_SHOW_DELAY = 600;

	public static int totalCount=0;
	protected List<MyHistory> historyList;
	ProgressDialog pDialog;
	protected List<MyReminder> list_reminder;
	private GridView GridViewBS;
	private Gallery galleryBooking,   galleryVehicle;
	private ViewFlipper layout_vehicles_dots;
	public ApplicationData appData;
	public Dialog dialogLogin;
	private MyVehicleAdapter mva;
	private LoadMoreExpandableListView gv_service_hist;
	private ListView gv_service_reminder;
	private ImageView reminderCount,statusCount;
	private LinearLayout linear_service_history,linear_service_reminder;
	private List<HashMap<String, Boolean>> list_expand;
	private PopupWindow mPopup;
	TimerTask scanTask;
 
	
	public static GetBrandListAWOHandler dataBrandListHandler = new GetBrandListAWOHandler();
	public static GetModelListAWOHandler dataModelListHandler = new GetModelListAWOHandler();
	/**
	 * Static, so it is shared by every instance and outlives a recreated activity within the
	 * process.
	 */
	public static int LAST_GALLERY_POSITION=0;
 
	private Button btnBooking ;
	private ServiceScrollView sv_service;
 
	Button inputVinHistory, inputVinReminder,  inputVinStatus; 
  
	
	private final boolean ISDEBUG = true;
	/**
	 * 00 is an octal literal with the value 0.
	 */
	private final int SIGNUP_CODE = 00;
 
	private Typeface fontHeader;
	private Typeface fontPlate;
 	
	
	public final int PAGE_SERVICE_MAIN = 3;
	private final int PAGE_SERVICE_BSFEATURES = 1,
			PAGE_SERVICE_SPLASH = 0;
	
 
	
	/**
	 * These codes only need to be unique within the handler below. Equal numbers in other handlers
	 * do not clash.
	 */
	public final int MSG_NETWORK_FAILED = 13,
			MSG_LOGIN_FAILED = 2,
			MSG_LOGIN_OK = 5,
			MSG_CANCEL = 6,
			MSG_DISMISS_DIALOGPROGRESS=9,
			MSG_BOUNCELOGIN = 22,
			MSG_UNAUTHORIZE = 100,
			MSG_UPDATE_STATUS = 10;
 
	
	private final static int PAGE_DIALOG_SIGNIN = 0,
			PAGE_DIALOG_RESET = 1;

	public final int TIME_TOSTARTBOUNCE = 1000;
	private int
			lastPage = -1,
			lastDialogPage = -1;
 

 
	private String lastUserEmail ="", 
			 lastEmailTry ="",
			 s_email = "",
	 		 s_password = "",
	 		 s_loggedFlag = "" ,
			 selected_awo_member_id;
	private User user = new User();
	
    private int selectedVehicle = 1;
	private  String errorMessageLogin = "";
	private JSONObject response = null; 
 
	private  TaskLogout _taskLogout = null;
 	private BSFeatureAdapter bsListAdapter =  null;
 	private List<T_Brand> bsList =  new ArrayList<T_Brand>();
	/**
	 * Either 0 or 1, fixed when the activity is created.
	 */
	private int todayAnimationForBSFeature = Utility.random.nextInt(2);

	 
	private TaskGetVehicle _taskGetVehicle = null;
 
	private TaskLoadVariant _taskLoadVariant = null;
	private TaskService _taskService = null;
	private TaskViewHistory _taskViewHistory = null;
	private TaskDeleteVehicle _taskDeleteVehicle = null;
 	private TaskResetPassword _taskResetPassword = null; 	
	private MyVehicle myVeh = new MyVehicle(); 
 
	private JSONObject  jObj = null ; 
	private List<MyVehicle> _list = null; 
	
	private String totalHistory="0";
	private int  totalNotifReminder =0;
	public int   totalNotifStatus =0;
	private int currentIndex = 2 ;

 
 
	private int intVehiclePos = -1;
	
	private String    awoMemberId = "", 
		              brand = "" ;
	private String vin = "",
		   stnkNo ="";
	private int vehicleNotif = 0;
	int stnkNoSelected =0;
 	
	protected int count_reminder = 0, 
				  count_booking = 0,
				  count_history = 0;
  
	TextView TextViewNoReminder,TextViewNoStatus,TextViewNoHistory;
 	RelativeLayout    serviceHistoryTable;
 
 
 	private List<BSFeatureAuto2000> bsListAuto2000 =  new ArrayList<BSFeatureAuto2000>();
 	private BSFeatureAdapterAuto2000 bsListAuto2000Adapter = null;
 
 	private int current_tab=1;
 	String tokenPushdevice = "";
 	private int touchAction = -1;
 	private List<String> totalNotifList = new ArrayList<String>();
 	Handler handlerTime = new Handler();
 	Timer t = new Timer();
 	public boolean islogout = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appData = ApplicationData.getInstance(this);
		appData.initDeviceProperties(this);

		if (getIntent().getStringExtra("vin")!=null){
			vin= getIntent().getStringExtra("vin").toString();
		}
 
		
		 // Without a "vin" extra, vin stays empty and the lookup runs with "".
		 selectedVehicle= getVehicleSelected(vin);

		//============================set layout====================
		Screen.ScreenInfo screenInfo=Screen.getScreenInfo(this);
 		// Screen category 2 with a code below 27 gets the low layout. Every other screen gets the
 		// standard one.
 		if (screenInfo.category==2){
			if (screenInfo.code<27)
				setContentView(R.layout.service_low);
			else
				setContentView(R.layout.service);
		}
		else
			setContentView(R.layout.service);
			
 
		// This sets the process default locale to English and applies it to the base context
		// resources.
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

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
		sv_service.setScrollViewListener(this);
		
		
		galleryVehicle = (Gallery) findViewById(R.id.galleryVehicle);
		

 
		ImageView logoBackground = (ImageView)findViewById(R.id.logoAWO);
		ImageView logoHeader = (ImageView)findViewById(R.id.logoAWOHeader);
		

		// The Auto2000 build hides both logos and uses its own feature list instead of the brand
		// grid.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			logoBackground.setVisibility(View.INVISIBLE);
			logoHeader.setVisibility(View.GONE);
			buildBSFeatureAuto2000();
			setLayout_BookingSvcFeatureAuto2000();
		}else {
			buildBSFeatureGridView();
			setLayout_BookingSvcFeature();
		}
		 

 
		if (loadUserProfile()) 
			refreshMyVehicles(true);
		else 
			movePage(PAGE_SERVICE_BSFEATURES, true);
		
		setLayout_GalleryVehicle();
		setLayout_GalleryBooking();

		((RelativeLayout) findViewById(R.id.rl_booking)).setVisibility(View.GONE);
 		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		String isLogged = AstraApplication.getIsLogged(getApplicationContext());
 		// The feature page (1) appears only when both loggedFlag and isLogged are "N" or empty.
 		// Otherwise the main page (3) appears. This runs after the earlier movePage, so its choice
 		// is the final one.
 		if ("N".equalsIgnoreCase(loggedFlag)  || "".equalsIgnoreCase(loggedFlag)){
 			if ("N".equalsIgnoreCase(isLogged)  || "".equalsIgnoreCase(isLogged)){
 				// 1 equals PAGE_SERVICE_BSFEATURES and 3 equals PAGE_SERVICE_MAIN.
 				movePage(1, true);
 			}
 			else {
 				movePage(3, true);
 			}
 		}
 		else {
 				movePage(3, true);
 		}

 		
 		// A logged-in user with no email in memory gets it back from the stored login. forceLogout
 		// needs it for the server logout.
 		if(loggedFlag.equalsIgnoreCase("Y") && Utility.isEmpty(lastUserEmail)){
			lastUserEmail = Utility.getLoggedUser(getApplicationContext()) ;
		}
 		 
		Message msg = new Message();
		msg.what = MSG_BOUNCELOGIN;
		// The bounce is posted 1000 ms later, after layout has run, rather than started inside
		// onCreate.
		handler.sendMessageDelayed(msg, TIME_TOSTARTBOUNCE);
		
		
		// Booking stays disabled until at least one vehicle is in the list.
		if(_list==null || _list.size()<1)
			btnBooking .setEnabled(false);
   
		serviceHistoryTable = (RelativeLayout)findViewById(R.id.serviceHistoryTable);
		TextViewNoReminder = (TextView)findViewById(R.id.TextViewNoReminder);
		TextViewNoStatus = (TextView)findViewById(R.id.TextViewServiceStatus);
		TextViewNoHistory = (TextView)findViewById(R.id.TextViewServiceHistory);
		
		
		 inputVinReminder = (Button)findViewById(R.id.inputVinReminder);
		 inputVinStatus= (Button)findViewById(R.id.inputVinStatus);
		 inputVinHistory = (Button)findViewById(R.id.inputVinHistory);
		 

		 
		 inputVinReminder.setOnClickListener(
				 new View.OnClickListener() 
				    {
				        @Override
				        public void onClick(View v) 
				        { 
				        	if(_list.size()>0){	
					        	 // The gallery position indexes _list directly, so the gallery
					        	 // must show _list in the same order. The position is remembered
					        	 // in the static LAST_GALLERY_POSITION.
					        	 myVeh = _list.get((int) galleryVehicle.getSelectedItemPosition());
					    		 
								 editVehicle(v, myVeh);
								 LAST_GALLERY_POSITION = (int) galleryVehicle.getSelectedItemPosition();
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
				        		myVeh = _list.get((int) galleryVehicle.getSelectedItemPosition());
				        		
								 editVehicle(v, myVeh);
								 LAST_GALLERY_POSITION = (int) galleryVehicle.getSelectedItemPosition();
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
				        		myVeh = _list.get((int) galleryVehicle.getSelectedItemPosition());
				        		
								 editVehicle(v, myVeh);
								 LAST_GALLERY_POSITION = (int) galleryVehicle.getSelectedItemPosition();
				        	}
				        }
				    }
		 
		 );
	}
	 


;	
	
    @Override
    public void onTouchEvent(ServiceScrollView sv, MotionEvent event) {
    	touchAction = event.getAction();
    	// Paging only reacts on tab 4 and only when the finger lifts, not on every move event.
    	if(current_tab == 4 && touchAction == MotionEvent.ACTION_UP){
            View view = (View) sv.getChildAt(sv.getChildCount() - 1);
            int diff = (view.getBottom() - (sv.getHeight() + sv.getScrollY()));
            logCat("onTouchEvent view.getBottom(): " + view.getBottom());
            logCat("onTouchEvent sv.getHeight(): " + sv.getHeight());
            logCat("onTouchEvent sv.getScrollY(): " + sv.getScrollY());
    
            // With a bottom of 2000, a height of 800 and a scrollY of 1200, diff is 0 and the
            // bottom counts as reached. A negative diff, where content is shorter than the view,
            // counts as reached too.
            if (diff == 0 || view.getBottom() < sv.getHeight() + sv.getScrollY() ) {
            	Log.d(getClass().getName(),"ServiceScrollView: Bottom has been reached" );
                Log.i(getClass().getName(),"onLoadMore. scroll. historyList.size():" +  historyList.size());
                // totalHistory holds text. It starts as "0", so nothing loads until
                // setTotalHistory supplies a number. Text that is not a number throws
                // NumberFormatException here.
                int total = Integer.valueOf(totalHistory);
                if(currentIndex < total){
                	logCat("Load more.");
                	
	        		if(_taskViewHistory!=null){
	        		    logCat("_taskViewHistory status: " + _taskViewHistory.getStatus());
	        			// Any page load still running is cancelled before a new one starts, so two
	        			// loads never fill the history at once. The check compares the status by
	        			// its string form.
	        			if(_taskViewHistory.getStatus().toString().equalsIgnoreCase("RUNNING")){
	        			    logCat("_taskViewHistory is runnung. Cancel now");
		            		_taskViewHistory.cancel(true); 
	        			}
	        		}else
	        			logCat("_taskService is null");
	        		// currentIndex is sent as the page offset. It starts at 2, and the scroll
	        		// check above only loads another page while it is below the total count.
	        		_taskViewHistory = new TaskViewHistory(this,awoMemberId,brand,vin,String.valueOf(currentIndex));
	        		_taskViewHistory.execute();
	            }else{
                	logCat("No more.");
                }
            }
        }
    }
    
 
 
    
    public void clearCount(){
    	logCat("Notification clearCount");
    	count_reminder = 0;
    	count_booking = 0;
    	count_history = 0;
    }
    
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
    
    public void forceLogout(String errorMessage ){
		if(mva!=null) mva.notifyDataSetChanged();
		// The reminder list and section are cleared before the message is checked, whatever the
		// message is.
		if(list_reminder!=null){
			list_reminder.clear();
			list_reminder = null;
		}
		linear_service_reminder.removeAllViews();
		linear_service_reminder.setVisibility(View.GONE);
		
		if(errorMessage!=null){
 			// A message containing "Session has ended." logs out locally. Only when that returns
 			// true does it notify the server, clear the stored email, go to the feature page and
 			// remove the notification icon.
 			if(errorMessage.contains("Session has ended.")){
 				logCat("forceLogout logout");
		    	boolean isLogin = AstraApplication.logout(getApplicationContext());
		    	if(isLogin){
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
			// The tab goes back to 1 for any non-null message. A null message only clears the
			// reminders.
			current_tab = 1;
		}
	}
 	
    
	public void setTotalHistory(String totalHistory){
		logCat("totalHistory: " + totalHistory);
		this.totalHistory = totalHistory;
	}
    
	public void setTotalNotif(int totalReminder,int totalStatus){
		totalNotifReminder = totalReminder;
		totalNotifStatus = totalStatus;
		// The status badge shows only for a positive count and carries no number.
		if(totalNotifStatus>0){
			statusCount.setVisibility(View.VISIBLE);	 
		}else
			statusCount.setVisibility(View.GONE);
		
		if(totalNotifReminder>0){
			// The badges show counts 1 to 5 exactly and anything above 5 as "5+". Zero or a
			// negative count hides the badge.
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
	
	
	protected MyStatus mystatus;
	public void setServiceStatus(MyStatus mystatus){
		this.mystatus = mystatus;
	}
	 
	public void bounceBookHere() {
		
		View target  = findViewById(R.id.LabelBookHere);
		target.setVisibility(View.VISIBLE);
		View targetParent = (View) target.getParent();
		// Any running bounce is stopped first, so a repeat call restarts it instead of stacking.
		target.clearAnimation();
 
		// The label starts one parent width to the left and slides to its place with a bounce. If
		// the parent is not laid out yet, its width is 0 and nothing slides.
		TranslateAnimation animation = new TranslateAnimation(
				-targetParent.getWidth(), 0, 0, 0);
		animation.setDuration(1000);
		animation.setStartOffset(300);
		animation.setRepeatCount(0);
		animation.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.bounce_interpolator));
		target.startAnimation(animation);
	}

	final Handler updateHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	Log.i(getClass().getName(),"updateHandler. Message Code:" + msg.what);
	    	
	        // Only MSG_UPDATE_STATUS is acted on. Other codes are logged and ignored.
	        switch (msg.what) {
	        case  MSG_UPDATE_STATUS:
	        	updateServiceStatusLayout();
	        	break; 
	        }
	    }
	};

	private boolean mFingerUp = true;
	private int mScrollState = 0;
	/**
	 * This handler is a static class, so the activity reaches it only through msg.obj.
	 */
	private final Handler mScrollHandler = new ScrollHandler();

	private void buildBSFeatureGridView(){
		
		bsList = getBrandListAWO();
		bsListAdapter = new BSFeatureAdapter(Astra_Service.this,R.layout.bsfeature_row, bsList);
		// The shuffle reorders bsList in place after the adapter has been built from it.
		shuffleList(bsList);
	}

	
	// Fisher-Yates shuffle
	private void shuffleList(List<T_Brand> list){
		int n = list.size();
		Random random = new Random();
		random.nextInt();
		for (int i = 0; i < n; i++) {
		  // change lies in [i, n-1]. For n = 5 and i = 2 it is 2, 3 or 4, so every order is
		  // equally likely. An empty list skips the loop.
		  int change = i + random.nextInt(n - i);
		  swap(list, i, change);
		}
	}
	
	/**
	 * When i equals change, both set calls write the same element back and the list is unchanged.
	 */
	private void swap(List<T_Brand> list, int i, int change) {
		T_Brand helper = list.get(i);
		list.set(i, list.get(change));
		list.set(change, helper);
	}
	 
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
	        // The main page is shown before the profile loads, so the page changes even when
	        // loading the profile fails.
	        case MSG_LOGIN_OK:
	        	movePage(3,true);
				if(loadUserProfile()){

					refreshMyVehicles(true);
				}
				setLayoutBooking();
				break;
	        case  MSG_DISMISS_DIALOGPROGRESS:
 	        	pDialog.dismiss();
	        	break;
	        case MSG_BOUNCELOGIN:
					bounceBookHere();
				break;
			// errorMessageLogin is empty unless it was set before this message was sent.
			case MSG_UNAUTHORIZE:
		        	showDialogError(errorMessageLogin); 
		        	break;
	        }
	    }
	};

}
