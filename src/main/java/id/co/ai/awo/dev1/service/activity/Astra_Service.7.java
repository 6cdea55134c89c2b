package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.adapter.MyVehicleAdapter;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Screen;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.TaskDeleteNotification;
import id.co.ai.awo.dev1.service.TaskRead;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity implements ScrollViewListener {
	private String s_loggedFlag;
	private String s_email;
	private String s_password;
	public Dialog dialogLogin;

	TextView 			TextViewNoReminder ; 
	TextView 			TextViewNoStatus ; 
	TextView 			TextViewNoHistory ; 
	RelativeLayout 		serviceHistoryTable;
	Button				inputVinReminder,inputVinStatus,inputVinHistory;

	/**
	 * Static, so every instance sees the count last written by updateNotifCount.
	 */
	public static int totalCount = 0;

	private ImageView  reminderCount,statusCount;
	private int totalNotifReminder,vehicleNotif,intVehiclePos;
	public int totalNotifStatus;
	private String vin ;

	private ViewFlipper			layout_vehicles_dots;
	private List<MyVehicle>		_list;

	private List<String>		totalNotifList;

	/**
	 * Tab shown: 1 reminder, 2 booking, 3 service status, 4 service history.
	 */
	private int current_tab;
	
	public void onShowReminder(View v) {
		List<Integer> listNotif = new ArrayList<Integer>();
		current_tab = 1;

		RelativeLayout rl_service_status 	= (RelativeLayout) findViewById(R.id_2.rl_service_status);
		// With no vehicles, only the no-reminder text is shown and no notifications are touched.
		if(_list.size()<1){
			//no vehicle
			inputVinReminder.setVisibility(View.GONE);
			TextViewNoReminder.setVisibility(View.VISIBLE);

			inputVinHistory.setVisibility(View.GONE);
			TextViewNoHistory.setVisibility(View.GONE);
		}else{

			// If vehicles exist but the selection has no VIN, the add-VIN button replaces the
			// empty-state text.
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
				// Notifications are cleared only when the tab is opened from a view. A call with a
				// null view just switches tabs and reloads.
				if(v!=null){
					if(totalNotifReminder>0) {

						// Builds one count per vehicle in adapter order. Only the selected gallery
						// position carries the cleared reminder count. For example, 3 vehicles
						// with position 1 selected and 4 reminders give [0, 4, 0].
						for(int i=0; i<_list.size(); i++ ){
							int notifyGone=0;
							if (i == galleryVehicle.getSelectedItemPosition())
								notifyGone=totalNotifReminder;
							listNotif.add(notifyGone);
						}
						if(mva!=null){
							// Stores what remains after the reminders are read. For example,
							// vehicleNotif 7 minus totalNotifReminder 4 stores 3 for this vin.
							updateNotifCount((vehicleNotif-totalNotifReminder));
							refreshVehicleAdapter();
							mva.setTotalNotif(Astra_Service.this,R.layout.myvehicle_row, _list, listNotif );

							mva.notifyDataSetChanged();
						}

						// Tells the server that this vin's reminder notifications were read. The
						// local count was already lowered above.
						new TaskDeleteNotification(Astra_Service.this,totalNotifReminder,"Reminder", vin).execute();
						reminderCount.setVisibility(View.INVISIBLE);
						deleteNotifBar(null);
					}

				}
			}
		}
		RelativeLayout rl_reminder 		= (RelativeLayout) findViewById(R.id_2.rl_reminder);
		RelativeLayout rl_booking 		= (RelativeLayout) findViewById(R.id_2.rl_booking);

		RelativeLayout rl_service_hist 	= (RelativeLayout) findViewById(R.id_2.rl_service_hist);

		rl_reminder.setVisibility(View.VISIBLE);
		rl_booking.setVisibility(View.GONE);
		rl_service_status.setVisibility(View.GONE);
		rl_service_hist.setVisibility(View.GONE);

		TextView tvShowReminder 	= (TextView) findViewById(R.id_2.tvShowReminder);
		TextView tvShowBooking 		= (TextView) findViewById(R.id_2.tvShowBooking);
		TextView tvShowServiceStatus 		= (TextView) findViewById(R.id_2.tvShowServiceStatus);
		TextView tvShowServiceHist 		= (TextView) findViewById(R.id_2.tvShowServiceHist);

		tvShowReminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));
		tvShowBooking.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceHist.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));

		// Reads with kind 1 for reminders. The service history tab uses kind 2.
		new TaskRead(this,1).execute();
	}

	public void onShowBooking(View v) {
		// Switches the layout first, then refreshes the booking data.
		setLayoutBooking();
		
		refreshMyService(true);
	}
	
	public void setLayoutBooking() {
		// Only shows the booking panel and tab. Notification counts are left untouched.
		current_tab = 2;
		
		RelativeLayout rl_reminder 		= (RelativeLayout) findViewById(R.id_2.rl_reminder);
		RelativeLayout rl_booking 		= (RelativeLayout) findViewById(R.id_2.rl_booking);

		RelativeLayout rl_service_hist 	= (RelativeLayout) findViewById(R.id_2.rl_service_hist);
		RelativeLayout rl_service_status = (RelativeLayout) findViewById(R.id_2.rl_service_status);
		TextView TextViewNoHistories 		= (TextView) findViewById(R.id_2.TextViewServiceHistory);

		rl_reminder.setVisibility(View.GONE);
		rl_booking.setVisibility(View.VISIBLE);
		rl_service_status.setVisibility(View.GONE);
		rl_service_hist.setVisibility(View.GONE);
		TextViewNoHistories.setVisibility(View.GONE);

		TextView tvShowReminder 	= (TextView) findViewById(R.id_2.tvShowReminder);
		TextView tvShowBooking 		= (TextView) findViewById(R.id_2.tvShowBooking);
		TextView tvShowServiceStatus 		= (TextView) findViewById(R.id_2.tvShowServiceStatus);
		TextView tvShowServiceHist 		= (TextView) findViewById(R.id_2.tvShowServiceHist);

		tvShowReminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowBooking.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));
		tvShowServiceStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceHist.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
	}
	
	public void onShowServiceStatus(View v) {
		List<Integer> listNotif = new ArrayList<Integer>();
		current_tab = 3;
		RelativeLayout rl_service_status = (RelativeLayout) findViewById(R.id_2.rl_service_status);
		// Mirrors the reminder tab, using the status count and the status controls.
		if(_list.size()<1){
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
				if(v!=null){
					if(totalNotifStatus>0) {

						for(int i=0; i<_list.size(); i++ ){
							int notifyGone=0;
							if (i == galleryVehicle.getSelectedItemPosition())
								notifyGone=totalNotifStatus;
							listNotif.add(notifyGone);
						}
						if(mva!=null){
							// Same as the reminder tab: vehicleNotif 7 minus totalNotifStatus 2
							// stores 5 for this vin.
							updateNotifCount((vehicleNotif-totalNotifStatus));
							refreshVehicleAdapter();
							mva.setTotalNotif(Astra_Service.this,R.layout.myvehicle_row, _list, listNotif);

							mva.notifyDataSetChanged();
						}
						// Same server-side clear for status notifications of this vin.
						new TaskDeleteNotification(Astra_Service.this,totalNotifStatus,"Status", vin).execute();
						statusCount.setVisibility(View.INVISIBLE);
						deleteNotifBar(null);
					}
				}
			}
		}

		RelativeLayout rl_reminder 		= (RelativeLayout) findViewById(R.id_2.rl_reminder);
		RelativeLayout rl_booking 		= (RelativeLayout) findViewById(R.id_2.rl_booking);

		RelativeLayout rl_service_hist 	= (RelativeLayout) findViewById(R.id_2.rl_service_hist);

		rl_reminder.setVisibility(View.GONE);
		rl_booking.setVisibility(View.GONE);
		rl_service_status.setVisibility(View.VISIBLE);
		rl_service_hist.setVisibility(View.GONE);

		TextView tvShowReminder 	= (TextView) findViewById(R.id_2.tvShowReminder);
		TextView tvShowBooking 		= (TextView) findViewById(R.id_2.tvShowBooking);
		TextView tvShowServiceStatus 		= (TextView) findViewById(R.id_2.tvShowServiceStatus);
		TextView tvShowServiceHist 		= (TextView) findViewById(R.id_2.tvShowServiceHist);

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
		// Only the t_user_vehicle row whose vin matches is updated. If no row matches, totalCount
		// is still overwritten.
		db.updateRecordsInDB("t_user_vehicle", cv, "vin = ?", new String[] { vin });
		db.close();
		totalCount = totalNotif;
	}
	
	public void onShowServiceHist(View v) {
		current_tab = 4;
		RelativeLayout rl_service_hist 	= (RelativeLayout) findViewById(R.id_2.rl_service_hist);
		// Unlike the reminder and status tabs, this tab never clears notification counts. The
		// history table stays hidden in every branch.
		if(_list.size()<1){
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

		RelativeLayout rl_reminder 		= (RelativeLayout) findViewById(R.id_2.rl_reminder);
		RelativeLayout rl_booking 		= (RelativeLayout) findViewById(R.id_2.rl_booking);
		RelativeLayout rl_service_status = (RelativeLayout) findViewById(R.id_2.rl_service_status);
		
		rl_reminder.setVisibility(View.GONE);
		rl_booking.setVisibility(View.GONE);
		rl_service_status.setVisibility(View.GONE);
		rl_service_hist.setVisibility(View.VISIBLE);
		
		TextView tvShowReminder 	= (TextView) findViewById(R.id_2.tvShowReminder);
		TextView tvShowBooking 		= (TextView) findViewById(R.id_2.tvShowBooking);
		TextView tvShowServiceStatus 		= (TextView) findViewById(R.id_2.tvShowServiceStatus);
		TextView tvShowServiceHist 		= (TextView) findViewById(R.id_2.tvShowServiceHist);

		tvShowReminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowBooking.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));
		tvShowServiceHist.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));
		
		// Reads with kind 2 for service history.
		new TaskRead(this,2).execute();
	}
	
	
	public void clearReminderTotal(){
		try {
			// intVehiclePos must index into totalNotifList. Otherwise only a log line is written
			// and nothing is reset.
			if (totalNotifList.size() > intVehiclePos) {
				// Entries in totalNotifList are strings. A non-numeric entry throws, the exception
				// is printed, and both the list and totalNotifReminder stay unchanged.
				int local = Integer.valueOf(totalNotifReminder);
				int check = Integer.valueOf(totalNotifList
						.get(intVehiclePos));
				// Subtracts the read reminders from the stored per-vehicle count and never goes
				// below zero. For example, "5" minus 2 becomes "3", and "5" minus 7 becomes "0".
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
	
	public void clearStatusTotal(){
		
		try {
			if (totalNotifList.size() > intVehiclePos) {
				int local = Integer.valueOf(totalNotifStatus);
				int check = Integer.valueOf(totalNotifList.get(intVehiclePos));
				// Same clamp as the reminder total: the stored count drops by the read status
				// count, with a floor of zero.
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
	
	public void updateVehicleTotal(){
		if(mva!=null){
			mva.notifyDataSetChanged();
		}
	}
	
	public void reminderRead(){
		new TaskRead(this,1).execute();
	}
	
	private void updateBookCovers() {

	}
	
	public  void setListViewHeightBasedOnChildren(GridView gridView) {
	    ListAdapter listAdapter = gridView.getAdapter(); 
	    
	    // A missing or empty adapter leaves the grid height unchanged.
	    if (listAdapter == null) {
	        return;
	    }
	    
	    int rowCount = listAdapter.getCount();
	    if(rowCount<1)return ;
	    Screen.ScreenInfo si = Screen.getScreenInfo(this);
	    
	    View rowView = listAdapter.getView(0, null, gridView) ;
	    int rowWidth = rowView.getLayoutParams().width;
	    Log.e("GridHeight", "1.itemWidth=" + rowWidth);                   		                                          
	    Log.e("GridHeight", "1.gridView.getWidth()=" + gridView.getWidth()); 
	    Log.e("GridHeight", "1.si.width=" + si.width);  
	    Log.e("GridHeight", "1.si.height=" + si.height);  
	    final int VERTICAL_SPACING = 10 ;
	    // colCount is only logged. The height below does not divide by it.
	    int colCount = si.width / rowWidth;
	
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
	    
	    gridView.setLayoutParams(params);
	    	gridView.requestLayout();
		    gridView.invalidateViews();
	}
	
	private Gallery 			galleryVehicle;
	private MyVehicleAdapter mva;
	
	public void onMyAccountClick(View v)
	{
		final TableLayout tblAccount = (TableLayout) findViewById(R.id_2.tblAccount);
        tblAccount.clearAnimation();

        if (tblAccount.getTag() == null) {
            tblAccount.setTag("expanded");
        }

        // A null tag counts as expanded, so the first tap collapses the table.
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
                    // The tag flips only when the animation ends, so the next tap reads the state
                    // the animation reached.
                    tblAccount.setTag("collapsed");
                }
            } );

            tblAccount.startAnimation(a);
        }
        else {
            // The view is made visible before the expand animation starts so the animation can be
            // seen.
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
	
	public void onMyVehiclesClick(View v)
	{
		final LinearLayout llVehicles = (LinearLayout) findViewById(R.id_2.llVehicles);
        llVehicles.clearAnimation();

        if (llVehicles.getTag() == null) {
            llVehicles.setTag("expanded");
        }

        // Same expanded/collapsed tag toggle as the account table, applied to the vehicle list.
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
                    // As with the account table, the tag changes only once the collapse animation
                    // has finished.
                    llVehicles.setTag("collapsed");
                }
            } );

            llVehicles.startAnimation(a);
        }
        else {
            // The list must be visible before the expand animation so that it shows.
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
	
	private void buildDots(int maxDot) {
		// Clears the old rows first, so calling this again does not stack extra indicators. A
		// maxDot of 0 leaves the flipper empty.
		layout_vehicles_dots.removeAllViews();
        // Builds one row per vehicle position for the flipper. Row i highlights dot i at 12x12,
        // and the other dots are 10x10. For example, 3 vehicles make 3 rows of 3 dots.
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
		dialogLogin = new Dialog(ctx);
		// A window feature must be requested before setContentView, so this call has to stay
		// first.
		dialogLogin.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	
		dialogLogin.setContentView(R.layout.login_dialog);
		// The feature drawable can only be set after the feature was requested above.
		dialogLogin.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.lock48 );
		dialogLogin.getWindow().setBackgroundDrawableResource(R.drawable.boltedprofilebg1);;
		
		EditText email = (EditText) dialogLogin.findViewById(R.id_2.email);
		// An email of two or more characters is shown read-only. A shorter one leaves the field
		// editable.
		if(ownerEmail.length()>1) {
			email.setEnabled(false);
			email.setInputType(InputType.TYPE_NULL);
			email.selectAll();
		} else {
			
			email.setEnabled(true);
		}
		email.setText(ownerEmail);
		EditText password = (EditText) dialogLogin.findViewById(R.id_2.password);

		final CheckedTextView chkBox=(CheckedTextView) dialogLogin.findViewById(R.id_2.CheckedTextView01);
		chkBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckedTextView chkb = (CheckedTextView) v;
				chkb.toggle();
			}
		});
		
		final Button signin = (Button) dialogLogin.findViewById(R.id_2.ButtonSignIn);
		signin.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// The fields are filled before validation, so they hold the last typed values even
				// when sign-in is rejected.
				s_email = email.getText().toString().trim();
				s_password = password.getText().toString();
				// The "stay logged in" choice is kept as "Y" or "N".
				s_loggedFlag = chkBox.isChecked()==true?"Y":"N";
				d("s_email:" + s_email + ",s_loggedFlag:" + s_loggedFlag);
				
		 	    // Checks run in order: empty email, then empty password, then connectivity. Only
		 	    // when all pass does TaskLoginforToken run.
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
		Button cancel = (Button) dialogLogin.findViewById(R.id_2.ButtonCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogLogin.dismiss();
			}
		});
		Button reset = (Button) dialogLogin.findViewById(R.id_2.ButtonReset);
		// The layout also carries reset-password controls. This dialog hides them and uses only
		// sign-in and cancel.
		reset.setVisibility(View.GONE);
		
		dialogLogin.findViewById(R.id_2.emailReset);
		Button resetBtn = (Button) dialogLogin.findViewById(R.id_2.ButtonSendPwd);
		resetBtn.setVisibility(View.GONE);
		
		Button cancelResetBtn = (Button) dialogLogin.findViewById(R.id_2.ButtonCancelReset);
		cancelResetBtn.setVisibility(View.GONE);
		
		
		
		dialogLogin.setTitle(ctx.getResources().getString(R.string.label_please_login));
		
		
		TextView titleView = (TextView) dialogLogin.getWindow().findViewById(android.R.id.title);
		// The title view is only present with some window themes, so it is styled only when found.
		if (titleView != null) {
			titleView.setTextColor(Color.BLACK);
			titleView.setTextAppearance(ctx, R.style.TextViewJustShadow2);
			titleView.setTypeface(null, Typeface.BOLD);
			
		}
		WindowManager.LayoutParams lp = dialogLogin.getWindow().getAttributes();
		dialogLogin.getWindow().setAttributes(lp);
		dialogLogin.getWindow().getAttributes().windowAnimations=R.style.PauseDialogAnimation;
		dialogLogin.show();
	}
}
