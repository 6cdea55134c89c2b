/*
 * Drives the app's own screens from the launcher onward and records enough state to follow them.
 * That state is the tabs host, the Service tab, the last request code and a per-test email.
 * Activities that the Service tab starts are taken from the tabs host's queue of
 * started-for-result intents with next(). Each of those screens is built by Robolectric, and
 * done() hands its result back to the Service tab. Timing is handled by polling: idle() advances
 * the main looper between short sleeps, until() waits for a condition and settle() waits until no
 * progress dialog is up. Checks read the app database on a separate read-only connection and call
 * the back-end directly over HTTP.
 */
package id.co.ai.awo.dev1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.MainTabs;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.activity.Astra_Service;
import id.co.ai.awo.dev1.service.activity.MyVehicleAdd;
import id.co.ai.awo.dev1.service.activity.Register;
import id.co.ai.awo.dev1.splash.SplashAWO;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.londatiga.android.QuickAction;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Service tab reached from the app's start, and what a user does on its screens. */
abstract class ServiceScreens {
	static final String VIN1 = "MHKA1BA1JDK000001", VIN2 = "MHKM1BA3JDK000002";
	MainTabs tabs;
	Astra_Service svc;
	/**
	 * The nanosecond suffix gives each test instance its own address, so registering it is not
	 * refused as already registered by a back-end that still holds earlier accounts.
	 */
	String email = "u" + System.nanoTime() + "@example.com";
	/**
	 * This is the request code of the last screen opened with next(). done() passes it back so the
	 * Service tab can tell which screen returned.
	 */
	private int request;

	/** Launcher, splash (brands), the News tab shown first (cities), then the Service tab. */
	Astra_Service start() throws Exception {
		tabs = AppRun.startMainTabs().get();
		// The splash screen is started for result from the tabs host and is built here from that
		// intent. Waiting for more than one brand row means its sync has finished.
		Robolectric.buildActivity(SplashAWO.class, shadowOf(tabs).getNextStartedActivityForResult().intent).setup();
		until(() -> count("t_brand") > 1);
		AppRun.openTab(tabs, 0);
		until(() -> count("t_city") > 0);
		svc = (Astra_Service) AppRun.openTab(tabs, 4);
		while (shadowOf(tabs).getNextStartedActivityForResult() != null);
		settle();
		return svc;
	}

	/** Signs up through the login dialog and logs in with the new account. */
	void signUpAndLogIn() throws Exception {
		Register reg = signUp("rahasia");
		type(reg, R.id.et_myacct_phone, "0811111");
		click(reg, "Register");
		done(reg);
		logIn(email, "rahasia");
	}

	Register signUp(String pwd) throws Exception {
		click(svc, "Login");
		click(ShadowDialog.getLatestDialog(), "Sign Up");
		Register reg = next(Register.class);
		type(reg, R.id.et_myacct_email, email);
		type(reg, R.id.et_myacct_pwd, pwd);
		type(reg, R.id.et_myacct_verifypwd, pwd);
		type(reg, R.id.et_myacct_firstname, "Budi");
		type(reg, R.id.et_myacct_lastname, "Santoso");
		type(reg, R.id.et_myacct_dob, "01 Jan 1980");
		type(reg, R.id.et_myacct_address, "Jl. Sudirman 1");
		// The city spinner is filled asynchronously, so Register would otherwise see no city
		// selected.
		until(() -> ((Spinner) reg.findViewById(R.id.sp_myacct_city)).getSelectedItem() != null);
		return reg;
	}

	Dialog logIn(String mail, String pwd) throws Exception {
		click(svc, "Login");
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.findViewById(R.id.email), mail);
		type(d.findViewById(R.id.password), pwd);
		click(d, "Sign In");
		settle();
		return d;
	}

	/**
	 * The form is filled but not submitted, so callers can either submit it or test a refused
	 * submit.
	 */
	MyVehicleAdd fillVehicle(String brand, String vin, String stnk) throws Exception {
		click(svc, "Add Vehicle");
		MyVehicleAdd add = next(MyVehicleAdd.class);
		pick(add, R.id.sp_vehicleadd_brand, brand);
		// The variant spinner is loaded only after a brand is chosen.
		until(() -> ((Spinner) add.findViewById(R.id.sp_vehicleadd_variant)).getSelectedItem() != null);
		type(add, R.id.et_vehicleadd_vin, vin);
		type(add, R.id.et_vehicleadd_stnk, stnk);
		type(add, R.id.et_vehicleadd_stnk_date, "01 Mar 2013");
		type(add, R.id.et_vehicleadd_year, "2013");
		type(add, R.id.et_vehicleadd_awoid, "AWO-7");
		return add;
	}

	void addVehicle(String brand, String vin, String stnk) throws Exception {
		MyVehicleAdd add = fillVehicle(brand, vin, stnk);
		click(add, "Submit");
		done(add);
	}

	/** Long-presses a gallery item and clicks the popup's item. */
	void longPress(int galleryId, int position, String item) {
		android.widget.Gallery g = svc.findViewById(galleryId);
		// The listener is called directly with the child at position minus the first visible
		// index, because Gallery children are only the visible items; the position also serves as
		// the item id.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(position - g.getFirstVisiblePosition()), position, position);
		QuickAction qa = QuickAction.getShowing();
		// The loop advances until an item's text matches, and short-circuit evaluation makes
		// performClick run only on that matching item.
		for (int i = 0; !item.equals(((TextView) qa.getItemView(i)).getText().toString()) || !qa.getItemView(i).performClick(); i++);
	}

	/** The screen the Service tab started, built from its intent. */
	<T extends Activity> T next(Class<T> cls) throws Exception {
		IntentForResult r = shadowOf(tabs).getNextStartedActivityForResult();
		// Asserting the component catches a flow that opened a different screen than the test
		// expects.
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		request = r.requestCode;
		T a = Robolectric.buildActivity(cls, r.intent).setup().get();
		settle();
		return a;
	}

	/** Waits for the screen to finish; host's part: the group hands its result to the Service tab. */
	void done(Activity a) throws Exception {
		until(a::isFinishing);
		// onActivityResult is protected in Activity, so it is called reflectively with the saved
		// request code and the result the finished screen set.
		ReflectionHelpers.callInstanceMethod(Activity.class, svc, "onActivityResult", ClassParameter.from(int.class, request),
				ClassParameter.from(int.class, shadowOf(a).getResultCode()), ClassParameter.from(Intent.class, shadowOf(a).getResultIntent()));
		settle();
	}

	static void idle(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// The sleep gives background threads time to run; the looper then runs main-thread
			// tasks that are due within the next 100 ms.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits, as a user does, until no progress dialog has been up for a while. */
	static void settle() throws Exception {
		// quiet counts consecutive rounds with no progress dialog showing, and 10 in a row ends
		// the wait. For example, if a dialog is up during rounds 3 and 4, quiet resets to 0 and
		// the loop ends after round 14. After 600 rounds it returns without failing.
		for (int quiet = 0, i = 0; quiet < 10 && i < 600; i++) {
			idle(1);
			quiet = ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()) ? 0 : quiet + 1;
		}
	}

	static void until(BooleanSupplier c) throws Exception {
		// The condition is polled up to 300 rounds, about 15 s of sleeps, and then asserted once
		// more so that a timeout fails the test.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) idle(1);
		assertTrue("timed out", c.getAsBoolean());
	}

	static View find(View v, String text) {
		// The search matches any TextView, including buttons, whose text equals the given string
		// exactly and which is both shown and clickable. Children are searched depth-first, and
		// the first match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown() && v.isClickable()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), text);
			if (r != null) return r;
		}
		return null;
	}

	static void click(Object screen, String text) {
		View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
				: screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : (View) screen;
		// The text doubles as the assertion message, so a click that performClick reports as
		// unhandled names the control in the failure.
		assertTrue(text, find(root, text).performClick());
	}

	static void type(Activity a, int id, String s) {
		type(a.findViewById(id), s);
	}

	static void type(View v, String s) {
		((EditText) v).setText(s);
	}

	static void pick(Activity a, int id, String item) throws Exception {
		Spinner s = a.findViewById(id);
		until(() -> s.getCount() > 0);
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
		until(() -> item.equals(String.valueOf(s.getSelectedItem())));
		// The extra rounds let the spinner's selection listener run its follow-up work.
		idle(5);
	}

	static void yes() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The messages of the alert dialogs shown so far. */
	static List<String> said() {
		List<String> out = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null) out.add(shadowOf((AlertDialog) d).getMessage().toString());
		return out;
	}

	List<String> texts(int id) {
		return AppRun.texts(svc.findViewById(id));
	}

	/** The first column of the app database's rows (read on a connection of its own). */
	static List<String> rows(String sql, String... args) {
		List<String> out = new ArrayList<>();
		// The database is opened read-only and closed on every call, so the app's own connection
		// is never held or changed.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/id.co.ai.awo.dev1/databases/awodb.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) out.add(c.getString(0));
		} finally {
			db.close();
		}
		return out;
	}

	static int count(String table) {
		// The table name is concatenated into the SQL; count(1) always yields exactly one row.
		return Integer.parseInt(rows("select count(1) from " + table).get(0));
	}

	/** One call to the stubs/ back-end, as another client would make it. */
	static JSONObject post(String method, Object... kv) throws Exception {
		JSONObject q = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) q.put((String) kv[i], kv[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server() + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(q.toString().getBytes("UTF-8"));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/**
	 * The request uses the token the app cached and the account email, so the server answers about
	 * the app's own session.
	 */
	JSONObject server(String method) throws Exception {
		return post(method, "tokenLogin", Utility.getTokenLoginToCache(svc), "emailuser", email);
	}
}
