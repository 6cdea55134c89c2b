/*
 * Collects a vehicle's details and its owner's details, checks that the required fields are
 * filled, and sends them to a web service. It then stores the returned vehicle record in the local
 * t_user_vehicle table. onCreate seeds the owner from the launching intent, replaces those values
 * with the matching local t_user row, builds the form, and fills the brand, model and city
 * spinners from local tables. submit copies the form text into String fields, which the background
 * tasks read both for the JSON request and for the local upsert keyed on stnkNo. The "mode" extra
 * picks the add task (2) or the edit task (3), and each task's field stays non-null while its
 * request is running.
 */
package id.co.ai.awo.dev1.service.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyVehicleAct extends AWOBasicActivity {

	/**
	 * Holds the city-loading task while it runs. setLayout starts one only when this is null, and
	 * onPostExecute clears it.
	 */
	private ListCityTask _listCityTask;

	/**
	 * Copied from the "mode" extra. submit sends a request only for 2 (add) or 3 (edit); any other
	 * value makes submit read the fields and do nothing else.
	 */
	private int ACTIVEMODE = 0;

	/**
	 * Owner details, first taken from the intent extras and then overwritten by loadDataUser when
	 * a t_user row matches the email. They prefill the form and choose the initial city.
	 */
	private User user = new User();
	/**
	 * These hold the text of the current spinner items and are set by the spinner listeners.
	 * submit treats an empty value as a missing field.
	 */
	private String selectedBrand = "";
	private String selectedVariant = "";
	private String selectedCity = "";

	/**
	 * This and the following String fields are snapshots of the form taken in submit. The tasks
	 * read these, not the views, so they see the form as it was when submit ran.
	 */
	String vin;
	private EditText et_vehicleadd_vin;

	String stnkNo;
	private EditText et_vehicleadd_stnkNo;

	String stnkDate;
	private EditText et_vehicleadd_stnkDate;

	String year;
	private EditText et_vehicleadd_year;

	String description;
	private EditText et_vehicleadd_description;

	String awoMemberId;
	private EditText et_vehicleadd_awoid;

	String email;
	private EditText et_vehicleadd_email;

	String firstname;
	private EditText et_vehicleadd_firstname;

	String lastname;
	private EditText et_vehicleadd_lastname;

	String address;
	private EditText et_vehicleadd_address;

	String phone1;
	private EditText et_vehicleadd_phone;

	String phone2;
	private EditText et_vehicleadd_phone_2;

	String ownerEmail;

	/**
	 * The date shown in the date fields. mMonth is 0-based as in Calendar, so January is 0.
	 * onCreate sets it to today and the date picker updates it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Passed to showDialog by both date fields and matched in onCreateDialog.
	 */
	private final int DATE_DIALOG_ID = 0;

	private Spinner sp_vehicleadd_brand, sp_vehicleadd_variant,
			sp_vehicleadd_city;

	/**
	 * Set in submit before a task starts, so onPostExecute can store it with the vehicle row.
	 */
	String imageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Forces English for the default locale and the base resources, so resource lookups and
		// locale-sensitive formatting ignore the device language.
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		// The launching intent must carry extras; if getExtras returns null, this line throws.
		ACTIVEMODE = getIntent().getExtras().getInt("mode");
		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		// Seeds the owner from the extras. loadDataUser may later replace every field except the
		// email, which it uses as the lookup key.
		user.setEmail(b.getString("email"));
		user.setFirstName(b.getString("firstname"));
		user.setLastName(b.getString("lastname"));
		user.setAddress(b.getString("address"));
		user.setCity(b.getString("city"));
		user.setPhone1(b.getString("phone1"));
		user.setPhone2(b.getString("phone2"));

		// Until the user picks a date, both date fields show today.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_vehicle);

		// loadDataUser runs before setLayout so the form is prefilled with database values.
		// setLayout runs before loadDataBrand because loadDataBrand uses the brand spinner that
		// setLayout looks up.
		loadDataUser();
		setLayout();
		loadDataBrand();
	}

	private void setLayout() {

		sp_vehicleadd_brand = (Spinner) findViewById(R.id.sp_vehicleadd_brand);
		sp_vehicleadd_brand
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int pos, long id) {
						// Every brand selection reloads the model list, including the first
						// selection Android reports after the brand adapter is set. This keeps the
						// variant spinner tied to the current brand.
						selectedBrand = parent.getItemAtPosition(pos)
								.toString();
						loadDataVariant();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		sp_vehicleadd_variant = (Spinner) findViewById(R.id.sp_vehicleadd_variant);
		sp_vehicleadd_variant
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int pos, long id) {
						// Only records the text; nothing else depends on a variant change until
						// submit.
						selectedVariant = parent.getItemAtPosition(pos)
								.toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		et_vehicleadd_vin = (EditText) findViewById(R.id.et_vehicleadd_vin);

		et_vehicleadd_stnkNo = (EditText) findViewById(R.id.et_vehicleadd_stnk);

		et_vehicleadd_stnkDate = (EditText) findViewById(R.id.et_vehicleadd_stnk_date);
		et_vehicleadd_stnkDate.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the field handle the touch as usual. Both date fields open
				// the same picker, so one chosen date updates both fields.
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});

		et_vehicleadd_year = (EditText) findViewById(R.id.et_vehicleadd_year);
		et_vehicleadd_year.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});
		// Fills both date fields with today's date before any date is picked.
		updateDisplayDate();

		et_vehicleadd_description = (EditText) findViewById(R.id.et_vehicleadd_desc);
		et_vehicleadd_awoid = (EditText) findViewById(R.id.et_vehicleadd_awoid);
		et_vehicleadd_email = (EditText) findViewById(R.id.et_vehicleadd_email);
		// The owner fields start with the values of user after loadDataUser has run.
		et_vehicleadd_email.setText(user.getEmail());
		et_vehicleadd_firstname = (EditText) findViewById(R.id.et_vehicleadd_firstname);
		et_vehicleadd_firstname.setText(user.getFirstName());
		et_vehicleadd_lastname = (EditText) findViewById(R.id.et_vehicleadd_lastname);
		et_vehicleadd_lastname.setText(user.getLastName());
		et_vehicleadd_address = (EditText) findViewById(R.id.et_vehicleadd_address);
		et_vehicleadd_address.setText(user.getAddress());

		sp_vehicleadd_city = (Spinner) findViewById(R.id.sp_vehicleadd_city);
		sp_vehicleadd_city
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						selectedCity = parent.getItemAtPosition(pos).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		et_vehicleadd_phone = (EditText) findViewById(R.id.et_vehicleadd_phone);
		et_vehicleadd_phone.setText(user.getPhone1());
		et_vehicleadd_phone_2 = (EditText) findViewById(R.id.et_vehicleadd_phone_2);
		et_vehicleadd_phone_2.setText(user.getPhone2());

		// the AWO id row is hidden in the Auto2000 app
		TableRow row_awo_id;
		row_awo_id = (TableRow) findViewById(R.id.rowAWOId);
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			row_awo_id.setVisibility(View.GONE);
		} else {
			row_awo_id.setVisibility(View.VISIBLE);
		}

		// Loads the cities off the UI thread. The spinner is filled and the owner's city selected
		// later, in onPostExecute.
		if (_listCityTask == null) {
			_listCityTask = new ListCityTask();
			_listCityTask.execute();
		}

	}

	/**
	 * Shows month and day, each passed to Utility.leftPad with width 2 and joined by a dash; the
	 * year goes into its own field. For example, mMonth 2 and mDay 7 give month value 3 and day 7.
	 */
	private void updateDisplayDate() {
		// month is 0 based so add 1
		et_vehicleadd_stnkDate.setText(new StringBuilder()
				.append(Utility.leftPad(mMonth + 1, 2)).append("-")
				.append(Utility.leftPad(mDay, 2)));

		et_vehicleadd_year.setText(String.valueOf(mYear));
	}

	/**
	 * Fills the brand spinner from t_brand, sorted by name. Each load opens the helper and closes
	 * it in finally, even when the query throws SQLException.
	 */
	private void loadDataBrand() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();

			String query = "select brandName from t_brand order by brandName ASC";
			List<String> brandList = dbHelper.selectRecordsList(query, null);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, brandList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_brand.setAdapter(adapter);

			// preselect Toyota when running as the Auto2000 app
			if (Astra_Service.isauto2k) {
				// Looks for the brand name ignoring case and stops at the first match; pos stays
				// -1 when nothing matches.
				int pos = -1;
				for (int i = 0; i < adapter.getCount(); i++) {
					if ("Toyota".equalsIgnoreCase(adapter.getItem(i))) {
						pos = i;
						break;
					}
				}

				sp_vehicleadd_brand.setSelection(pos);
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Lists the models of selectedBrand from t_model, sorted by name, and replaces the variant
	 * spinner's adapter with them. The brand is passed as a bound argument, not joined into the
	 * SQL.
	 */
	public void loadDataVariant() {

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);

		try {
			dbHelper.openDataBase();

			String query = "select modelName from t_model where brandName = ? order by modelName ASC";
			List<String> variantList = dbHelper.selectRecordsList(query,
					new String[] { String.valueOf(selectedBrand) });

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, variantList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_variant.setAdapter(adapter);

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}

	}

	/**
	 * Looks up t_user by the owner's email and copies only the first row into user. With no row,
	 * the values from the intent extras stay. The inner finally closes the cursor even if a column
	 * read throws; the outer finally closes the helper.
	 */
	public void loadDataUser() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);

		try {
			dbHelper.openDataBase();

			String query = "select firstName, lastName, address, city, Phone1, Phone2"
					+ " from t_user where email = ?";

			Cursor c = dbHelper.selectRecordsCursor(query,
					new String[] { String.valueOf(user.getEmail()) });
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						user.setAddress(c.getString(c.getColumnIndex("address")));
						user.setCity(c.getString(c.getColumnIndex("city")));
						user.setFirstName(c.getString(c
								.getColumnIndex("firstName")));
						user.setLastName(c.getString(c
								.getColumnIndex("lastName")));
						user.setPhone1(c.getString(c.getColumnIndex("Phone1")));
						user.setPhone2(c.getString(c.getColumnIndex("Phone2")));
					}
				}
			} finally {
				c.close();
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Reads the form and starts the add or edit request. The first check refuses to run while an
	 * add request is still running.
	 */
	public void submit(View v) {
		if (_taskAddVehicle != null) {
			showDialogError(getResources().getString(R.string.msg_serverwait));
		} else {

			// email and ownerEmail are both read from the same email field, so they always hold
			// the same text.
			vin = Utility.sNVL(et_vehicleadd_vin.getText().toString());
			stnkNo = Utility.sNVL(et_vehicleadd_stnkNo.getText().toString());
			stnkDate = Utility.sNVL(et_vehicleadd_stnkDate.getText().toString());
			year = Utility.sNVL(et_vehicleadd_year.getText().toString());
			description = Utility.sNVL(et_vehicleadd_description.getText().toString());
			awoMemberId = Utility.sNVL(et_vehicleadd_awoid.getText().toString());
			email = Utility.sNVL(et_vehicleadd_email.getText().toString());
			firstname = Utility.sNVL(et_vehicleadd_firstname.getText().toString());
			lastname = Utility.sNVL(et_vehicleadd_lastname.getText().toString());
			address = Utility.sNVL(et_vehicleadd_address.getText().toString());
			phone1 = Utility.sNVL(et_vehicleadd_phone.getText().toString());
			phone2 = Utility.sNVL(et_vehicleadd_phone_2.getText().toString());
			ownerEmail = Utility.sNVL(et_vehicleadd_email.getText().toString());

			if (ACTIVEMODE == 2) {
				if (_taskAddVehicle != null) {
					showDialogError(getResources().getString(
							R.string.msg_serverwait));
				} else {
					// Required: brand, variant, vin, stnkNo, stnkDate, year, email, first name,
					// address, city and phone1. Last name, phone2, description and awoMemberId may
					// be empty.
					if ("".equals(Utility.sNVL(selectedBrand))
							|| "".equals(Utility.sNVL(selectedVariant)) || "".equals(vin)
							|| "".equals(stnkNo) || "".equals(stnkDate)
							|| "".equals(year) || "".equals(email)
							|| "".equals(ownerEmail) || "".equals(firstname)
							|| "".equals(address) || "".equals(selectedCity)
							|| "".equals(phone1)) {
						showDialogError(getString(R.string.msg_incompletefields));
					} else {
						// The image URL is looked up on the UI thread before the task starts, so
						// the stored row and the request use the same selection.
						imageUrl = getImageUrlForVariant(selectedBrand,
								selectedVariant);
						// Setting the field before execute marks the request as running;
						// onPostExecute or onCancelled clears it.
						_taskAddVehicle = new TaskAddVehicle();
						_taskAddVehicle.execute();
					}
				}
			} else if (ACTIVEMODE == 3) {
				// Edit mode uses its own field, so an edit request blocks only later edits and the
				// earlier check blocks adds.
				if (_taskEditVehicle != null) {
					showDialogError(getResources().getString(
							R.string.msg_serverwait));
				} else {
					if ("".equals(Utility.sNVL(selectedBrand))
							|| "".equals(Utility.sNVL(selectedVariant)) || "".equals(vin)
							|| "".equals(stnkNo) || "".equals(stnkDate)
							|| "".equals(year) || "".equals(email)
							|| "".equals(ownerEmail) || "".equals(firstname)
							|| "".equals(address) || "".equals(selectedCity)
							|| "".equals(phone1)) {
						showDialogError(getString(R.string.msg_incompletefields));
					} else {
						imageUrl = getImageUrlForVariant(selectedBrand,
								selectedVariant);
						_taskEditVehicle = new TaskEditVehicle();
						_taskEditVehicle.execute();
					}
				}
			}

		}
	}

	/**
	 * Returns the imageUrl column of the first t_model row that matches both brand and model.
	 * Returns "" when no row matches or the query throws SQLException. The local variable hides
	 * the field; the caller assigns the field.
	 */
	public String getImageUrlForVariant(String brand, String variant) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		String query = "select imageUrl from t_model where brandName = ? and modelName = ?";
		String imageUrl = "";
		try {
			dbHelper.openDataBase();
			Cursor c = dbHelper.selectRecordsCursor(query, new String[] {
					String.valueOf(brand), String.valueOf(variant) });
			try {
				if (c.moveToFirst()) {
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
	 * monthOfYear is 0-based like Calendar, so it is stored as given and updateDisplayDate adds 1
	 * for display.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplayDate();
		}
	};

	/**
	 * Returns a date picker opened on the current mYear, mMonth and mDay for DATE_DIALOG_ID, and
	 * null for any other id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Reads t_city sorted by name on a background thread and returns the names to the UI thread.
	 */
	private class ListCityTask extends AsyncTask<String, Integer, List<String>> {

		@Override
		protected List<String> doInBackground(String... args) {

			DBHelper dbHelper = DBHelper.getDBAdapterInstance(MyVehicleAct.this);
			// Starts as an empty list, so an SQLException yields an empty spinner rather than
			// null.
			List<String> cityList = new ArrayList<String>();
			try {
				dbHelper.openDataBase();

				String query = "select cityName from t_city order by cityName ASC";
				cityList = dbHelper.selectRecordsList(query, null);

			} catch (SQLException sqle) {
				sqle.printStackTrace();
			} finally {
				dbHelper.close();
			}
			return cityList;
		}

		@Override
		protected void onPostExecute(List<String> cityList) {
			super.onPostExecute(cityList);
			// Cleared so that a later setLayout call could start a new load.
			_listCityTask = null;

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					MyVehicleAct.this, android.R.layout.simple_spinner_item,
					cityList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_vehicleadd_city.setAdapter(adapter);

			// Selects the city whose name matches user's city, ignoring case. user.getCity() must
			// be non-null here, or equalsIgnoreCase throws.
			int _position = -1;
			for (int i = 0; i < sp_vehicleadd_city.getCount(); i++) {
				String _s = sp_vehicleadd_city.getItemAtPosition(i).toString();
				if (user.getCity().equalsIgnoreCase(_s)) {
					_position = i;
					break;
				}
			}
			sp_vehicleadd_city.setSelection(_position);

		}
	}

	/**
	 * Non-null only while the matching request is running. submit reads these to refuse a second
	 * submit.
	 */
	private TaskAddVehicle _taskAddVehicle = null;
	private TaskEditVehicle _taskEditVehicle = null;

	/**
	 * onPreExecute shows a progress dialog that cannot be cancelled, doInBackground posts the form
	 * as JSON and returns the vehicle id, and onPostExecute reports the result and stores the
	 * vehicle locally.
	 */
	public class TaskAddVehicle extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			// Dismisses the dialog and clears the field, so submit accepts a new request after a
			// cancel.
			dialog.dismiss();
			super.onCancelled();
			_taskAddVehicle = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// null means the call threw or the response had no vehicleId, because doInBackground
			// catches every exception. An empty string or "false" means the server returned no
			// usable id.
			if (result == null) {
				showDialogError(getResources().getString(
						R.string.msg_somethingwrong));
			} else {
				if ("".equals(result) || result.equalsIgnoreCase("false")) {
					showDialogError(getResources().getString(
							R.string.msg_fail_addvehicle));
				} else {
					// save the vehicle data to database.
					DBHelper dbHelper = DBHelper
							.getDBAdapterInstance(MyVehicleAct.this);
					try {
						dbHelper.openDataBase();

						// The local row copies the submitted snapshot plus the server's vehicleId.
						// lastBookingDate is reset to empty.
						ContentValues cv_vehicle = new ContentValues();

						cv_vehicle.put("vehicleId", result);
						cv_vehicle.put("brand", selectedBrand);
						cv_vehicle.put("variant", selectedVariant);
						cv_vehicle.put("imageUrl", imageUrl);
						cv_vehicle.put("vin", vin);
						cv_vehicle.put("stnkNo", stnkNo);
						cv_vehicle.put("stnkDate", stnkDate);
						cv_vehicle.put("year", year);
						cv_vehicle.put("description", description);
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

						// Upsert keyed on stnkNo: if any row already has this stnkNo, all such
						// rows are updated; otherwise one row is inserted. For example, one row
						// with the same stnkNo gives count 1, so it is updated in place.
						int _tmp_int = 0;
						String query_exist = "select count(1) from t_user_vehicle where stnkNo = ?";
						Cursor c_exist = dbHelper.selectRecordsCursor(
								query_exist, new String[] { String.valueOf(stnkNo) });
						try {
							if (c_exist.moveToFirst()) {
								_tmp_int = c_exist.getInt(0);
								if (_tmp_int > 0) {
									dbHelper.updateRecordsInDB("t_user_vehicle",
											cv_vehicle, "stnkNo = ?",
											new String[] { String.valueOf(stnkNo) });
								} else {
									dbHelper.insertRecordsInDB("t_user_vehicle",
											null, cv_vehicle);
								}
							}
						} finally {
							c_exist.close();
						}

						// The success message appears only after the local write. Any exception in
						// the block shows the failure message instead, and the helper is always
						// closed.
						showDialogMsg(getString(R.string.msg_ok_addvehicle));
					} catch (Exception sqle) {
						sqle.printStackTrace();
						showDialogError(getResources().getString(
								R.string.msg_fail_addvehicle));
					} finally {
						dbHelper.close();
					}
				}
			}
			// Cleared on every result path, so submit works again afterwards.
			_taskAddVehicle = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread; onPostExecute and onCancelled both dismiss it.
			dialog = new ProgressDialog(MyVehicleAct.this);
			// setup progress dialog here
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null if building the request, the call or reading the response throws.
			String vehicleId = null;
			JSONObject response = null;
			try {
				// Keys are sent exactly as written, including case, and the service matches fields
				// by these names.
				JSONObject j = new JSONObject();
				j.put("vin", vin);
				j.put("stnkNo", stnkNo);
				j.put("brand", selectedBrand);
				j.put("variant", selectedVariant);
				j.put("stnkDate", stnkDate);

				j.put("year", year);
				j.put("ownerFirstName", firstname);
				j.put("ownerLastName", lastname);
				j.put("ownerAddress", address);
				j.put("ownerCity", selectedCity);
				j.put("ownerphone1", phone1);
				j.put("ownerPhone2", phone2);
				j.put("awoMemberId", awoMemberId);

				j.put("ownerEmail", ownerEmail);
				j.put("accountEmail", email);
				j.put("description", description);

				CallJSON ws = new CallJSON();
				// Appends the service method name to the base URL from CallJSON and passes
				// "insertVehicleResult" as the name of the result to read from the response.
				String url = ws.getURL() + "/InsertVehicleAuthToken";
				response = ws.getResponseAsObjectAfter_dWcf(url, j,
						"insertVehicleResult");

				// getString throws JSONException when vehicleId is missing. That exception, or a
				// failure on a null response, is caught below and the method returns null.
				vehicleId = response.getString("vehicleId");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return vehicleId;
		}
	}

	/**
	 * Runs the same steps as TaskAddVehicle: same request body, same endpoint, same local upsert
	 * on stnkNo. It differs in its in-flight field and in the message shown when the server
	 * returns an empty or "false" result.
	 */
	public class TaskEditVehicle extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			// Clears only the edit task's field, leaving any add request's state untouched.
			_taskEditVehicle = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// null again means the request or the response parsing threw inside doInBackground.
			if (result == null) {
				showDialogError(getResources().getString(
						R.string.msg_somethingwrong));
			} else {
				if ("".equals(result) || result.equalsIgnoreCase("false")) {
					showDialogError(getResources().getString(
							R.string.msg_fail_updatevehicle));
				} else {
					// save the vehicle data to database.
					DBHelper dbHelper = DBHelper
							.getDBAdapterInstance(MyVehicleAct.this);
					try {
						dbHelper.openDataBase();

						ContentValues cv_vehicle = new ContentValues();

						cv_vehicle.put("vehicleId", result);
						cv_vehicle.put("brand", selectedBrand);
						cv_vehicle.put("variant", selectedVariant);
						cv_vehicle.put("imageUrl", imageUrl);
						cv_vehicle.put("vin", vin);
						cv_vehicle.put("stnkNo", stnkNo);
						cv_vehicle.put("stnkDate", stnkDate);
						cv_vehicle.put("year", year);
						cv_vehicle.put("description", description);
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

						// Same stnkNo upsert as the add task, so an edited vehicle replaces its
						// earlier local row when the registration number is unchanged.
						int _tmp_int = 0;
						String query_exist = "select count(1) from t_user_vehicle where stnkNo = ?";
						Cursor c_exist = dbHelper.selectRecordsCursor(
								query_exist, new String[] { String.valueOf(stnkNo) });
						try {
							if (c_exist.moveToFirst()) {
								_tmp_int = c_exist.getInt(0);
								if (_tmp_int > 0) {
									dbHelper.updateRecordsInDB("t_user_vehicle",
											cv_vehicle, "stnkNo = ?",
											new String[] { String.valueOf(stnkNo) });
								} else {
									dbHelper.insertRecordsInDB("t_user_vehicle",
											null, cv_vehicle);
								}
							}
						} finally {
							c_exist.close();
						}

						showDialogMsg(getString(R.string.msg_ok_addvehicle));
					} catch (Exception sqle) {
						sqle.printStackTrace();
						showDialogError(getResources().getString(
								R.string.msg_fail_addvehicle));
					} finally {
						dbHelper.close();
					}
				}
			}
			// Cleared after every outcome, so the next edit submit is accepted.
			_taskEditVehicle = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts and dismissed in onPostExecute or onCancelled.
			dialog = new ProgressDialog(MyVehicleAct.this);
			// setup progress dialog here
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null on any exception, which onPostExecute reports as a general error.
			String vehicleId = null;
			JSONObject response = null;
			try {
				JSONObject j = new JSONObject();
				j.put("vin", vin);
				j.put("stnkNo", stnkNo);
				j.put("brand", selectedBrand);
				j.put("variant", selectedVariant);
				j.put("stnkDate", stnkDate);

				j.put("year", year);
				j.put("ownerFirstName", firstname);
				j.put("ownerLastName", lastname);
				j.put("ownerAddress", address);
				j.put("ownerCity", selectedCity);
				j.put("ownerphone1", phone1);
				j.put("ownerPhone2", phone2);
				j.put("awoMemberId", awoMemberId);

				j.put("ownerEmail", ownerEmail);
				j.put("accountEmail", email);
				j.put("description", description);

				CallJSON ws = new CallJSON();
				String url = ws.getURL() + "/InsertVehicleAuthToken";
				response = ws.getResponseAsObjectAfter_dWcf(url, j,
						"insertVehicleResult");

				vehicleId = response.getString("vehicleId");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return vehicleId;
		}
	}
}
