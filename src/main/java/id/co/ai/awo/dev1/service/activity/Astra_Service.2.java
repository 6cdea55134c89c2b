package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.adapter.MyVehicleAdapter;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.TaskCancelBooking;
import id.co.ai.awo.dev1.service.TaskService;
import id.co.ai.awo.dev1.service.bean.MyBooking;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import id.co.ai.awo.dev1.service.bean.User;
import id.co.cyrotor.ai.dev1.global.AstraApplication;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Activity that shows the user's vehicle gallery, the bookings and the booking-service feature
 * grid, and switches pages inside ViewFlipper01.
 */
@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity implements ScrollViewListener{

	private ViewFlipper layout_vehicles_dots;

	private int lastPage;
	private int lastDialogPage;

	// user yang aktif semenjak aplikasi dijalankan
	private String lastUserEmail;
	private int todayAnimationForBSFeature;
	private BSFeatureAdapter bsListAdapter;
	private List<MyVehicle> _list;
	private Gallery galleryVehicle ;
	private Gallery galleryBooking ;
	/**
	 * Static, so the last chosen vehicle outlives this activity instance; setLayout_GalleryVehicle
	 * restores it with setSelection.
	 */
	public static int LAST_GALLERY_POSITION = 0;

	private GridView GridViewBS;

	private MyVehicleAdapter mva;

	private User user;
	private TaskGetVehicle _taskGetVehicle;
	private TaskService _taskService;

	private TaskDeleteVehicle _taskDeleteVehicle;

	private MyVehicle myVeh;

	private int intVehiclePos;
	private String selected_awo_member_id;

	private String awoMemberId;
	private String brand;
	private String vin;
	private String stnkNo;
	private int vehicleNotif;

	public final Handler handler;

	private void setLayout_BookingSvcFeature(){

		GridViewBS 	= (GridView)findViewById(R.id.GridViewBS);
		int screenType = getScreenType();
		int screenWidth = getScreenWidth();

		// Widths are set only for known screen sizes. Below type 2, only 240 and 480 px screens
		// get 64 and 144; any other width keeps the layout's column width. From type 2 up, 800 px
		// gets 270 and every other width gets 220.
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
				final T_Brand item = (T_Brand)parent.getAdapter().getItem(position);
				Animation anim = null;
				// Only 0 and 1 pick an animation. Since showBookingServiceFeature is called only
				// from onAnimationEnd, any other value means a click opens nothing.
				switch (todayAnimationForBSFeature) {
				case 0: anim = AnimationUtils.loadAnimation(Astra_Service.this, R.anim.flyin); break;
				case 1: anim = AnimationUtils.loadAnimation(Astra_Service.this, R.anim.shake_abit); break;
				}
				// Stops an animation still running from an earlier click before the new one
				// starts.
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

	private void setLayout_GalleryBooking(){
		galleryBooking  = (Gallery)findViewById(R.id.galleryBooking);
		galleryBooking.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(
					AdapterView<?> parent, View v, int position, long id) {
				// When isauto2k is set, no menu is built and the long press is left unhandled.
				if(isauto2k) return false;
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
				// Returns false even after showing the popup, so the long press is not reported as
				// consumed.
				return false;
			}
		});

	}

	private void setLayout_GalleryVehicle(){
		galleryVehicle  = (Gallery)findViewById(R.id.galleryVehicle);
		galleryVehicle.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(
					AdapterView<?> parent, View v, final int position, long id) {
				try {
					final MyVehicle _item = (MyVehicle)parent.getItemAtPosition(position);
					// Edit reads this field rather than the captured item, so it acts on the
					// vehicle that was long-pressed most recently.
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
							// Remembered so the gallery comes back to this vehicle when the layout
							// is set up again.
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
					qa.setAnimStyle(4);
					qa.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});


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
		// Attached after the synthetic fling and before setSelection at the end of this method.
		galleryVehicle.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The dot flipper is indexed by the same position as the gallery, one child per
				// vehicle.
				layout_vehicles_dots.setDisplayedChild(position);
				intVehiclePos = position;

				if (mva != null) {
					mva.setHightlightPos(position);
					mva.notifyDataSetChanged();
				}

				// Guards against a position past the list. The previous vehicle's fields are then
				// kept and used by the refresh below.
				if (_list.size() > position) {

					MyVehicle mv = _list.get(position);
					awoMemberId = mv.awoMemberId;
					brand = mv.brand;
					vin = mv.vin;
					stnkNo = mv.stnkNo;
					vehicleNotif = mv.totalNotification;
				}
				// Every selection forces a refresh. When online, this cancels a running service
				// task and starts a new one.
				refreshMyService(true);
				onShowBooking(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
		});		

		galleryVehicle.setSelection(LAST_GALLERY_POSITION);
	}

	private void refreshMyVehicles(boolean forceRefresh) {
		// Cached vehicles are reused unless a refresh is forced. With no cached vehicle and no
		// connection, the local load still runs and may show an empty list.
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

	private void refreshMyService(boolean isForceUpdate) {
		Log.i(getClass().getName(), "refreshMyService intVehiclePos:"+intVehiclePos+" awoMemberId:"+awoMemberId+" brand:"+brand+" vin:"+vin+" stnkNo:"+stnkNo);
		if (isForceUpdate) {
			Log.i(getClass().getName(), "refreshMyService new task");

			if (_taskService != null) {
				logCat("_taskService status: " + _taskService.getStatus());
				// Only a task whose status name is RUNNING is cancelled. A pending or finished
				// task is just replaced by the new one below.
				if (_taskService.getStatus().toString().equalsIgnoreCase("RUNNING")) {
					logCat("_taskService is runnung. Cancel now");
					_taskService.cancel(true);

				}
			} else {
				logCat("_taskService is null");
			}

			// The offline path reloads reminder, booking, status and history from the database,
			// but not the vehicles, unlike the non-forced branch.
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
			Log.i(getClass().getName(), "refreshMyService load database");
			loadMyVehicles();
			loadMyReminder();
			loadMyBooking();
			loadMyStatus();
			loadMyHistory();
		}
	}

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
		// Login-related layout is only adjusted for page 1; other pages are just flipped to.
		if (lastPage == 1) {
			LinearLayout LayoutLoginButton  = (LinearLayout)findViewById(R.id.LayoutLoginButton);
			LinearLayout LayoutBackToProfile= (LinearLayout)findViewById(R.id.LayoutBackToProfile);
			String loggedFlag 				= AstraApplication.getLoggedFlag(getApplicationContext());
			String isLogged 				= AstraApplication.getIsLogged(getApplicationContext());
			// An "N" or empty flag counts as logged out. A null flag matches neither, so it falls
			// to the logged-in layout at the outer else.
			if ("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) {	
				if ("N".equalsIgnoreCase(isLogged) || "".equalsIgnoreCase(isLogged)) {
					LayoutLoginButton.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.LabelBookHere)).setVisibility(View.INVISIBLE);
					LayoutBackToProfile.setVisibility(View.GONE);


					Message msg  = new Message();
					
				
					// Message 22 is posted to the handler one second after the login button is
					// shown.
					msg.what = 22;
					handler.sendMessageDelayed(msg,1000);// delay in ms; 1000 = 1 second.
					
				} else {
					// The stored state says logged in but there is no e-mail. Logout is forced,
					// and the saved e-mail is cleared only if logout reports success. The
					// logged-out layout is shown either way.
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
						msg.what = 22;
						handler.sendMessageDelayed(msg,1000);// delay in ms; 1000 = 1 second.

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
		// The page is switched only after its buttons have been set, so it appears with its final
		// visibility.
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
		flipper.setDisplayedChild(pos);
		// Only pages 0 and 1 set a title; any other page keeps the dialog's previous title.
		lastDialogPage = pos;
		if (lastDialogPage == 1) {
			d.setTitle(getResources().getString(R.string.label_reset));
		} else if (lastDialogPage == 0) {
			d.setTitle(getResources().getString(R.string.label_please_login));
		}
	}

	private boolean loadUserProfile() {
		boolean ok = false;

		String userEmail = Utility.getUserEmail(this);
		// The e-mail is set and shown even when no profile row is found.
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
			// Closed in finally, so the database is released even when the query throws.
			dbHelper.close();
		}

		// With no row, false is returned and the name, address and phone views keep their earlier
		// text.
		if (arr_res.size() > 0) {

			// If several rows match, the last row's values are the ones left in user.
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
			// The second phone is appended only when non-empty, for example "A / B" or just "A".
			tv_myacct_phone.setText(user.getPhone1() + (user.getPhone2().length()>0 ? " / " + user.getPhone2() : ""));		

			ok = true;
		}

		return ok;
	}

	// Returns the rowId of the vehicle with the given VIN, or 1 when the lookup fails.
	private int getVehicleSelected(String vin) {

		int res = 1;
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			// As in loadUserProfile, quotes are doubled and a null VIN becomes the text "null".
			String query = "select rowId from t_user_vehicle where vin ='" + String.valueOf(vin).replace("'", "''") + "'"; // Vehicle Identification Number
			Cursor c = dbHelper.selectRecordsCursor(query, null);			
			res = c.getInt(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;

	}

}
