/*
 * Runs a service-booking screen in which each spinner choice queries the local database through
 * DBHelper and refills the next spinner, going from stnkNo to brand, then area, then address, with
 * service type loaded separately. The chosen values live in shared fields. submitBooking checks
 * them against day, time and duplicate rules, then starts TaskBookService, which posts the request
 * as JSON. On success that task writes the booking and the vehicle's last booking date to the
 * local tables. LoadAreaTask fetches branch contacts in the background when no contact timestamp
 * is cached, or when the chosen brand has no areas, and then refreshes the area and address
 * spinners. The date and time pickers write into mYear through mMinute, and both the booking date
 * text and the optional calendar reminder are built from those fields.
 */
package id.co.ai.awo.dev1.service.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.webservice.GetBranchList;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BookServiceAct extends AWOBasicActivity {

	/**
	 * "Y" when the extras mark that the screen was opened from a contact. It makes the stnkNo list
	 * filter by the passed brand, preselects the passed area and address, and makes
	 * onBackToService return result code 888.
	 */
	private String fromContact = "N";
	/**
	 * Holds the booking moment. During submit it is the field text converted to "yyyy-MM-dd
	 * HH:mm:ss"; after a successful booking the server's lastBookingDate replaces it.
	 */
	private String serviceDate;
	private String serviceType;
	private String description;
	private String stnkNo;
	/**
	 * Holds the brand name chosen in the brand spinner, not a branch id; getBranchId derives
	 * branchId from brand, area and address.
	 */
	private String branch;
	private String area;
	private String address;
	private String email;
	
	/**
	 * Spinner position of the chosen stnkNo. It goes back to the caller as the "stnkSelected"
	 * extra when the user accepts the calendar reminder.
	 */
	private int stnkNoSelected = 0;
	
	private List<String> stnkNoList;
	private List<String> branchList;
	private String branchId;
	private List<String> areaList;
	private List<String> addressList;
	private List<String> serviceTypeList;
	
	private Spinner sp_serviceadd_stnkno;
	private Spinner sp_serviceadd_branch;
	private Spinner sp_serviceadd_area;
	private Spinner sp_serviceadd_address;
	private Spinner sp_serviceadd_service_type;
	private EditText et_serviceadd_booking_date;
	private EditText et_serviceadd_description;
	
	private Button btn_service_submit;
	
	/**
	 * Non-null while a booking request is running; submitBooking refuses another submit until
	 * onPostExecute or onCancelled clears it.
	 */
	private TaskBookService _taskBookService = null;
	
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;

    /**
     * Picker state for the booking moment; mMonth is zero-based as in Calendar, and mHour runs
     * from 0 to 23.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    
    String s_brand ="";

    /**
     * Background fetch of branch contacts, cleared when the task ends or is cancelled.
     */
    LoadAreaTask _taskLoadArea = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_booking);		
		
		s_brand = Utility.getBrand(this);

		//change language
		Locale locale = new Locale("en");
	    // Sets English as the default locale and resource configuration before any date text below
	    // is formatted.
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    			
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		
		TextView tv_book_title = (TextView) findViewById(R.id.tv_book_title);	
		btn_service_submit = (Button) findViewById(R.id.btnService_ButtonSubmit);
				
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf"); 
		tv_book_title.setTypeface(face, Typeface.ITALIC);
		
		// Without extras every prefill value is empty, so no spinner item matches a prefilled
		// value.
		if (b != null) {
			stnkNo = b.getString("stnkNo");
			branch = b.getString("brand");
			area = b.getString("area");
			address = b.getString("address");
			fromContact = b.getString("fromContact");
		} else {
			stnkNo = "";
			branch = "";
			area = "";
			address = "";
			fromContact = "N";
		}

		// getLastUpdateDate returns this same default string when t_contact has no non-null
		// lastUpdate, so this fetch runs only when no contacts are cached. It uses the brand from
		// the extras, or "" when there were none.
		if (getLastUpdateDate().equalsIgnoreCase("2010-01-01 00:00:00")){
		_taskLoadArea = new LoadAreaTask(this, getLastUpdateDate());
		_taskLoadArea.execute();
		}
		
		sp_serviceadd_stnkno = (Spinner) findViewById(R.id.sp_serviceadd_stnkno);
		// Choosing a vehicle reloads the brand spinner for it, and that brand's listener then
		// reloads areas, and the area listener reloads addresses.
		sp_serviceadd_stnkno.setOnItemSelectedListener(new OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	        	stnkNo = parentView.getItemAtPosition(position).toString();
	        	stnkNoSelected = position;
	        	loadBrandByStnkNo(stnkNo);
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });
		
		// From a contact only vehicles of the passed brand are offered; otherwise loadDataStnkNo
		// lists the logged-in user's vehicles.
		if ("Y".equalsIgnoreCase(fromContact)) {
			//default brand from contact
			loadDataStnkNoByBrand(branch);
		} else {
			loadDataStnkNo();
		}
		sp_serviceadd_branch = (Spinner) findViewById(R.id.sp_serviceadd_branch);
		sp_serviceadd_branch.setOnItemSelectedListener(new OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	        	branch = parentView.getItemAtPosition(position).toString();

	        	// This one brand name is refused with a message and disables submit; any other
	        	// brand re-enables the button.
	        	if (branch.equalsIgnoreCase("bmw")){
	        		
	        		showDialogError("BMW is not available yet.");
	        		
		        	btn_service_submit.setEnabled(false);
	        	}else{
	        		// When no area rows exist locally for this brand, a full fetch starts with the
	        		// default timestamp. loadDataArea below still runs at once with whatever is
	        		// cached, and the task reloads areas and addresses when it ends.
	        		if (checkAreaByBranch()<1){
		        		_taskLoadArea = new LoadAreaTask(BookServiceAct.this, "2010-01-01 00:00:00");
		        		_taskLoadArea.execute();
	        	}		
	        		
	        	loadDataArea();
	        	
	        	btn_service_submit.setEnabled(true);
		}}


	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });
		// The brand comes only from the chosen vehicle, so the user cannot pick it directly.
		sp_serviceadd_branch.setEnabled(false);

		sp_serviceadd_area = (Spinner) findViewById(R.id.sp_serviceadd_area);
		sp_serviceadd_area.setOnItemSelectedListener(new OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
	        	// Each area change reloads the addresses for the current brand and this area.
	        	area = parent.getItemAtPosition(pos).toString();
	        	loadDataAddress();
	        }
	        

	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });

		sp_serviceadd_address = (Spinner) findViewById(R.id.sp_serviceadd_address);
		sp_serviceadd_address.setOnItemSelectedListener(new OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View v, int pos,long id) {
	        	address = parent.getItemAtPosition(pos).toString();
	        	
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });
		
		et_serviceadd_booking_date = (EditText) findViewById(R.id.et_serviceadd_booking_date);
		// The time dialog is shown first and the date dialog second, so the date dialog sits on
		// top and the user sets the date and then the time. Returning true consumes the touch, so
		// the field's own text handling does not run.
		et_serviceadd_booking_date.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
        		showDialog(TIME_DIALOG_ID);
            	showDialog(DATE_DIALOG_ID);
            	return true;
		  }
		});
		
		// The booking moment starts at the current date and time; it must still pass the day rules
		// in submitBooking.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // display the current date
        updateDisplayDate();

		sp_serviceadd_service_type = (Spinner) findViewById(R.id.sp_serviceadd_service_type);
		sp_serviceadd_service_type.setOnItemSelectedListener(new OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
	        	serviceType = parent.getItemAtPosition(pos).toString();
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });
		// Service types load in _id order, and the listener sets serviceType from whichever item
		// the spinner selects.
		loadDataServiceType();
		
		et_serviceadd_description = (EditText) findViewById(R.id.et_serviceadd_desc);
	}
	/**
	 * Returns the newest lastUpdate in t_contact. It falls back to the default string when the
	 * table is empty, when the maximum is null or on any error, and it closes the helper in every
	 * case.
	 */
	private String getLastUpdateDate(){
		
		String lastUpdate = "2010-01-01 00:00:00";
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		
		try {
			dbHelper.openDataBase();

			Cursor c;
			String query = "select max(lastUpdate) from t_contact";

			c = dbHelper.selectRecordsCursor(query, null);

			if (c.moveToFirst()) {
				
				if (c.getString(0) != null)
					lastUpdate = c.getString(0);
			}
			
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		return lastUpdate;
    }
	
	/**
	 * Unpacks a yyyyMMdd number into a Calendar: date / 10000 is the year, date / 100 % 100 is the
	 * month minus one because Calendar months start at zero, and date % 100 is the day. It adds
	 * days and packs the result back. Calendar rolls over month and year ends, so day 31 of a
	 * 31-day month plus 2 becomes day 2 with the month part raised by one. clear() drops the time
	 * of day.
	 */
	private long addDays(long date, int days) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set((int) (date / 10000), (int) (date / 100 % 100) - 1, (int) (date % 100));
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Checks, in order: a request in flight, the brand's support flag, an active booking for the
	 * same day, the required fields, a description for "others", the earliest allowed day, Sunday,
	 * and the time of day on the earliest day. Each failed check shows its own message and stops.
	 * TaskBookService starts only when all pass and a connection exists.
	 */
	public void submitBooking(View v) {
		if (_taskBookService != null) {
			showDialogError(getResources().getString(R.string.msg_serverwait));
		} else if ("false".equalsIgnoreCase(isBrandSupportService(branch))) {
        	AlertDialog d = new AlertDialog.Builder(BookServiceAct.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(android.R.string.dialog_alert_title))
                    .setMessage(BookServiceAct.this.getString(R.string.msg_not_support_book))
                    .setNeutralButton("Ok", null)
                    .create();
            	d.show();
        } else {
			// branchId and serviceDate must be set here, because getBookingCount and
			// TaskBookService read these fields.
			branchId = getBranchId();
			serviceDate = et_serviceadd_booking_date.getText().toString();		
			serviceDate = Utility.changeDatePattern(serviceDate, "dd MMM yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
			description = et_serviceadd_description.getText().toString();
			// getBookingCount compares only the day part, so any active booking for this stnkNo on
			// the same day blocks a new one.
			if (getBookingCount() > 0) {
				showDialogError(getResources().getString(R.string.msg_fail_updbooking, stnkNo + " on " + serviceDate));
			} else {
	
				serviceDate = Utility.changeDatePattern(et_serviceadd_booking_date.getText().toString(),"dd MMM yyyy HH:mm:ss","yyyy-MM-dd HH:mm:ss");
				
				// Dates and times are packed into numbers so that plain comparison orders them.
				// "yyyy-MM-dd" without dashes gives yyyyMMdd, and characters 11 to 19 ("HH:mm:ss")
				// without colons give HHmmss, so 14:30:00 becomes 143000.
				long l_booking_date = Long.parseLong(serviceDate.substring(0, 10).replace("-", ""));
				// earliest allowed booking date: two days from today
				long l_curr_date = addDays(Long.parseLong(Utility.getCurrentDate().substring(0, 10).replace("-", "")), 2);
				
				long l_booking_time = Long.parseLong(serviceDate.substring(11, 19).replace(":", ""));
				long l_curr_time = Long.parseLong(Utility.getCurrentDate().substring(11, 19).replace(":", ""));
				
			    // Each listed value must be non-empty after sNVL; otherwise the incomplete-fields
			    // message is shown.
			    if (!"".equals(Utility.sNVL(stnkNo)) && !"".equals(Utility.sNVL(branch)) && !"".equals(Utility.sNVL(area)) &&
			    		!"".equals(Utility.sNVL(address)) && !"".equals(serviceDate) && !"".equals(Utility.sNVL(serviceType))){
					
			    	// A service type of "others" requires a description.
			    	if ("others".equalsIgnoreCase(Utility.sNVL(serviceType)) && "".equals(description)) {
			    		showDialogError("Please fill description field");	    		
			    	} else {
			    		// This brand is checked against the extra-day limit and gets its own
			    		// message, which names it and "three".
			    		if (Utility.sNVL(branch, "").equalsIgnoreCase("daihatsu")) {
			    			// Daihatsu needs one more day in advance
			    			l_curr_date = addDays(l_curr_date, 1);
			    			if (l_booking_date < l_curr_date) {
			    				showDialogError(getString(R.string.msg_invalidbookingdate_,"Daihatsu","three"));	
			    				return;
			    			}
			    		} else if (l_booking_date < l_curr_date) {
			    			showDialogError(getString(R.string.msg_invalidbookingdate));	
			    			return;
			    		}
			    	
			    		// The weekday is taken from the converted "yyyy-MM-dd HH:mm:ss" string.
			    		if("Sunday".equals(Utility.getDayName(serviceDate, "yyyy-MM-dd HH:mm:ss"))) {
			    			showDialogError("Booking Service is not available on Sunday");
			    		} else {
			    			// Earlier days were already rejected, so this branch only catches a
			    			// booking on the earliest allowed day itself, whose time must not be
			    			// earlier than the current time of day. With the current time at
			    			// 143000, a booking at 09:00:00 (90000) on that day is rejected.
			    			if (l_booking_date <= l_curr_date){
			    			if ((l_booking_time < l_curr_time))
			    			{
			    				if(Utility.sNVL(branch, "").equalsIgnoreCase("daihatsu")) {
			    					showDialogError(getString(R.string.msg_invalidbookingdate_,"Daihatsu","three"));
			    				}else{
			    					showDialogError(getString(R.string.msg_invalidbookingdate));
			    				}
			    			
			    				return;
			    			}}
	
							// The task field is assigned before execute, so a second tap during
							// the request gets the wait message.
							if (Utility.checkConnection(this)) {
								_taskBookService = new TaskBookService();
								_taskBookService.execute();
							} else {
								Utility.showDialogMsg(this,getResources().getString(R.string.msg_somethingwrong));
							}
			    		}
			    	}
				} else {
					showDialogError(getString(R.string.msg_incompletefields));	
				}
			}
        }
	}
	
	// updates the date shown in the booking date field
    private void updateDisplayDate() {
    	
    	// Seconds are set to zero; the text pattern must match the one submitBooking converts
    	// from.
    	Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay, mHour, mMinute, 0);
    	
    	
        et_serviceadd_booking_date.setText(
        		Utility.Date2String(c.getTime(), "dd MMM yyyy HH:mm:ss"));
    }
	
	// the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // monthOfYear is zero-based like mMonth, so it is stored unchanged.
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplayDate();
                }
            };
            
     // the callback received when the user "sets" the time in the dialog
            private TimePickerDialog.OnTimeSetListener mTimeSetListener =
                    new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            mHour = hourOfDay;
                            mMinute = minute;
                            updateDisplayDate();
                        }
                    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds each picker from the current fields the first time its id is shown; after that
        // the activity reuses the managed dialog. The false argument selects a 12-hour time
        // display.
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        case TIME_DIALOG_ID:
        	return new TimePickerDialog(this,
                    mTimeSetListener,
                    mHour, mMinute, false);
        }
        // Any other id yields no dialog.
        return null;
    }
	
	/**
	 * Lists the logged-in user's stnkNo values, limited to one brand when Constan.getApp() matches
	 * the checked name. It also sets email, which getBookingCount, TaskBookService and the local
	 * writes use. The loop selects the last item that equals the prefilled stnkNo, ignoring case.
	 */
	public void loadDataStnkNo() {
		email = Utility.getLoggedUser(getApplicationContext());
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		String query;
		if(Constan.getApp().equalsIgnoreCase("Auto2000")){
			query = "select stnkNo from t_user_vehicle where accountEmail = ? AND upper(brand) = 'TOYOTA'";

		}else{
			query = "select stnkNo from t_user_vehicle where accountEmail = ?";
		}
		
		try {
			dbHelper.openDataBase();
			
			stnkNoList = dbHelper.selectRecordsList(query, new String[] { String.valueOf(email) });
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, stnkNoList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_serviceadd_stnkno.setAdapter(adapter);
		
		for (int i = 0; i < sp_serviceadd_stnkno.getCount(); i++) {
			if (stnkNo.equalsIgnoreCase(sp_serviceadd_stnkno.getItemAtPosition(i).toString())) {
				sp_serviceadd_stnkno.setSelection(i);		
			}
		}
	}
	
	/**
	 * Works like loadDataStnkNo, but filters case-insensitively by the given brand; it is used
	 * when the screen is opened from a contact.
	 */
	public void loadDataStnkNoByBrand(String brand) {
		email = Utility.getLoggedUser(getApplicationContext());
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		String query = "select stnkNo from t_user_vehicle where accountEmail = ? and upper(brand) = upper(?)";
		
		try {
			dbHelper.openDataBase();
			
			stnkNoList = dbHelper.selectRecordsList(query,
					new String[] { String.valueOf(email), String.valueOf(brand) });
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, stnkNoList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_serviceadd_stnkno.setAdapter(adapter);
		
		for (int i = 0; i < sp_serviceadd_stnkno.getCount(); i++) {
			if (stnkNo.equalsIgnoreCase(sp_serviceadd_stnkno.getItemAtPosition(i).toString())) {
				sp_serviceadd_stnkno.setSelection(i);		
			}
		}
	}
	
	/**
	 * Loads the brand stored for this vehicle into the disabled brand spinner; the parameter hides
	 * the field of the same name.
	 */
	public void loadBrandByStnkNo(String stnkNo) {
		email = Utility.getLoggedUser(getApplicationContext());
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		String query = "select brand from t_user_vehicle where accountEmail = ? and stnkNo = ?";
		
		try {
			dbHelper.openDataBase();
			
			branchList = dbHelper.selectRecordsList(query,
					new String[] { String.valueOf(email), String.valueOf(stnkNo) });
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, branchList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_serviceadd_branch.setAdapter(adapter);
		
		for (int i = 0; i < sp_serviceadd_branch.getCount(); i++) {
			if (stnkNo.equalsIgnoreCase(sp_serviceadd_branch.getItemAtPosition(i).toString())) {
				sp_serviceadd_branch.setSelection(i);		
			}
		}
	}
	
	/**
	 * Lists the brands that t_brand flags for the catalogue, sorted by name, and preselects the
	 * current brand.
	 */
	public void loadDataBranch() {
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			String query = "select brandName from t_brand where isShowInCatalogue = 'true' order by brandName ASC";			
			
			branchList = dbHelper.selectRecordsList(query, null);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, branchList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_serviceadd_branch.setAdapter(adapter);
		
		for (int i = 0; i < sp_serviceadd_branch.getCount(); i++) {
			
			if (branch.equalsIgnoreCase(sp_serviceadd_branch.getItemAtPosition(i).toString())) {
				sp_serviceadd_branch.setSelection(i);		
			}
		}	
	}
	
	/**
	 * Finds the branchID of the contact row that matches the brand (ignoring case), area and
	 * address. It leaves "" when no row matches or on error, and stores the value in the field as
	 * well as returning it.
	 */
	public String getBranchId() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		String query = "select branchID from t_contact where upper(brand) = UPPER(?) and areaName = ? and address = ?";	
		branchId = "";
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsCursor(query,
					new String[] { String.valueOf(branch), String.valueOf(area), String.valueOf(address) });
			try {
				if (c.moveToFirst()) {			
					branchId = c.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return branchId;
	}
	
	/**
	 * Loads the distinct area names for the current brand, sorted. From a contact, setSelection(i,
	 * true) picks the passed area at once, and the area listener then loads its addresses.
	 */
	public void loadDataArea() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			String query = "select distinct areaName from t_contact where UPPER(brand) = UPPER(?) order by areaName ASC";			
			
			areaList = dbHelper.selectRecordsList(query, new String[] { String.valueOf(branch) });
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, areaList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_serviceadd_area.setAdapter(adapter);
		
		if ("Y".equalsIgnoreCase(fromContact)) {
			for (int i = 0; i < sp_serviceadd_area.getCount(); i++) {		
				if (area.equalsIgnoreCase(sp_serviceadd_area.getItemAtPosition(i).toString())) {
					sp_serviceadd_area.setSelection(i, true);		
				}
			}
		}
		
	}
	
	/**
	 * Runs the same query as loadDataArea without touching the spinner, only to count the areas;
	 * it overwrites areaList as a side effect.
	 */
	public int checkAreaByBranch() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			String query = "select distinct areaName from t_contact where UPPER(brand) = UPPER(?) order by areaName ASC";				
			
			areaList = dbHelper.selectRecordsList(query, new String[] { String.valueOf(branch) });
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		return areaList.size();
	}
	
	/**
	 * Only contact rows whose isServices equals "Yes" ignoring case appear, for the current brand
	 * and area.
	 */
	public void loadDataAddress() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			String query = "select address from t_contact where UPPER(brand) = UPPER(?) and UPPER(areaName) = UPPER(?)" + 
					" and upper(isServices) = upper('Yes') order by areaName ASC";
			
			addressList = dbHelper.selectRecordsList(query,
					new String[] { String.valueOf(branch), String.valueOf(area) });
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, addressList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_serviceadd_address.setAdapter(adapter);
		
		if ("Y".equalsIgnoreCase(fromContact)) {
			for (int i = 0; i < sp_serviceadd_address.getCount(); i++) {		
				if (address.equalsIgnoreCase(sp_serviceadd_address.getItemAtPosition(i).toString())) {
					sp_serviceadd_address.setSelection(i, true);		
				}
			}
		}
	}
	
	public void loadDataServiceType() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			String query = "select value from t_service_type order by _id ASC";			
			
			serviceTypeList = dbHelper.selectRecordsList(query, null);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, serviceTypeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_serviceadd_service_type.setAdapter(adapter);
	}
	
	/**
	 * Counts rows in t_booking_service with status 'Active' for this email and stnkNo whose
	 * serviceDate has the same first ten characters, the day, as the requested one. serviceDate
	 * must already be in yyyy-MM-dd form. Errors leave the count at 0.
	 */
	private int getBookingCount() {
		int bookingCount = 0;
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		
		try {
			dbHelper.openDataBase();
			
			String searchString = "select count(1) from t_booking_service where email = ?" + 
					" and stnkNo = ? and substr(serviceDate,1,10) = substr(?,1,10) and status = 'Active'";
	
			Cursor c_exist = dbHelper.selectRecordsCursor(searchString,
					new String[] { String.valueOf(email), String.valueOf(stnkNo), String.valueOf(serviceDate) });		
	
			if (c_exist.moveToFirst()) {
				bookingCount = c_exist.getInt(0);
			}
	        
			c_exist.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		return bookingCount;
	}
	
	/**
	 * From a contact the caller receives result code 888; otherwise no result is set before
	 * finishing.
	 */
	public void onBackToService(View v) {
		if (fromContact.equalsIgnoreCase("Y")) {
			setResult(888);
		}
		finish();
	}
	
	/**
	 * Sends the booking to the web service, then records it locally on success. A null response
	 * shows an error before the in-flight flag is cleared.
	 */
	public class TaskBookService extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute or onCancelled.
		 */
		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskBookService = null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();

			String errorMessage = "";
			String msg = "";
			// A null result throws inside this try and is caught, leaving both strings empty, so
			// the null check below is what reports it.
			try {
				errorMessage = result.getString("errorMessage");	
				msg = result.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result == null) {
				showDialogError(getResources().getString(R.string.msg_somethingwrong));
			} else if (msg == null) {
				showDialogError(errorMessage);
			} else if (msg.equalsIgnoreCase("failed")) {
				
				// A session-ended error shows the message; its OK button opens a login prompt for
				// the current email.
				if (errorMessage.contains("Session has ended.")){
					new AlertDialog.Builder(BookServiceAct.this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(android.R.string.dialog_alert_title))
					.setMessage(errorMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{	
									new Astra_Service().showInputDialogLogin(BookServiceAct.this, email);
									
								}
							})
					.create()
					.show();

				}else{
					
					showDialogError(errorMessage);
				}
			} else if (msg.equalsIgnoreCase("Success")) {
				DBHelper dbHelper = DBHelper.getDBAdapterInstance(BookServiceAct.this);				
				
				try {
					dbHelper.openDataBase();

					String tokenLogin = result.getString("tokenLogin");
					Utility.setTokenLoginToCache(BookServiceAct.this, tokenLogin);
					
					JSONObject jobj = result.getJSONObject("bookServiceTransaction");					
					String referenceServiceNo = jobj.getString("referenceServiceNo");
					serviceDate = jobj.getString("lastBookingDate");	
					
					ContentValues cv_booking_service = new ContentValues();
					cv_booking_service.put("email", email);
					cv_booking_service.put("stnkNo", stnkNo);
					cv_booking_service.put("branchId", branchId);
					cv_booking_service.put("branchName", branch);
					cv_booking_service.put("area", area);
					cv_booking_service.put("address", address);
					cv_booking_service.put("serviceDate", serviceDate);
					cv_booking_service.put("serviceOrderNo", referenceServiceNo);
					cv_booking_service.put("serviceType", serviceType);	
					cv_booking_service.put("description", description);
					// The blank status means getBookingCount, which counts only 'Active' rows,
					// does not include this row.
					cv_booking_service.put("status", "");
					
					ContentValues cv_user_vehicle = new ContentValues();
					cv_user_vehicle.put("lastBookingDate", serviceDate);
					
					dbHelper.insertRecordsInDB("t_booking_service", null, cv_booking_service);
					dbHelper.updateRecordsInDB("t_user_vehicle", cv_user_vehicle, "accountEmail = ? and stnkNo = ?",
							new String[] { String.valueOf(email), String.valueOf(stnkNo) });
					
					AlertDialog d = new AlertDialog.Builder(BookServiceAct.this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getResources().getString(android.R.string.dialog_alert_title))
							.setMessage(getString(R.string.msg_calendar_booking))							
							
							.setPositiveButton(getString(android.R.string.yes), 
					            		new DialogInterface.OnClickListener() {
							             public void onClick(DialogInterface dialog, int whichButton) {							            	 
											String location = branch +", "+area +", "+address;
		
											Calendar cal_start = Calendar.getInstance();
											// The reminder starts at the picker time and lasts one
											// hour; the default lenient Calendar rolls hour 23
											// plus one into the next day.
											cal_start.set(mYear, mMonth, mDay, mHour, mMinute);
											Calendar cal_end = Calendar.getInstance();
											cal_end.set(mYear, mMonth, mDay, mHour + 1, mMinute);
											try {
												Utility.saveCalendar(getApplicationContext(), "Service Reminder "+serviceType , description, location, cal_start, cal_end);
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											// The "stnkSelected" extra passes the vehicle's
											// spinner position back to the caller.
											getIntent().putExtra("stnkSelected", stnkNoSelected);
											setResult(RESULT_OK, getIntent());
											
											ShowDialogafterBooking();
						                	 
						             }
				              })
				              .setNegativeButton(getString(android.R.string.no), 
				          	    new DialogInterface.OnClickListener() {
				          	      public void onClick(DialogInterface dialog, int whichButton) {
				          	    	setResult(RESULT_OK);
				          	    	ShowDialogafterBooking();
				          	      }
						           })
					        .create();
							d.show();					
							
				} catch (SQLException sqle) {
					sqle.printStackTrace();
					// A database error shows the add-booking failure message; other errors are
					// only logged.
					showDialogError(getResources().getString(R.string.msg_fail_addbooking));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();				
				}
			}
			
			// Cleared after every branch above, so a new submit is accepted.
			_taskBookService = null;
	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(BookServiceAct.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss the dialog while the request runs.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(Void... args) {
			
			JSONObject j= new JSONObject();
			JSONObject responseAsObjAfter_dWcf;
			CallJSON ws;
			
			try {
				// The body comes from the fields submitBooking set; bookingDate is in "yyyy-MM-dd
				// HH:mm:ss" form.
				j.put("isAUTO2000", "false");
				j.put("stnkNo", stnkNo);
				j.put("branchId", branchId);
				j.put("bookingDate", serviceDate);
				j.put("serviceType", serviceType);
				j.put("description", description);
				
				j.put("tokenLogin", Utility.getTokenLoginToCache(BookServiceAct.this));
				
				ws = new CallJSON();
				// Posted to SendBookingRequestAuthToken under the CallJSON base URL.
				responseAsObjAfter_dWcf = ws.getResponseAsObjAfter_dWcf(ws.getURL() +"/SendBookingRequestAuthToken",j );
			} catch (Exception e) {
				e.printStackTrace();
				// A failure becomes a null result, which onPostExecute reports as an error.
				responseAsObjAfter_dWcf = null;
			}
			
			return responseAsObjAfter_dWcf;
		}
		
		/**
		 * Confirms the booking; its button finishes the activity, so the result set just before
		 * reaches the caller.
		 */
		public void ShowDialogafterBooking(){
			
			new AlertDialog.Builder(BookServiceAct.this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getResources().getString(android.R.string.dialog_alert_title))
							.setMessage(getString(R.string.msg_ok_addbooking))
							.setPositiveButton(getString(android.R.string.yes), 
					            new DialogInterface.OnClickListener() {
	
					                public void onClick(DialogInterface dialog, int whichButton) {		                    
					                    finish();
					                }
					            }).show();
		}
	}
	
	/**
	 * Reads isServiceAvailable for the brand, ignoring case, and returns "" when no row is found.
	 */
	private String isBrandSupportService(String brandName) {
		String is_service = "";
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		Cursor c = null;
		try {
			dbHelper.openDataBase();
			String query = "select isServiceAvailable from t_brand where upper(brandName) = upper(?)";
			c = dbHelper.selectRecordsCursor(query, new String[] { String.valueOf(brandName) });
			if (c.moveToFirst()) {
				is_service = c.getString(0);
			}
			c.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			c.close();
			dbHelper.close();
		}
		return is_service;
	}
	
	/**
	 * Runs GetBranchList off the main thread behind a progress dialog, then refreshes addresses
	 * and areas on the main thread. It clears _taskLoadArea when it ends or is cancelled.
	 */
	private class LoadAreaTask extends AsyncTask<Void, Integer, Void> {
		private Context ctx;	
		private String lastUpdate;
		
		 private ProgressDialog dialog;
		 
        public LoadAreaTask(Context ctx, String lastUpdate) {
               this.ctx = ctx;
                dialog = new ProgressDialog(ctx);
                this.lastUpdate = lastUpdate;
        }
 
        @Override
        protected Void doInBackground(Void... args) {		
			// branch is read when the task runs, not when the task was created.
			GetBranchList gbl = new GetBranchList(ctx,branch, lastUpdate);
			gbl.reqGetBranchList();
			
			return null;
        }
 
       
        @Override
        protected void onPreExecute() {
        	   dialog.setMessage("Please wait..");
               dialog.show();
        }
 
        @Override
        protected void onCancelled() {
               super.onCancelled();
               _taskLoadArea = null;
               dialog.dismiss();
        }
 
        @Override
        protected void onPostExecute(Void result) {
        	_taskLoadArea = null;
        	   // Addresses are reloaded for the current area first; loadDataArea then rebuilds the
        	   // area list, and selecting an area there can reload the addresses again.
        	   loadDataAddress();
        	   loadDataArea();
               dialog.dismiss();
               
        }
        
        /**
         * Shows the same booking confirmation as TaskBookService.ShowDialogafterBooking, finishing
         * the activity on its button.
         */
        public void ShowDialogafterBooking(){
			
			new AlertDialog.Builder(BookServiceAct.this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getResources().getString(android.R.string.dialog_alert_title))
							.setMessage(getString(R.string.msg_ok_addbooking))
							.setPositiveButton(getString(android.R.string.yes), 
					            new DialogInterface.OnClickListener() {
	
					                public void onClick(DialogInterface dialog, int whichButton) {		                    
					                    finish();
					                }
					            }).show();
							}
	}
}
