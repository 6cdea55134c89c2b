/*
 * Lets the user put one of their vehicles up for sale through a remote service. onCreate copies
 * vehicle and owner details from the launching intent's extras into a MyVehicle, and setLayout
 * pre-fills the form with them. It also loads three spinners from the local t_setup table and one
 * from a fixed Yes/No list. submit copies and checks the form values into activity fields, then
 * starts TaskSellVehicle, which reads those same fields on a background thread, posts them as JSON
 * to RequestVehicleSell and, on success, marks the matching local t_user_vehicle row as on sale
 * and closes with RESULT_OK. The _taskSellVehicle field is non-null while a request runs and
 * blocks a second submit until the task clears it.
 */
package id.co.ai.awo.dev1.service.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.MyVehicle;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyVehicleSell extends AWOBasicActivity {
	
	// UI
	// vehicle info
	private EditText
	et_vehicleadd_km,
	et_vehicleadd_price,
	et_vehicleadd_color,
	et_vehicleadd_notes;
	/**
	 * Each spinner's chosen text is copied into the matching selected* field by its listener;
	 * those fields start as empty strings and are what the task sends.
	 */
	private Spinner
	sp_vehicleadd_transmission,
	sp_vehicleadd_sellto,
	sp_vehicleadd_publish_period,
	sp_vehicleadd_show_history;
	/**
	 * Vehicle and owner fields, pre-filled in setLayout from the MyVehicle built out of the intent
	 * extras.
	 */
	private EditText
	et_vehicleadd_brand,
	et_vehicleadd_variant,
	et_vehicleadd_vin,
	et_vehicleadd_stnkNo,
	et_vehicleadd_stnkDate,
	et_vehicleadd_year,
	et_vehicleadd_awoid,
	et_vehicleadd_email,
	et_vehicleadd_firstname,
	et_vehicleadd_lastname,
	et_vehicleadd_address,
	et_vehicleadd_city,
	et_vehicleadd_phone,
	et_vehicleadd_phone_2;
	
	// DATA
	// object
	private MyVehicle myVeh;
	
	// variables
	String 
	km,
	price,
	color,
	notes,
	selectedTransmission = "",
	selectedSellTo = "",
	selectedPublishPeriod = "",
	selectedShowHistory = "",
	brand,
	variant,
	vin,
	stnkNo,
	stnkDate,
	year,
	awoMemberId,
	email,
	ownerEmail,
	firstname,
	lastname,
	address,
	city,
	phone1,
	phone2;
	
	// task
	private TaskSellVehicle
	_taskSellVehicle = null;
	
	/**
	 * Last reply from the sell service, written on the background thread in doInBackground and
	 * then handed to onPostExecute.
	 */
	private JSONObject response;

	// constructor
	public MyVehicleSell() {
		// Created here so that onCreate can fill it from the intent before setLayout reads it
		// back.
		myVeh = new MyVehicle();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_vehicle_sell);
		
		// force language
		Locale locale = new Locale("en");
        // Locale.setDefault changes the JVM-wide default, so every later default-locale formatting
        // in the process runs in English, not just on this screen.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
        // read intent data
        Intent i = getIntent();
        // The activity needs the launching intent to carry extras; any key that is absent yields
        // null, and setLayout then shows it as empty text.
        Bundle b = i.getExtras();
        myVeh.setBrand(b.getString("brand"));
        myVeh.setVariant(b.getString("variant"));
        myVeh.setImageUrl(b.getString("imageUrl"));
        myVeh.setVin(b.getString("vin"));
        myVeh.setStnkNo(b.getString("stnkNo"));
        myVeh.setStnkDate(b.getString("stnkDate"));
        myVeh.setYear(b.getString("year"));
        myVeh.setAwoMemberId(b.getString("awoMemberId"));
        myVeh.setAccountEmail(b.getString("accountEmail"));
        myVeh.setOwnerEmail(b.getString("ownerEmail"));
        myVeh.setOwnerFirstName(b.getString("ownerFirstName"));
        myVeh.setOwnerLastName(b.getString("ownerLastName"));
        myVeh.setOwnerAddress(b.getString("ownerAddress"));
        myVeh.setOwnerCity(b.getString("ownerCity"));
        myVeh.setOwnerPhone1(b.getString("ownerPhone1"));
        myVeh.setOwnerPhone2(b.getString("ownerPhone2"));
        
        // go to layout
        setLayout();
	}
	
	//============================================================================================================================
	// Start. Layout
	//============================================================================================================================
	private void setLayout() {
		
		// vehicle info
		et_vehicleadd_km = (EditText)findViewById(R.id.et_vehicleadd_km);
		et_vehicleadd_price = (EditText)findViewById(R.id.et_vehicleadd_price);
		et_vehicleadd_color = (EditText)findViewById(R.id.et_vehicleadd_color);
		et_vehicleadd_notes = (EditText)findViewById(R.id.et_vehicleadd_notes);
		sp_vehicleadd_transmission = (Spinner)findViewById(R.id.sp_vehicleadd_transmission);
		// Runs only after the spinner field is assigned, because it sets that spinner's adapter
		// and selection.
		loadDataTransmission();
		sp_vehicleadd_transmission.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				// Stores the item's display text, which is sent to the service unchanged as the
				// transmission value.
				selectedTransmission = parent.getItemAtPosition(pos).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		sp_vehicleadd_sellto = (Spinner)findViewById(R.id.sp_vehicleadd_sellto);
		loadDataSellTo();
		sp_vehicleadd_sellto.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				selectedSellTo = parent.getItemAtPosition(pos).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		sp_vehicleadd_publish_period = (Spinner)findViewById(R.id.sp_vehicleadd_publish_period);
		loadDataPublishPeriod();
		sp_vehicleadd_publish_period.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				selectedPublishPeriod = parent.getItemAtPosition(pos).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		sp_vehicleadd_show_history = (Spinner)findViewById(R.id.sp_vehicleadd_show_history);
		String[] a_show_history = new String[] {
				"Yes", "No"
		};
		// Show-history choices are fixed here, not read from t_setup, so the service receives the
		// literal "Yes" or "No".
		ArrayAdapter<String> adapterShowHistory = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, a_show_history);
		adapterShowHistory
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_vehicleadd_show_history.setAdapter(adapterShowHistory);
		int posShowHistory = -1;
		sp_vehicleadd_show_history.setSelection(posShowHistory);
		sp_vehicleadd_show_history.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				selectedShowHistory = parent.getItemAtPosition(pos).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		et_vehicleadd_brand = (EditText)findViewById(R.id.et_vehicleadd_brand);
		et_vehicleadd_brand.setText(myVeh.getBrand());
		et_vehicleadd_variant = (EditText)findViewById(R.id.et_vehicleadd_variant);
		et_vehicleadd_variant.setText(myVeh.getVariant());
		et_vehicleadd_vin = (EditText)findViewById(R.id.et_vehicleadd_vin);
		et_vehicleadd_vin.setText(myVeh.getVin());
		et_vehicleadd_stnkNo = (EditText)findViewById(R.id.et_vehicleadd_stnk);
		et_vehicleadd_stnkNo.setText(myVeh.getStnkNo());
		et_vehicleadd_stnkDate = (EditText)findViewById(R.id.et_vehicleadd_stnk_date);
		// The stored yyyy-MM-dd date is shown without its year, e.g. "2015-03-07" appears as "07
		// Mar"; submit rebuilds the full date by adding the year field back in front.
		et_vehicleadd_stnkDate.setText(Utility.changeDatePattern(myVeh.getStnkDate(), "yyyy-MM-dd", "dd MMM"));
		et_vehicleadd_year = (EditText)findViewById(R.id.et_vehicleadd_year);
		et_vehicleadd_year.setText(myVeh.getYear());
		et_vehicleadd_awoid = (EditText)findViewById(R.id.et_vehicleadd_awoid);
		et_vehicleadd_awoid.setText(myVeh.getAwoMemberId());
		et_vehicleadd_email = (EditText)findViewById(R.id.et_vehicleadd_email);
		// The email field shows the owner's email; the account email sent with the request comes
		// from the logged-in user instead.
		et_vehicleadd_email.setText(myVeh.getOwnerEmail());
		et_vehicleadd_firstname = (EditText)findViewById(R.id.et_vehicleadd_firstname);
		et_vehicleadd_firstname.setText(myVeh.getOwnerFirstName());
		et_vehicleadd_lastname = (EditText)findViewById(R.id.et_vehicleadd_lastname);
		et_vehicleadd_lastname.setText(myVeh.getOwnerLastName());
		et_vehicleadd_address = (EditText)findViewById(R.id.et_vehicleadd_address);
		et_vehicleadd_address.setText(myVeh.getOwnerAddress());
		et_vehicleadd_city = (EditText)findViewById(R.id.et_vehicleadd_city);
		et_vehicleadd_city.setText(myVeh.getOwnerCity());
		et_vehicleadd_phone = (EditText)findViewById(R.id.et_vehicleadd_phone);
		et_vehicleadd_phone.setText(myVeh.getOwnerPhone1());
		et_vehicleadd_phone_2 = (EditText)findViewById(R.id.et_vehicleadd_phone_2);
		et_vehicleadd_phone_2.setText(myVeh.getOwnerPhone2());
	}
	//============================================================================================================================
	// End. Layout
	//============================================================================================================================
	
	public void submit(View v) {
		
		// A request is already running, so the user is told to wait rather than starting a second
		// one.
		if (_taskSellVehicle != null) {
			showDialogError(getResources().getString(R.string.msg_serverwait));
			return;
		}
		
		// get value user
		// vehicle info
		km = Utility.sNVL(et_vehicleadd_km.getText().toString());
		price = Utility.sNVL(et_vehicleadd_price.getText().toString());
		color = Utility.sNVL(et_vehicleadd_color.getText().toString());
		notes = Utility.sNVL(et_vehicleadd_notes.getText().toString());
		brand = Utility.sNVL(et_vehicleadd_brand.getText().toString());
		variant = Utility.sNVL(et_vehicleadd_variant.getText().toString());
		vin = Utility.sNVL(et_vehicleadd_vin.getText().toString());
		stnkNo = Utility.sNVL(et_vehicleadd_stnkNo.getText().toString());
		// Converts the displayed "07 Mar" back to "03-07", the month and day only.
		stnkDate = Utility.changeDatePattern(et_vehicleadd_stnkDate.getText().toString(), "dd MMM", "MM-dd");
		year = Utility.sNVL(et_vehicleadd_year.getText().toString());
		// The account email is the logged-in user, not anything the user typed on this form.
		email = Utility.sNVL(Utility.getLoggedUser(getApplicationContext()));
		awoMemberId = Utility.sNVL(et_vehicleadd_awoid.getText().toString());
		ownerEmail = Utility.sNVL(et_vehicleadd_email.getText().toString());
		firstname = Utility.sNVL(et_vehicleadd_firstname.getText().toString());
		lastname = Utility.sNVL(et_vehicleadd_lastname.getText().toString());
		address = Utility.sNVL(et_vehicleadd_address.getText().toString());
		city = Utility.sNVL(et_vehicleadd_city.getText().toString());
		phone1 = Utility.sNVL(et_vehicleadd_phone.getText().toString());
		phone2 = Utility.sNVL(et_vehicleadd_phone_2.getText().toString());

		// Rebuilds a full date with the vehicle year field, e.g. year "2015" and "03-07" give
		// "2015-03-07".
		stnkDate = year+"-"+stnkDate;
		
		if (_taskSellVehicle != null) {
			showDialogError(getResources().getString(R.string.msg_serverwait));
			return;
		}
		
		// check before send data
		if (("".equals(Utility.sNVL(km)))
				|| ("".equals(Utility.sNVL(price)))
				|| ("".equals(Utility.sNVL(color)))
				|| ("".equals(Utility.sNVL(notes)))
				|| ("".equals(Utility.sNVL(brand)))
				|| ("".equals(Utility.sNVL(variant)))
				|| ("".equals(vin))
				|| ("".equals(stnkNo))
				|| ("".equals(stnkDate))
				|| ("".equals(year))
				|| ("".equals(email))
				|| ("".equals(ownerEmail))
				|| ("".equals(awoMemberId))
				|| ("".equals(firstname))
				|| ("".equals(address))
				|| ("".equals(city))
				|| ("".equals(phone1))) {
			// Required: everything except last name, second phone and the four spinner choices.
			showDialogError(getString(R.string.msg_incompletefields));
			return;
		}
		
		// check year
		if (Integer.parseInt(year) < 1900 || Integer.parseInt(year) > Integer.parseInt(Utility.getCurrentDate().substring(0, 4))) {
			showDialogError("Year must be within range 1900 - current year");
			return;
		}
		
		// send data
		_taskSellVehicle = new TaskSellVehicle();
		_taskSellVehicle.execute();
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------
	// Start : Databases
	private void loadDataTransmission() {
		// Fills the transmission spinner with par_val rows for key TRANSMISSION in _id order. The
		// database is closed in finally even on failure, and an SQLException leaves the spinner
		// without an adapter.
		DBHelper dbAdapter_cari = DBHelper.getDBAdapterInstance(this);
		try {
			dbAdapter_cari.openDataBase();
			String query = "select par_val from t_setup where par_key = 'TRANSMISSION' order by _id ASC";
			List<String> a_poctype = dbAdapter_cari.selectRecordsList(query, null);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, a_poctype);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_transmission.setAdapter(adapter);
			int pos = -1;
			sp_vehicleadd_transmission.setSelection(pos);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbAdapter_cari.close();
		}
	}
	
	/**
	 * Same pattern as loadDataTransmission, for the SELL_TO values.
	 */
	private void loadDataSellTo() {
		DBHelper dbAdapter_cari = DBHelper.getDBAdapterInstance(this);
		try {
			dbAdapter_cari.openDataBase();
			String query = "select par_val from t_setup where par_key = 'SELL_TO' order by _id ASC";
			List<String> a_poctype = dbAdapter_cari.selectRecordsList(query, null);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, a_poctype);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_sellto.setAdapter(adapter);
			int pos = -1;
			sp_vehicleadd_sellto.setSelection(pos);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbAdapter_cari.close();
		}
	}
	
	/**
	 * Same pattern for PUBLISH_PERIOD. The task parses the first character of the chosen value as
	 * a month count, so these values need to begin with a digit.
	 */
	private void loadDataPublishPeriod() {
		DBHelper dbAdapter_cari = DBHelper.getDBAdapterInstance(this);
		try {
			dbAdapter_cari.openDataBase();
			String query = "select par_val from t_setup where par_key = 'PUBLISH_PERIOD' order by _id ASC";
			List<String> a_poctype = dbAdapter_cari.selectRecordsList(query, null);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, a_poctype);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_publish_period.setAdapter(adapter);
			int pos = -1;
			sp_vehicleadd_publish_period.setSelection(pos);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbAdapter_cari.close();
		}
	}
	// End: Databases
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		
	}
	
	/**
	 * Looks up the media DATA column for the given content Uri and returns it from the first row;
	 * managedQuery leaves the cursor's lifecycle to the activity.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	public void onBackToService(View v) {
		// Closes without calling setResult, so the caller does not get RESULT_OK.
		this.finish();
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------
	// Start: Collapse Expand
	public void onVehicleInfoClick(View v) {

		// Toggles the vehicle section; its state lives in the view's tag, and a tag that was never
		// set counts as expanded.
		final TableLayout table_vehicle = (TableLayout) findViewById(R.id.bodyVehicle);
		Animation anim = null;
		// Stops any running animation first, so a second tap during an animation starts from the
		// current state instead of stacking animations.
		table_vehicle.clearAnimation();

		if (table_vehicle.getTag() == null)
			table_vehicle.setTag("expanded");

		if (table_vehicle.getTag().toString().equals("expanded")) {
			anim = AnimationUtils.loadAnimation(this,
					R.anim.service_collapsed);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					// The table is hidden only once the collapse animation ends, so the animation
					// stays visible while it plays.
					table_vehicle.setVisibility(View.GONE);
					table_vehicle.setTag("collapsed");
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			table_vehicle.startAnimation(anim);
		} else {
			// Made visible before the expand animation starts, otherwise a GONE view would not be
			// drawn while it animates.
			table_vehicle.setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(this,
					R.anim.service_expanded);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					table_vehicle.setVisibility(View.VISIBLE);
					table_vehicle.setTag("expanded");
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			table_vehicle.startAnimation(anim);
		}
	}
	
	/**
	 * Same collapse and expand toggle as onVehicleInfoClick, for the owner section.
	 */
	public void onOwnerInfoClick(View v) {

		final TableLayout table_owner = (TableLayout) findViewById(R.id.bodyOwner);
		Animation anim = null;
		table_owner.clearAnimation();

		if (table_owner.getTag() == null)
			table_owner.setTag("expanded");

		if (table_owner.getTag().toString().equals("expanded")) {
			anim = AnimationUtils.loadAnimation(this,
					R.anim.service_collapsed);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					table_owner.setVisibility(View.GONE);
					table_owner.setTag("collapsed");
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			table_owner.startAnimation(anim);
		} else {
			table_owner.setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(this,
					R.anim.service_expanded);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					table_owner.setVisibility(View.VISIBLE);
					table_owner.setTag("expanded");
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			table_owner.startAnimation(anim);
		}
	}
	// End: Collapse Expand
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------
	
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------
	// TASK
	public class TaskSellVehicle extends AsyncTask<Void, Void, JSONObject> {
		
		/**
		 * Progress dialog shown while the request runs; created in onPreExecute and dismissed in
		 * onPostExecute or onCancelled.
		 */
		ProgressDialog dialog;
		
		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			// Clears the busy guard so submit can start a new request after a cancel.
			_taskSellVehicle = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MyVehicleSell.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot interact with the form until the reply arrives.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// JSON keys here are the field names the RequestVehicleSell service reads; the values
			// come from the fields that submit filled.
			JSONObject request_json = new JSONObject(), vehicle_sell = null;
			try {
				// build object request
				// vehicle info
				request_json.put("awoMemberId", awoMemberId);
				request_json.put("vin", vin);
				request_json.put("stnkNo", stnkNo);
				request_json.put("brand", brand);
				request_json.put("variant", variant);
				request_json.put("stnkDate", stnkDate);
				request_json.put("year", year);
				request_json.put("ownerFirstName", firstname);
				request_json.put("ownerLastName", lastname);
				request_json.put("ownerAddress", address);
				request_json.put("ownerCity", city);
				request_json.put("ownerPhone1", phone1);
				request_json.put("ownerPhone2", phone2);
				request_json.put("ownerEmail", ownerEmail);
				request_json.put("accountEmail", email);
				request_json.put("kilometer", km);
				request_json.put("price", price);
				request_json.put("notes", notes);
				// Only the first character of the publish period is used as a month count, e.g. "3
				// Months" gives 3 for addMonthToDate. An empty selection makes substring throw,
				// which the catch below turns into a null result.
				String s_add_month = selectedPublishPeriod.substring(0,1);
				request_json.put("publishFor", Utility.addMonthToDate(Integer.parseInt(s_add_month)));
				request_json.put("sellTo", selectedSellTo);
				request_json.put("showHistory", selectedShowHistory);
				request_json.put("transmission", selectedTransmission);
				request_json.put("color", color);
				
				// call lib
				CallJSON ws = new CallJSON();
				// The endpoint name is appended to the base URL from CallJSON.
				response = ws.getResponseAsObjectAfter_d(ws.getURL()+"/RequestVehicleSell",
						request_json);
				vehicle_sell = response;
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building or sending the request yields null, which
				// onPostExecute reports as the generic error.
				vehicle_sell = null;
			}
			
			return vehicle_sell;
		}
			
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			String 
			errorMessage = "",
			vehicleSellId = "",
			message = "";
			
			try {
				// With a null result, or a reply missing one of these keys, an exception stops the
				// reads. The strings not yet read stay empty, so an empty message leads to the
				// generic error below.
				errorMessage = result.getString("errorMessage");
				vehicleSellId = result.getString("vehicleSellId");
				message = result.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (message == null || "".equals(message))
				showDialogError(getResources().getString(R.string.msg_somethingwrong));
			else if (message.equalsIgnoreCase("Failed")) {
				// A Failed reply whose error text contains "Session has ended." asks the user to
				// log in again; any other failure just shows the server's error message.
				if (errorMessage.contains("Session has ended.")) {
					new AlertDialog.Builder(MyVehicleSell.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(android.R.string.dialog_alert_title))
					.setMessage(errorMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Astra_Service service = new Astra_Service();
							// The login dialog is pre-filled with the owner email from the form,
							// not the account email.
							service.showInputDialogLogin(MyVehicleSell.this, ownerEmail);
						}
					})
					.create()
					.show();
				} else
					showDialogError(errorMessage);
			} else if (message.equalsIgnoreCase("Success")) {
				// On Success the local vehicle row keyed by STNK number and account email gets the
				// new sell id and status "On Sell". If no such row exists, nothing is changed, but
				// the screen still finishes with RESULT_OK.
				DBHelper dbAdapter = DBHelper.getDBAdapterInstance(MyVehicleSell.this);
				try {
					dbAdapter.openDataBase();
					ContentValues cv_vehicle = new ContentValues();
					cv_vehicle.put("vehicleSellId", vehicleSellId);
					cv_vehicle.put("statusSell", "On Sell");
					// The same arguments serve both the existence check and the update's WHERE
					// clause, so the two always target the same row.
					String[] whereArgs = new String[] { stnkNo, email };
			    	String query_check_exist = "select 1 from t_user_vehicle where stnkNo = ? and accountEmail = ?";
			    	Cursor c_exist = dbAdapter.selectRecordsCursor(query_check_exist, whereArgs);
			    	boolean exists = c_exist.moveToFirst();
			    	c_exist.close();
			    	if (exists) {
			    		dbAdapter.updateRecordsInDB("t_user_vehicle", cv_vehicle, "stnkNo = ? and accountEmail = ?", whereArgs);
			    	}
			    	// setResult comes before finish so the caller receives RESULT_OK.
			    	setResult(RESULT_OK);
			    	finish();
				} catch (Exception e) {
					e.printStackTrace();
					// The sale went through on the server but the local row could not be updated;
					// the screen stays open and the error is shown.
					showDialogError(getResources().getString(R.string.msg_fail_updatevehicle));
				} finally {
					dbAdapter.close();
				}
			}
			
			// Releases the busy guard on every outcome, so after a failure the user can submit
			// again.
			_taskSellVehicle = null;
		}
	}
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------
	
}
