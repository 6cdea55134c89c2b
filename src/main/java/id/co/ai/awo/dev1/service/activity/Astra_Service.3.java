package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.android.adapter.MyVehicleAdapter;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.ApplicationData;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.ScrollViewListener;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.MyHistory;
import id.co.ai.awo.dev1.service.bean.MyReminder;
import id.co.ai.awo.dev1.service.bean.MyStatus;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import id.co.ai.awo.dev1.service.bean.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Service screen that lists the signed-in user's vehicles in a gallery, with reminder, booking,
 * status and history sections beneath it.
 */
@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity implements ScrollViewListener{
	
	//widgets for INITIAL PAGE display
	private Button btnBooking;
	private ImageView statusCount,reminderCount;
	RelativeLayout serviceHistoryTable;
	//user
	private User user;
	//reminder
	protected List<MyReminder> list_reminder;
	private LinearLayout linear_service_reminder; 
	//status
	protected MyStatus mystatus; 
	//mVehicle
	private Gallery galleryVehicle ; 
	/**
	 * Static, so every instance shares it. It holds the sum of totalNotification over the vehicles
	 * most recently loaded.
	 */
	public static int totalCount = 0;
	private MyVehicle myVeh;
	private List<MyVehicle> _list;
	private MyVehicleAdapter mva;
	/**
	 * Static, so it outlives this activity instance. updateGalleryVehicleLayout selects this
	 * position whenever the gallery has items.
	 */
	public static int LAST_GALLERY_POSITION;
	private String vin;
	private int vehicleNotif;
	//app data
	public ApplicationData appData;
	//booking
	private Gallery galleryBooking;
	protected int count_booking;
	Button inputVinReminder,inputVinStatus,inputVinHistory;
	TextView TextViewNoReminder,TextViewNoStatus,TextViewNoHistory;
	//history
	private LinearLayout linear_service_history;
	protected List<MyHistory> historyList;
	protected int count_history;
	private int current_tab;

	/**
	 * Reads the user's vehicles from the local table, binds them to the vehicle gallery, updates
	 * the notification icon and enables booking when there is at least one vehicle. With no
	 * vehicles, the booking section switches to its empty text.
	 */
	public void loadMyVehicles()
	{
		logCat("MyVehicle database");
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		// Looked up before the try so that the empty-gallery check at the end still has a view if
		// loading throws.
		galleryVehicle = (Gallery) findViewById(R.id.galleryVehicle) ;
		try {
			dbHelper.openDataBase();

			// quotes in the e-mail are escaped before it goes into the SQL literal
			String email = String.valueOf(user.getEmail()).replace("'", "''");
			String query ;
			// When the configured app name matches this literal (case-insensitive), only rows
			// whose upper-cased brand equals the literal below are listed. Any other app name
			// lists every vehicle of the account.
			if(Constan.getApp().equalsIgnoreCase("Auto2000"))
				{
					query= "select * from t_user_vehicle where accountEmail ='"+email + "'" + " AND upper(brand) = 'TOYOTA'";
				}
				else
				{
					query= "select * from t_user_vehicle where accountEmail ='"+email + "'";
				}
			_list = new ArrayList<MyVehicle>();
			
				// query dbHelper table	
				Cursor c = dbHelper.selectRecordsCursor(query, null);
				// Reset before summing so the count reflects only the rows just read. For example,
				// three vehicles with 2, 0 and 5 notifications give 7.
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
						totalCount = totalCount + myVeh.getTotalNotification();

					} while (c.moveToNext());
					
					// Reached only when the cursor returned rows, so an empty result leaves the
					// icon as it was.
					addNotifIcon(totalCount);
				}
				
				} catch (Exception e){
					e.printStackTrace() ;
					Log.e("test","catch : "+e.toString());
					
				}
				finally {
					// The cursor is closed before the database it reads from. The outer finally
					// closes the database again, which covers a query that throws before a cursor
					// exists.
					c.close(); 
					dbHelper.close() ;
				}
				// Booking is only enabled here. updateGalleryVehicleLayout disables it again when
				// the adapter is empty.
				if(_list.size()> 0)
				{
					btnBooking.setEnabled(true);
				}
				
			// The adapter is set even for an empty list, so the layout check below sees a count of
			// 0 rather than a null adapter.
			mva = new MyVehicleAdapter(Astra_Service.this, R.layout.myvehicle_row, _list );	
			galleryVehicle.setAdapter(mva);	
			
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
	 * Repeats the vehicle query without rebuilding the gallery adapter. It refreshes totalCount,
	 * the notification icon and vehicleNotif.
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
					// The gallery's selected position indexes the list just rebuilt, so the table
					// and the adapter must list vehicles in the same order.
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
		TextView TextViewNoVehicle = (TextView) findViewById(R.id.TextViewNoVehicle);
		// validate adapter
		if ((galleryVehicle.getAdapter() == null) || (galleryVehicle.getAdapter().getCount() < 1)) {
			// if the value is nulled then show textview
			TextViewNoVehicle.setVisibility(View.VISIBLE);
			galleryVehicle.setVisibility(View.GONE);
			btnBooking.setEnabled(false);	
			reminderCount.setVisibility(View.GONE);
			statusCount.setVisibility(View.GONE);
			// Dot count always equals the item count, 0 when the gallery is empty.
			buildDots(0);
			
		} else {
			// if not null hide textview
			TextViewNoVehicle.setVisibility(View.GONE);
			galleryVehicle.setVisibility(View.VISIBLE);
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
			// Three cases. With no vehicles, show the no-reminder text. With a vehicle but an
			// empty vin, offer VIN input. With a vin but no reminders, show the no-reminder text.
			// vin must be non-null here.
			if(_list.size()<1){
				inputVinReminder.setVisibility(View.GONE);
				TextViewNoReminder.setVisibility(View.VISIBLE);
				TextViewNoHistory.setVisibility(View.GONE);
				
			}else if (vin.length() <1){
				inputVinReminder.setVisibility(View.VISIBLE);
				TextViewNoReminder.setVisibility(View.GONE);
				TextViewNoHistory.setVisibility(View.GONE);
			}
			else{
				inputVinReminder.setVisibility(View.GONE);
				TextViewNoReminder.setVisibility(View.VISIBLE);
				TextViewNoHistory.setVisibility(View.GONE);
			}
			linear_service_reminder.setVisibility(View.GONE);	
			
			 
		} else {
			linear_service_reminder.setVisibility(View.VISIBLE);
			inputVinHistory.setVisibility(View.GONE);
			TextViewNoHistory.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * fill the service status section, or hide it when there is no status
	 */
	private void updateServiceStatusLayout() {
		
		// Same three cases for status. With no vehicle, show the no-status text. With a vin, show
		// the no-status text. Without a vin, offer VIN input. The record block below is shown on
		// top of this when a status exists.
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
		
		
		// Cleared first so repeated calls do not stack operation and material rows.
		ll_op.removeAllViews();
		ll_ma.removeAllViews();
			
		try{
			// A status counts as present only when it carries a non-empty vin. Otherwise the whole
			// record block is hidden.
			if (mystatus!=null && mystatus.vin!=null && !mystatus.vin.equals("")){
				ll_record.setVisibility(View.VISIBLE);
				TextView km = (TextView) findViewById(R.id.mystatus_tv_km);
				// The kilometer string is parsed as a double and truncated before formatting. For
				// example, "12345.8" becomes "12345". A non-numeric value throws and is caught at
				// the end, leaving the remaining fields untouched.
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
				// The status match ignores case. "Finished" is green, "In progress" is red, and
				// anything else is yellow.
				if (strStatus.equalsIgnoreCase("Finished")){
					img_status.setImageResource(R.drawable.led_green);
				}
				else if (strStatus.equalsIgnoreCase("In progress")){
					img_status.setImageResource(R.drawable.led_red);
				}
				else{
					img_status.setImageResource(R.drawable.led_yellow);
				}
				
				// serviceDate must be in the first pattern and is shown as day.month.year. A
				// ParseException skips every field set after this point.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf_new = new SimpleDateFormat("dd.MM.yyyy");
				Date date_new = sdf.parse(mystatus.serviceDate);
				String serviceDate = sdf_new.format(date_new);
				String serviceNo = mystatus.serviceNo;
				String branchName = mystatus.branchName ;
				String serviceAdvisorName = mystatus.serviceAdvisorName;
				
				if (appData.isTablet()) {
					LinearLayout linearTitle = (LinearLayout) findViewById(R.id.mystatus_ll_title);
					TextView advisorTitle = (TextView) findViewById(R.id.mystatus_title_advisor);
					
					int offset = 10;
					
					// Space between the advisor title's right edge and the container's width.
					// Before the first layout pass, all these measurements are 0, so right is 0
					// and the two-line title is used.
					int right = linearTitle.getMeasuredWidth() - (advisorTitle.getMeasuredWidth()+advisorTitle.getLeft());				
						
					// not enough room left of the title, so break it into two lines
					if (right < offset) {
						
						advisorTitle.setText("Service\nAdvisor");
					
					}
						
					// On tablets, values longer than 10 characters break at every space.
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
				total.setText(validationIfNol(mystatus.totalAmount));
				
				ArrayList<String> desc = new ArrayList<String>();
				ArrayList<String> amount = new ArrayList<String>();
				ArrayList<String> matdesc = new ArrayList<String>();
				ArrayList<String> matamount = new ArrayList<String>();
				
				desc = mystatus.operationDesc;
				amount = mystatus.operationAmount;
				matdesc = mystatus.materialDesc;
				matamount = mystatus.materialAmount;
				
				// Rows are drawn only when both lists are non-empty and the same length, so index
				// i is valid in both. Otherwise the section gets no rows.
				if (desc != null && amount != null && desc.size() > 0 && amount.size() > 0 && desc.size() == amount.size()){
					for (int i=0; i<desc.size(); i++){
						// Inflated with no parent, so the layout params are given explicitly on
						// addView.
						LayoutInflater inflater_item = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
  				        View itemView = inflater_item.inflate(R.layout.myhistory_row_child, null);
  				        TextView tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
  				        TextView tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
  				        
  				        tv_desc.setText(mystatus.operationDesc.get(i));
  				        tv_amount.setText(validationIfNol(mystatus.operationAmount.get(i)));
  				        ll_op.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
					}
				}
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
		TextView TextViewServiceHistory = (TextView) findViewById(R.id.TextViewServiceHistory);
		TextView tvShowServiceHist = (TextView) findViewById(R.id.tvShowServiceHist);
		ImageView HistoryCount = (ImageView) findViewById(R.id.history_count);
		// validate adapter
		
		if ((historyList == null) || (historyList.size() < 1)) {
				
			// With no vehicles or with a vin present, show the no-history text. Otherwise the VIN
			// input appears only while current_tab is 4.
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
			TextViewServiceHistory.setVisibility(View.GONE);
			linear_service_history.setVisibility(View.VISIBLE);
			HistoryCount.setVisibility(View.GONE);
			tvShowServiceHist.setText(getString(R.string.label_service_hist));
			serviceHistoryTable.setVisibility(View.VISIBLE);
			// Counts 1 to 5 map to their own drawables, and anything above 5 shares one image.
			// Zero or negative hides the badge.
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

	private void updateGalleryBookingLayout(){
		TextView TextViewNoBooking = (TextView) findViewById(R.id.TextViewNoBooking);
		TextView tv_booking_title = (TextView) findViewById(R.id.tv_booking_title);
		TextView tvShowBooking = (TextView) findViewById(R.id.tvShowBooking);
		ImageView BookingCount = (ImageView) findViewById(R.id.booking_count);
		// The history VIN input is hidden whenever the booking section is refreshed.
		inputVinHistory.setVisibility(View.GONE);
			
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
			// Same badge mapping as history: 1 to 5 each have a drawable, above 5 shares one.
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
	 * Makes all four section headers visible. It does not change which section content is shown.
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

}
