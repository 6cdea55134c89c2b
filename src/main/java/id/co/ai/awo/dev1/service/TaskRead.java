/*
 * Marks every row of either the local reminder table or the history table as read, choosing by the
 * type code given to the constructor, then asks the activity to reload the matching list.
 * onPreExecute shows a progress dialog that the user cannot dismiss. doInBackground runs the
 * database update off the UI thread. onPostExecute closes the dialog and triggers the reload. The
 * same type value picks the branch in both doInBackground and onPostExecute, so the reload always
 * matches the table that was updated.
 */
package id.co.ai.awo.dev1.service;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrotor.android.lib.DBHelper;

import id.co.ai.awo.dev1.service.activity.Astra_Service;

public class TaskRead extends AsyncTask<Void, Void, String>{

	/**
	 * Type codes the constructor's type argument is compared against. Booking and any unknown
	 * value do no database work, and neither reloads a list.
	 */
	private final int TYPE_REMINDER = 1;
	private final int TYPE_HISTORY = 2;
	private final int TYPE_BOOKING = 3;

	private int type = 0;

	protected Astra_Service activity;
	protected ProgressDialog dialog; 
	private DBHelper dbHelper;


	public TaskRead(Astra_Service activity, int type) {
		this.activity = activity;
		this.type = type;
		dbHelper		= DBHelper.getDBAdapterInstance(activity.getApplicationContext());
	}

	@Override
	protected void onCancelled() {
		// Dismisses the dialog created in onPreExecute.
		dialog.dismiss();
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();

		// Runs on the UI thread after the updates have finished, so the reloaded list already
		// shows the read flags.
		switch(type){
		case TYPE_REMINDER:
			activity.loadMyReminder();
			break;
		case TYPE_HISTORY:
			activity.loadMyHistory();
			break;
		case TYPE_BOOKING:
			break;
		}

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
		try {
			switch (type) {
			case TYPE_REMINDER:
				doReadReminder();
				break;
			case TYPE_HISTORY:
				doReadHistory();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	private void doReadReminder() {

		try{
			Log.i(getClass().getName(),"doReadReminder");
			dbHelper.openDataBase();
			Cursor c_exist = dbHelper.selectRecordsFromDB("t_service_reminder", null, null, null, null, null, null);
			// On an empty table moveToFirst is false, so nothing is updated, but the cursor is
			// still closed below.
			if(c_exist.moveToFirst()){
				int int_age = c_exist.getCount();
				Log.i(getClass().getName(),"doReadReminder c_exist count:" + int_age);

				do{

					ContentValues cv = new ContentValues();
					cv.put("read","1");
					String reminderId		 = c_exist.getString(c_exist.getColumnIndex("reminderId"));
					// Sets read to "1" on the row with this reminderId, which is quoted as a
					// string literal in the where clause.
					dbHelper.updateRecordsInDB("t_service_reminder", cv, "reminderId = '"+reminderId+"'", null);
					cv.clear();
				}while(c_exist.moveToNext());



			}

			c_exist.close();


		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closes the database even when the query or an update throws. The exception is
			// printed and swallowed, so onPostExecute still reloads the list.
			dbHelper.close();
		}


	}

	private void doReadHistory() {

		try{
			Log.i(getClass().getName(),"doReadHistory");
			dbHelper.openDataBase();
			Cursor c_exist = dbHelper.selectRecordsFromDB("t_service_history", null, null, null, null, null, null);
			if(c_exist.moveToFirst()){
				int int_age = c_exist.getCount();
				Log.i(getClass().getName(),"doReadHistory c_exist count:" + int_age);

				do{

					ContentValues cv = new ContentValues();
					cv.put("read","1");

					// Reads the table's first column as an int. Only rows where it is positive are
					// marked read; rows with zero or a negative value are left as they are.
					int status = c_exist.getInt(0);
					if(status > 0){
						String pkbId		 = c_exist.getString(c_exist.getColumnIndex("pkbId"));
						dbHelper.updateRecordsInDB("t_service_history", cv, "pkbId = '"+pkbId+"'", null);
					}
					cv.clear();
				}while(c_exist.moveToNext());



			}

			c_exist.close();


		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.close();
		}


	}


}
