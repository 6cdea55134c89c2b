/*
 * Runs an account sign-up screen. A background task loads city names from the local database into
 * a spinner, a dialog sets the birth date, and the register button checks the fields and posts
 * them as JSON to a remote service on a second background task. The click listener copies the form
 * into activity fields, and TaskRegister later reads those fields and stores the reply in the
 * shared response field, so the click handler must run before the task. While a request is
 * pending, the non-null _taskRegister blocks a second submission. It is cleared in onPostExecute
 * or onCancelled. A "Success" message returns RESULT_OK to the caller and closes the screen.
 */
package id.co.ai.awo.dev1.service.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Register extends AWOBasicActivity {
	/**
	 * Request code that onActivityResult compares against; a match with RESULT_OK only prints a
	 * log line.
	 */
	private int LOGIN = 1;

	/**
	 * Built in ListCityTask.onPostExecute once the city query returns; null until then.
	 */
	ArrayAdapter<String> adapter = null;

	private EditText et_myacct_email;
	private EditText et_myacct_pwd;
	private EditText et_myacct_verifypwd;

	private EditText et_myacct_firstname;
	private EditText et_myacct_lastname;
	private EditText et_myacct_dob;
	private EditText et_myacct_address;
	private EditText et_myacct_phone;
	private EditText et_myacct_phone_2;

	/**
	 * Filled by the background database query; it keeps its previous value (initially null) if the
	 * query throws.
	 */
	private List<String> cityList;
	private Button btn_register;
	private Spinner sp_myacct_city;
	/**
	 * Date picker state, using Calendar numbering where month 0 is January.
	 */
	private int mYear, mMonth, mDay;
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Non-null while a registration request is running; the click listener treats that as busy.
	 */
	private TaskRegister _taskRegister = null;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute for the error text.
	 */
	private JSONObject response = null;

	/**
	 * Form values are copied here on click, so the background task reads strings rather than
	 * views.
	 */
	private String email;
	private String pwd;
	private String verifypwd;
	private String firstname;
	private String lastname;
	private String dob;
	private String address;
	/**
	 * Set only by spCityOnItemSelectedListener; stays null until the spinner reports a selection.
	 */
	private String city;
	private String phone1;
	private String phone2;
	private ListCityTask _listCityTask;

	public boolean isAuto2000 = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// force the English locale for this screen
		Locale locale = new Locale("en");
		// Changing the process default locale also governs the SimpleDateFormat built in the click
		// handler, which has no explicit locale.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		TextView tv_veh_title = (TextView) findViewById(R.id.tv_veh_title);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/impact.ttf");
		tv_veh_title.setTypeface(face, Typeface.ITALIC);

		et_myacct_email = (EditText) findViewById(R.id.et_myacct_email);
		et_myacct_pwd = (EditText) findViewById(R.id.et_myacct_pwd);
		et_myacct_verifypwd = (EditText) findViewById(R.id.et_myacct_verifypwd);

		et_myacct_firstname = (EditText) findViewById(R.id.et_myacct_firstname);
		et_myacct_lastname = (EditText) findViewById(R.id.et_myacct_lastname);

		// Starting date for the picker and the display is 1 January 1980 (month 0).
		this.mYear = 1980;
		this.mMonth = 0;
		this.mDay = 1;

		et_myacct_dob = (EditText) findViewById(R.id.et_myacct_dob);
		et_myacct_dob.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_DIALOG_ID);
				// Returning false leaves the touch unconsumed, so the EditText still handles it
				// after the dialog is requested.
				return false;
			}
		});

		et_myacct_address = (EditText) findViewById(R.id.et_myacct_address);

		// The field is null on a fresh instance, so the city list is queried on every onCreate.
		if (_listCityTask == null) {
			_listCityTask = new ListCityTask();
			_listCityTask.execute();
		}

		sp_myacct_city = (Spinner) findViewById(R.id.sp_myacct_city);
		sp_myacct_city
				.setOnItemSelectedListener(new spCityOnItemSelectedListener());

		et_myacct_phone = (EditText) findViewById(R.id.et_myacct_phone);
		et_myacct_phone_2 = (EditText) findViewById(R.id.et_myacct_phone_2);

		btn_register = (Button) findViewById(R.id.ButtonRegister);
		this.btn_register.setOnClickListener(btnRegister_listener);
		this.btn_register.setSelected(true);

		Button ButtonCancelRegister = (Button) findViewById(R.id.ButtonCancelRegister);
		ButtonCancelRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Needs an extras bundle on the launching intent; getBoolean yields false when the key is
		// absent.
		this.isAuto2000 = getIntent().getExtras().getBoolean("isauto2000");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == LOGIN) {
			System.out.println("Account Registered");
		}
	}

	/**
	 * Rebuilds the DOB text from the stored fields; for example, 1990, 4, 9 becomes "09 May 1990"
	 * with the "dd MMM yyyy" pattern.
	 */
	private void updateDisplayDate() {
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay);

		et_myacct_dob.setText(Utility.Date2String(c.getTime(), "dd MMM yyyy"));
	}

	/**
	 * Stores the picked date, then refreshes the EditText so the text and the fields stay in step.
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
	 * The Activity caches the dialog it gets for an id, so later showDialog calls reuse this
	 * DatePickerDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog;

		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	public void onBackToService(View v) {
		finish();
	}

	public View.OnClickListener btnRegister_listener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// A request is still in flight, so this click only shows a wait message.
			if (_taskRegister != null) {
				showDialogError(getResources().getString(
						R.string.msg_serverwait));
			} else {
				email = et_myacct_email.getText().toString();
				pwd = et_myacct_pwd.getText().toString();
				verifypwd = et_myacct_verifypwd.getText().toString();
				firstname = et_myacct_firstname.getText().toString();
				lastname = et_myacct_lastname.getText().toString();
				// Converts the displayed date to the ISO form sent to the server, e.g. "09 May
				// 1990" to "1990-05-09".
				dob = Utility.changeDatePattern(et_myacct_dob.getText()
						.toString(), "dd MMM yyyy", "yyyy-MM-dd");

				address = et_myacct_address.getText().toString();
				phone1 = et_myacct_phone.getText().toString();
				phone2 = et_myacct_phone_2.getText().toString();

				// Birth date and today's date are parsed with the same pattern so that after()
				// below compares calendar days.
				String formatString="yyyy-MM-dd";
		        SimpleDateFormat df = new SimpleDateFormat(formatString);
		        Date dateOfBirth = null;
		        Date dateNow = null;
				try {
					dateOfBirth = df.parse(dob);
					dateNow=df.parse(Utility.getCurrentDate());
					dateOfBirth.getDate();
					dateNow.getDate();
				} catch (ParseException e) {
					e.printStackTrace();
				}
		        
				final Animation shake = AnimationUtils.loadAnimation(Register.this, R.anim.shake);
				// Last name and the second phone are optional and are not checked here.
				if (!"".equals(email) && !"".equals(pwd)
						&& !"".equals(verifypwd)
						&& !"".equals(firstname) && !"".equals(dob)
						&& !"".equals(address) && !"".equals(city)
						&& !"".equals(phone1)) {
					// The checks run in this order and only the first failure is reported:
					// mismatch, then length, then a future birth date.
					if (!pwd.equals(verifypwd)) {
						// passwords do not match
						et_myacct_pwd.clearAnimation();
						et_myacct_verifypwd.clearAnimation();
						et_myacct_pwd.startAnimation(shake);
						et_myacct_verifypwd.startAnimation(shake);
						Toast toast = Toast.makeText(getApplicationContext(), "Your password must match.", Toast.LENGTH_SHORT);
			            toast.show();
					}
					else if(pwd.length() < 4
					 || verifypwd.length() < 4){
						Toast toast = Toast.makeText(getApplicationContext(), "Your password must be at least 4 characters.", Toast.LENGTH_SHORT);
			            toast.show();
					}else if(dateOfBirth.after(dateNow)){
						Toast toast = Toast.makeText(getApplicationContext(), "Date of Birth is invalid.", Toast.LENGTH_SHORT);
			            toast.show();
					}
					else {
						// The task starts only after a connectivity check; otherwise a generic
						// error dialog is shown and _taskRegister stays null.
						if (Utility.checkConnection(v.getContext())) {
							_taskRegister = new TaskRegister();
							_taskRegister.execute();
						} else {
							Utility.showDialogMsg(v.getContext(), getResources()
									.getString(R.string.msg_somethingwrong));
						}
					}
				} else {
					// Each empty required field is shaken separately; both password fields count
					// as invalid below 4 characters, which includes empty.
					if(email.length()<1)
					{
						et_myacct_email.clearAnimation();
						et_myacct_email.startAnimation(shake);
					}
					if(pwd.length()<4)
					{
						et_myacct_pwd.clearAnimation();
						et_myacct_pwd.startAnimation(shake);
						Toast.makeText(getApplicationContext(), "Password must be at least 4 characters.", Toast.LENGTH_SHORT).show();
					}
					if(verifypwd.length()<4)
					{
						et_myacct_verifypwd.clearAnimation();
						et_myacct_verifypwd.startAnimation(shake);
					}
					if(firstname.length()<1)
					{
						et_myacct_firstname.clearAnimation();
						et_myacct_firstname.startAnimation(shake);
					}
					if(dob.length()<1)
					{
						et_myacct_dob.clearAnimation();
						et_myacct_dob.startAnimation(shake);
					}
					if(address.length()<1)
					{
						et_myacct_address.clearAnimation();
						et_myacct_address.startAnimation(shake);
					}
					if(city.length()<1)
					{
						sp_myacct_city.clearAnimation();
						sp_myacct_city.startAnimation(shake);
					}
					if(phone1.length()<1)
					{
						et_myacct_phone.clearAnimation();
						et_myacct_phone.startAnimation(shake);
					}

					
					// This generic toast is always shown in the incomplete branch, after any
					// per-field feedback.
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_incompletefields), Toast.LENGTH_SHORT);
		            toast.show();

				}
			}
		}
	};

	
	/**
	 * Sends the collected fields to the server off the UI thread and maps the reply's "message" to
	 * success or an error dialog.
	 */
	public class TaskRegister extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			// Dismissing the progress dialog and clearing the busy flag lets the user submit
			// again.
			dialog.dismiss();

			super.onCancelled();
			_taskRegister = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String msg = result;
			String errorMessage = "";
			dialog.dismiss();
			// The busy flag is cleared before the result is handled, so a failure dialog does not
			// block a retry.
			_taskRegister = null;

			try {
				// errorMessage stays "" if reading it throws, e.g. when the reply lacks the key;
				// the exception is only printed.
				errorMessage = response.getString("errorMessage");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// A null result means doInBackground threw while building, sending or reading the
			// request.
			if (msg == null) {
				showDialogError(errorMessage);
			} else if (msg.equalsIgnoreCase("Success")) {
								
				DBHelper dbHelper = DBHelper
						.getDBAdapterInstance(Register.this);
				try {
					// setResult must come before finish so the caller receives RESULT_OK with the
					// "signup.valid" action.
					setResult(RESULT_OK,new Intent().setAction("signup.valid"));
					finish();
				} catch (Exception sqle) {
					sqle.printStackTrace();
					showDialogError(getResources().getString(
							R.string.msg_fail_register));
				} finally {
					// The helper obtained above is closed whether or not finishing succeeded.
					dbHelper.close();

				}
			} else {
				showDialogError(errorMessage);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Register.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			// A non-cancelable dialog keeps the user on this screen until the request completes.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			JSONObject request = new JSONObject();

			try {
				request.put("email", email);
				// The password goes through Utility.md5 before being placed in the request; the
				// plain text is not put in the JSON.
				request.put("password", Utility.md5(pwd));
				request.put("firstname", firstname);
				request.put("lastname", lastname);
				request.put("dateOfBirth", dob);
				request.put("address", address);
				request.put("city", city);
				request.put("phone1", phone1);
				request.put("phone2", phone2);

				CallJSON ws = new CallJSON();
				// The endpoint name is appended to the base URL from CallJSON, and the parsed
				// reply is kept in the shared response field.
				response = ws.getResponseAsObjectNoCollAfter_dWcf(
						ws.getURL() + "/RegisterAccountNew", request);

				// This "message" value is what onPostExecute compares with "Success".
				result = response.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}
	}

	/**
	 * Reads city names from the local t_city table and fills the spinner, preselecting one city.
	 */
	private class ListCityTask extends AsyncTask<String, Integer, List<String>> {

		private boolean completed;

		@Override
		protected List<String> doInBackground(String... args) {
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(Register.this);
			
			try {
				dbHelper.openDataBase();
				String query = "select cityName from t_city order by cityName ASC";
				// The ORDER BY clause gives the spinner its alphabetical order.
				cityList = dbHelper.selectRecordsList(query, null);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
			return cityList;
		}

		@Override
		protected void onPostExecute(List<String> cityList) {
			super.onPostExecute(cityList);
			completed = true;
			adapter = new ArrayAdapter<String>(Register.this, android.R.layout.simple_spinner_item, cityList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_myacct_city.setAdapter(adapter);

			// Finds the first case-insensitive match for the default city; selectedPosition stays
			// -1 if none matches.
			int selectedPosition = -1;
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).equalsIgnoreCase("jakarta pusat")) {
					selectedPosition = i;
					break;
				}
			}
			sp_myacct_city.setSelection(selectedPosition);
			// Clearing the reference marks the load as finished.
			_listCityTask = null;
		}
	}

	
	/**
	 * Keeps the city field in sync with the spinner.
	 */
	public class spCityOnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) 
		{
			// Also runs after setSelection in ListCityTask, which gives city its first value once
			// the list loads.
			city = parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView parent) 
		{
		}
	}
	

}
