/*
 * Runs a full-screen account screen where a signed-in user edits profile fields and changes their
 * password, keeping a local SQLite copy in step with a remote service. onCreate fills a User
 * object and a set of load* snapshot strings from intent extras. It loads cities from the local
 * t_city table in the background and reads the stored password hash from t_user. submitUser
 * validates the form and starts TaskUpdateUser, and submitPwd checks the passwords and starts
 * TaskUpdatePwd; each task posts JSON with the cached login token, then on "Success" writes
 * t_user, stores the returned token and finishes with a result extra. Both tasks share the jObj
 * response field, and each task field doubles as a busy flag that is cleared when the task ends or
 * is cancelled.
 */
package id.co.ai.awo.dev1.service.activity;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import id.co.ai.awo.dev1.service.bean.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyAccount extends AWOBasicActivity{
	/**
	 * Non-null only while the city list is loading; onPostExecute sets it back to null.
	 */
	private ListCityTask _listCityTask;
	
	private EditText et_myacct_email,et_myacct_firstname,et_myacct_lastname,et_myacct_dob,et_myacct_address,et_myacct_phone,et_myacct_phone_2;
	private Spinner sp_myacct_city;
	private EditText et_chgpwd_oldpwd,et_chgpwd_newpwd,et_chgpwd_verifypwd;
	/**
	 * s_oldpwd_table holds the hash read from t_user in onCreate and stays null when no row
	 * matches the email, in which case the old-password check in submitPwd cannot succeed.
	 */
	private String s_oldpwd,s_oldpwd_table,s_newpwd,s_verifypwd;
	
	/**
	 * A non-null task means a request is in flight; the submit methods then show the wait message
	 * instead of starting a second request.
	 */
	private TaskUpdateUser _taskUpdateUser = null;
	private TaskUpdatePwd _taskUpdatePwd   = null;

	private String RES_MSG="";
	/**
	 * Holds the form values. submitUser overwrites it from the fields before the request, so after
	 * a failed update it carries the edited values rather than the loaded ones.
	 */
	private User user=new User();
	
	private String selectedCity="";
	
	/**
	 * Snapshot of the extras as received, compared in TaskUpdateUser.onPostExecute to detect a
	 * save with no changes; newEmail is read from the email field on submit.
	 */
	private String loadEmail,loadFirstName,loadLastName,loadDob,loadAddress,loadPhone1,loadPhone2,loadCity,newEmail;

	/**
	 * Receives the previous user values at the start of submitUser, before they are replaced by
	 * the form contents.
	 */
	private User userLoad = new User();

	/**
	 * Date shown in the picker; mMonth is zero-based as Calendar expects, so 0 means January.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	static final int DATE_DIALOG_ID = 0;
	
	private boolean isAuto2000 = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.myaccount_edit);
		
		//-#-- force english as default language --#-
		Locale locale = new Locale("en");
		// Sets English as both the JVM default locale and the resource configuration, so
		// formatting that uses the default locale and strings resolved afterwards use English.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		TextView tv_account_title = (TextView)findViewById(R.id.tv_account_title);
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
		tv_account_title.setTypeface(face,Typeface.ITALIC);
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The caller must supply these extras, and dob is expected as "yyyy-MM-dd" or as an empty
		// string.
		isAuto2000 = b.getBoolean("isauto2000");
		loadEmail = b.getString("email");
		loadFirstName= b.getString("firstname");
		loadLastName= b.getString("lastname");
		loadDob= b.getString("dob");
		loadAddress= b.getString("address");
		loadCity= b.getString("city");
		loadPhone1= b.getString("phone1");
		loadPhone2= b.getString("phone2");
		user.setEmail(b.getString("email"));
		user.setFirstName(b.getString("firstname"));
		user.setLastName(b.getString("lastname"));
		user.setDob(b.getString("dob"));
		user.setAddress(b.getString("address"));
		user.setCity(b.getString("city"));
		user.setPhone1(b.getString("phone1"));
		user.setPhone2(b.getString("phone2"));
		
		et_myacct_email = (EditText)findViewById(R.id.et_myacct_email);
		et_myacct_email.setText(user.getEmail());
		et_myacct_email.setEnabled(false);
		
		et_myacct_firstname = (EditText)findViewById(R.id.et_myacct_firstname);
		et_myacct_firstname.setText(user.getFirstName());
		
		et_myacct_lastname = (EditText)findViewById(R.id.et_myacct_lastname);
		et_myacct_lastname.setText(user.getLastName());
		
		et_myacct_dob = (EditText)findViewById(R.id.et_myacct_dob);
		et_myacct_dob.setText(user.getDob());
		// Returning false lets the EditText still handle the touch. showDialog routes to
		// onCreateDialog, which the activity calls only the first time for a given id and then
		// reuses that dialog.
		et_myacct_dob.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});

		// An empty dob leaves the field blank and opens the picker at 1 Jan 1980. Otherwise
		// "1990-07-15" gives mYear 1990, mMonth 6 and mDay 15, and the field shows "15 Jul 1990".
		if("".equalsIgnoreCase(user.getDob())){
			mYear = 1980;
			mMonth = 0;
			mDay = 1;
		}else{
			mYear = Integer.parseInt(user.getDob().toString().substring(0, 4));
			mMonth =  Integer.parseInt(user.getDob().toString().substring(5, 7))-1;
			mDay = Integer.parseInt(user.getDob().toString().substring(8, 10));
			updateDisplayDate();
		}
		
		et_myacct_address = (EditText)findViewById(R.id.et_myacct_address);
		et_myacct_address.setText(user.getAddress());
		
		// Started before the spinner is looked up, which works because onPostExecute runs on the
		// main thread only after onCreate has returned and sp_myacct_city is set.
		if(_listCityTask == null){
			_listCityTask = new ListCityTask();
			_listCityTask.execute();
		}

		sp_myacct_city = (Spinner)findViewById(R.id.sp_myacct_city);
		sp_myacct_city.setOnItemSelectedListener(new spCityOnItemSelectedListener());
		
		
		et_myacct_phone = (EditText)findViewById(R.id.et_myacct_phone);
		et_myacct_phone.setText(user.getPhone1());
		
		et_myacct_phone_2 = (EditText)findViewById(R.id.et_myacct_phone_2);
		et_myacct_phone_2.setText(user.getPhone2());
		
		//-#- password --#-
		
		et_chgpwd_oldpwd = (EditText)findViewById(R.id.et_chgpwd_oldpwd);
		et_chgpwd_newpwd = (EditText)findViewById(R.id.et_chgpwd_newpwd);
		et_chgpwd_verifypwd = (EditText)findViewById(R.id.et_chgpwd_verifypwd);
		
		//get stored password hash
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			
			String query="select pwd from t_user where email = ?";
			
			Cursor cursor = dbHelper.selectRecordsCursor(query, new String[]{String.valueOf(user.getEmail())});
			try {
				if(cursor.moveToFirst()){
					s_oldpwd_table = cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}
	
	public void submitUser(View v){
		if(_taskUpdateUser != null){
			showDialogError(getResources().getString(R.string.msg_serverwait));
		}else {
			// Keeps the old values before the lines below replace them with the form contents.
			userLoad.setFirstName(user.getFirstName());
			userLoad.setLastName(user.getLastName());
			userLoad.setDob(user.getDob());
			userLoad.setAddress(user.getAddress());
			userLoad.setPhone1(user.getPhone1());
			userLoad.setPhone2(user.getPhone2());
			userLoad.setCity(user.getCity());
			
			newEmail = et_myacct_email.getText().toString();
			user.setFirstName(et_myacct_firstname.getText().toString());
			user.setLastName(et_myacct_lastname.getText().toString());
			// Converts the displayed pattern back to the storage pattern, so "15 Jul 1990" becomes
			// "1990-07-15".
			user.setDob(Utility.changeDatePattern(et_myacct_dob.getText().toString(), "dd MMM yyyy", "yyyy-MM-dd"));
			user.setAddress(et_myacct_address.getText().toString());
			user.setPhone1(et_myacct_phone.getText().toString());
			user.setPhone2(et_myacct_phone_2.getText().toString());
			Object selectedItem = sp_myacct_city.getSelectedItem();
			// With no spinner selection the city becomes "", which the required-field check below
			// rejects.
			user.setCity(selectedItem == null ? "" : selectedItem.toString());
			
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			Date todaysDate = null,dob = null;
			String DATE_FORMAT = "yyyy-MM-dd";
			SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
			
			

			// Both dates are parsed with the same "yyyy-MM-dd" pattern so they can be compared as
			// Date objects.
			try {
				dob = df.parse(user.getDob());
				todaysDate = df.parse(Utility.getCurrentDate());
				dob.getDate();
				todaysDate.getDate();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Email, date of birth, first name, address, city and phone 1 are required, while last
			// name and phone 2 may be empty. Each empty required field shakes, except city, which
			// has no animation.
			if("".equals(user.getEmail()) ||
					"".equals(newEmail) ||
					"".equals(user.getDob()) ||
					"".equals(user.getFirstName()) ||
					"".equals(user.getAddress()) ||
					"".equals(user.getCity())||
					"".equals(user.getPhone1())){
				if(user.getEmail().length() < 1){					
					et_myacct_email.clearAnimation();
					et_myacct_email.startAnimation(shake);	
				}
				if(newEmail.length() < 1){					
					et_myacct_email.clearAnimation();
					et_myacct_email.startAnimation(shake);	
				}
				if(user.getDob().length() < 1){					
					et_myacct_dob.clearAnimation();
					et_myacct_dob.startAnimation(shake);	
				}
				if(user.getFirstName().length() < 1){					
					et_myacct_firstname.clearAnimation();
					et_myacct_firstname.startAnimation(shake);	
				}
				if(user.getAddress().length() < 1){					
					et_myacct_address.clearAnimation();
					et_myacct_address.startAnimation(shake);	
				}
				if(user.getPhone1().length() < 1){					
					et_myacct_phone.clearAnimation();
					et_myacct_phone.startAnimation(shake);	
				}
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_incompletefields), Toast.LENGTH_SHORT);
				toast.show();
			}else if(dob.after(todaysDate)){
				Toast toast = Toast.makeText(getApplicationContext(), "Date of Birth is invalid.", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				// The field is assigned before execute so a second tap during the request finds it
				// non-null.
				_taskUpdateUser = new TaskUpdateUser();
				_taskUpdateUser.execute();	
			}

		}
	}

	/**
	 * Records the chosen city name in selectedCity; submitUser reads the spinner's selection
	 * directly instead of this field.
	 */
	public class spCityOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			selectedCity = parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView arg0) {

		}

	}
	
	/**
	 * Validates in this order: length, old password against the stored hash, new equal to verify,
	 * new different from old, token present, connection available. Only when all pass does it
	 * start TaskUpdatePwd.
	 */
	public void submitPwd(View v){
		if(_taskUpdatePwd!=null){
			showDialogError(getResources().getString(R.string.msg_serverwait));
		}else{
			s_oldpwd = et_chgpwd_oldpwd.getText().toString();
			s_newpwd = et_chgpwd_newpwd.getText().toString();
			s_verifypwd= et_chgpwd_verifypwd.getText().toString();
			
			// All three entries need at least four characters. The message names the first empty
			// field; if none is empty, it shows the length rule, as for old "abc", new "abcd" and
			// verify "abcd".
			if(s_oldpwd.length() < 4 || s_newpwd.length() < 4 || s_verifypwd.length() < 4){
				
				if(s_oldpwd.length() < 1){
					Toast.makeText(getApplicationContext(), "Please insert your old password", Toast.LENGTH_SHORT).show();
				}else if(s_newpwd.length() < 1){
					Toast.makeText(getApplicationContext(), "Please insert your new password", Toast.LENGTH_SHORT).show();
				}else if(s_verifypwd.length() < 1){
					Toast.makeText(getApplicationContext(), "please verify your new password", Toast.LENGTH_SHORT).show();	
				}else{
					Toast.makeText(getApplicationContext(), "Password must be at least 4 characters.", Toast.LENGTH_SHORT).show();
				}
			}else if(!Utility.md5(s_oldpwd).equals(s_oldpwd_table)){
				showDialogError(getString(R.string.msg_oldpwdnotmatch));
			}else if(!s_newpwd.equals(s_verifypwd)){
				showDialogError(getString(R.string.msg_newpwdnotmatch));
			}else if(s_newpwd.equals(s_oldpwd)){
				showDialogError("New password must be different with old password");
			}else if(Utility.getTokenLoginToCache(this)==null || Utility.getTokenLoginToCache(this).equalsIgnoreCase("")){
				new Astra_Service().showInputDialogLogin(this, user.getEmail());			
			}else{
				if(Utility.checkConnection(this)){
					_taskUpdatePwd = new TaskUpdatePwd();
					_taskUpdatePwd.execute();
				}else{
					Utility.showDialogMsg(this, getResources().getString(R.string.msg_somethingwrong));	
				}
			}
		}			
		
	}

	/**
	 * Reads all city names in ascending order off the main thread. On SQLException it returns the
	 * empty list, so the spinner ends up with no items.
	 */
	private class ListCityTask extends AsyncTask<String, Integer, List<String>>{
		@Override
		protected List<String> doInBackground(String... args) {
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(EditMyAccount.this);
			List<String> cityList = new ArrayList<String>(); 
			try {
				dbHelper.openDataBase();
				String query = "select cityName from t_city order by cityName ASC";
				cityList = dbHelper.selectRecordsList(query, null);			
			} catch (SQLException sqle){
				sqle.printStackTrace();
			} finally {
				dbHelper.close();
			}
			return cityList;
		}
		
		@Override
		protected void onPostExecute(List<String> cityList) {
			super.onPostExecute(cityList);
			_listCityTask = null;
			
			//Creating the ArrayAdapter instance having the Model list
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditMyAccount.this,
							android.R.layout.simple_spinner_item,cityList);
				
			//Setting the ArrayAdapter data on the Spinner
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_myacct_city.setAdapter(adapter);
			
			// Looks for the user's city ignoring case; if there is no match, _position stays -1
			// when passed to setSelection.
			int _position = -1;
			
			for(int i=0; i<sp_myacct_city.getCount();i++){
				String _s= sp_myacct_city.getItemAtPosition(i).toString();
				
				if(user.getCity().equalsIgnoreCase(_s)){
					_position = i;
					break;
				}
			}
			
			sp_myacct_city.setSelection(_position);
		}
	}

	/**
	 * Sends the hashed old and new passwords to ChangePasswordAuthToken. On "Success" it saves the
	 * new hash and the returned token and finishes with process "upd_pwd".
	 */
	public class TaskUpdatePwd extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskUpdatePwd = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			String errorMessage = "";
			try{
				// Reads the error text from the shared jObj; if jObj is null or lacks the key, the
				// exception is caught and the message stays "".
				errorMessage = jObj.getString("errorMessage");
			}catch(Exception e){
				e.printStackTrace();
			}
			// A null result means the request or reading "message" threw in doInBackground.
			if(result == null){
				showDialogError(errorMessage);
			}else if(result.equalsIgnoreCase("failed")){
				// A "Session has ended." error leads, once the user taps Ok, to the login dialog
				// rather than a plain error.
				if(errorMessage.contains("Session has ended.")){
					new AlertDialog.Builder(EditMyAccount.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(android.R.string.dialog_alert_title))
					.setMessage(errorMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new Astra_Service().showInputDialogLogin(EditMyAccount.this, user.getEmail());
						}
					}).create().show();
				}else{
					showDialogError(errorMessage);
				}
			}else if (result.equalsIgnoreCase("Success")) {
				
				// Stores the hash of the new password locally so that later old-password checks in
				// submitPwd compare against it.
				ContentValues cv_users = new ContentValues();
				cv_users.put("pwd", Utility.md5(s_newpwd));
				
				DBHelper dbHelper = DBHelper.getDBAdapterInstance(EditMyAccount.this);
				try {
					dbHelper.openDataBase();
					String tokenLogin = jObj.getString("tokenLogin");
					Utility.setTokenLoginToCache(EditMyAccount.this, tokenLogin); //set token
					dbHelper.updateRecordsInDB("t_user", cv_users, "", null);
					// The "process" extra tells the caller which change finished: "upd_pwd" here,
					// "upd_profile" in TaskUpdateUser.
					Intent i = new Intent();
					i.putExtra("process", "upd_pwd");
					setResult(RESULT_OK, i);
					finish();
				}catch(SQLException sqle){
					sqle.printStackTrace();					
					showDialogError(getResources().getString(R.string.msg_fail_updatepwd));
				}catch (JSONException e) {
					e.printStackTrace();
				}finally{
					dbHelper.close();
				}
				
			} 
			// Cleared after every branch so another submit is possible, including after an error.
			_taskUpdatePwd = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so the user cannot dismiss it mid-request; it is
			// dismissed in onPostExecute or onCancelled.
			dialog = new ProgressDialog(EditMyAccount.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			String result = null;
			new Utility();
			
			try {
				JSONObject j = new JSONObject();
				// Both passwords are sent as md5 hashes, together with the cached login token.
				j.put("tokenLogin", Utility.getTokenLoginToCache(EditMyAccount.this));	
				j.put("oldPassword", Utility.md5(s_oldpwd));
				j.put("newPassword", Utility.md5(s_newpwd));
				
				CallJSON ws = new CallJSON();
				jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()+"/ChangePasswordAuthToken", j);
				// Only "message" is read here; onPostExecute reads "errorMessage" and "tokenLogin"
				// from the same jObj.
				result = jObj.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	/**
	 * Stores the picked date and redraws the field; monthOfYear arrives zero-based, matching
	 * mMonth.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDisplayDate();
	        }
    };
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    	case DATE_DIALOG_ID:
	    		return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	    }
	    return null;
	}
	
	/**
	 * Calendar.set takes the zero-based month, so (1990, 6, 15) is shown as "15 Jul 1990", the
	 * pattern submitUser converts back before sending.
	 */
	private void updateDisplayDate() {
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay);
        et_myacct_dob.setText(Utility.Date2String(c.getTime(), "dd MMM yyyy"));
	}
	
	/**
	 * Response of the latest request, written in doInBackground and read in onPostExecute of both
	 * tasks.
	 */
	private JSONObject jObj = null;
	/**
	 * Sends the edited profile to UpdateAccountAuthToken. On "Success" with changes it updates
	 * t_user and the cached token and finishes with process "upd_profile".
	 */
	public class  TaskUpdateUser  extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;
		String response="";
		String errorMessage="";
		String tokenLogin="";

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskUpdateUser = null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Result is null when there was no connection (errorMessage then holds
			// msg_somethingwrong) or when an exception was caught.
			if(result == null){
				showDialogError(errorMessage);
			}else if (result.equalsIgnoreCase("Success")) {	
				DBHelper dbHelper = DBHelper.getDBAdapterInstance(EditMyAccount.this);
				// Compares the form, ignoring case, with the values first passed in; the email
				// field is disabled, so it is left out. If nothing differs, the screen only
				// confirms and closes without touching the database.
				if (loadFirstName.equalsIgnoreCase(et_myacct_firstname.getText().toString()) &&
					loadLastName.equalsIgnoreCase(et_myacct_lastname.getText().toString()) &&
					loadDob.equalsIgnoreCase(Utility.changeDatePattern(et_myacct_dob.getText().toString(), "dd MMM yyyy", "yyyy-MM-dd")) &&
					loadAddress.equalsIgnoreCase(et_myacct_address.getText().toString()) &&
					loadPhone1.equalsIgnoreCase(et_myacct_phone.getText().toString()) &&
					loadPhone2.equalsIgnoreCase(et_myacct_phone_2.getText().toString()) &&
					loadCity.equalsIgnoreCase(sp_myacct_city.getSelectedItem().toString())){
					new AlertDialog.Builder(EditMyAccount.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getString(android.R.string.dialog_alert_title))
						.setMessage("Data has been saved without any changes")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						}).create().show();
				}else{
					try {
						dbHelper.openDataBase();
						tokenLogin = jObj.getString("tokenLogin");
						Utility.setTokenLoginToCache(EditMyAccount.this, tokenLogin); //set token
						ContentValues cv_users = new ContentValues();
						// newEmail comes from the disabled email field, so it normally equals the
						// original email.
						user.setEmail(newEmail);
						cv_users.put("email", user.getEmail());
						cv_users.put("firstName", user.getFirstName());
						cv_users.put("lastName", user.getLastName());
						cv_users.put("dob", user.getDob());
						cv_users.put("address", user.getAddress());
						cv_users.put("city", user.getCity());
						// Column names here must match the t_user schema, including the
						// capitalised Phone1 and Phone2.
						cv_users.put("Phone1", user.getPhone1());
						cv_users.put("Phone2", user.getPhone2());
						dbHelper.updateRecordsInDB("t_user", cv_users, "", null);
						Intent i = new Intent();
						i.putExtra("process", "upd_profile");
						setResult(RESULT_OK, i);
						finish();
					}catch(Exception sqle){
						sqle.printStackTrace();					
						showDialogError(getResources().getString(R.string.msg_fail_updateuser));
					}finally{
						dbHelper.close();
					}
				}
			} else if(result.equalsIgnoreCase("failed")){
				if(errorMessage.contains("Session has ended.")){
					new AlertDialog.Builder(EditMyAccount.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(android.R.string.dialog_alert_title))
					.setMessage(errorMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new Astra_Service().showInputDialogLogin(EditMyAccount.this, user.getEmail());
						}
					}).create().show();
				}else{
					showDialogError(errorMessage);
				}
			}
			_taskUpdateUser = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(EditMyAccount.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			new Utility();
			
			JSONObject j = new JSONObject();
			try {
				j.put("email", newEmail);
				j.put("firstname", user.getFirstName());
				j.put("lastname", user.getLastName());
				j.put("dateOfBirth", user.getDob());
				j.put("address", user.getAddress());
				j.put("city", user.getCity());
				j.put("phone1", user.getPhone1());
				j.put("phone2", user.getPhone2());
				// The previous email is sent alongside the new one so the service can identify
				// which account is being changed.
				j.put("oldEmail", user.getEmail());
				j.put("tokenLogin", Utility.getTokenLoginToCache(EditMyAccount.this));
				CallJSON ws = new CallJSON();
				// The connection check runs in the background thread; offline, no request is made
				// and result stays null.
				if(Utility.checkConnection(EditMyAccount.this)){
					jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()+"/UpdateAccountAuthToken", j);
					response = jObj.getString("message");
					errorMessage = jObj.getString("errorMessage");
					result = response;
				} else {
					errorMessage = getResources().getString(R.string.msg_somethingwrong);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	}
	
	/**
	 * Closes the screen without setResult, so the caller receives no "process" extra.
	 */
	public void onBackToService(View v) {
		finish();
	}
}
