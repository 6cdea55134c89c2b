/*
 * Creates the local database when the app process starts, and offers static helpers over the
 * t_user table plus one launcher for a booking screen. The logout helpers write "N" into the login
 * columns and may also call Utility.unLoggedUser. The two getters read a single column from the
 * first row. Each helper takes the DBHelper from getDBAdapterInstance and opens it before using
 * it.
 */
package id.co.cyrotor.ai.dev1.global;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.IOException;

public class AstraApplication extends Application {

	public static boolean DEBUG = false;

	public final static int LOADING_DIALOG = 0;

	public static final String APP_NAME = "Astra Android";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(APP_NAME, "APPLICATION onCreate");
		
		// This helper is built directly, not through getDBAdapterInstance. The finally block
		// closes it even when createDataBase throws, and the IOException is only printed, so
		// startup carries on.
		DBHelper db = new DBHelper(this);
		try {
			db.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	@Override
	public void onTerminate() {
		Log.d(APP_NAME, "APPLICATION onTerminate");
		super.onTerminate();
	}

	/*
	 * digunakan untuk logout aplikasi
	 */
	public static boolean logout(Context ctx) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);

		boolean result = false;

		try {
			dbHelper.openDataBase();

			ContentValues cv_users = new ContentValues();
			cv_users.put("loggedFlag", "N");
			cv_users.put("isLogged", "N");
			// The where clause is empty and there are no arguments, so no row filter is passed to
			// the update.
			int intResult = dbHelper.updateRecordsInDB("t_user",
					cv_users, "", null);

			dbHelper.close();

			// This call happens whatever the update count was.
			Utility.unLoggedUser(ctx);

			// The result is true only if at least one row changed; an empty table gives false even
			// though the user was already unlogged above.
			if (intResult > 0) {
				result = true;
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}

		return result;
	}

	/*
	 * digunakan untuk partial logout aplikasi
	 */
	public static boolean partialLogout(Context ctx, String loggedFlag) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);

		boolean result = false;

		try {
			dbHelper.openDataBase();

			ContentValues cv_users = new ContentValues();
			// Only isLogged is cleared here; loggedFlag stays as it is.
			cv_users.put("isLogged", "N");
			int intResult = dbHelper.updateRecordsInDB("t_user",
					cv_users, "", null);

			dbHelper.close();

			// The comparison ignores case, so "n" or "" triggers the full unlog, while "Y" or null
			// skips it.
			if ("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) {
				Utility.unLoggedUser(ctx);
			}

			if (intResult > 0) {
				result = true;
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}

		return result;
	}

	/*
	 * digunakan untuk mendapatkan nilai is logged dalam database
	 */
	public static String getIsLogged(Context context) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(context);

		String result = "";

		try {
			dbHelper.openDataBase();

			String query = "select isLogged from t_user";

			Cursor cursor = dbHelper.selectRecordsCursor(query, null);

			// Only the first row counts. An empty table, or any exception, leaves the result as
			// "".
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}

		return result;
	}

	/*
	 * digunakan untuk mendapatkan nilai logged flag dalam database
	 */
	public static String getLoggedFlag(Context context) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(context);

		String result = "";

		try {
			dbHelper.openDataBase();

			String query = "select loggedFlag from t_user";

			Cursor cursor = dbHelper.selectRecordsCursor(query, null);

			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}

		return result;
	}
	
	public static void addBooking(Context ctx, String stnkNo, String brand, String area, String address, String fromContact, Class<?> cls, Activity activity) {
		Intent intent = new Intent(ctx, cls);
		intent.putExtra("stnkNo", stnkNo);
        intent.putExtra("brand", brand);
        intent.putExtra("area", area);
        intent.putExtra("address", address);
        intent.putExtra("fromContact", fromContact);
        // The result comes back to this activity's onActivityResult with request code 888; ctx is
        // used only to build the intent.
        activity.startActivityForResult(intent, 888);
	}
}
