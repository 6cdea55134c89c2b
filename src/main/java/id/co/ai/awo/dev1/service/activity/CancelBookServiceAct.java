/*
 * Cancels one service booking as soon as the activity is created, after forcing the English locale
 * and reading the booking details from the intent extras. TaskCancelBooking sends the reference
 * number and the cached login token to the CancelBookingRequestAuthToken endpoint in the
 * background. It stores the whole JSON reply in the shared response field and returns only its
 * message. Back on the UI thread, a Success reply caches the new token, writes the returned
 * booking status into the local t_booking_service row, removes the matching calendar event and
 * finishes with RESULT_OK. A session-ended failure offers a login dialog, and any other failure
 * shows the error text.
 */
package id.co.ai.awo.dev1.service.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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

public class CancelBookServiceAct extends AWOBasicActivity{

	private TaskCancelBooking _taskCancelBooking = null;
	private JSONObject response = null;
	String email;
	String stnkNo;
	String title;
	String description;
	String location;
	String referenceServiceNo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Setting the default locale and updating the base resources before any lookup makes the
		// resource strings shown below resolve in English.
		Locale locale = new Locale("en"); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		
		final Intent intent = getIntent();
		// getExtras returns null when no extras were passed, so the caller must supply this
		// Bundle.
		final Bundle b = intent.getExtras();
		this.email = b.getString("email");
		this.stnkNo = b.getString("stnkNo");
		this.title = b.getString("title");
		this.description = b.getString("description");
		this.location = b.getString("location");
		this.referenceServiceNo = b.getString("referenceServiceNo");
		
				
		
		submit();
	}
	
	/**
	 * Only one request runs at a time: the task field is non-null while a request is pending, and
	 * a second call then shows the server-wait message instead.
	 */
	public void submit() {
		
		if (_taskCancelBooking != null) {
			showDialogError(getResources().getString(R.string.msg_serverwait));
		}
		else if (_taskCancelBooking != null) {
			showDialogError(getResources().getString(R.string.msg_serverwait));
		} else {			
			_taskCancelBooking = new TaskCancelBooking();
			_taskCancelBooking.execute(new Void[0]);
		}
		
	}

	/**
	 * doInBackground fills the activity's response field, and onPostExecute reads it afterwards on
	 * the UI thread; AsyncTask guarantees that order.
	 */
	public class TaskCancelBooking extends AsyncTask<Void, Void, String> {
		
		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			
			dialog.dismiss();
			super.onCancelled();
			_taskCancelBooking = null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			dialog.dismiss();		
			
			String errorMessage = "";
			String msg = "";

			// Both keys are read in one try block. If errorMessage is missing, getString throws
			// before message is read, so msg stays "" and neither the failed nor the Success
			// branch runs.
			try {
				errorMessage = response.getString("errorMessage");
				msg = response.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result == null) { 
				showDialogError(getResources().getString(R.string.msg_somethingwrong));
			} else {
				// The comparison ignores case, and any message other than failed or Success just
				// clears the task field without showing a dialog.
				if (msg.equalsIgnoreCase("failed")) {
					// This substring of the server text selects the re-login path, which is given
					// the email extra.
					if (errorMessage.contains("Session has ended.")) {	
						new AlertDialog.Builder(CancelBookServiceAct.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(CancelBookServiceAct.this.getString(android.R.string.dialog_alert_title))
						.setMessage(errorMessage)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	Astra_Service as = new Astra_Service();
						    	as.showInputDialogLogin(CancelBookServiceAct.this, email);
						    }
						}).create().show();
					} else {
						showDialogError(errorMessage);
					}
					
				} else if (msg.equalsIgnoreCase("Success")) {
					Context context = CancelBookServiceAct.this;
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(context);

					try {
						dbHelper.openDataBase();

						String tokenLogin = response.getString("tokenLogin");
						
						String status = response.getString("bookingStatus");
						
						// The token is cached before the database update, so it is kept even if
						// the update below throws.
						Utility.setTokenLoginToCache(CancelBookServiceAct.this, tokenLogin);
						
						ContentValues cv_booking_service = new ContentValues();
						cv_booking_service.put("status",status);
						
						// Matches rows whose serviceOrderNo equals the referenceServiceNo extra
						// and sets only their status column.
						dbHelper.updateRecordsInDB("t_booking_service", cv_booking_service, " serviceOrderNo = ?", new String[] { referenceServiceNo });
						
						// The calendar event is found by the title, description and location
						// extras.
						Utility.removeCalendar(getApplicationContext(),title,description,location);
						
						setResult(RESULT_OK);
						finish();

					} catch (Exception sqle) {
						sqle.printStackTrace();
						showDialogError(getResources().getString(R.string.msg_fail_cancelbooking));
					} finally {
						dbHelper.close();
					}
				}
			}


			// The field is cleared after every outcome so that submit can start a new request.
			_taskCancelBooking = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(CancelBookServiceAct.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			new Utility();
			String message = "";
			
			
			JSONObject requestJson = new JSONObject();

			try {
				// The flag is sent as the string "false", not as a JSON boolean.
				requestJson.put("isAUTO2000", "false");
				requestJson.put("referenceServiceNo", referenceServiceNo);
				requestJson.put("tokenLogin", Utility.getTokenLoginToCache(CancelBookServiceAct.this));

				CallJSON ws = new CallJSON();
				response = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/CancelBookingRequestAuthToken",
						requestJson);

				message = response.getString("message");

			} catch (Exception e) {
				// A null return tells onPostExecute that the call or the parse threw, and it then
				// shows the generic error message.
				message = null;
				e.printStackTrace();
			}

			return message;
		}

	}	
}
