/*
 * Static helpers grouped by concern: text and date formatting, SharedPreferences values, one-shot
 * DBHelper queries, a download and asset cache, and device services such as network, phone,
 * location, calendar and dialogs. Every preference write goes through pref() and commits
 * synchronously. Each database helper gets a DBHelper, opens it, runs one operation and closes it
 * in finally, so no connection outlives the call. The cache helpers share getFileName and copy().
 * As a result startAndGetCacheFileBinary, isCacheExists and copyAssetsToCache all name a file by
 * the last path segment. copy() closes both streams it is given.
 */
package com.cyrotor.android.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.zenvevex.android.table.T_Brand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Shared helpers. Preferences: user values, token, push id, flags and the active brand are in
 * "USER_PREF"; the account e-mail shown in the service tab is "email" in "user"; the logged-in
 * user's e-mail is "email" in "user_service". Dates are "yyyy-MM-dd HH:mm:ss" in the device zone.
 * Downloaded files are kept in the cache dir under the last path segment of their URL.
 */
public class Utility {

	public static final Random random = new Random();

	private static final String USER_PREF = "USER_PREF";
	/**
	 * Nineteen characters long; getMinDiff cuts it to the length of the stored text.
	 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Asset names that copyAssetsToCache places in the cache dir under the same names.
	 */
	private static final String[] CACHED_ASSETS = { "nophoto.png", "splashcard.png", "svc_body_paint.png",
			"svc_booking_svc.png", "svc_express.png", "svc_jaminan.png", "svc_layanan_darurat.png", "svc_ths.png",
			"auto2k.ini" };

	public static String sNVL(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Unlike isEmpty, this does not trim, so "  " is returned as it is rather than replaced by
	 * ifEmpty.
	 */
	public static String sNVL(String s, String ifEmpty) {
		return s == null || s.length() == 0 ? ifEmpty : s;
	}

	/**
	 * Whitespace-only text counts as empty, so "  " gives true.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * leftPad(7, 3) gives "007". A value that is already as long or longer is returned unchanged,
	 * so leftPad(1234, 3) gives "1234".
	 */
	public static String leftPad(int value, int length) {
		String s = String.valueOf(value);
		while (s.length() < length)
			s = "0" + s;
		return s;
	}

	public static boolean isValidEmail(String email) {
		// null becomes "", which does not match, so the result is false.
		return Patterns.EMAIL_ADDRESS.matcher(sNVL(email)).matches();
	}

	/**
	 * "b1234xyz" gives "B 1234 XYZ".
	 */
	public static String getPlateString(String stnkNo) {
		// Whitespace is removed first, so "b 12 34xyz" also gives "B 1234 XYZ". The lookarounds
		// put a space at each letter-digit boundary without consuming characters.
		return sNVL(stnkNo).toUpperCase().replaceAll("\\s+", "").replaceAll("(?<=[A-Z])(?=[0-9])|(?<=[0-9])(?=[A-Z])", " ");
	}

	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			// b & 0xff turns each signed byte into 0..255, so %02x writes two lowercase hex digits
			// per byte. The 16-byte digest gives 32 characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// A null input or a missing algorithm reaches callers as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The credentials of an HTTP Basic Authorization header.
	 */
	public static String Base64(String user, String pwd) {
		// NO_WRAP keeps the encoding on one line with no trailing newline, as a header value
		// needs. The bytes use the platform default charset.
		return Base64.encodeToString((user + ":" + pwd).getBytes(), Base64.NO_WRAP);
	}

	public static void printToConsole(List<?> list) {
		for (Object o : list)
			Log.d("Utility", String.valueOf(o));
	}

	public static String getCurrentDate() {
		return Date2String(new Date(), DATE_TIME);
	}

	public static String Date2String(Date date, String pattern) {
		// Locale.US keeps digits and day names in English whatever the device language. Times are
		// in the device's default zone. A new formatter is made per call because SimpleDateFormat
		// is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * null when the text does not fit the pattern.
	 */
	public static Date String2Date(String date, String pattern) {
		try {
			// Null text or a mismatch throws inside parse; both are caught here and become null.
			return new SimpleDateFormat(pattern, Locale.US).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The text unchanged when it does not fit fromPattern.
	 */
	public static String changeDatePattern(String date, String fromPattern, String toPattern) {
		Date d = String2Date(date, fromPattern);
		// A mismatch returns the input as given, and null becomes "".
		return d == null ? sNVL(date) : Date2String(d, toPattern);
	}

	/**
	 * English day name, e.g. "Sunday"; "" when the text does not fit the pattern.
	 */
	public static String getDayName(String date, String pattern) {
		Date d = String2Date(date, pattern);
		return d == null ? "" : Date2String(d, "EEEE");
	}

	/**
	 * Minutes from "from" to "to"; Integer.MAX_VALUE when either does not fit the pattern.
	 */
	public static int getMinuteDiff(String from, String to, String pattern) {
		Date a = String2Date(from, pattern), b = String2Date(to, pattern);
		// The division truncates toward zero, so 90 seconds gives 1 and -90 seconds gives -1. The
		// result is negative when "to" comes before "from", and Integer.MAX_VALUE marks the case
		// that cannot be computed.
		return a == null || b == null ? Integer.MAX_VALUE : (int) ((b.getTime() - a.getTime()) / 60000);
	}

	/**
	 * As getMinuteDiff for stored dates, which may be a date only ("2010-01-01") or a full date
	 * and time.
	 */
	public static int getMinDiff(String from, String to) {
		// The pattern is cut to the text's length: 10 characters use "yyyy-MM-dd" and 19 use the
		// full pattern. Null text gives an empty pattern, fails to parse, and so yields
		// Integer.MAX_VALUE.
		Date a = String2Date(from, DATE_TIME.substring(0, Math.min(19, sNVL(from).length())));
		Date b = String2Date(to, DATE_TIME.substring(0, Math.min(19, sNVL(to).length())));
		return a == null || b == null ? Integer.MAX_VALUE : (int) ((b.getTime() - a.getTime()) / 60000);
	}

	public static String addMonthToDate(int months) {
		Calendar c = Calendar.getInstance();
		// A negative count moves back. Calendar clamps the day, so a 31st moved into a 30-day
		// month lands on the 30th.
		c.add(Calendar.MONTH, months);
		return Date2String(c.getTime(), DATE_TIME);
	}

	private static SharedPreferences pref(Context ctx, String name) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void setVarString(Context ctx, String prefName, String key, String value) {
		// commit writes to disk on the calling thread before returning.
		pref(ctx, prefName).edit().putString(key, value).commit();
	}

	public static void setVarBoolean(Context ctx, String prefName, String key, boolean value) {
		pref(ctx, prefName).edit().putBoolean(key, value).commit();
	}

	public static boolean getVarBoolean(Context ctx, String prefName, String key, boolean defValue) {
		return pref(ctx, prefName).getBoolean(key, defValue);
	}

	public static void setUserValue(Context ctx, String key, String value) {
		setVarString(ctx, USER_PREF, key, value);
	}

	public static String getUserValue(Context ctx, String key, String defValue) {
		// Returns defValue when the key was never stored.
		return pref(ctx, USER_PREF).getString(key, defValue);
	}

	public static void setTokenLoginToCache(Context ctx, String tokenLogin) {
		setUserValue(ctx, "tokenLogin", tokenLogin);
	}

	public static String getTokenLoginToCache(Context ctx) {
		return getUserValue(ctx, "tokenLogin", "");
	}

	public static void setUserEmail(Context ctx, String email) {
		setVarString(ctx, "user", "email", email);
	}

	public static String getUserEmail(Context ctx) {
		// A separate file from "user_service", so the two e-mails are set and cleared
		// independently.
		return pref(ctx, "user").getString("email", "");
	}

	public static void setLoggedUser(String email, Context ctx) {
		setVarString(ctx, "user_service", "email", email);
	}

	public static String getLoggedUser(Context ctx) {
		return pref(ctx, "user_service").getString("email", "");
	}

	/**
	 * Forgets the logged-in user and the login token.
	 */
	public static void unLoggedUser(Context ctx) {
		// Clearing stores "" rather than removing the keys, so the getters read the same as if the
		// values were never set. The "user" e-mail and the push id are kept.
		setLoggedUser("", ctx);
		setTokenLoginToCache(ctx, "");
	}

	public static void setPushDevice(Context ctx, String tokenPushDevice) {
		setUserValue(ctx, "pushDevice", tokenPushDevice);
	}

	public static String getPushDevice(Context ctx) {
		return getUserValue(ctx, "pushDevice", "");
	}

	/**
	 * The device's Android id, sent as the device token.
	 */
	public static String getImeiDevice(Context ctx) {
		// Settings can return null, which becomes "".
		return sNVL(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static void setIsDisclaimer(Context ctx, String value) {
		setUserValue(ctx, "isDisclaimer", value);
	}

	public static String getIsDisclaimer(Context ctx) {
		return getUserValue(ctx, "isDisclaimer", "");
	}

	public static void setIsNotif(Context ctx, String value) {
		setUserValue(ctx, "isNotif", value);
	}

	/**
	 * The credit calculator's "agreed, don't show the disclaimer again" box.
	 */
	public static void saveChecked(Context ctx, boolean checked) {
		setVarBoolean(ctx, USER_PREF, "disclaimerChecked", checked);
	}

	public static boolean getChecked(Context ctx) {
		return getVarBoolean(ctx, USER_PREF, "disclaimerChecked", false);
	}

	/**
	 * The checked POI filter boxes, kept as "id,id,...".
	 */
	public static void savePoiSelection(Context ctx, ArrayList<Integer> poiIds) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : poiIds)
			sb.append(sb.length() > 0 ? "," : "").append(id);
		setUserValue(ctx, "poiSelection", sb.toString());
	}

	public static ArrayList<Integer> getPoiSelection(Context ctx) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Splitting "" gives one empty piece, which is skipped, so nothing stored gives an empty
		// list. A non-numeric piece makes Integer.valueOf throw NumberFormatException.
		for (String id : getUserValue(ctx, "poiSelection", "").split(","))
			if (id.length() > 0)
				ids.add(Integer.valueOf(id));
		return ids;
	}

	/**
	 * The brand last chosen in a brand gallery.
	 */
	public static String getBrand(Context ctx) {
		return getUserValue(ctx, "active_brandName", "");
	}

	/**
	 * DBHelper.getLastUpdateFromTable, whereClause with or without its "where"; "" when the query fails.
	 */
	public static String getLastUpdateDateFromTable(Context ctx, String table, String column, String whereClause) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();
			// Callers give the clause with or without its "where" keyword.
			String where = sNVL(whereClause).trim();
			// "brandId = 1" becomes "where brandId = 1". "WHERE brandId = 1" passes unchanged
			// because the test lowercases the text, and an empty clause stays empty.
			if (where.length() > 0 && !where.toLowerCase().startsWith("where ")) where = "where " + where;
			return dbHelper.getLastUpdateFromTable(table, column, where);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including opening the database, gives "".
			return "";
		} finally {
			// Runs after the return value is computed, so the query completes before the database
			// is closed.
			dbHelper.close();
		}
	}

	public static String getLastUpdateDateCityFromTable(Context ctx) {
		return getLastUpdateDateFromTable(ctx, "t_city", "lastModifiedDate", "");
	}

	/**
	 * The first column of every row.
	 */
	public static ArrayList<String> getQueryFromAColumn(Context ctx, String query) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();
			// The result is copied into a new ArrayList, so callers get that type whatever
			// DBHelper returns.
			return new ArrayList<String>(dbHelper.selectRecordsList(query, null));
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<String>();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Auto2000 has only brand 1; otherwise the brands shown in the catalogue, by name.
	 */
	public static ArrayList<T_Brand> getBrandListAWOFromDB(Context ctx, boolean isAuto2000) {
		ArrayList<T_Brand> list = new ArrayList<T_Brand>();
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();
			// SQLite's LIKE ignores ASCII case, so the filter matches any isShowInCatalogue value
			// containing "true" in any case.
			Cursor c = isAuto2000 ? dbHelper.selectRecordsCursor("select * from t_brand where brandId = ?", new String[] { "1" })
					: dbHelper.selectRecordsCursor("select * from t_brand where isShowInCatalogue like ? order by brandName", new String[] { "%true%" });
			while (c.moveToNext())
				list.add(new T_Brand(c));
			// Closing the cursor here, before finally closes the database.
			c.close();
		} catch (Exception e) {
			// On failure the list keeps the brands read so far, which may be none.
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return list;
	}

	/**
	 * Removes the stored vehicles when the session has ended.
	 */
	public static void deleteAllVehicleLogout(Context ctx) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();
			// Passes no where clause and no arguments.
			dbHelper.deleteRecordInDB("t_user_vehicle", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Logs in as the service tab does: Authenticate (keeps the token), ValidateLoginAuthToken,
	 * then the account replaces the t_user row. False when the server refuses.
	 */
	public static boolean synchronizeUser(String email, String password, String loggedFlag, Context ctx) throws Exception {
		CallJSON ws = new CallJSON();
		JSONObject response = ws.synchronizeUser(email, password, loggedFlag, ctx);
		// Must run first: the request below reads the login token back from preferences.
		if (response == null || !"Success".equalsIgnoreCase(response.optString("message")))
			return false;
		JSONObject request = new JSONObject();
		request.put("tokenLogin", getTokenLoginToCache(ctx));
		request.put("tokenPushDevice", getPushDevice(ctx));
		request.put("tokenDevice", getImeiDevice(ctx));
		JSONObject validate = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/ValidateLoginAuthToken", request);
		if (!"Success".equalsIgnoreCase(validate.optString("message")))
			return false;
		// getString throws JSONException when a field is absent. The exception propagates before
		// t_user is touched.
		JSONObject info = validate.getJSONObject("loginInfoAWO");
		ContentValues cv = new ContentValues();
		cv.put("email", info.getString("email"));
		cv.put("pwd", info.getString("password"));
		cv.put("firstName", info.getString("firstname"));
		cv.put("lastName", info.getString("lastname"));
		cv.put("dob", info.getString("dateOfBirth"));
		cv.put("address", info.getString("address"));
		cv.put("city", info.getString("city"));
		cv.put("Phone1", info.getString("phone"));
		cv.put("Phone2", info.getString("phone2"));
		cv.put("loggedFlag", loggedFlag);
		cv.put("isLogged", "Y");
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();
			// The delete comes before the insert so the table holds just the new account. If the
			// insert throws, the table is left empty and the exception propagates.
			dbHelper.deleteRecordInDB("t_user", null, null);
			dbHelper.insertRecordsInDB("t_user", null, cv);
		} finally {
			dbHelper.close();
		}
		// Reached only after the database write succeeds. The "user_service" login is not changed
		// here.
		setUserEmail(ctx, info.getString("email"));
		return true;
	}

	public static String getCacheDir(Context ctx) {
		// The trailing slash lets callers append a file name directly.
		return ctx.getCacheDir().getPath() + "/";
	}

	/**
	 * The last segment of the URL's path: "http://h/img/car_1.png?x=1" gives "car_1.png".
	 */
	public static String getFileName(URL url) {
		String path = url.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getFileName(String url) {
		try {
			return getFileName(new URL(url));
		} catch (MalformedURLException e) {
			// Text without a scheme, such as "img/car.png", still gives "car.png", but any query
			// text stays attached.
			return url.substring(url.lastIndexOf('/') + 1);
		}
	}

	public static boolean isCacheExists(Context ctx, String url) {
		// Uses the same naming as startAndGetCacheFileBinary. Two URLs whose paths end in the same
		// name share one cached file.
		return new File(ctx.getCacheDir(), getFileName(url)).exists();
	}

	/**
	 * Downloads the URL into the cache dir unless it is there already, and returns the file's
	 * path; null when it can't be had.
	 */
	public static String startAndGetCacheFileBinary(Context ctx, String url) {
		try {
			File file = new File(ctx.getCacheDir(), getFileName(url));
			if (!file.exists()) {
				// The download goes to a temp file in the cache dir. A half-written download
				// therefore never carries the final name, and the exists() check above cannot
				// mistake it for a finished file.
				File part = File.createTempFile("part", null, ctx.getCacheDir());
				try {
					copy(new URL(url).openStream(), new FileOutputStream(part));
					part.renameTo(file);
				} finally {
					// After a successful rename the temp path no longer exists, so this only
					// removes leftovers after a failure.
					part.delete();
				}
			}
			// Whether renameTo worked is decided by this check, which returns null if the file
			// still does not exist.
			return file.exists() ? file.getPath() : null;
		} catch (Exception e) {
			e.printStackTrace();
			// Network and IO failures give null, which LoaderImageViewCache turns into its
			// fallback image.
			return null;
		}
	}

	/**
	 * Copies the assets the cache keeps (see MainTabs' dontDeleteFile) into the cache dir when
	 * they are missing there.
	 */
	public static void copyAssetsToCache(Context ctx) {
		for (String name : CACHED_ASSETS) {
			File file = new File(ctx.getCacheDir(), name);
			if (!file.exists()) {
				try {
					// copy() closes both streams, even when it fails.
					copy(ctx.getAssets().open(name), new FileOutputStream(file));
				} catch (IOException e) {
					// The partial copy is removed so the next call retries instead of finding an
					// existing file.
					file.delete();
					e.printStackTrace();
				}
			}
		}
	}

	public static void loadINI(Properties prop, String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				// Errors are only printed, so prop keeps whatever it had loaded before the
				// failure.
				prop.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Drawable getDrawableFromAssets(Context ctx, String name) throws IOException {
		InputStream in = ctx.getAssets().open(name);
		try {
			return Drawable.createFromStream(in, name);
		} finally {
			in.close();
		}
	}

	public static Drawable getDrawableFromUrl(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return Drawable.createFromStream(in, getFileName(url));
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Reads 8 KB at a time until read returns no bytes. The streams belong to copy() from
			// here on and are closed in finally.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	public static boolean checkConnection(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which gives false.
		return info != null && info.isConnected();
	}

	public static boolean isLandscape(Context ctx) {
		return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void callPhone(Context ctx, String phone) {
		// ACTION_CALL dials without confirmation and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// NEW_TASK lets a non-Activity context, such as the application context, start the call.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * In kilometres.
	 */
	public static double getDistanceBetweenTwoLocation(double lat1, double lon1, double lat2, double lon2) {
		float[] meters = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, meters);
		// Location fills element 0 with the distance in metres, so 1500 m gives 1.5.
		return meters[0] / 1000.0;
	}

	/**
	 * Adds the event to the device's first calendar.
	 */
	public static void saveCalendar(Context ctx, String title, String description, String location, Calendar start, Calendar end) {
		// Id 1 is kept when the provider returns no cursor or no calendars.
		long calendarId = 1;
		Cursor c = ctx.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID }, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				calendarId = c.getLong(0);
			c.close();
		}
		ContentValues cv = new ContentValues();
		cv.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		cv.put(CalendarContract.Events.TITLE, title);
		cv.put(CalendarContract.Events.DESCRIPTION, description);
		cv.put(CalendarContract.Events.EVENT_LOCATION, location);
		cv.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
		cv.put(CalendarContract.Events.DTEND, end.getTimeInMillis());
		// The calendar provider rejects an event insert that has no EVENT_TIMEZONE, so the
		// device's zone id is supplied.
		cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, cv);
	}

	/**
	 * Deletes the events saveCalendar added with this title, description and location.
	 */
	public static void removeCalendar(Context ctx, String title, String description, String location) {
		// All three values must match exactly, so pass the same strings that were given to
		// saveCalendar.
		ctx.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
				CalendarContract.Events.TITLE + " = ? and " + CalendarContract.Events.DESCRIPTION + " = ? and "
						+ CalendarContract.Events.EVENT_LOCATION + " = ?",
				new String[] { title, description, location });
	}

	public static void showDialogMsg(Context ctx, String msg) {
		// With a null listener, OK only dismisses the dialog.
		new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_info).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	public static void showDialogError(Context ctx, String msg) {
		new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(android.R.string.dialog_alert_title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	public static void showDialogYesNo(Context ctx, String msg, String title, DialogInterface.OnClickListener onYes,
			DialogInterface.OnClickListener onNo) {
		// Either listener may be null, in which case that button only dismisses the dialog.
		new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.yes, onYes).setNegativeButton(android.R.string.no, onNo).create().show();
	}
}
