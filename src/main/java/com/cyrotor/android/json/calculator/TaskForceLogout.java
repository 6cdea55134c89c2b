/*
 * Tells the server to end a user's session, then clears local vehicle data on an Astra_Service
 * screen. onPreExecute shows a progress dialog that cannot be cancelled; doInBackground posts
 * emailUser and tokenPushDevice as JSON to LogOffAuthToken under CallJSON's base URL;
 * onPostExecute dismisses the dialog, deletes vehicles through Utility, shows the error message
 * passed to the constructor and sets islogout.
 */
package com.cyrotor.android.json.calculator;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.service.activity.Astra_Service;

import org.json.JSONObject;

public class TaskForceLogout extends AsyncTask<Void, Void, String> {

	
	private String errorMessage ;
	
	private String email;
	ProgressDialog dialog ;
	
	private JSONObject jObj =null;
	
	private String tokenPushDevice = "";

	
	private Astra_Service activity;
	public TaskForceLogout(Astra_Service activity,String _email,String _errorMessage,String _tokenPushDevice)
	{
		tokenPushDevice = _tokenPushDevice;
		this.activity = activity;
		email=_email;
		errorMessage=_errorMessage;
		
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
		
		Utility.deleteAllVehicleLogout(activity);

		activity.showDialogError(errorMessage);
		activity.islogout = true;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

		dialog.show();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String message = null;
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("emailUser", email);
			obj.put("tokenPushDevice", tokenPushDevice);
			
			CallJSON callWS = new CallJSON();
			jObj = callWS.getResponseAsObjAfter_dWcf(callWS.getURL()
					+ "/LogOffAuthToken", obj);
			
			// Reads the reply's "message" key; if the call or the parsing fails, the exception is
			// printed and null is returned.
			message = jObj.getString("message");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}

}
