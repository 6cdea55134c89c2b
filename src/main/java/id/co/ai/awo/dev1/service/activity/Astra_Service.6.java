package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;
import com.google.android.gcm.GCMRegistrar;
import com.ocpsoft.pretty.time.PrettyTime;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.activity.Calculator;
import id.co.ai.awo.dev1.service.bean.MyBooking;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import id.co.ai.awo.dev1.service.bean.User;
import id.co.cyrotor.ai.dev1.global.AstraApplication;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity implements
		ScrollViewListener {

	private String lastUserEmail;
	public static int totalCount = 0;
	private String errorMessageLogin;
	private String s_email;
	private String s_loggedFlag;
	private String s_password;
	private String lastEmailTry;
	private User user;
	private List<T_Brand> bsList;
	private TaskResetPassword _taskResetPassword;
	private JSONObject jObj;
	private Gallery galleryBooking;
	ProgressDialog pDialog;
	public final Handler handler;

	public String getResponseAsStringAfter_d(final String serviceUrl,
			JSONObject request) throws Exception {

		CallJSON ws = new CallJSON();
		HttpResponse _response = ws.getResponse(serviceUrl, request);

		String temp = EntityUtils.toString(_response.getEntity());
		Log.i(getClass().getName(), "getResponseAsStringAfter_d: " + temp);
		JSONObject obj = new JSONObject(temp);
		return obj.getString("d").equals("null") ? null : obj.getString("d");
	}

	private JSONObject response;
	/* Token Push */
	String tokenPushdevice;

	private void updateServiceTime() {
		if (galleryBooking != null) {
			for (int i = 0; i < galleryBooking.getCount(); i++) {
			}
		}
	}

	private void updateServiceTime(int itemIndex) {

		if ((itemIndex >= 0)
				&& (itemIndex <= (galleryBooking.getCount() - 1))) {
			int _firstPos = galleryBooking.getFirstVisiblePosition();
			// compute view iterator
			int iterator = itemIndex - _firstPos;
			View v = galleryBooking.getChildAt(iterator);
			// get current item selected
			MyBooking _data = (MyBooking) galleryBooking
					.getItemAtPosition(iterator);
			if (_data != null) {

				String _deltaTime = getDeltaTime(_data.serviceDate);

				TextView tv_datebook_pretty = (TextView) v
						.findViewById(R.id.tv_datebook_pretty);
				tv_datebook_pretty.setText("(" + _deltaTime + ")");

				if ((_deltaTime.toLowerCase().indexOf(" ago") > -1)
						|| (_deltaTime.toLowerCase().indexOf("yesterday") > -1)) {
					tv_datebook_pretty.setTextColor(Color.RED);
				}
			}
		}

	}

	private String getDeltaTime(String date) {
		PrettyTime t = new PrettyTime(new Date());

		Date then = Utility.String2Date(date, "yyyy-MM-dd HH:mm:ss");
		String res = t.format(then);

		if (res.equalsIgnoreCase("1 day from now"))
			res = "tomorrow";
		else if (res.equalsIgnoreCase("1 day ago"))
			res = "yesterday";

		return res;
	}

	public String getImageUrlForVariant(DBHelper dbHelper, String brand,
			String variant) {

		String query = "select imageIconUrl "
				+ "from t_model where upper(brandName) = upper(?) and upper(modelName) = upper(?)";

		String imageUrl = "";

		try {
			final Cursor c = dbHelper.selectRecordsCursor(query,
					new String[] { brand, variant });

			try {
				if (c.moveToFirst()) {
					imageUrl = c.getString(0);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageUrl;
	}

	public int getCountUserVehicle() {

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);

		int count = 0;
		try {
			dbHelper.openDataBase();

			String query = "select count(1) "
					+ "from t_user_vehicle where upper(accountEmail) = upper(?)";

			Cursor cursor = dbHelper.selectRecordsCursor(query,
					new String[] { user.getEmail() });

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();

			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			dbHelper.close();
		}
	}

	public int getCountUserReminder() {

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);

		int count = 0;
		try {
			dbHelper.openDataBase();

			String query = "select count(1) " + "from t_service_reminder";

			Cursor cursor = dbHelper.selectRecordsCursor(query, null);

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();

			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			dbHelper.close();
		}
	}

	public int getCountUserBooking() {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);

		int count = 0;
		try {
			dbHelper.openDataBase();

			String query = "select count(1) "
					+ "from t_booking_service where upper(email) = upper(?)";

			Cursor cursor = dbHelper.selectRecordsCursor(query,
					new String[] { user.getEmail() });

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();

			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			dbHelper.close();
		}
	}

	public void onLogin(View v) {

		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		String isLogged = AstraApplication.getIsLogged(getApplicationContext());
		
		if (("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) 
				&& ("N".equalsIgnoreCase(isLogged) || "".equalsIgnoreCase(isLogged)) ){
			showInputDialog();
		} else {
			movePage(3, true);
		}
	}

	public void onGoToCalculator(View v) {
		Intent intent = new Intent(this, Calculator.class);
		Bundle bundle = new Bundle();
		bundle.putString("EMAIL", user.getEmail());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onBackToBSFeature(View v) {
		movePage(1, false);
	}

	public void onBackToProfile(View v) {
		movePage(3, true);
	}

	public void showInputDialog() {
		// Create custom dialog object
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// Include login_dialog.xml layout
		dialog.setContentView(R.layout.login_dialog);
		// Set dialog icon
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.lock48);

		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.boltedprofilebg1);

		final EditText email = (EditText) dialog.findViewById(R.id.email);
		email.setText(lastEmailTry);
		email.selectAll();

		final EditText password = (EditText) dialog
				.findViewById(R.id.password);

		final CheckedTextView chkBox = (CheckedTextView) dialog
				.findViewById(R.id.CheckedTextView01);
		chkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckedTextView) v).toggle();
			}
		});

		Button signin = (Button) dialog.findViewById(R.id.ButtonSignIn);
		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String s_email = email.getText().toString().trim();
				final String s_password = password.getText().toString();
				String s_loggedFlag;
				if (chkBox.isChecked()) {
					s_loggedFlag = "Y";
				} else {
					s_loggedFlag = "N";
				}

				if (s_email.length() < 1) {
					showDialogError(getResources().getString(
							R.string.msg_invalidaccount));
				} else if (!Utility.isValidEmail(s_email.toLowerCase())) {
					showDialogError(getResources().getString(
							R.string.msg_invalidaccount));
				} else {
					d("s_email:" + s_email + ",s_loggedFlag:" + s_loggedFlag);

					pDialog = ProgressDialog
							.show(Astra_Service.this, null,
									getString(R.string.msg_pleasewait), true);

					final String loggedFlagValue = s_loggedFlag;
					Thread checkUpdate = new Thread() {
						public void run() {

							boolean b_ok = false;
							if (Utility.checkConnection(Astra_Service.this)) {
								try {
									b_ok = synchronizeUser(s_email, s_password, loggedFlagValue, Astra_Service.this);

								} catch (Exception e) {
									e.printStackTrace();

									handler.sendEmptyMessage(9);
									handler.sendEmptyMessage(100);
								}

							} else {
								handler.sendEmptyMessage(9);
								handler.sendEmptyMessage(13);
							}

							String msg = "synchronizeUser(" + s_email + ","
									+ loggedFlagValue + ") return " + b_ok;
							Log.d("test", msg);

							lastEmailTry = s_email;

							if (b_ok) {
								dialog.dismiss();
								d("validation OK");
								Utility.setLoggedUser(s_email,
										getApplicationContext());
								Utility.setVarString(Astra_Service.this,
										"user_service", "email", s_email);
								lastUserEmail = s_email;
								handler.sendEmptyMessage(9);
								handler.sendEmptyMessage(5);

							}

						}
					};

					checkUpdate.start();

				}
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.ButtonCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				handler.sendEmptyMessage(6);
			}
		});
		// Button reset
		Button reset = (Button) dialog.findViewById(R.id.ButtonReset);
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				movePage(dialog, 1, true);

			}
		});

		final EditText emailReset = (EditText) dialog
				.findViewById(R.id.emailReset);
		// Button send password
		Button btnSendPwd = (Button) dialog.findViewById(R.id.ButtonSendPwd);
		btnSendPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (_taskResetPassword != null) {
					showDialogError(getResources()
							.getString(R.string.msg_serverwait));
					return;
				}

				if ("".equals(Utility.sNVL(emailReset.getText().toString()))) {
					showDialogError(getString(R.string.msg_incompletefields));
					return;
				}
				else if (!Utility.isValidEmail(emailReset.getText().toString()
						.toLowerCase())) {
					showMsg(getResources().getString(R.string.msg_invalidaccount));
					return;

				}
				// Check data connection
				if (Utility.checkConnection(arg0.getContext())) {

					_taskResetPassword = new TaskResetPassword();
					_taskResetPassword.execute(emailReset.getText().toString());

				} else {

					Utility.showDialogMsg(arg0.getContext(), getResources()
							.getString(R.string.msg_somethingwrong));

				}
			}
		});
		// Button cancel
		Button cancelReset = (Button) dialog
				.findViewById(R.id.ButtonCancelReset);
		cancelReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				movePage(dialog, 0, false);

			}
		});

		// Button sign up
		Button btnSignUp = (Button) dialog.findViewById(R.id.ButtonSignUp);
		btnSignUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startSignUp();
				dialog.dismiss();
			}
		});

		dialog.setTitle(getResources().getString(R.string.label_please_login));

		// Style the dialog title
		TextView titleView = (TextView) dialog.getWindow().findViewById(
				android.R.id.title);
		if (titleView != null) {
			titleView.setTextColor(Color.BLACK);
			titleView.setTextAppearance(this, R.style.TextViewJustShadow2);
			titleView.setTypeface(null, Typeface.BOLD);
		}

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		boolean isauto2k = this.isauto2k;

		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		dialog.show();
	}

	public boolean synchronizeUser(String email, String password,
			String s_loggedFlag, Context act) throws Exception {
		String msg = "";
		String errorMessage = "";
		boolean result = false;
		tokenPushdevice = GCMRegistrar.getRegistrationId(this);
		Utility.setPushDevice(this, tokenPushdevice);

		try {
			JSONObject request = new JSONObject();
			request.put("email", email);
			request.put("password", Utility.md5(password));

			CallJSON ws = new CallJSON();
			JSONObject responseValidate = new JSONObject();

			JSONObject response = ws.getResponseAsObjAfter_dWcf(ws.getURL()
					+ "/Authenticate", request);

			Log.e("test", "request : " + email);
			Log.e("test", "response : " + response.getString("message"));

			if (response.getString("message").equalsIgnoreCase("Success")) {
				String tokenLogin = response.getString("tokenLogin");
				Utility.setTokenLoginToCache(act, tokenLogin);

				JSONObject jObjAuthReq = new JSONObject();

				jObjAuthReq.put("tokenLogin", Utility.getTokenLoginToCache(act));
				jObjAuthReq.put("tokenPushDevice", tokenPushdevice);
				jObjAuthReq.put("tokenDevice", Utility.getImeiDevice(act));

				JSONObject jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()
						+ "/ValidateLoginAuthToken", jObjAuthReq);
				JSONObject resValidate = jObj.getJSONObject("loginInfoAWO");
				Log.e("test", "requestValidate : ValidateLoginAuthToken");
				Log.e("test", "response : " + resValidate.optString("email"));

				// Cek error message
				try {
					errorMessage = jObj.getString("errorMessage");
					msg = jObj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (msg == null) {
					showDialogError(errorMessage);
				} else if (msg.equalsIgnoreCase("failed")) {
					if(errorMessage.contains("Session has ended.")){
						new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(android.R.string.dialog_alert_title))
								.setMessage(errorMessage)
								.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Astra_Service ss = new Astra_Service();
								ss.showInputDialogLogin(Astra_Service.this, email);
							}
						}).create().show();
					}else
						showDialogError(errorMessage);
				} else if (msg.equalsIgnoreCase("Success")) {
					final ContentValues cv_users = new ContentValues();
					cv_users.put("email", resValidate.getString("email"));
					cv_users.put("pwd", resValidate.getString("password"));
					cv_users.put("firstName",
							resValidate.getString("firstname"));
					cv_users.put("lastName", resValidate.getString("lastname"));
					cv_users.put("dob", resValidate.getString("dateOfBirth"));
					cv_users.put("address", resValidate.getString("address"));
					cv_users.put("city", resValidate.getString("city"));
					cv_users.put("Phone1", resValidate.getString("phone"));
					cv_users.put("Phone2", resValidate.getString("phone2"));
					cv_users.put("loggedFlag", s_loggedFlag);
					cv_users.put("isLogged", "Y");

					DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
					try {
						dbHelper.openDataBase();
						Log.d(getClass().getName(), "Deleting t_user");
						int delete = dbHelper.deleteRecordInDB("t_user", "1",
								null);

						Log.d(getClass().getName(), "Insert t_user");
						long insert = dbHelper.insertRecordsInDB("t_user",
								null, cv_users);

						Log.d("eric", "synchronizeUser.delete return "
								+ delete + ", insert return " + insert);

						d("validation OK");
						Utility.setUserEmail(this, resValidate.getString("email"));
						Utility.setVarString(this, "user_service", "email",
								s_email);
						lastUserEmail = s_email;

						result = true;

					} catch (Exception e) {
						e.printStackTrace();
						Log.e("catch login", "catch1 : " + e);
					} finally {
						dbHelper.close();
					}
				}
			} else if (response.getString("message").equalsIgnoreCase("Failed")) {
				errorMessageLogin = response.getString("errorMessage");
				showDialogError(response.getString("errorMessage"));
				Log.e("test", "responseValidate : Unauthorized");

			} else {
				showDialogError(response.getString("errorMessage"));
			}

		} catch (NullPointerException e) {
			errorMessageLogin = "Problem in Server";
			e.printStackTrace();
			Log.e("catch login", "catch2 : " + e);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return result;

	}

	private List<MyVehicle> _list;

	private void startSignUp() {

		Intent intent = new Intent(this, Register.class);
		intent.putExtra("isauto2000", isauto2k);

		startActivityForResult(intent, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {

		super.onResume();

		updateServiceTime();

		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			buildBSFeatureAuto2000();
			setLayout_BookingSvcFeatureAuto2000();
		} else {
			if (loadUserProfile()) {

				refreshMyVehicles(true);

			} else {

				movePage(1, true);

				buildBSFeatureGridView();
				setLayout_BookingSvcFeature();

			}
		}

		if (Constan.isFormNotif()) {
			if (_list != null) {
				if (_list.size() > 0) {

					refreshMyVehicles(true);
				}
			}
			// Reset notification counters
			Constan.messageReminderCount = 0;
			Constan.messageStatusCount = 0;
			Constan.setFormNotif(false);

		} else {

			if (loadUserProfile()) {

				refreshMyService(true);

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		Log.d("eric", "onDestroy - call Partial Logout. LoggedFlag = "+loggedFlag);
		
		AstraApplication.partialLogout(getApplicationContext(), loggedFlag);

		totalCount = 0;
		deleteNotifIcon();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void showBookingServiceFeature(String title, final int position) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi2 = vi.inflate(R.layout.service_desc, null);
		dialog.setContentView(vi2);

		LoaderImageViewCache thumLogo = (LoaderImageViewCache) vi2
				.findViewById(R.id.ThumbLogo);
		try {
			thumLogo.setImageDrawable(bsList.get(position).imageUrl);

		} catch (Exception e) {
			e.printStackTrace();
			thumLogo.setBackgroundResource(R.drawable.brand_other);

		}
		WebView webviewServDesc = (WebView) vi2
				.findViewById(R.id.webviewServDesc);
		webviewServDesc.getSettings().setJavaScriptEnabled(true);
		webviewServDesc.loadDataWithBaseURL("", bsList.get(position).serviceDescription.toString(), "text/html", "UTF-8", "");

		webviewServDesc.setScrollbarFadingEnabled(false);
		webviewServDesc.setHorizontalScrollBarEnabled(false);

		Button ButtonClose01 = (Button) vi2.findViewById(R.id.ButtonClose01);
		if (ButtonClose01 != null) {
			ButtonClose01.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		confirmExit(Constan.getApp().toString());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LinearLayout LL_BookHere = (LinearLayout) findViewById(R.id.LL_BookHere);
		RelativeLayout HeaderBS = (RelativeLayout) findViewById(R.id.HeaderBS);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LL_BookHere.setVisibility(View.INVISIBLE);
			HeaderBS.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			LL_BookHere.setVisibility(View.VISIBLE);
			HeaderBS.setVisibility(View.VISIBLE);
		}
	}
}
