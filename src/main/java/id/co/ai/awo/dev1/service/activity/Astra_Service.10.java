package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.android.adapter.MyVehicleAdapter;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.brand.GetBrandListAWOHandler;
import com.zenvevex.android.json.catalog.GetModelListAWOHandler;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.MyReminder;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import id.co.ai.awo.dev1.service.bean.User;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity implements
		ScrollViewListener {

    /**
     * Fetches the user's vehicles listed for sale and copies their sale fields onto matching rows
     * in t_user_vehicle. doInBackground always returns null, and onPostExecute does not read the
     * result.
     */
    public class TaskGetVehicleSell extends AsyncTask<Void, Void, String> {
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

            // Variant loading is started here so it runs after the sale data is written, whether
            // or not the fetch succeeded.
            _taskLoadVariant = new TaskLoadVariant();
            _taskLoadVariant.execute();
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
        protected String doInBackground(Void... arg0) {
            try {
                //create json object
                JSONArray jsonSellVehicle;
                JSONObject j = new JSONObject();
                j.put("emailuser", user.getEmail());

                CallJSON ws = new CallJSON();
                jsonSellVehicle = ws.getResponseAsArrayAfter_d(ws.getURL() + "/GetVehicleSellUserAWO", j);

                DBHelper dbHelper = DBHelper
                        .getDBAdapterInstance(getApplicationContext());
                // A JSON or database error stops the loop at that entry. Rows updated earlier stay
                // written, and the database is still closed in finally.
                try {
                    dbHelper.openDataBase();
                    for (int i = 0 ; i < jsonSellVehicle.length(); i++){

                        // count(1) always yields one row, so moveToFirst is true even when no
                        // vehicle matches. The count itself is checked below.
                        Cursor c_exist =dbHelper
                                .selectRecordsCursor(
                                        "select count(1) from t_user_vehicle where stnkNo = ?"
                                                + " and accountEmail = ?",
                                        new String[] {
                                                jsonSellVehicle.getJSONObject(i).getString("stnkNo").toString(),
                                                user.getEmail() });

                        if (c_exist.moveToFirst()) {

                            ContentValues cv_sell_vehicle = new ContentValues();

                            cv_sell_vehicle.put("vehicleSellId",jsonSellVehicle.getJSONObject(i).getString("vehiclesellId").toString());
                            cv_sell_vehicle.put("stnkNo", jsonSellVehicle.getJSONObject(i).getString("stnkNo").toString());
                            cv_sell_vehicle
                                    .put("stnkDate",jsonSellVehicle.getJSONObject(i).getString("stnkDate").toString());
                            cv_sell_vehicle.put("vin", jsonSellVehicle.getJSONObject(i).getString("vin").toString());
                            cv_sell_vehicle.put("km", jsonSellVehicle.getJSONObject(i).getString("kilometer").toString());
                            cv_sell_vehicle.put("year",jsonSellVehicle.getJSONObject(i).getString("year").toString());
                            cv_sell_vehicle.put("brand",jsonSellVehicle.getJSONObject(i).getString("brand").toString());
                            cv_sell_vehicle.put("variant", jsonSellVehicle.getJSONObject(i).getString("variant").toString());
                            cv_sell_vehicle.put("price",jsonSellVehicle.getJSONObject(i).getString("price").toString());
                            cv_sell_vehicle.put("notes",jsonSellVehicle.getJSONObject(i).getString("notes").toString());
                            cv_sell_vehicle.put("description",jsonSellVehicle.getJSONObject(i).getString("description").toString());
                            cv_sell_vehicle.put("totalViewer",jsonSellVehicle.getJSONObject(i).getString("totalViewer").toString());
                            cv_sell_vehicle.put("ownerFirstName", jsonSellVehicle.getJSONObject(i).getString("ownerFirstName").toString());
                            cv_sell_vehicle.put("ownerLastName",jsonSellVehicle.getJSONObject(i).getString("ownerLastName").toString());
                            cv_sell_vehicle.put("ownerEmail",jsonSellVehicle.getJSONObject(i).getString("ownerEmail").toString());
                            cv_sell_vehicle.put("ownerAddress",jsonSellVehicle.getJSONObject(i).getString("ownerAddress").toString());
                            cv_sell_vehicle.put("ownerCity", jsonSellVehicle.getJSONObject(i).getString("ownerCity").toString());
                            cv_sell_vehicle.put("ownerPhone1",jsonSellVehicle.getJSONObject(i).getString("ownerPhone1").toString());
                            cv_sell_vehicle.put("ownerPhone2",jsonSellVehicle.getJSONObject(i).getString("ownerPhone2").toString());
                            cv_sell_vehicle.put("awoMemberId",jsonSellVehicle.getJSONObject(i).getString("awoMemberId").toString());
                            cv_sell_vehicle.put("showHistory",jsonSellVehicle.getJSONObject(i).getString("showHistory").toString());
                            cv_sell_vehicle.put("publishFor",jsonSellVehicle.getJSONObject(i).getString("publishFor").toString());

                            JSONArray jsonImageUrl;
                            jsonImageUrl = jsonSellVehicle.getJSONObject(i).getJSONArray("vehicleSellImgUrl");
                            // Image URLs fill numbered columns starting at 1, e.g. three URLs go
                            // to sellImageUrl1, sellImageUrl2 and sellImageUrl3.
                            for (int tel = 0; tel < jsonImageUrl.length(); tel++) {
                                cv_sell_vehicle.put("sellImageUrl" + (tel+1),jsonImageUrl.getString(tel));
                            }

                            // Only vehicles already stored for this user are updated. Sale entries
                            // whose STNK number is not in the table are never inserted.
                            if (c_exist.getInt(0) > 0) {
                                dbHelper.updateRecordsInDB(
                                        "t_user_vehicle",
                                        cv_sell_vehicle,
                                        "stnkNo = ?"
                                                + " and accountEmail = ?",
                                        new String[] {
                                                jsonSellVehicle.getJSONObject(i).getString("stnkNo").toString(),
                                                user.getEmail() });
                            }
                            cv_sell_vehicle.clear();
                        }

                        c_exist.close();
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
	 * Loads brand and model lists for the stored vehicles, then sets each vehicle's imageUrl from
	 * its brand and variant. doInBackground always returns "success".
	 */
	public class TaskLoadVariant extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskLoadVariant = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			if (result == null)
				showDialogError(getResources().getString(R.string.msg_somethingwrong));
			else {

				//set ImageUrl by varian code.
				DBHelper dbHelper = DBHelper
						.getDBAdapterInstance(getApplicationContext());
				try {

					dbHelper.openDataBase();
					String query;

					query = "select brand, variant, vehicleId, vehicleSellId from t_user_vehicle";
					Cursor cursor = dbHelper.selectRecordsCursor(query, null);

					// One ContentValues is reused for every row. imageUrl is overwritten before
					// each update.
					ContentValues cv_vehicle_imgurl = new ContentValues();
					if (cursor.moveToFirst()) {
						do {
							cv_vehicle_imgurl.put("imageUrl", getImageUrlForVariant(dbHelper, cursor.getString(0), cursor.getString(1)));
							dbHelper.updateRecordsInDB("t_user_vehicle",
									cv_vehicle_imgurl, "vehicleId = '" + cursor.getString(2) + "'", null);
						} while (cursor.moveToNext());

					}

					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

				// Runs after the database is closed, so the reloaded list sees the new image URLs.
				loadMyVehicles();
				refreshMyService(false);
			}
			// Cleared on both completion and cancel so a new load can be started.
			_taskLoadVariant = null;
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
		protected String doInBackground(Void... arg0) {

			DBHelper dbHelper = DBHelper
					.getDBAdapterInstance(getApplicationContext());
			String brand = "";
			try {
				dbHelper.openDataBase();

				// The loop keeps only the last distinct brand returned, so the model list is
				// populated for that one brand. With no vehicles, brand stays empty and both
				// handlers are skipped.
				String query = "select distinct brand from t_user_vehicle";
				Cursor cursor = dbHelper.selectRecordsCursor(query, null);
				if (cursor.moveToFirst()) {
					do {
						brand = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}

			if (!Utility.isEmpty(brand)) {
				try {
					dataBrandListHandler.populateListEx(Astra_Service.this, isauto2k);
					dataModelListHandler.populateList(Astra_Service.this,
							brand, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return "success";
		}

	}

	/**
	 * Logs the user out on the server with the email and current push token. Returns the server
	 * "message", or null if the call or its parsing failed.
	 */
	public class TaskLogout extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;
		private String email;

		public TaskLogout(String email) {
			this.email = email;
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskLogout = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			_taskLogout = null;

			String errorMessage = "";

			// delete all cache reminder, history, and notif icon
			totalHistory = "0";
			totalNotifReminder = 0;
			totalNotifStatus = 0;
			intVehiclePos = -1;
			awoMemberId = "";
			brand = "";
			vin = "";
			stnkNo = "";

			if (_list != null) {
				_list.clear();
				_list = null;
			}

			if (mva != null) {
				mva.notifyDataSetChanged();
			}

			if (list_reminder != null) {
				list_reminder.clear();
				list_reminder = null;
			}

			TextViewNoReminder.setVisibility(View.VISIBLE);
			linear_service_reminder.removeAllViews();
			linear_service_reminder.setVisibility(View.GONE);

			// jObj holds the latest response written by this task or TaskResetPassword. If the
			// call failed it may be null or stale, and errorMessage then stays "".
			try {
				errorMessage = jObj.getString("errorMessage");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result == null) {
				showDialogError(errorMessage);
			} else if (result.equalsIgnoreCase("Success")) {

				// delete gcm token data
				tokenPushdevice = "";
				Utility.deleteAllVehicleLogout(Astra_Service.this);

				showDialogError(result);

				// clear icon badge
				totalCount = 0;
				deleteNotifIcon();
			} else if (result.equalsIgnoreCase("failed")) {

				// An ended session offers the login dialog again for the same email instead of a
				// plain error.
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

											new Astra_Service()
													.showInputDialogLogin(
															Astra_Service.this,
															email);
										}
									}).create().show();
				} else {
					showDialogError(errorMessage);
				}
			}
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
		protected String doInBackground(Void... arg0) {

			String string = null;
			JSONObject request = new JSONObject();

			try {

				request.put("emailUser", email);
				request.put("tokenPushDevice", tokenPushdevice);

				CallJSON ws = new CallJSON();
				jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()
						+ "/LogOffAuthToken", request);

				string = jObj.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return string;
		}
	}

	/**
	 * Requests a password reset for the email given as the first execute argument. _email is set
	 * in doInBackground and read again in onPostExecute.
	 */
	public class TaskResetPassword extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		private String _email = "";

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
			_taskResetPassword = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			String errorMessage = "";

			try {
				errorMessage = jObj.getString("errorMessage");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result == null) {
				showDialogError(errorMessage);
			} else if (result.equalsIgnoreCase("failed")) {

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

											new Astra_Service()
													.showInputDialogLogin(
															Astra_Service.this,
															_email);
										}
									}).create().show();
				} else {
					showDialogError(errorMessage);
				}
			} else if (result.equalsIgnoreCase("Success")) {
				showDialogError(getString(R.string.msg_sendpwd, _email));

				try {
					// On success the response also carries a login token, which is cached. If it
					// is missing, only the exception is logged.
					String tokenLogin = jObj.getString("tokenLogin");

					Utility.setTokenLoginToCache(Astra_Service.this,
							tokenLogin);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			_taskResetPassword = null;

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
		protected String doInBackground(String... arg0) {
			_email = arg0[0];
			String string = null;

			JSONObject j = new JSONObject();
			try {
				j.put("email", _email);

				CallJSON ws = new CallJSON();
				jObj = ws.getResponseAsObjAfter_dWcf(
						ws.getURL() + "/ResetPasswordNew", j);
				string = jObj.getString("message");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}
	}

	/**
	 * Static, so the badge count is shared by every instance. It is reset to 0 after a successful
	 * logout.
	 */
	public static int totalCount = 0;
    private LinearLayout linear_service_reminder;
	protected List<MyReminder> list_reminder;

	private User user;
	private MyVehicleAdapter mva;

	private String s_email;
	private String s_password;
	private String s_loggedFlag;
	private TaskLogout _taskLogout;
	private TaskResetPassword _taskResetPassword;
	/**
	 * Written in the background by TaskLogout and TaskResetPassword and read in their
	 * onPostExecute.
	 */
	private JSONObject jObj;

	private List<MyVehicle> _list;

	private TaskLoadVariant _taskLoadVariant;

	private int totalNotifReminder;
    public int totalNotifStatus;

	private String awoMemberId;
	private int intVehiclePos;
	private String vin;
	private String stnkNo;

	/**
	 * Static handlers, so the lists TaskLoadVariant populates are shared by every instance.
	 */
	public static GetBrandListAWOHandler dataBrandListHandler = new GetBrandListAWOHandler();
	public static GetModelListAWOHandler dataModelListHandler = new GetModelListAWOHandler();

	private String brand;

    public Dialog dialogLogin;

	private String totalHistory;

    TextView TextViewNoReminder;

    String tokenPushdevice ;


	/**
	 * Synchronizes s_email, s_password and s_loggedFlag with the server. On "Success" it stores
	 * the logged user, closes dialogLogin and refreshes the services.
	 */
	public class TaskLoginforToken extends AsyncTask<String, Void, String> {

		ProgressDialog dialog;
		Context ctx;

		JSONObject jobj = null;

		public TaskLoginforToken(Context ctx) {
			this.ctx = ctx;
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

            String erM = "";

			if (result == null) {
				showDialogError(ctx.getResources().getString(
						R.string.msg_somethingwrong));

			} else if (result.equalsIgnoreCase("Success")) {
                Utility.setLoggedUser(s_email, ctx);
                Utility.setVarString(ctx, "user_service", "email", s_email);

                dialogLogin.dismiss();

                refreshMyService(true);

			} else {
                try {
					erM = jobj.getString("errorMessage");
				} catch (JSONException e) {
					e.printStackTrace();
				}

                Utility.showDialogMsg(ctx, erM);
            }

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Starts as "Failed" so an exception during sync leads to the error branch instead of
			// the null branch.
			String _ok = "Failed";
			// Starts as an empty object, so if the sync throws before assigning it, the error
			// branch finds no errorMessage and shows an empty message.
			jobj = new JSONObject();
			CallJSON ws = new CallJSON();

			try {
				jobj = ws.synchronizeUser(s_email, s_password, s_loggedFlag, ctx);
				_ok = jobj.getString("message");
				Log.d("test", "synchronizeUser(" + s_email + "," + s_loggedFlag
						+ ") return " + _ok);
			} catch (Exception e) {
				e.printStackTrace();
                dialog.dismiss();
			}
			return _ok;
		}
	}

}
