package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.User;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity 
	implements ScrollViewListener 

{

	private User user;
	/**
	 * Static, so shared by all instances; TaskGetVehicle leaves it at the last vehicle's
	 * notification count.
	 */
	public static int totalCount = 0;
	private List<String> totalNotifList;
	private TaskGetVehicle _taskGetVehicle;
	private TaskDeleteVehicle _taskDeleteVehicle;
	/**
	 * Set by TaskDeleteVehicle.doInBackground on the worker thread and read back in onPostExecute,
	 * so the last delete response is kept here rather than in the task.
	 */
	private JSONObject response;
	private JSONObject jObj;
	
	private String stnkNo;
	public boolean islogout;
	

	/**
	 * Deletes one vehicle on the server by stnkNo and, on success, from t_user_vehicle, then
	 * reloads the vehicle list.
	 */
	public class TaskDeleteVehicle extends  AsyncTask<Void, Void, String> 
	{

		ProgressDialog dialog;
		String accountEmail = "";
		/**
		 * Shadows the activity's stnkNo field; this task uses only the value passed to its
		 * constructor.
		 */
		String stnkNo = "";
		
		public TaskDeleteVehicle(String _accountEmail, String _stnkNo) {
			accountEmail = _accountEmail;
			stnkNo = _stnkNo;
		}
		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskDeleteVehicle = null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			String msg = "";
			String errorMessage = "";
			try {
				errorMessage = response.getString("errorMessage");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (result == null) {
				showDialogError(errorMessage);
			} else {
				/* success or not success, the message returned is in result*/
				if (result.equalsIgnoreCase("Success")) {
						DBHelper dbHelper = DBHelper.getDBAdapterInstance(Astra_Service.this);
						try {
							dbHelper.openDataBase();
							// A response without tokenLogin throws here, so the local row is kept
							// and the failure dialog is shown.
							String tokenLogin = response.getString("tokenLogin");
							Utility.setTokenLoginToCache(Astra_Service.this, tokenLogin);
							// The local row is removed only after a case-insensitive "Success"
							// from the server, matched on both account email and stnkNo.
							dbHelper.deleteRecordInDB("t_user_vehicle", "accountEmail = ? and stnkNo = ?",
									new String[] { String.valueOf(accountEmail), String.valueOf(stnkNo) });
						} catch (Exception e) {
							e.printStackTrace();
							showDialogError(getResources().getString(R.string.msg_fail_delvehicle));
						} finally {
							dbHelper.close();
							loadMyVehicles();
						}
				} else if (msg.equalsIgnoreCase("Failed")) {
					if (errorMessage.contains("Session has ended.")) {
						new AlertDialog.Builder(Astra_Service.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(android.R.string.dialog_alert_title))
								.setMessage(errorMessage)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Astra_Service activity = new Astra_Service();
												activity.showInputDialogLogin(
														Astra_Service.this, accountEmail);
											}
										}).create().show();
					} else {
						showDialogError(errorMessage);
					}

				}

			}

			_taskDeleteVehicle = null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays until onPostExecute or onCancelled dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String msg = "";

		
			try
			{

				JSONObject j = new JSONObject();
				j.put("tokenLogin", Utility.getTokenLoginToCache(Astra_Service.this));				
				j.put("stnkNo", stnkNo);
				
				CallJSON ws = new CallJSON();	
				// Only the token and stnkNo go to the server; accountEmail is used only for the
				// local delete.
				response = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/DeleteVehicleUserAuthToken", j);
				msg = response.getString("message");
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// Any failure, including a missing message key, becomes "Failed". The result
				// reaching onPostExecute is therefore the server message or "Failed".
				msg = "Failed";
			}
			return msg;
		}


	}

	/**
	 * Fetches booking, reminder and history data for a stored vehicle, rebuilds the local tables
	 * from it, then refreshes the lists.
	 */
	public class TaskGetBookingService extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
				// Reloads all three lists whether or not the sync succeeded, so the screen shows
				// whatever the tables now hold.
				loadMyReminder();
				loadMyBooking();
				loadMyHistory();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(this.getClass().getName(),"TaskGetBookingService");

			ContentValues cv_user_vehicle = new ContentValues();

			try {
				DBHelper dbHelper_uv = DBHelper
						.getDBAdapterInstance(getApplicationContext());
				try {
					
				
					dbHelper_uv.openDataBase();
					// Reads every stored vehicle row, with no filter on account.
					Cursor cursor = dbHelper_uv.selectRecordsFromDB("t_user_vehicle", null, null, null,
							null, null, null);
					while (cursor.moveToNext()) {
						
						// Every row writes the same four keys, so after the loop the values come
						// from the last vehicle row only, and the request below carries that
						// single vehicle.
						cv_user_vehicle.put("awoMemberId",
							cursor.getString(cursor.getColumnIndex("awoMemberId")));
						cv_user_vehicle.put("brand", cursor.getString(cursor
								.getColumnIndex("brand")));
						cv_user_vehicle.put("vin", cursor.getString(cursor
								.getColumnIndex("vin")));
						cv_user_vehicle.put("stnkNo", cursor.getString(cursor
								.getColumnIndex("stnkNo")));
					}
					cursor.close();		
					dbHelper_uv.close();		
					
					for (int i = 0; i < cv_user_vehicle.size(); i++) {
						dbHelper_uv.openDataBase();
						Cursor cs = dbHelper_uv
								.selectRecordsCursor(
										"select brandId from t_brand where brandName = ?",
										new String[] { String.valueOf(cv_user_vehicle.get("brand")) });

						// Stays empty when no t_brand row has that brandName; with several matches
						// the last one read wins.
						String brandId = "";

						while (cs.moveToNext()) {
					
							brandId = cs.getString(cs
									.getColumnIndex("brandId"));

						}
						cs.close();
						cv_user_vehicle.put("brandId", brandId);
						dbHelper_uv.close();
					}
					
				} catch (Exception e) {	

					e.printStackTrace();
				} finally {
					dbHelper_uv.close();
				}

				JSONObject j = new JSONObject();
				// Size is 0 only when t_user_vehicle is empty; otherwise it holds the four vehicle
				// keys plus brandId, five in all.
				int cv_length = cv_user_vehicle.size();
				Log.i(this.getClass().getName(),"TaskGetBookingService. cv_user_vehicle size: " + cv_length);
				j.put("tokenLogin", Utility.getTokenLoginToCache(Astra_Service.this));
				// With no stored vehicle the request still goes out, with every vehicle field sent
				// as an empty string.
				if (cv_length > 0) {
					j.put("awoMemberId", cv_user_vehicle.get("awoMemberId"));
					j.put("brandId", cv_user_vehicle.get("brandId"));
					j.put("vin", cv_user_vehicle.get("vin"));
					j.put("stnkNo", cv_user_vehicle.get("stnkNo"));
				} else {
					j.put("awoMemberId", "");
					j.put("brandId", "");
					j.put("vin", "");
					j.put("stnkNo", "");
				}
								
				CallJSON ws = new CallJSON();	
				Log.i(this.getClass().getName(),"TaskGetBookingService. URL: " + ws.getURL() + "/RefreshAllDataServiceAuthToken");
				
				JSONObject jsonReturnRes = ws.getResponseAsObjAfter_dWcf(
						ws.getURL() + "/RefreshAllDataServiceAuthToken", j);

				Log.i("bookingService json",jsonReturnRes.getString("bookingService"));
				Log.i("serviceReminder json",jsonReturnRes.getString("serviceReminder"));
				Log.i("serviceHistory json",jsonReturnRes.getString("serviceHistory"));
				Log.i("serviceStatus json",jsonReturnRes.getString("serviceStatus"));
			
				if (jsonReturnRes.getString("bookingService").equals("null")) {
				}

				// All three arrays and serviceStatus are parsed before any table is touched. A
				// missing or mistyped key throws to the outer catch and leaves the stored
				// bookings, history and reminders as they were.
				JSONArray jsonBookingService = jsonReturnRes
						.getJSONArray("bookingService");
			
				JSONArray jsonReminderService = jsonReturnRes
						.getJSONArray("serviceReminder");
				JSONArray jsonHistoryService = jsonReturnRes
						.getJSONArray("serviceHistory");
				// throws when serviceStatus is not an object
				jsonReturnRes.getJSONObject("serviceStatus");
				DBHelper dbHelper = DBHelper
						.getDBAdapterInstance(getApplicationContext());

				try {
					dbHelper.openDataBase();
					// Only this user's bookings are removed here, while history and reminders
					// below are cleared for every account.
					dbHelper.deleteRecordInDB("t_booking_service",
							"email = ?", new String[] { String.valueOf(user.getEmail()) });
					dbHelper.close();

					if (jsonBookingService != null) {
						
						dbHelper.openDataBase();
					
						for (int k = 0; k < jsonBookingService.length(); k++) 
						{
															
							// This user's rows were deleted just above and the count is not
							// filtered by email. A nonzero count therefore comes from another
							// email's row or from an earlier entry of this same response with the
							// same referenceServiceNo.
							Cursor c_exist = dbHelper
									.selectRecordsCursor(
											"select count(1) from t_booking_service where serviceOrderNo = ?",
											new String[] { jsonBookingService
															.getJSONObject(k)
															.getString("referenceServiceNo")
															.toString() });

							// A count query always yields one row, so this holds whenever the
							// query ran.
							if (c_exist.moveToFirst()) {
								ContentValues cv_book_service = new ContentValues();
								cv_book_service.put(
										"serviceOrderNo",
										jsonBookingService
												.getJSONObject(k)
												.getString(
														"referenceServiceNo")
												.toString());
								cv_book_service
										.put("stnkNo",
												jsonBookingService
														.getJSONObject(k)
														.getString("stnkNo")
														.toString());
								cv_book_service
										.put("branchId",
												jsonBookingService
														.getJSONObject(k)
														.getString("branchCode")
														.toString());
								cv_book_service
										.put("branchName",
												jsonBookingService
														.getJSONObject(k)
														.getString("branchName")
														.toString());
								cv_book_service
										.put("area",
												jsonBookingService
														.getJSONObject(k)
														.getString("branchCity")
														.toString());
								cv_book_service
										.put("address",
												jsonBookingService
														.getJSONObject(k)
														.getString("branchAddress")
														.toString());
								cv_book_service
										.put("description",
												jsonBookingService
														.getJSONObject(k)
														.getString("notes")
														.toString());
								cv_book_service
										.put("status",
												jsonBookingService
														.getJSONObject(k)
														.getString("bookingStatus")
														.toString());
								cv_book_service
										.put("serviceDate",
												jsonBookingService
														.getJSONObject(k)
														.getString("bookingDate")
														.toString());
								cv_book_service
										.put("serviceType",
												jsonBookingService
														.getJSONObject(k)
														.getString("serviceType")
														.toString());
								cv_book_service.put("email", user.getEmail());
								if (c_exist.getInt(0) > 0) {
									Log.i("t_booking_service","update table");
									// The where clause matches on email alone, so every booking
									// row of this user receives this entry's values.
									dbHelper.updateRecordsInDB(
											"t_booking_service",
											cv_book_service, "email = ?",
											new String[] { String.valueOf(user.getEmail()) });

								} else {
									Log.i("t_booking_service","insert table");
									dbHelper.insertRecordsInDB(
											"t_booking_service", null,
											cv_book_service);

								}
								cv_book_service.clear();
							}// c_exist move to first

							c_exist.close();

						}// for bookingservice
						dbHelper.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

				try {
					dbHelper.openDataBase();
					// No where clause: history for every account is replaced by this response.
					dbHelper.deleteRecordInDB("t_service_history", null,
							null);
					dbHelper.close();

					if (jsonHistoryService != null) {
					
						dbHelper.openDataBase();
						for (int k = 0; k < jsonHistoryService.length(); k++) {
							Cursor c_exist = dbHelper.selectRecordsFromDB(
									"t_service_history", null, null, null,
									null, null, null);

							ContentValues cv_book_service = new ContentValues();
							cv_book_service
									.put("serviceNo", jsonHistoryService
											.getJSONObject(k)
											.getString("serviceNo")
											.toString());
							cv_book_service
									.put("branchName", jsonHistoryService
											.getJSONObject(k)
											.getString("branchName")
											.toString());
							cv_book_service.put("colorSign",
									jsonHistoryService.getJSONObject(k)
											.getString("colorSign")
											.toString());
							cv_book_service.put("kilometer",
									jsonHistoryService.getJSONObject(k)
											.getString("kilometer")
											.toString());
							cv_book_service
									.put("lastModifiedDate",
											jsonHistoryService
													.getJSONObject(k)
													.getString(
															"lastModifiedDate")
													.toString());
							cv_book_service.put("notes", jsonHistoryService
									.getJSONObject(k).getString("notes")
									.toString());
							cv_book_service.put("pkbId", jsonHistoryService
									.getJSONObject(k).getString("pkbId")
									.toString());
							cv_book_service
									.put("serviceAdvisorName",
											jsonHistoryService
													.getJSONObject(k)
													.getString(
															"serviceAdvisorName")
													.toString());
							cv_book_service
									.put("serviceDate",
											jsonHistoryService
													.getJSONObject(k)
													.getString("serviceDate")
													.toString());
							cv_book_service
									.put("serviceDeliveryTime",
											jsonHistoryService
													.getJSONObject(k)
													.getString(
															"serviceDeliveryTime")
													.toString());
							cv_book_service.put("serviceStatus",
									jsonHistoryService.getJSONObject(k)
											.getString("serviceStatus")
											.toString());
							cv_book_service.put("totalAmount",
									jsonHistoryService.getJSONObject(k)
											.getString("totalAmount")
											.toString());
							cv_book_service.put("vin", jsonHistoryService
									.getJSONObject(k).getString("vin")
									.toString());

							Log.i("t_service_history","insert table");
							dbHelper.insertRecordsInDB("t_service_history",
									null, cv_book_service);

							cv_book_service.clear();
							c_exist.close();

						}
						dbHelper.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

				try {
					dbHelper.openDataBase();
					dbHelper.deleteRecordInDB("t_service_reminder", null,
							null);
					dbHelper.close();

					if (jsonReminderService != null) {
						dbHelper.openDataBase();

						for (int k = 0; k < jsonReminderService.length(); k++) {
							dbHelper.selectRecordsFromDB(
									"t_service_reminder", null, null, null,
									null, null, null);

							ContentValues cv_book_service = new ContentValues();
							// Each array element is stored whole as one content row; all earlier
							// reminders were dropped above.
							cv_book_service.put("content",
									jsonReminderService.getString(k)
											.toString());

							Log.i("t_service_reminder","insert table");
							dbHelper.insertRecordsInDB("t_service_reminder",
									null, cv_book_service);

							cv_book_service.clear();
						}

						dbHelper.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Downloads the user's vehicles and upserts them into t_user_vehicle. On success it reloads
	 * the vehicles and the service data.
	 */
	public class TaskGetVehicle extends AsyncTask<Void, Void, String> 
	{
		ProgressDialog dialog;
		String errorMessage = "";
		String messsage="";

		@Override
		protected void onCancelled() 
		{
			dialog.dismiss();
			super.onCancelled();
			_taskGetVehicle = null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			dialog.dismiss();
			// When the request failed before the fields were set, both strings are empty and the
			// else branch shows an empty message.
			if (messsage.equalsIgnoreCase("Success")) {
			
				loadMyVehicles();
				refreshMyService(true);

			} else {
				// Session expiry is recognised only by this text inside errorMessage.
				if (errorMessage.contains("Session has ended.")) {
					forceLogout(errorMessage);
					islogout = true;
				} else {
					Utility.showDialogMsg(Astra_Service.this, errorMessage);				
				}

			}

			
			_taskGetVehicle = null;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog = new ProgressDialog(Astra_Service.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			logCat("MyVehicle JSON");
			try	{

				JSONObject j = new JSONObject();
				j.put("tokenLogin", Utility.getTokenLoginToCache(Astra_Service.this));
				CallJSON ws = new CallJSON();
				
				JSONObject jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/GetVehicleUserListAuthToken", j);
				// vehicleInfoAWO is read first. A response without it throws before errorMessage
				// and messsage are set, leaving both empty.
				JSONArray jsonVehicle = jObj.getJSONArray("vehicleInfoAWO");
				errorMessage = jObj.getString("errorMessage");
				messsage = jObj.getString("message");

				DBHelper dbHelper = DBHelper.getDBAdapterInstance(Astra_Service.this);
				try 
				{
					
					if (totalNotifList != null) {
						totalNotifList.clear();
					}
					if (jObj.getString("message").equalsIgnoreCase("Success")) {
						if (jsonVehicle != null) {
							dbHelper.openDataBase();

							// The token from each successful response replaces the cached one
							// before any vehicle row is written.
							String tokenLogin = jObj.getString("tokenLogin");
							Utility.setTokenLoginToCache(Astra_Service.this, tokenLogin);
							
							for (int i = 0; i < jsonVehicle.length(); i++) {
								Cursor c_exist = dbHelper.selectRecordsCursor(
										"select count(_id) from t_user_vehicle where vehicleId = ?",
										new String[] { jsonVehicle.getJSONObject(i).getString("vehicleId")
														.toString() });
								
								// select imageIconUrl di t_model
								Cursor c_existModel = dbHelper.selectRecordsCursor(
										"select imageIconUrl from t_model where modelName = ?",
										new String[] { jsonVehicle.getJSONObject(i).getString("variant")
														.toString() });

								if (c_exist.moveToFirst()) {
									ContentValues cv_vehicle = new ContentValues();
									cv_vehicle.put(
											"vehicleId",
											jsonVehicle.getJSONObject(i)
													.getString("vehicleId").toString());
									cv_vehicle.put("stnkNo", jsonVehicle
											.getJSONObject(i).getString("stnkNo")
											.toString());
									cv_vehicle.put("stnkDate", jsonVehicle
											.getJSONObject(i).getString("stnkDate")
											.toString());
									cv_vehicle.put("vin", jsonVehicle
											.getJSONObject(i).getString("vin")
											.toString());
									cv_vehicle.put("brand", jsonVehicle
											.getJSONObject(i).getString("brand")
											.toString());
									cv_vehicle
											.put("variant", jsonVehicle.getJSONObject(
													i).getString("variant").toString());
									
									// cek modelname dengan imageIconUrl ada ga, kalo ga ada imageIconUrl jadi ""
									String urlImage = "";										
									if (c_existModel.moveToFirst()) {
										urlImage = c_existModel.getString(0);
									}
									cv_vehicle.put("imageUrl", urlImage);
									Log.e("test", "ImageUrl : "+urlImage);
									
									cv_vehicle
											.put("year", jsonVehicle.getJSONObject(i)
													.getString("year").toString());
									cv_vehicle.put("description", jsonVehicle
											.getJSONObject(i)
											.getString("description").toString());
									
									cv_vehicle.put("lastBookingDate", jsonVehicle
											.getJSONObject(i)
											.getString("lastBookingDate").toString());
									cv_vehicle.put("accountEmail", user.getEmail());
									cv_vehicle.put("ownerEmail", jsonVehicle
											.getJSONObject(i).getString("ownerEmail")
											.toString());
									cv_vehicle.put("ownerFirstName", jsonVehicle
											.getJSONObject(i)
											.getString("ownerFirstName").toString());
									cv_vehicle.put("ownerLastName", jsonVehicle
											.getJSONObject(i)
											.getString("ownerLastName").toString());
									cv_vehicle.put("ownerAddress", jsonVehicle
											.getJSONObject(i)
											.getString("ownerAddress").toString());
									cv_vehicle.put("ownerCity", jsonVehicle
											.getJSONObject(i)
											.getString("ownerCity").toString());
									
									
									// The server key ownerPhone is stored in column ownerPhone1.
									cv_vehicle.put("ownerPhone1", jsonVehicle
											.getJSONObject(i)
											.getString("ownerPhone").toString());
									cv_vehicle.put("ownerPhone2", jsonVehicle
											.getJSONObject(i)
											.getString("ownerPhone2").toString());
									cv_vehicle.put("awoMemberId", jsonVehicle
											.getJSONObject(i)
											.getString("awoMemberId").toString());
									cv_vehicle.put("totalNotification", jsonVehicle
											.getJSONObject(i)
											.getString("totalNotification").toString());
									
									

									// totalCount is static and overwritten per vehicle, so it ends
									// with the last vehicle's value; for counts "3" then "" it
									// ends at 0. A non-numeric value throws NumberFormatException,
									// which is caught below, and the remaining vehicles are
									// skipped.
									String totalNotifStatusString = jsonVehicle
											.getJSONObject(i).getString("totalNotification");
									if(totalNotifStatusString.equalsIgnoreCase("")){
										totalCount = 0;
									}else {
										totalCount = Integer.valueOf(totalNotifStatusString);
									}
									// Needs totalNotifList to be non-null; it gets one entry per
									// vehicle, in response order.
									totalNotifList.add(jsonVehicle.getJSONObject(i)
											.getString("totalNotification").toString());
									// Upsert keyed on vehicleId. The row is tagged with the
									// signed-in user's email, not the owner's.
									if (c_exist.getInt(0) > 0) 
									{										
										dbHelper.updateRecordsInDB(
												"t_user_vehicle",
												cv_vehicle,
												"vehicleId = ?",
												new String[] { jsonVehicle.getJSONObject(i)
																.getString("vehicleId")
																.toString() });
										Log.e("test","table : update");
									}
									else 
									{
										dbHelper.insertRecordsInDB("t_user_vehicle",
												null, cv_vehicle);
										Log.e("test","table : insert");
									}

									cv_vehicle.clear();

								}// movefrist
								else
									Utility.showDialogMsg(Astra_Service.this, "null");

								c_exist.close();
							}// for jsonVehicle

							logCat("totalNotifList count:"
									+ totalNotifList.size());

						}
					
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}


	}
