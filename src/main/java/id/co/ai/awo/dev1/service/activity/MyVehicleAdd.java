/*
 * Lets a user register a vehicle. Brand, model and city choices come from a local SQLite
 * catalogue, and the owner fields are pre-filled from the intent extras. submit validates the form
 * before TaskAddVehicle posts it to the InsertVehicleAuthToken service. Picking a brand counts the
 * cached models for it; when none are cached, TaskLoadVariant fetches them in the background and
 * the model spinner is then refilled. submit copies the form into instance fields, which the
 * background task and onPostExecute read; on success the returned token is cached, the vehicle is
 * stored in t_user_vehicle and the screen closes with RESULT_OK.
 */
package id.co.ai.awo.dev1.service.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.catalog.GetModelListHandler;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.User;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyVehicleAdd extends AWOBasicActivity {
	
	private Activity act;
	
	/**
	 * Static, so one handler is shared by every instance of this screen; TaskLoadVariant uses it
	 * to fetch the models of the selected brand.
	 */
	public static GetModelListHandler dataModelListHandler = new GetModelListHandler();
	
	private User user = new User();
	private TextView tv_veh_title;
	private Spinner sp_vehicleadd_brand;
	private Spinner sp_vehicleadd_variant;
	private EditText et_vehicleadd_vin;
	private EditText et_vehicleadd_stnkNo;
	private EditText et_vehicleadd_stnkDate;
	private EditText et_vehicleadd_year;
	private EditText et_vehicleadd_description;
	private TableRow row_awo_id;
	private EditText et_vehicleadd_awoid;
	private EditText et_vehicleadd_email;
	private EditText et_vehicleadd_firstname;
	private EditText et_vehicleadd_lastname;
	private EditText et_vehicleadd_address;
	private Spinner sp_vehicleadd_city;
	private EditText et_vehicleadd_phone;
	private EditText et_vehicleadd_phone_2;
	
	/**
	 * The brand, variant and city fields track the spinners' current text and are updated by their
	 * selection listeners. submit requires all three to be non-empty.
	 */
	private String selectedBrand = "";
	private String selectedVariant = "";
	private String selectedCity = "";
	
	/**
	 * The date picker's current date, seeded with today in onCreate. mMonth is zero-based as in
	 * Calendar.MONTH, so March is 2.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private final int DATE_DIALOG_ID = 0;
	
	/**
	 * These fields are filled by submit and then read on the background thread by TaskAddVehicle
	 * and again in its onPostExecute, so they must not change while a task runs.
	 */
	String vin;
	String stnkNo;
	String stnkDate;
	String year;
	
	String description;
	String awoMemberId;		
	String email;
	String firstname;
	String lastname;
	String address;
	String phone1;
	String phone2;
	String ownerEmail;
	String imageUrl;
	private Dialog dialogLogin;
	
	String s_email = "", s_password = "", s_loggedFlag = "";
	
	/**
	 * Each task field is non-null only while that task is running. Both tasks reset it in
	 * onPostExecute and onCancelled, and submit refuses to start a second add while it is set.
	 */
	private TaskAddVehicle _taskAddVehicle = null;
	private TaskLoadVariant _taskLoadVariant = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_vehicle);
		
		//update bahasa english
		Locale locale = new Locale("en"); 
		// Forces the default locale and the resource configuration to English before any view is
		// built.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		Intent it = getIntent();
		Bundle bndl = it.getExtras();
		
		// getExtras is dereferenced directly, so this screen expects to be started with an extras
		// bundle that carries the owner details.
		user.setEmail(bndl.getString("email"));
		user.setFirstName(bndl.getString("firstname"));
		user.setLastName(bndl.getString("lastname"));
		user.setAddress(bndl.getString("address"));
		user.setCity(bndl.getString("city"));
		user.setPhone1(bndl.getString("phone1"));
		user.setPhone2(bndl.getString("phone2"));
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
        // user must be filled before setLayout, which copies its fields into the form and uses its
        // city to preselect the city spinner. loadDataBrand must come after setLayout because it
        // needs the brand spinner.
        act = this;
        
		setLayout();
		
		loadDataBrand();
	}
	
	private void setLayout() {
		tv_veh_title = (TextView)findViewById(R.id.tv_veh_title);
		Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
		tv_veh_title.setTypeface(mFont, Typeface.ITALIC);
		tv_veh_title.setText("Add Vehicle");

		sp_vehicleadd_brand = (Spinner)findViewById(R.id.sp_vehicleadd_brand);
		sp_vehicleadd_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// Setting the brand adapter in loadDataBrand also fires this listener. If t_model
				// has no rows for the brand, the models are fetched remotely first; otherwise the
				// model spinner is filled straight from the local table.
				selectedBrand = parent.getItemAtPosition(pos).toString();
				
				if(getCountDataVariant()<1) {
				
					_taskLoadVariant = new TaskLoadVariant();
					_taskLoadVariant.execute();
				} else {
					loadDataVariant();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				//do nothing
			}
			
		});
		
		sp_vehicleadd_variant = (Spinner)findViewById(R.id.sp_vehicleadd_variant);
		sp_vehicleadd_variant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				selectedVariant = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				//do nothing
			}
			
		});
		
		et_vehicleadd_vin = (EditText)findViewById(R.id.et_vehicleadd_vin);
		
		et_vehicleadd_stnkNo = (EditText)findViewById(R.id.et_vehicleadd_stnk);
		
		et_vehicleadd_stnkDate = (EditText)findViewById(R.id.et_vehicleadd_stnk_date);
		
		et_vehicleadd_stnkDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch event the field receives. Returning false lets the EditText
				// handle the event as well.
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});
		
		et_vehicleadd_year = (EditText)findViewById(R.id.et_vehicleadd_year);
		
		et_vehicleadd_description = (EditText)findViewById(R.id.et_vehicleadd_desc);
		
		row_awo_id = (TableRow)findViewById(R.id.rowAWOId);
		et_vehicleadd_awoid = (EditText)findViewById(R.id.et_vehicleadd_awoid);
		
		et_vehicleadd_email = (EditText)findViewById(R.id.et_vehicleadd_email);
		et_vehicleadd_email.setText(user.getEmail());
		
		et_vehicleadd_firstname = (EditText)findViewById(R.id.et_vehicleadd_firstname);
		et_vehicleadd_firstname.setText(user.getFirstName());
		
		et_vehicleadd_lastname = (EditText)findViewById(R.id.et_vehicleadd_lastname);
		et_vehicleadd_lastname.setText(user.getLastName());
		
		et_vehicleadd_address = (EditText)findViewById(R.id.et_vehicleadd_address);
		et_vehicleadd_address.setText(user.getAddress());
		
		sp_vehicleadd_city = (Spinner)findViewById(R.id.sp_vehicleadd_city);
		sp_vehicleadd_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				selectedCity = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//do nothing				
			}
			
		});
		
		et_vehicleadd_phone = (EditText)findViewById(R.id.et_vehicleadd_phone);
		et_vehicleadd_phone.setText(user.getPhone1());
		
		et_vehicleadd_phone_2 = (EditText)findViewById(R.id.et_vehicleadd_phone_2);
		et_vehicleadd_phone_2.setText(user.getPhone2());
		
		// The member-id row is hidden for the Auto2000 app, so awoMemberId is then whatever the
		// hidden field holds.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			row_awo_id.setVisibility(View.GONE);
		} else {
			row_awo_id.setVisibility(View.VISIBLE);
		}

		loadCityList();
		
		boolean isauto2k = MyVehicleAdd.isauto2k;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener 
			= new DatePickerDialog.OnDateSetListener() {
		
		// Saves the picked date and refreshes both date fields.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplayDate();
		}
	};
	
	private void updateDisplayDate() {
		Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay);
        
        // Both fields are rewritten from the picked date, so picking 20 March 2015 shows "20 Mar
        // 2015" and also replaces the year field with "2015".
        et_vehicleadd_stnkDate.setText(Utility.Date2String(c.getTime(), "dd MMM yyyy"));
        et_vehicleadd_year.setText(Utility.Date2String(c.getTime(), "yyyy"));
	}
	
	private void loadDataBrand() {
		DBHelper db = DBHelper.getDBAdapterInstance(MyVehicleAdd.this);
		// Lists only brands whose isShowInCatalogue column contains the text "true", sorted by
		// name.
		String query = "select brandName from t_brand where isShowInCatalogue LIKE '%true%' order by brandName ASC";
		try {
			db.openDataBase();
			List<String> brandList = db.selectRecordsList(query, null);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MyVehicleAdd.this, 
					android.R.layout.simple_spinner_item, brandList);
			
			for(int q=0; q<brandList.size(); q++){
				
			}
			
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			sp_vehicleadd_brand.setAdapter(dataAdapter);
			
			// pos stays -1 unless isauto2k is set and a brand named Toyota (in any case) is in the
			// list, in which case that index is selected.
			int pos = -1;
			
			if (isauto2k) {

				for (int i = 0; i < dataAdapter.getCount(); i++) {
					if ("Toyota".equalsIgnoreCase(dataAdapter.getItem(i))) {
						pos = i;
						break;
					}
				}
			}
			
			sp_vehicleadd_brand.setSelection(pos);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * Loads the models of selectedBrand in the background while a non-cancelable progress dialog
	 * blocks the screen.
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
			
			// A null result means doInBackground threw; any other result refreshes the model
			// spinner from the local table.
			if(result==null) {
				showDialogError(getResources().getString(R.string.msg_somethingwrong));
			} else {
				loadDataVariant();
			}
			_taskLoadVariant = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(MyVehicleAdd.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();			
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			// Returns "success" when populateListEx completes and null when it throws;
			// onPostExecute only tests for null.
			String status = "";
			
			try {
				dataModelListHandler.populateListEx(act, selectedBrand, false);
				status = "success";
			} catch(Exception e) {
				e.printStackTrace();
				status = null;
			}
			return status;
		}
	}
	
	public void loadDataVariant() {
		DBHelper db = DBHelper.getDBAdapterInstance(MyVehicleAdd.this);
		String strquery = "";
		String[] args = null;
		
		// For the Auto2000 app the list is always the TOYOTA models, whatever brand is selected.
		// Otherwise the brand is matched case-insensitively through a bound argument.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			strquery = "select modelName from t_model where upper(brandName) = upper('TOYOTA')";
		} else {
			strquery = "select modelName from t_model where upper(brandName) = upper(?)";
			args = new String[] { selectedBrand };
		}
		
		try {
			db.openDataBase();
			
			List<String> variantList = db.selectRecordsList(strquery, args);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MyVehicleAdd.this, 
					android.R.layout.simple_spinner_item, variantList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			sp_vehicleadd_variant.setAdapter(dataAdapter);
			
			// An empty list clears selectedVariant, so submit then rejects the form as incomplete.
			if(variantList.size()<1) {
				selectedVariant = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns how many t_model rows match selectedBrand case-insensitively, or 0 if the query
	 * fails. The brand listener uses this to decide whether to fetch models remotely.
	 */
	public int getCountDataVariant() {
		
		int count = 0;
		
		DBHelper db = DBHelper.getDBAdapterInstance(MyVehicleAdd.this);
		String strquery = "select count(1) from t_model where upper(brandName) = upper(?)";
		
		try {
			db.openDataBase();
			
			Cursor cr = db.selectRecordsCursor(strquery, new String[] { selectedBrand });
			
			if(cr.moveToFirst()) {
				count = cr.getInt(0);
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		} finally {
			db.close();
		}
		return count;
	}
	
	private void loadCityList() {
		DBHelper db = DBHelper.getDBAdapterInstance(MyVehicleAdd.this);
		String query = "";
		
		query = "select cityName from t_city order by cityName ASC";
		try {
			db.openDataBase();
			List<String> cityList = db.selectRecordsList(query, null);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MyVehicleAdd.this, 
					android.R.layout.simple_spinner_item, cityList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			sp_vehicleadd_city.setAdapter(dataAdapter);
			
			int _position = -1;
			
			// Picks the first city equal, ignoring case, to the city passed in the intent.
			// _position stays -1 when the intent has no city or no city matches.
			if(!Utility.isEmpty(user.getCity())) {
				for(int i=0; i<sp_vehicleadd_city.getCount(); i++) {
					String _s = sp_vehicleadd_city.getItemAtPosition(i).toString();
					if(user.getCity().equalsIgnoreCase(_s)) {
						_position = i;
						break;
					}
				}
			}
			
			sp_vehicleadd_city.setSelection(_position);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
    
	public void submit(View v) {
		
		// Only one add request runs at a time; a second tap while the task runs only shows a wait
		// message.
		if(_taskAddVehicle != null)
			showDialogError(getResources().getString(R.string.msg_serverwait));
		else {
			vin = Utility.sNVL(et_vehicleadd_vin.getText().toString().toUpperCase());
			stnkNo = Utility.sNVL(et_vehicleadd_stnkNo.getText().toString());
			// Spaces are removed and letters upper-cased, so "b 1234 xyz" becomes "B1234XYZ". The
			// duplicate check and the stored row both use this form.
			stnkNo = stnkNo.replace(" ", "").toUpperCase();
			// Converts the displayed date to ISO form, so "20 Mar 2015" becomes "2015-03-20"; the
			// checks below slice this string by position.
			stnkDate = Utility.changeDatePattern(et_vehicleadd_stnkDate.getText().toString(), "dd MMM yyyy", "yyyy-MM-dd");
			
			year = Utility.sNVL(et_vehicleadd_year.getText().toString());
			description = Utility.sNVL(et_vehicleadd_description.getText().toString());
			
			awoMemberId = Utility.sNVL(et_vehicleadd_awoid.getText().toString());
			// The account e-mail is the logged-in user read through Utility. ownerEmail comes from
			// the editable field, and both are required.
			email = Utility.sNVL(Utility.getLoggedUser(getApplicationContext()));
			firstname = Utility.sNVL(et_vehicleadd_firstname.getText().toString());
			lastname = Utility.sNVL(et_vehicleadd_lastname.getText().toString());
			address = Utility.sNVL(et_vehicleadd_address.getText().toString());
			phone1 = Utility.sNVL(et_vehicleadd_phone.getText().toString());
			phone2 = Utility.sNVL(et_vehicleadd_phone_2.getText().toString());
			ownerEmail = Utility.sNVL(et_vehicleadd_email.getText().toString());
			
			if (!"".equals(Utility.sNVL(selectedBrand)) &&
					!"".equals(Utility.sNVL(selectedVariant)) &&
					!"".equals(stnkNo) &&
					!"".equals(stnkDate) &&
					!"".equals(year) &&
					!"".equals(email) &&
					!"".equals(ownerEmail) &&
					!"".equals(firstname) &&
					!"".equals(address) &&
					!"".equals(selectedCity) &&
					!"".equals(phone1)) {
				
				// The upper bound is the first four characters of Utility.getCurrentDate(). For
				// example, with a current date in 2024, 2025 is rejected and 1900 through 2024
				// pass.
				if(Integer.parseInt(year)<1900 || Integer.parseInt(year)>Integer.parseInt(Utility.getCurrentDate().substring(0, 4))) {
					showDialogError("Year must be within range 1900 - current year");
				} else if(getCountDuplicateUserVehicle(stnkNo)>0) {
					showDialogError("You already have vehicle with Police No. " + stnkNo + ". Please check again.");
				} else {
					imageUrl = getImageUrlForVariant(selectedBrand, selectedVariant);

					// Dates become comparable numbers: "2015-03-20" gives l_stnk_date 20150320.
					// The first five characters "2015-" lose the dash, so l_stnk_year is 2015. A
					// year of 2016 then fails the check against the STNK date.
					long l_stnk_date = Long.parseLong(stnkDate.substring(0, 10).replace("-", ""));
					long l_stnk_year = Long.parseLong(stnkDate.substring(0, 5).replace("-", ""));
					long l_year = Long.parseLong(year);
					long l_curr_date = Long.parseLong(Utility.getCurrentDate().substring(0, 10).replace("-", ""));

					if(l_stnk_date > l_curr_date) {
						showDialogError("STNK Date cannot exceed current date");
					} else if(year.length()<4) {
						showDialogError("Year is invalid");
					} else if(l_year>l_stnk_year) {
						showDialogError("Year cannot exceed STNK Date");
					} else if(Utility.checkConnection(this)) {
						_taskAddVehicle = new TaskAddVehicle();
						_taskAddVehicle.execute();
					} else {
						Utility.showDialogMsg(MyVehicleAdd.this, getResources().getString(R.string.msg_somethingwrong));
					}
				}
			} else {
				showDialogError(getString(R.string.msg_incompletefields));
			}
		}
	}
	
	/**
	 * Matches brand and model exactly, unlike the case-insensitive lookups elsewhere. Returns ""
	 * when no row matches or the query fails.
	 */
	public String getImageUrlForVariant(String brand, String variant) {
		
		DBHelper db = DBHelper.getDBAdapterInstance(MyVehicleAdd.this);
		String strquery = "select imageIconUrl from t_model where brandName = ? and modelName = ?";
		
		String imageUrl = "";
		
		try {
			db.openDataBase();
			
			Cursor cr = db.selectRecordsCursor(strquery, new String[] { brand, variant });
			
			try {
				if(cr.moveToFirst()) {
					imageUrl = cr.getString(0);
				}			
			} finally {
				cr.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}	
		return imageUrl;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
			case DATE_DIALOG_ID:
	           // The picker opens on the stored date, which is today until a date has been picked.
	           dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	           break;
	        default:
	        	dialog = null;
	        break;
        }
        return dialog;
	}
	
	/**
	 * Counts the intent user's stored vehicles whose police number matches case-insensitively.
	 * Only SQLException is caught, and on it the result stays 0.
	 */
	public int getCountDuplicateUserVehicle(String stnkNo) {
		int count = 0;
		DBHelper db = DBHelper.getDBAdapterInstance(MyVehicleAdd.this);
		
		String strquery = "select count(1) from t_user_vehicle where accountEmail = ? and upper(stnkNo) = upper(?)";
		try {
			db.openDataBase();
			
			Cursor cr = db.selectRecordsCursor(strquery, new String[] { user.getEmail(), stnkNo });
			
			if(cr.moveToFirst()) {
				count = cr.getInt(0);
			}
			
			cr.close();
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			db.close();
		}
		
		return count;
	}
	
	public void onBackToService(View v) {
		finish();
	}
	
	/**
	 * Posts the vehicle to the server off the UI thread, then handles the reply on the UI thread,
	 * including the expired-session case and the local save.
	 */
	public class TaskAddVehicle extends AsyncTask<Void, Void, JSONObject>{
		ProgressDialog dialog;
		
		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskAddVehicle = null;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			String errorMessage = "";
			String msg = "";
			try {				
				// If result is null, or a key is missing, the exception is caught and logged. The
				// strings keep their earlier values, so a null result still reaches the generic
				// error below.
				errorMessage = result.getString("errorMessage");
				msg = result.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(result == null){
				showDialogError(getResources().getString(R.string.msg_somethingwrong));
			} else if(msg == null){
				showDialogError(errorMessage);
			} else {
				// A reply of "failed" shows the server's error. If that error says the session has
				// ended, the login dialog is offered after Ok. Any other message shows nothing,
				// leaving the form open with the task cleared.
				if (msg.equalsIgnoreCase("failed")) {
					if (errorMessage.contains("Session has ended.")) {
						new AlertDialog.Builder(MyVehicleAdd.this)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle(getString(android.R.string.dialog_alert_title))
					    .setMessage(errorMessage)
					    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					    		public void onClick(DialogInterface dialog, int whichButton) {
					    		Astra_Service login = new Astra_Service();
					    		// Opens the login input dialog of a new Astra_Service for this
					    		// screen, passing the account e-mail.
					    		login.showInputDialogLogin(MyVehicleAdd.this, email);
					    	}
					    }).create().show();
						
					} else {
						showDialogError(errorMessage);
					}
				} else if(msg.equalsIgnoreCase("Success")) {
					DBHelper db = DBHelper.getDBAdapterInstance(MyVehicleAdd.this);
					
					try {
						db.openDataBase();
						
						// The server returns a fresh login token, which replaces the cached one
						// used by the next request.
						String tokenLogin = result.getString("tokenLogin");
						Utility.setTokenLoginToCache(MyVehicleAdd.this, tokenLogin);
						
						JSONObject resurt = result.getJSONObject("insertVehicleResult");
						String vehicleId = resurt.getString("vehicleId");
						
						ContentValues cv_vehicle = new ContentValues();
						cv_vehicle.put("vehicleId", vehicleId);
						cv_vehicle.put("brand", selectedBrand);
						cv_vehicle.put("variant", selectedVariant);
						cv_vehicle.put("imageUrl", imageUrl);
						cv_vehicle.put("vin", vin);
						cv_vehicle.put("stnkNo", stnkNo);
						cv_vehicle.put("stnkDate", stnkDate);
						cv_vehicle.put("year", year);
						cv_vehicle.put("description", description);
						// The new vehicle has no bookings yet, so lastBookingDate is stored empty.
						cv_vehicle.put("lastBookingDate", "");
						cv_vehicle.put("awoMemberId", awoMemberId);
						cv_vehicle.put("accountEmail", email);
						cv_vehicle.put("ownerFirstName", firstname);
						cv_vehicle.put("ownerLastName", lastname);
						cv_vehicle.put("ownerAddress", address);
						cv_vehicle.put("ownerCity", selectedCity);
						cv_vehicle.put("ownerPhone1", phone1);
						cv_vehicle.put("ownerPhone2", phone2);
						cv_vehicle.put("ownerEmail", ownerEmail);
						
						// This lookup matches stnkNo exactly, within this account.
						Cursor c_exist = db.selectRecordsCursor("select count(1) from t_user_vehicle where accountEmail = ? and stnkNo = ?",
							new String[] { email, stnkNo });
						
						// update the locally stored vehicle if one with the same police number exists, otherwise insert it
						if(c_exist.moveToFirst()) {
							if(c_exist.getInt(0)>0)
								db.updateRecordsInDB("t_user_vehicle", cv_vehicle, "accountEmail = ? and stnkNo = ?", new String[] { email, stnkNo });
							else
								db.insertRecordsInDB("t_user_vehicle", null, cv_vehicle);
						}
						
						c_exist.close();

						// The caller gets RESULT_OK only after the local row is written. Any
						// exception here shows the add-vehicle failure message and keeps the
						// screen open.
						setResult(RESULT_OK);
						finish();
					} catch (Exception sqle) {
						sqle.printStackTrace();
						showDialogError(getResources().getString(R.string.msg_fail_addvehicle));
					} finally {
						db.close();
					}
				}
			}
			// Cleared on every path so submit can start a new request.
			_taskAddVehicle = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(MyVehicleAdd.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Builds the request from the fields set in submit plus the cached login token. Any
			// exception while building or sending returns null.
			JSONObject json = new JSONObject();
			JSONObject response = null;

			Utility util = new Utility();
			
			try {
				json.put("vin", vin);
				json.put("stnkNo", stnkNo);
				json.put("brand", selectedBrand);
				json.put("model", selectedVariant);
				json.put("stnkDate", year + "-" + stnkDate);
				// A later put with the same key replaces the earlier one, so the request carries
				// stnkDate in its yyyy-MM-dd form.
				json.put("stnkDate", stnkDate);
				json.put("year", year);
				json.put("ownerFirstName", firstname);
				json.put("ownerLastName", lastname);
				json.put("ownerAddress", address);
				json.put("ownerCity", selectedCity);
				json.put("ownerPhone1", phone1);
				json.put("ownerPhone2", phone2);
				json.put("ownerEmail", ownerEmail);
				json.put("accountEmail", email);
				json.put("awoMemberId", awoMemberId);
				json.put("description", description);
				json.put("tokenLogin", Utility.getTokenLoginToCache(MyVehicleAdd.this));
				
				CallJSON call = new CallJSON();
				// The endpoint is the base URL from CallJSON with /InsertVehicleAuthToken
				// appended. The reply is parsed as a JSON object and handed to onPostExecute.
				response = call.getResponseAsObjectNoCollAfter_dWcf(call.getURL() +
						"/InsertVehicleAuthToken", json);
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
			return response;
		}
	}
}
