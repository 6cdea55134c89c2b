/*
 * Deletes one of the user's vehicles as soon as the activity is created, using the accountEmail
 * and stnkNo intent extras. It starts a request only when Utility.checkConnection passes.
 * TaskDeleteVehicle posts the cached login token and stnkNo to the DeleteVehicleUserAuthToken
 * endpoint. It keeps the full JSON reply in the response field for onPostExecute. On Success it
 * caches the returned token, deletes the matching local t_user_vehicle row and finishes with
 * RESULT_OK. On failed it either offers a login dialog when the session has ended or shows the
 * error text.
 */
package id.co.ai.awo.dev1.service.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;

import java.util.Locale;

import org.json.JSONObject;

public class MyVehicleDelete extends AWOBasicActivity{

	private String RES_MSG = "";
	private TaskDeleteVehicle _taskDeleteVehicle = null;
	private JSONObject response = null;
	
	String accountEmail;
	String stnkNo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Locale locale = new Locale("en"); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Setting the default locale and updating the base resources forces English resource
		// strings for this activity.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		final Intent intent = getIntent();
		final Bundle b = intent.getExtras();
		accountEmail = b.getString("accountEmail");
		stnkNo = b.getString("stnkNo");
		
		submit();
	}
	
	/**
	 * Guards against overlapping requests: while a delete is pending, the field is non-null and
	 * the server-wait message is shown instead.
	 */
	public void submit() {

		if (_taskDeleteVehicle != null) {
			showDialogError(getResources().getString(R.string.msg_serverwait));
		}
		else if (_taskDeleteVehicle != null) {
			showDialogError(getResources().getString(R.string.msg_serverwait));
		} else {
			// When there is no connection, no task is created and the field stays null, so a later
			// submit can still start one.
			if(Utility.checkConnection(this)) {
				_taskDeleteVehicle = new TaskDeleteVehicle();
				_taskDeleteVehicle.execute(new Void[0]);
			} else {
				Utility.showDialogMsg(this, getResources().getString(R.string.msg_somethingwrong));
			}			
		}
		
	}


	public class TaskDeleteVehicle extends AsyncTask<Void, Void, String> {		
		
		ProgressDialog dialog;
		
		@Override
		protected void onCancelled() {
			
			// dialog is always set in onPreExecute, which runs before either completion callback.
			dialog.dismiss();	
			super.onCancelled();
			_taskDeleteVehicle = null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			dialog.dismiss();
			
			String errorMessage = "";
			String msg = "";

			// If errorMessage is absent, the generic delete failure text is shown instead.
			try {
				// message is read first; if it is absent, getString throws before the optString
				// line runs, and errorMessage stays "".
				msg = response.getString("message");
				errorMessage = response.optString("errorMessage", getResources().getString(R.string.msg_fail_delvehicle));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null result comes from an exception in doInBackground, and the dialog shows
			// whatever errorMessage holds from the block above.
			if (result == null) { 
				showDialogError(errorMessage);
			} else {
				// Success is tested on the returned value and failed on msg; both come from the
				// same message key.
				if (result.equalsIgnoreCase("Success")) {
					
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(MyVehicleDelete.this);

					try {
						dbHelper.openDataBase();

						String tokenLogin = response.getString("tokenLogin");
						
						Utility.setTokenLoginToCache(MyVehicleDelete.this, tokenLogin);
						
						// Only rows that match both the account email and the stnkNo are removed,
						// so the same stnkNo under another account is kept.
						dbHelper.deleteRecordInDB("t_user_vehicle", "accountEmail = ? and stnkNo = ?", new String[] { accountEmail, stnkNo });
						
						setResult(RESULT_OK);
						finish();

					} catch (Exception sqle) {
						sqle.printStackTrace();
						showDialogError(getResources().getString(R.string.msg_fail_delvehicle));
					} finally {
						dbHelper.close();
					}
				} else if (msg.equalsIgnoreCase("failed")) {
					if (errorMessage.contains("Session has ended.")) {	
						new AlertDialog.Builder(MyVehicleDelete.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(MyVehicleDelete.this.getString(android.R.string.dialog_alert_title))
						.setMessage(errorMessage)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	Astra_Service as = new Astra_Service();
						    	as.showInputDialogLogin(MyVehicleDelete.this, accountEmail);
						    }
						}).create().show();
					} else {
						showDialogError(errorMessage);
					}
					
				}
			}

			// Cleared on every path, including success after finish, so the guard in submit
			// resets.
			_taskDeleteVehicle = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(MyVehicleDelete.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			
			String message = "";			
			
			JSONObject requestJson = new JSONObject();

			try {
				// The token comes from the cache that onPostExecute refreshes after each
				// successful reply.
				requestJson.put("tokenLogin", Utility.getTokenLoginToCache(MyVehicleDelete.this));
				requestJson.put("stnkNo", stnkNo);

				CallJSON ws = new CallJSON();
				response = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/DeleteVehicleUserAuthToken",
						requestJson);

				message = response.getString("message");

			} catch (Exception e) {
				// Returning null signals failure, whether the network call, the JSON parsing or a
				// missing message key threw.
				message = null;
				e.printStackTrace();
			}

			return message;
		}

	}
}
