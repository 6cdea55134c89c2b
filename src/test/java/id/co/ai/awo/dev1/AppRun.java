package id.co.ai.awo.dev1;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyrotor.android.lib.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Test-side helpers: the stub server, the app's start, the texts a screen shows, the app's database and waiting for its tasks. */
public final class AppRun {
	private static StubServer server;

	private AppRun() {}

	/** Starts the stubs/ back-end once and points CallJSON's setting at it. */
	public static synchronized String server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("awo.service.url", server.baseUrl());
		return server.baseUrl();
	}

	/** The stub server's data as it loaded it from data.json; a test changes it to stand for a change made on the server. */
	public static JSONObject serverData() {
		server();
		return ReflectionHelpers.getField(server, "data");
	}

	/** Starts MainTabs from its launcher intent, puts its tab indicators into the tab widget and lets its splash thread run. */
	public static ActivityController<MainTabs> startMainTabs() throws InterruptedException {
		server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainTabs.class);
		ActivityController<MainTabs> c = Robolectric.buildActivity(MainTabs.class, launcher).setup();
		TabHost host = c.get().getTabHost();
		for (int i = 0; i < 6; i++) {
			// host's part that ShadowTabHost leaves out: TabHost.addTab puts each indicator into the TabWidget;
			// the shadow holds it in the TabHost, so its layout's width and weight (0dp, 1) are given again
			host.setCurrentTab(i);
			View indicator = Shadows.shadowOf(Shadows.shadowOf(host).getCurrentTabSpec()).getIndicatorAsView();
			if (indicator.getParent() != null) ((ViewGroup) indicator.getParent()).removeView(indicator);
			host.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		host.setCurrentTab(0);
		for (int i = 0; i < 50 && Shadows.shadowOf(c.get()).peekNextStartedActivity() == null; i++) Thread.sleep(20);
		return c;
	}

	/** Builds the activity of tab {@code index} as the tab host would, through MainTabs' LocalActivityManager, and shows its window in the tab content. */
	public static Activity openTab(MainTabs tabs, int index) {
		TabHost host = tabs.getTabHost();
		host.setCurrentTab(index);
		Intent intent = Shadows.shadowOf(Shadows.shadowOf(host).getSpecByTag(host.getCurrentTabTag())).getContentAsIntent();
		View window = tabs.getLocalActivityManager().startActivity(host.getCurrentTabTag(), intent).getDecorView();
		// host's part: the tab content shows the tab's window only
		ViewGroup content = (ViewGroup) tabs.findViewById(android.R.id.tabcontent);
		for (int i = 0; i < content.getChildCount(); i++) content.getChildAt(i).setVisibility(View.GONE);
		if (window.getParent() == null) content.addView(window);
		window.setVisibility(View.VISIBLE);
		ShadowLooper.idleMainLooper();
		return tabs.getLocalActivityManager().getActivity(host.getCurrentTabTag());
	}

	/** The texts of the visible TextViews (buttons included) under {@code v}, in tree order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** The app's own database handle, opened; the caller closes it. */
	public static DBHelper db() {
		DBHelper db = DBHelper.getDBAdapterInstance(RuntimeEnvironment.getApplication());
		db.openDataBase();
		return db;
	}

	/** The first column of each row that the app's database returns. */
	public static List<String> query(String sql, String... args) {
		DBHelper db = db();
		List<String> out = new ArrayList<>();
		try (Cursor c = db.selectRecordsCursor(sql, args)) {
			while (c.moveToNext()) out.add(c.getString(0));
		} finally {
			db.close();
		}
		return out;
	}

	/** Runs the main looper, 100 ms of its clock at a time, until the condition holds; fails after 200 rounds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
