/*
 * Cancels a booking on the server in the background while a non-cancellable progress dialog blocks
 * the Astra_Service screen. doInBackground sends the reference service number and the cached login
 * token to CancelBookingRequestAuthToken and keeps the JSON reply in response. onPostExecute reads
 * that reply on the main thread. On success it saves the new token, updates the booking's status
 * in t_booking_service, removes the calendar entry and reloads the bookings. A failure whose error
 * mentions an ended session opens a login dialog for the same email.
 */
package id.co.ai.awo.dev1.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.activity.Astra_Service;

import org.json.JSONObject;

public class TaskCancelBooking extends AsyncTask<Void, Void, String> {

	ProgressDialog dialog;
	Astra_Service ctx;
	/**
	 * Written by doInBackground and read by onPostExecute. AsyncTask runs the two in that order,
	 * so the reply is complete before it is read.
	 */
	private JSONObject response = null;
	private String bookingStatus="";
	String email;
	String stnkNo;
	/**
	 * Title, description and location are used only to find and remove the matching calendar entry
	 * after a successful cancel.
	 */
	String title;
	String description;
	String location;
	String referenceServiceNo;
	
	public TaskCancelBooking(Astra_Service activity, String email, String stnkNo,String t,
			String d, String location, String referenceServiceNo){
		this.ctx = activity;
		this.email=email;
		this.stnkNo=stnkNo;
		this.title=t;
		this.description=d;
		this.location=location;
		this.referenceServiceNo=referenceServiceNo;
	}

	@Override
	protected String doInBackground(Void... params) {
		new Utility();
		JSONObject requestJson = new JSONObject();
		
		String resultMessage="";

        try {
			requestJson.put("isAUTO2000","false");
			requestJson.put("referenceServiceNo",referenceServiceNo);
			requestJson.put("tokenLogin", Utility.getTokenLoginToCache(ctx));
			CallJSON ws = new CallJSON();
			response = ws.getResponseAsObjAfter_dWcf(ws.getURL()+"/CancelBookingRequestAuthToken", requestJson);

            bookingStatus = response.getString("bookingStatus");
            resultMessage = response.getString("message");
        }catch (Exception e){
            e.printStackTrace();
            // The literal "null" marks any failure, whether from the request or from a missing
            // key. onPostExecute checks for it.
            resultMessage="null";
        }
		return resultMessage;
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
        String errorMessage ="";
        String msg="";
        try {
             // If the request threw, response is null and these reads fail too, so both strings
             // stay empty. The result check below handles that case.
             errorMessage= response.getString("errorMessage");
            msg=response.getString("message");
        }catch (Exception e){
            e.printStackTrace();
        }
        // This check comes first, so a failed call shows a generic error before the reply's
        // message is looked at.
        if(result == null || result.equalsIgnoreCase("null")){
            Utility.showDialogError(ctx,"Error");
        }
        else if(msg.equalsIgnoreCase("failed")){
           // An ended session gets its own dialog, whose OK button asks the activity to log in
           // again. Any other failure shows the server's error text.
           if(errorMessage.contains("Session has ended.")){
               AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx)
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .setTitle(ctx.getString(android.R.string.dialog_alert_title)).setMessage(errorMessage)
                       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int whichButton) {
                               ctx.showInputDialogLogin(ctx, email);
                           }
                       });
               alertDialog.create().show();
           }else{
               Utility.showDialogError(ctx,errorMessage);
           }
        }
        else if(msg.equalsIgnoreCase("Success")) {
            // All the success steps run in one try. If one throws, the rest are skipped and a
            // cancel-failure error is shown, but finally still closes the database and shows the
            // server's message as well.
            DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
            String tokenLogin;
            try {
                dbHelper.openDataBase();
                tokenLogin = response.getString("tokenLogin");
                Utility.setTokenLoginToCache(ctx, tokenLogin);
                ContentValues cv_booking_service = new ContentValues();
                cv_booking_service.put("status",response.getString("bookingStatus"));
                // Only the row whose serviceOrderNo equals referenceServiceNo gets the status the
                // server sent back.
                dbHelper.updateRecordsInDB("t_booking_service", cv_booking_service, "serviceOrderNo = ?", new String[]{referenceServiceNo});
                Utility.removeCalendar(ctx, title, description, location);
                ctx.loadMyBooking();
                ctx.onShowBooking(null);

            } catch (Exception sqle) {
                sqle.printStackTrace();
                Utility.showDialogError(ctx,ctx.getString(R.string.msg_fail_cancelbooking));
            } finally {
                dbHelper.close();
                Utility.showDialogMsg(ctx, msg);
            }
        }
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Create a progress dialog
		dialog = new ProgressDialog(ctx);

		// Set the progress dialog message
		dialog.setMessage("please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		// Display the progress dialog
		dialog.show();
	}

	
}
