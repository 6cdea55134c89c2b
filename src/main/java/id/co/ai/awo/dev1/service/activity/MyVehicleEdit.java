/*
 * Lets the user edit a saved vehicle and its owner's details, then sends the changes to a web
 * service and mirrors them in the local database. onCreate copies the intent extras into myVeh,
 * setLayout fills the form from it, and choosing a brand loads that brand's variants, either
 * straight from the local t_model table or after TaskLoadVariant has run. submit validates the
 * form into the activity's String fields, which TaskEditVehicle then reads on its background
 * thread to build the request. On a "Success" reply the task caches the returned login token,
 * updates or inserts the t_user_vehicle row, sets RESULT_OK and finishes the activity.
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
import android.widget.AdapterView.OnItemSelectedListener;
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
import id.co.ai.awo.dev1.service.bean.MyVehicle;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyVehicleEdit extends AWOBasicActivity {

	/**
	 * Static, so one handler is shared by every instance of this screen; TaskLoadVariant uses it
	 * to fetch the model list for the selected brand.
	 */
	public static GetModelListHandler dataModelListHandler = new GetModelListHandler();
	private Activity act;
	
	private Spinner sp_vehicleadd_brand;
	private Spinner sp_vehicleadd_variant;
	private EditText et_vehicleadd_vin;
	private EditText et_vehicleadd_stnkNo;
	private EditText et_vehicleadd_stnkDate;
	private EditText et_vehicleadd_year;
	private EditText et_vehicleadd_description;
	private EditText et_vehicleadd_awoid;
	
	private EditText et_vehicleadd_email;
	private EditText et_vehicleadd_firstname;
	private EditText et_vehicleadd_lastname;
	private EditText et_vehicleadd_address;
	private Spinner sp_vehicleadd_city;
	private EditText et_vehicleadd_phone;
	private EditText et_vehicleadd_phone_2;

	private TextView tv_veh_title;
	
	/**
	 * Date parts of the STNK date shown in the form, in Calendar's convention: mMonth is
	 * zero-based, so March is 2. They seed the date picker and are rewritten whenever a date is
	 * picked.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;		
	
	/**
	 * These hold the current spinner texts and stay "" until the matching spinner reports a
	 * selection; submit treats "" as a missing field.
	 */
	private String selectedBrand = "";
	private String selectedVariant = "";
	private String selectedCity = "";
	
	/**
	 * Form values captured by submit just before TaskEditVehicle starts; the task's background and
	 * UI-thread methods both read them, so they must not change while a request is running.
	 */
	String vin;
	String stnkNo;
	String stnkDate;
	String year;
	String description;
	String awoMemberId;
	String email;
	private String accountEmail = "";
	String firstname;
	String lastname;
	String address;
	String phone1;
	String phone2;
	String ownerEmail;
	String imageUrl;
	String modelVariant;
	private MyVehicle myVeh = new MyVehicle();

	private final int DATE_DIALOG_ID = 0;
	/**
	 * Non-null while that task runs; submit uses it to refuse a second request, and the task
	 * clears it when it finishes or is cancelled.
	 */
	private TaskEditVehicle _taskEditVehicle = null;
	private TaskLoadVariant _taskLoadVariant = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_vehicle);
		
		// Sets the JVM default locale and this context's resource configuration to English before
		// the form is filled.
		Locale locale = new Locale("en"); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		
	    getBaseContext().getResources().updateConfiguration(config,
	    	getBaseContext().getResources().getDisplayMetrics());
		
		Intent intent = getIntent();
		// The extras must be present: vin and stnkDate are used without a null check (vin is
		// upper-cased here, stnkDate is parsed in setLayout).
		Bundle b = intent.getExtras();
        myVeh.setBrand(b.getString("brand"));
        myVeh.setVariant(b.getString("variant"));
        myVeh.setImageUrl(b.getString("imageUrl"));
        myVeh.setVin(b.getString("vin").toUpperCase());
        myVeh.setStnkNo(b.getString("stnkNo"));
        myVeh.setStnkDate(b.getString("stnkDate"));
        myVeh.setYear(b.getString("year"));
        myVeh.setDescription(b.getString("description"));
        myVeh.setAwoMemberId(b.getString("awoMemberId"));
        myVeh.setAccountEmail(b.getString("accountEmail"));
        myVeh.setOwnerEmail(b.getString("ownerEmail"));
        myVeh.setOwnerFirstName(b.getString("ownerFirstName"));
        myVeh.setOwnerLastName(b.getString("ownerLastName"));
        myVeh.setOwnerAddress(b.getString("ownerAddress"));
        myVeh.setOwnerCity(b.getString("ownerCity"));
        myVeh.setOwnerPhone1(b.getString("ownerPhone1"));
        myVeh.setOwnerPhone2(b.getString("ownerPhone2"));
		act = this;
		// Kept separately so the re-login dialog shown on an expired session can be given the
		// account's email.
		accountEmail = b.getString("accountEmail");
        
		setLayout();
		// Runs after setLayout because it binds the brand spinner; selecting a brand then fires
		// the listener that loads the variants.
		loadDataBrand();
	}

	private void setLayout() {
		tv_veh_title = (TextView) findViewById(R.id.tv_veh_title);
		final Typeface face = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
		tv_veh_title.setTypeface(face, Typeface.ITALIC);
		tv_veh_title.setText("Edit Vehicle");

		this.sp_vehicleadd_brand = (Spinner)findViewById(R.id.sp_vehicleadd_brand);
		sp_vehicleadd_brand.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					selectedBrand = parent.getItemAtPosition(pos).toString();
									
					//Load data model
					if (getCountDataVariant() < 1) {
						_taskLoadVariant = new TaskLoadVariant();
						_taskLoadVariant.execute();
						
					} else {
						loadDataVariant();						
					}	
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
                	
        });
			
		this.sp_vehicleadd_variant = (Spinner)findViewById(R.id.sp_vehicleadd_variant);
		sp_vehicleadd_variant.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					selectedVariant = parent.getItemAtPosition(pos).toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
                	
        });
		
		this.et_vehicleadd_vin = (EditText)findViewById(R.id.et_vehicleadd_vin);
		et_vehicleadd_vin.setText(myVeh.getVin().toUpperCase());
		
		this.et_vehicleadd_stnkNo = (EditText)findViewById(R.id.et_vehicleadd_stnk);
		// The STNK number is read-only here: together with the account email it identifies the
		// local row that is updated on success.
		et_vehicleadd_stnkNo.setEnabled(false);
		et_vehicleadd_stnkNo.setText(myVeh.getStnkNo());
		
		this.et_vehicleadd_stnkDate = (EditText)findViewById(R.id.et_vehicleadd_stnk_date);
		// Expects stnkDate in a yyyy-MM-dd layout, at least ten characters. For example
		// "2019-03-07" gives mYear 2019, mMonth 2 (one is subtracted for Calendar) and mDay 7.
		mYear = Integer.parseInt(myVeh.getStnkDate().toString().substring(0, 4));
		mMonth = Integer.parseInt(myVeh.getStnkDate().toString().substring(5, 7))-1;
		mDay = Integer.parseInt(myVeh.getStnkDate().toString().substring(8, 10));
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay);
		et_vehicleadd_stnkDate.setText(Utility.Date2String(c.getTime(),"dd MMM yyyy"));
		
		et_vehicleadd_stnkDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the managed date picker on each touch; returning false lets the field
				// handle the touch as usual.
				showDialog(DATE_DIALOG_ID);				
				return false;
			}
		});
		
		this.et_vehicleadd_year = (EditText)findViewById(R.id.et_vehicleadd_year);
		et_vehicleadd_year.setText(myVeh.getYear());
		
		this.et_vehicleadd_description = (EditText)findViewById(R.id.et_vehicleadd_desc);
		et_vehicleadd_description.setText(myVeh.getDescription());
		
		this.et_vehicleadd_awoid = (EditText)findViewById(R.id.et_vehicleadd_awoid);
		et_vehicleadd_awoid.setText(myVeh.getAwoMemberId());
		
		this.et_vehicleadd_email = (EditText)findViewById(R.id.et_vehicleadd_email);
		et_vehicleadd_email.setText(myVeh.getOwnerEmail());
		
		this.et_vehicleadd_firstname = (EditText)findViewById(R.id.et_vehicleadd_firstname);
		et_vehicleadd_firstname.setText(myVeh.getOwnerFirstName());
		
		this.et_vehicleadd_lastname = (EditText)findViewById(R.id.et_vehicleadd_lastname);
		et_vehicleadd_lastname.setText(myVeh.getOwnerLastName());
		
		this.et_vehicleadd_address = (EditText)findViewById(R.id.et_vehicleadd_address);
		et_vehicleadd_address.setText(myVeh.getOwnerAddress());
		
		this.sp_vehicleadd_city = (Spinner)findViewById(R.id.sp_vehicleadd_city);
		sp_vehicleadd_city.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					selectedCity = parent.getItemAtPosition(pos).toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
                	
        });
		
		this.et_vehicleadd_phone = (EditText)findViewById(R.id.et_vehicleadd_phone);
		et_vehicleadd_phone.setText(myVeh.getOwnerPhone1());
		
		this.et_vehicleadd_phone_2 = (EditText)findViewById(R.id.et_vehicleadd_phone_2);
		et_vehicleadd_phone_2.setText(myVeh.getOwnerPhone2());
		
		TableRow row_awo_id = (TableRow) findViewById(R.id.rowAWOId);
		// The AWO member id row is hidden only when Constan.getApp() is "Auto2000", ignoring case.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			row_awo_id.setVisibility(TableRow.GONE);
		} else {
			row_awo_id.setVisibility(TableRow.VISIBLE);
		}
		
		// Fills the city spinner and preselects the owner's saved city.
		loadCityList();
		
		boolean isauto2k = MyVehicleEdit.isauto2k;
	}

	//the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	            mYear = year;
	            mMonth = monthOfYear;
	            mDay = dayOfMonth;
	            updateDisplayDate();
	        }
	    };
	
	private void updateDisplayDate() {
		Calendar c = Calendar.getInstance();		
		c.set(mYear, mMonth, mDay);
		et_vehicleadd_stnkDate.setText(Utility.Date2String(c.getTime(),"dd MMM yyyy"));
		// Picking an STNK date also overwrites the year field with that date's year, e.g. 07 Mar
		// 2019 sets "2019".
		et_vehicleadd_year.setText(Utility.Date2String(c.getTime(),"yyyy"));
    }
	
	private void loadDataBrand() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			// open DB connection
			dbHelper.openDataBase();			
			// get dataBrand from DB
			String query = "select brandName from t_brand where isShowInCatalogue LIKE '%true%' order by brandName ASC";
			List<String> brandList = dbHelper.selectRecordsList(query, null);				

			// bind data to spinner
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					brandList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_brand.setAdapter(adapter);
			
			// Stays -1 when no brand matches, and that value is still passed to setSelection.
			int pos = -1;
			
			// When Astra_Service.isauto2k is set, "Toyota" is preselected whatever brand was
			// saved; otherwise the saved brand is matched, ignoring case.
			if(Astra_Service.isauto2k){
				for (int i = 0; i < adapter.getCount(); i++) {
					if("Toyota".equalsIgnoreCase( adapter.getItem(i) )){						
						pos = i;
						break;
					}				
				}
				
			}else{			
			
				for (int i = 0; i < adapter.getCount(); i++) {
					if(myVeh.getBrand().equalsIgnoreCase( adapter.getItem(i) )){						
						pos = i;
						break;
					}				
				}
			}
			sp_vehicleadd_brand.setSelection( pos );			
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}
	
	public void loadDataVariant() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			// open DB connection
			dbHelper.openDataBase();
			// get dataVariant from DB
			String query;
			String[] queryArgs = null;
			// For the Auto2000 app the list always holds Toyota models, whatever brand is
			// selected; in every other case the selected brand is bound as a query argument.
			if(Constan.getApp().equalsIgnoreCase("Auto2000")){
				query = "select modelName from t_model where upper(brandName) = upper('TOYOTA')";
			}else{
				query = "select modelName from t_model where upper(brandName) = upper(?)";
				queryArgs = new String[] { selectedBrand };
			}
			List<String> variantList = dbHelper.selectRecordsList(query, queryArgs);				
			// bind data to spinner	
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
									variantList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_variant.setAdapter(adapter);
	
			int _position = -1;		
					
			// Looks for the saved variant, ignoring case; _position stays -1 when it is not in the
			// list.
			for (int i=0; i<sp_vehicleadd_variant.getCount(); i++){
			    String _s = sp_vehicleadd_variant.getItemAtPosition(i).toString();
			    if(myVeh.getVariant().equalsIgnoreCase(_s)){
			    	_position = i;
			        break;
			    }
			}
			sp_vehicleadd_variant.setSelection( _position );
			// An empty spinner reports no selection, so selectedVariant is cleared here; otherwise
			// it would keep the previous brand's variant and pass submit's blank check.
			if (variantList.size() < 1) selectedVariant = "";		
			
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}
	
	/**
	 * Counts t_model rows whose brand matches selectedBrand, ignoring case. Returns 0 when nothing
	 * matches and also when any exception occurs, so a database error leads to a fetch through
	 * TaskLoadVariant.
	 */
	public int getCountDataVariant() {		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		int count = 0;
		try {
			// open DB connection
			dbHelper.openDataBase();
			
			// count the variants of the selected brand
			String query = "select count(1) from t_model where upper(brandName) = upper(?)" +
				" order by modelName ASC";		
			Cursor cursor = dbHelper.selectRecordsCursor(query, new String[] { selectedBrand });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);				 
			}
			// do not forget to close the cursor
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}						
		
		return count;
	}
	
	public void submit(View v) {
		if (_taskEditVehicle != null) {
			// a request is still running
			this.showDialogError(this.getResources().getString(R.string.msg_serverwait));
			
		} else {		
			// Each value goes through Utility.sNVL before it is checked against "" below.
			vin = Utility.sNVL(et_vehicleadd_vin.getText().toString().toUpperCase());
			stnkNo = Utility.sNVL(et_vehicleadd_stnkNo.getText().toString());
			// Turns the shown date back into yyyy-MM-dd, e.g. "07 Mar 2019" becomes "2019-03-07";
			// the date checks below rely on that layout.
			stnkDate = Utility.changeDatePattern(et_vehicleadd_stnkDate.getText().toString(),"dd MMM yyyy","yyyy-MM-dd");
			year = Utility.sNVL(et_vehicleadd_year.getText().toString());
			description = Utility.sNVL(et_vehicleadd_description.getText().toString());
			awoMemberId = Utility.sNVL(et_vehicleadd_awoid.getText().toString());
			// The account email comes from the logged-in user, not from the form; the form's email
			// field is stored as ownerEmail.
			email = Utility.sNVL(Utility.getLoggedUser(getApplicationContext()));
			firstname = Utility.sNVL(et_vehicleadd_firstname.getText().toString());
			lastname = Utility.sNVL(et_vehicleadd_lastname.getText().toString());
			address = Utility.sNVL(et_vehicleadd_address.getText().toString());
			phone1 = Utility.sNVL(et_vehicleadd_phone.getText().toString());
			phone2 = Utility.sNVL(et_vehicleadd_phone_2.getText().toString());
			ownerEmail = Utility.sNVL(et_vehicleadd_email.getText().toString());
			
			// Required fields are brand, variant, STNK number and date, year, account email, owner
			// email, first name, address, city and first phone. VIN, last name, description, AWO
			// member id and second phone may be blank.
			if ("".equals(Utility.sNVL(selectedBrand))
				|| "".equals(Utility.sNVL(selectedVariant))
				|| "".equals(stnkNo)
				|| "".equals(stnkDate)
				|| "".equals(year)
				|| "".equals(email)
				|| "".equals(ownerEmail)
				|| "".equals(firstname)		
				|| "".equals(address)
				|| "".equals(selectedCity)
				|| "".equals(phone1)) {
				// some fields are blank
				this.showDialogError(this.getString(R.string.msg_incompletefields));
				
			} else if ((Integer.parseInt(year)) < 1900 || (Integer.parseInt(year)) > Integer.parseInt(Utility.getCurrentDate().substring(0, 4))) {
				this.showDialogError("Year must be within range 1900 - current year");
			} else {
				imageUrl = this.getImageUrlForVariant(selectedBrand, selectedVariant);
				// Dates become comparable yyyyMMdd numbers: "2019-03-07" gives 20190307. The first
				// five characters, "2019-", lose the dash and give the STNK year 2019, so a
				// vehicle year of 2020 is rejected further down.
				long l_stnk_date = Long.parseLong(stnkDate.substring(0,10).replace("-", ""));
				long l_stnk_year = Long.parseLong(stnkDate.substring(0, 5).replace("-", ""));
				long l_year = Long.parseLong(year);
				// Reads the first ten characters of the current date in the same yyyy-MM-dd
				// layout.
				long l_curr_date = Long.parseLong(Utility.getCurrentDate().substring(0,10).replace("-", ""));
				
				if (l_stnk_date > l_curr_date) {
					this.showDialogError("STNK Date cannot exceed current date");
				} else if (year.length() < 4) {
					this.showDialogError("Year is invalid");
				} else if (l_year > l_stnk_year) {
					this.showDialogError("Year cannot exceed STNK Date");
				} else {				
						// Looked up before the task starts so the image URL can be stored locally
						// once the server accepts the change.
						imageUrl = this.getImageUrlForVariant(selectedBrand, selectedVariant);
						_taskEditVehicle = new TaskEditVehicle();
						_taskEditVehicle.execute();									
				}
				
				
			}
		}
	}
	
	/**
	 * Matches brand and model names exactly, unlike the case-insensitive queries above. Returns ""
	 * when no row matches or when an SQLException occurs; the cursor is closed even if reading it
	 * fails.
	 */
	public String getImageUrlForVariant(String brand, String variant) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		String query = "select imageIconUrl from t_model where brandName = ? and modelName = ?";
		String imageUrl = "";
		
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsCursor(query,
					new String[] { String.valueOf(brand), String.valueOf(variant) });
			try {
				if(c.moveToFirst()) {
					imageUrl = c.getString(0);
				}
			} finally {
				c.close();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return imageUrl;
	}
	
	/**
	 * Lists every city in name order and selects the one matching the owner's saved city, ignoring
	 * case; the index stays -1 when there is no match.
	 */
	private void loadCityList() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			// open DB connection
			dbHelper.openDataBase();			
			// get city list from DB
			String query = "select cityName from t_city order by cityName ASC";
			List<String> cityList = dbHelper.selectRecordsList(query, null);				

			// bind data to spinner
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					cityList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_city.setAdapter(adapter);
			
			int _position = -1;		
			for (int i=0; i<sp_vehicleadd_city.getCount(); i++){
			    String _s = sp_vehicleadd_city.getItemAtPosition(i).toString();
			    if(myVeh.getOwnerCity().equalsIgnoreCase(_s)){
			    	_position = i;
			        break;
			    }
			}
			sp_vehicleadd_city.setSelection( _position );		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}		
	
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        switch (id) {
        // The picker opens on the current mYear, mMonth and mDay, and mDateSetListener writes the
        // chosen date back into them.
        case DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
            break;
        }
        return dialog;
    }
    
    public void onBackToService(View v) {
		this.finish();
	}
    
    /**
     * Posts the edited vehicle to the InsertVehicleAuthToken service and applies the reply on the
     * UI thread. The response's message and errorMessage are copied into msg and errorMessage in
     * the background, then read in onPostExecute.
     */
    public class TaskEditVehicle extends AsyncTask<Void, Void, JSONObject> {

    	ProgressDialog dialog;
		String errorMessage = "";
		String msg = "";
		String tokenLogin="";
		
		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskEditVehicle = null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			// A null result means there was no connection or the request or its parsing threw an
			// exception.
			if (result == null) {
				// something's wrong
				Utility.showDialogMsg(act, act.getResources().getString(R.string.msg_somethingwrong));
			} else {				
				if (msg == null) {
					// something's wrong
					showDialogError(errorMessage);
				} else if (msg.equalsIgnoreCase("Failed")) {					
					
					// An expired session gets an alert whose OK button opens the login dialog for
					// the account's email; other failures just show the server's error text.
					if(errorMessage.contains("Session has ended.")){
						// Create an alert box
						AlertDialog.Builder alertbox = new AlertDialog.Builder(MyVehicleEdit.this);
						alertbox.setIcon(android.R.drawable.ic_dialog_alert);
						alertbox.setTitle(MyVehicleEdit.this.getString(android.R.string.dialog_alert_title));
						alertbox.setMessage(errorMessage);

						// Set a positive/yes button and create a listener
						alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							// ask the user to log in again
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								new Astra_Service().showInputDialogLogin(MyVehicleEdit.this, accountEmail);
				        	}
						});
							
						// show alert box
						alertbox.create().show();
					} else {
						showDialogError(errorMessage);
					}
				} else if (msg.equalsIgnoreCase("Success")) {					
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(MyVehicleEdit.this);
					try {
						// save tokenLogin
						tokenLogin = result.getString("tokenLogin");
						Utility.setTokenLoginToCache(MyVehicleEdit.this, tokenLogin);
						// open DB connection
						dbHelper.openDataBase();
						// get vehicleId and save to local
						String vehicleId = result.getJSONObject("insertVehicleResult").getString("vehicleId");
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
						// The local row is written with an empty last booking date.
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
						
						String query1 = "select count(1) from t_user_vehicle where accountEmail = ? and stnkNo = ?";
						// Counts this account's rows with this STNK number, to choose between
						// update and insert.
						Cursor c_exist = dbHelper.selectRecordsCursor(query1, new String[] { email, stnkNo });
						// Updates this account's row when one with this stnkNo exists and inserts otherwise.
						// When the count query returns no row, nothing is written.
						if(c_exist.moveToFirst()){
							if (c_exist.getInt(0) > 0) {
								dbHelper.updateRecordsInDB("t_user_vehicle", cv_vehicle, "accountEmail = ? and stnkNo = ?", new String[] { email, stnkNo });
							} else {
								dbHelper.insertRecordsInDB("t_user_vehicle", null, cv_vehicle);
							}
						}
						c_exist.close();
						
						// RESULT_OK lets the calling screen know the vehicle was saved; the
						// activity then closes.
						setResult(RESULT_OK);
						MyVehicleEdit.this.finish();
						
					} catch (Exception sqle) {
						sqle.printStackTrace();
						showDialogError(getResources().getString(R.string.msg_fail_updatevehicle));
					
					} finally {
						dbHelper.close();
					}
					
				} else {
					// something's wrong
					showDialogError(getResources().getString(R.string.msg_fail_updatevehicle) + " - " + msg);
				}
			}
			
			// Cleared on every path so the user can submit again after an error.
			_taskEditVehicle = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MyVehicleEdit.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss the dialog while the request is running.
			dialog.setCancelable(false);
			dialog.show();
		}

		
		@Override
		protected JSONObject doInBackground(Void... params) {
			new Utility();
			JSONObject j = new JSONObject();
			try{
				j.put("vin", vin);
				j.put("stnkNo", stnkNo);
				j.put("brand", selectedBrand);
				j.put("model", selectedVariant);
				j.put("stnkDate", stnkDate);
				j.put("year", year);
				j.put("ownerFirstName", firstname);
				j.put("ownerLastName", lastname);
				j.put("ownerAddress", address);
				j.put("ownerCity", selectedCity);
				j.put("ownerPhone1", phone1);
				j.put("ownerPhone2", phone2);
				j.put("ownerEmail", ownerEmail);
				j.put("accountEmail", email);
				j.put("awoMemberId", awoMemberId);
				j.put("description", description);
				// The cached login token is sent with the request for authentication.
				j.put("tokenLogin", Utility.getTokenLoginToCache(MyVehicleEdit.this));
		        
				CallJSON ws = new CallJSON();
				// When Utility.checkConnection reports no connection, nothing is sent and null is
				// returned, so onPostExecute shows the something-wrong message.
				if(Utility.checkConnection(act)){
					//send via web service
					JSONObject response = ws.getResponseAsObjectNoCollAfter_dWcf(ws.getURL()+"/InsertVehicleAuthToken",j);
					errorMessage = response.getString("errorMessage");
					msg = response.getString("message");
					return response;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
	}
    
    /**
     * Fetches the model list for selectedBrand in the background through dataModelListHandler,
     * then fills the variant spinner from the local database on the UI thread.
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
			// doInBackground returns null only when populateListEx throws; any successful run
			// returns "success".
			if (result == null) {
				// something's wrong
				showDialogError(getResources().getString(R.string.msg_somethingwrong));				
			} else {
				// fill the variant spinner
				loadDataVariant();
			}			
			_taskLoadVariant = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MyVehicleEdit.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Reads selectedBrand from the background thread, so it uses whichever brand was
				// selected when this line runs.
				dataModelListHandler.populateListEx(act, selectedBrand, false);
				return "success";
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
		}
		
	}    
}
