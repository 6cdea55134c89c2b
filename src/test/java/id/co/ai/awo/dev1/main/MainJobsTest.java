/*
 * Drives MainTabs through the work it does from the app's start under Robolectric: the splash that
 * lists brands and asks for the disclaimer, the Setup tab's download interval and cache reset,
 * database replacement after an update, push messages, and the automatic refresh of news, models
 * and branches. Each test starts MainTabs through AppRun, takes the splash intent that MainTabs
 * launched, builds that splash, and hands its result back with receiveResult, because Robolectric
 * does not pass activity results back on its own. Assertions read the app database through
 * AppRun.query and the server's data through AppRun.serverData. Background loads are awaited with
 * waitFor, which alternates short sleeps with idling the main looper so that posted UI work runs.
 */
package id.co.ai.awo.dev1.main;

import static id.co.ai.awo.dev1.AppRun.db;
import static id.co.ai.awo.dev1.AppRun.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;

import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.google.android.gcm.GCMBaseIntentService;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.GCMIntentService;
import id.co.ai.awo.dev1.MainTabs;
import id.co.ai.awo.dev1.NotificationActivity;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.config.AstraConfiguration;
import id.co.ai.awo.dev1.service.FakeDialogActivity;
import id.co.ai.awo.dev1.splash.SplashAWO;
import id.co.ai.awo.dev1.splash.SplashAuto2000;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/** MainTabs' own jobs from the app's start: splash, Setup tab, push messages, AutoRefresh. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	/**
	 * The database file sits here in the emulated data directory. The update test opens it
	 * directly with SQLiteDatabase to set its version and insert a row without going through
	 * DBHelper.
	 */
	private static final String DB_FILE = "/data/data/id.co.ai.awo.dev1/databases/awodb.sqlite";

	@Test
	public void splashShowsBrandsLoadsTheListAndAgreeKeepsMainTabs() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		// getNextStartedActivity pops the splash intent that MainTabs started. It is kept so that
		// receiveResult later answers that same request.
		Intent si = shadowOf(tabs).getNextStartedActivity();
		SplashAWO splash = Robolectric.buildActivity(SplashAWO.class, si).setup().get();
		assertEquals(List.of("Astra World", "BMW", "Daihatsu", "Isuzu", "Peugeot", "Toyota"), AppRun.texts(splash.findViewById(R.id.gvBrands)));
		assertTrue(((android.widget.ImageView) splash.findViewById(R.id.Thumb01)).getDrawable() != null);
		// Both conditions are polled together because the brand load runs in the background and
		// can finish after the button appears. t_brand ends with the two brands the server
		// returns, while the grid above shows six names.
		waitFor(() -> AppRun.texts(splash.getWindow().getDecorView()).contains("I agree") && query("select brandName from t_brand order by brandId").size() == 2);
		assertEquals(List.of("Toyota", "Daihatsu"), query("select brandName from t_brand order by brandId"));
		click(splash, "I agree");
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		// The test hands the splash's OK back to MainTabs itself, and MainTabs stays open on
		// RESULT_OK.
		shadowOf(tabs).receiveResult(si, Activity.RESULT_OK, null);
		assertFalse(tabs.isFinishing());
		// next start: the disclaimer was seen, so the splash keeps its brand tiles and closes itself
		MainTabs again = AppRun.startMainTabs().get();
		SplashAWO timed = Robolectric.buildActivity(SplashAWO.class, shadowOf(again).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, timed.findViewById(R.id.LayoutDisclaimer).getVisibility());
		assertTrue(AppRun.texts(timed.getWindow().getDecorView()).contains("Toyota"));
		// idleFor moves the main looper's clock four seconds forward, so the splash's delayed
		// close runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(timed.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(timed).getResultCode());
	}

	@Test
	public void splashWithServerDownStillAsksAndDisagreeClosesMainTabs() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		Intent si = shadowOf(tabs).getNextStartedActivity();
		// The service URL property is pointed at a loopback port before the splash is built, so
		// the splash's brand load cannot store anything. AppRun.server() in the finally block runs
		// even when an assertion fails.
		System.setProperty("awo.service.url", "http://127.0.0.1:9/svc/");
		try {
			SplashAWO splash = Robolectric.buildActivity(SplashAWO.class, si).setup().get();
			waitFor(() -> AppRun.texts(splash.getWindow().getDecorView()).contains("I do not agree"));
			// The short sleep gives a failed load time to write rows before t_brand is checked as
			// empty. The disclaimer shows either way.
			Thread.sleep(300);
			assertEquals(List.of(), query("select brandName from t_brand"));
			click(splash, "I do not agree");
			assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());
			shadowOf(tabs).receiveResult(si, Activity.RESULT_CANCELED, null);
			// On RESULT_CANCELED, MainTabs finishes itself.
			assertTrue(tabs.isFinishing());
			// not agreed: the next start asks again
			assertTrue(Robolectric.buildActivity(SplashAWO.class, shadowOf(AppRun.startMainTabs().get()).getNextStartedActivity()).setup().get().showDisclaimer);
		} finally {
			AppRun.server();
		}
	}

	@Test
	public void auto2000MainTabsOpensItsSplashWithAuto2000Brands() throws Exception {
		AppRun.server();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// Starts the MainTabs of the id.co.cyrotor package from a launcher intent. Its started
			// activity is polled for rather than read at once.
			id.co.cyrotor.ai.dev1.MainTabs tabs = Robolectric.buildActivity(id.co.cyrotor.ai.dev1.MainTabs.class, launcher).setup().get();
			waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
			Intent si = shadowOf(tabs).getNextStartedActivity();
			// This MainTabs opens SplashAuto2000, whose load stores only Toyota.
			assertEquals(SplashAuto2000.class.getName(), si.getComponent().getClassName());
			SplashAuto2000 splash = Robolectric.buildActivity(SplashAuto2000.class, si).setup().get();
			waitFor(() -> query("select brandName from t_brand").size() > 0);
			assertEquals(List.of("Toyota"), query("select brandName from t_brand"));
			click(splash, "I agree");
			shadowOf(tabs).receiveResult(si, shadowOf(splash).getResultCode(), null);
			assertFalse(tabs.isFinishing());
		} finally {
			// Constan.setApp is a static call, so the app name is set back in the finally block
			// whatever the outcome.
			Constan.setApp("Astraworld");
		}
	}

	@Test
	public void setupChoiceIsStoredAndReadBackOnTheNextStart() throws Exception {
		// Entry 1 of "Download data" writes 60 into every SYNC_PERIOD_ row of t_setup, three in
		// all. A second MainTabs then shows "Every hour", so the choice is read back from the
		// database.
		choose(AppRun.startMainTabs().get(), 1);
		assertEquals(List.of("60", "60", "60"), query("select par_val from t_setup where par_key like 'SYNC_PERIOD_%'"));
		// Tab index 5 is the Setup tab, AstraConfiguration.
		AstraConfiguration conf = (AstraConfiguration) AppRun.openTab(AppRun.startMainTabs().get(), 5);
		assertEquals("Every hour", ((ListPreference) conf.findPreference("download_data")).getEntry().toString());
	}

	@Test
	public void aStartAfterAnUpdateReplacesAnOlderDatabaseOnceAndLaterStartsKeepIt() throws Exception {
		AppRun.startMainTabs().get();
		SQLiteDatabase file = SQLiteDatabase.openDatabase(DB_FILE, null, SQLiteDatabase.OPEN_READWRITE);
		// After the first start has created the file, its user version is set to 1, below the 2
		// asserted at the end, so the next start sees it as older. A row inserted after that start
		// must survive a later start, which shows the file is replaced only once.
		file.setVersion(1);
		file.close();
		openDatabaseAsAStartDoes(); // the start after the update
		file = SQLiteDatabase.openDatabase(DB_FILE, null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues row = new ContentValues();
		row.put("par_key", "WRITTEN_AFTER_UPDATE");
		file.insert("t_setup", null, row);
		file.close();
		openDatabaseAsAStartDoes(); // a later start
		file = SQLiteDatabase.openDatabase(DB_FILE, null, SQLiteDatabase.OPEN_READONLY);
		// Version 2 together with the surviving row shows that the second start kept the file the
		// first start had replaced.
		assertEquals(2, file.getVersion());
		assertEquals(1, DatabaseUtils.queryNumEntries(file, "t_setup", "par_key = ?", new String[] { "WRITTEN_AFTER_UPDATE" }));
		file.close();
	}

	/** What AstraApplication.onCreate does at each start (TestApp's override also wipes the device). */
	private static void openDatabaseAsAStartDoes() throws Exception {
		// DBHelper.createDataBase runs on the application context. The helper is then closed so
		// the test can open the file itself.
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		helper.close();
	}

	@Test
	public void setupResetCacheAsksThenDeletesTheCachedFilesButTheBundledOnes() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		// A file named like a downloaded news picture is placed in the cache directory. After the
		// reset it must be gone, while nophoto.png must still exist.
		File downloaded = new File(app().getCacheDir(), "news_1.png");
		assertTrue(downloaded.createNewFile());
		// The reset entry is the screen's second preference. Its click listener is called directly
		// because no preference view is laid out to click.
		Preference reset = ((AstraConfiguration) AppRun.openTab(tabs, 5)).getPreferenceScreen().getPreference(1);
		assertEquals("Reset cache", reset.getTitle().toString());
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.msg_resetcache), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing the positive button and then idling runs the deletion, which ends in a second
		// dialog confirming it.
		ShadowLooper.idleMainLooper();
		assertFalse(downloaded.exists());
		assertTrue(new File(app().getCacheDir(), "nophoto.png").exists());
		assertEquals("The cache has been reset.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void autoRefreshRefreshesNewsOnlyWhenOlderThanTheChosenInterval() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		Robolectric.buildActivity(SplashAWO.class, shadowOf(tabs).getNextStartedActivity()).setup();
		// The splash must store both brands before startAgreed, and the agreed start then fetches
		// four rows into t_news_brand.
		waitFor(() -> query("select brandId from t_brand").size() == 2);
		startAgreed();
		waitFor(() -> query("select newsId from t_news_brand").size() == 4);
		// Every news row's lastSynchronizeDate is moved 45 minutes back, e.g. 10:45 becomes 10:00.
		// Under entry 1 (60 minutes, as the setup test shows) 45 < 60, so a start leaves it alone.
		// Under entry 0 the next start refreshes the rows.
		String before = Utility.Date2String(new Date(System.currentTimeMillis() - 45 * 60000L), "yyyy-MM-dd HH:mm:ss");
		ContentValues cv = new ContentValues();
		cv.put("lastSynchronizeDate", before);
		DBHelper h = db();
		h.updateRecordsInDB("t_news_brand", cv, null, null);
		h.close();
		choose(tabs, 1);
		startAgreed();
		// The sleep gives any refresh time to run before the check that the newest date is still
		// the backdated one.
		Thread.sleep(1000);
		assertEquals(List.of(before), query("select max(lastSynchronizeDate) from t_news_brand"));
		choose(tabs, 0);
		startAgreed();
		// A minimum later than before means every row was refreshed. Plain string comparison works
		// because yyyy-MM-dd HH:mm:ss text sorts in time order.
		waitFor(() -> query("select min(lastSynchronizeDate) from t_news_brand").get(0).compareTo(before) > 0);
	}

	@Test
	public void autoRefreshAfterTheSplashStoresEveryBrandsNewModelsAndChangedBranches() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		Intent si = shadowOf(tabs).getNextStartedActivity();
		Robolectric.buildActivity(SplashAWO.class, si).setup();
		waitFor(() -> query("select brandId from t_brand").size() == 2);
		Thread.sleep(500);
		// The splash alone loads brands but no models. Only after MainTabs receives OK does the
		// refresh fetch six models and four branches.
		assertEquals(List.of(), query("select modelId from t_model"));
		shadowOf(tabs).receiveResult(si, Activity.RESULT_OK, null);
		waitFor(() -> query("select modelId from t_model").size() == 6 && query("select branchID from t_contact").size() == 4);
		// later on the server: a Toyota model is added, a Toyota branch (the second brand by name) moves
		JSONObject data = AppRun.serverData();
		String minuteAgo = Utility.Date2String(new Date(System.currentTimeMillis() - 60000L), "yyyy-MM-dd HH:mm:ss");
		// The added model has id 104, belongs to brand 1, and carries a mod time one minute ago,
		// newer than the stored dates.
		data.getJSONArray("models").put(new JSONObject().put("id", "104").put("brand", "1").put("name", "Rush").put("order", "4").put("mia", 1).put("mod", minuteAgo));
		JSONObject branch = data.getJSONArray("branches").getJSONObject(0);
		String address = branch.getString("addr");
		branch.put("addr", "Jl. Gunung Sahari Raya No. 40").put("mod", minuteAgo);
		try {
			// a day and an hour later: both older than the default interval (1440 minutes)
			String dayAgo = Utility.Date2String(new Date(System.currentTimeMillis() - 25 * 3600000L), "yyyy-MM-dd HH:mm:ss");
			DBHelper h = db();
			ContentValues cv = new ContentValues();
			cv.put("lastSynchDate", dayAgo);
			h.updateRecordsInDB("t_model", cv, null, null);
			cv.clear();
			cv.put("lastUpdate", dayAgo);
			h.updateRecordsInDB("t_contact", cv, null, null);
			h.close();
			startAgreed();
			waitFor(() -> query("select modelName from t_model where modelId = ?", "104").equals(List.of("Rush"))
					&& query("select address from t_contact where branchID = ?", "101").equals(List.of("Jl. Gunung Sahari Raya No. 40")));
			// The refresh must also store a t_model_action image row for the added model.
			waitFor(() -> query("select maImageId from t_model_action where modelId = ?", "104").size() == 1);
		} finally {
			// The appended model is the last entry, so removing the last index restores the list.
			// The branch gets its old address back and loses its mod key.
			data.getJSONArray("models").remove(data.getJSONArray("models").length() - 1);
			branch.put("addr", address).remove("mod");
		}
	}

	/** Starts MainTabs from its launcher and has its splash return OK, as after "I agree" or the timed close. */
	private static MainTabs startAgreed() throws InterruptedException {
		// The splash intent gets RESULT_OK without the splash being built, so MainTabs carries on
		// as after the disclaimer.
		MainTabs tabs = AppRun.startMainTabs().get();
		shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivity(), Activity.RESULT_OK, null);
		return tabs;
	}

	@Test
	public void pushRaisesNotificationSwitchesToServiceAndIsShown() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		// The static counters are zeroed so that the counts asserted below come only from the two
		// pushes in this test.
		Constan.messageReminderCount = Constan.messageStatusCount = GCMIntentService.countPush = 0;
		push("Your Avanza is due for its 10000 kilometers service", "2");
		push("Your booking is confirmed", "1");
		ShadowLooper.idleMainLooper();
		// Both pushes update the one notification with id 1. getTotalServiceNotif below gives 3,
		// the sum of the badges 2 and 1.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("1 service reminders and 1 service status", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The push switches the open MainTabs to tab 4, and a MainTabs built from the
		// notification's content intent opens on tab 4 too.
		assertEquals(4, tabs.getTabHost().getCurrentTab());
		assertEquals(3, Constan.getTotalServiceNotif());
		MainTabs opened = Robolectric.buildActivity(MainTabs.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals(4, opened.getTabHost().getCurrentTab());
		// NotificationActivity shows the latest message with its sender.
		NotificationActivity na = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		assertEquals(List.of("Message : Your booking is confirmed", "Sender : Astra Service"), AppRun.texts(na.findViewById(android.R.id.content)));
		FakeDialogActivity fake = Robolectric.buildActivity(FakeDialogActivity.class, new Intent().putExtra("message", "Your booking is confirmed")).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("Your booking is confirmed"));
		// btnClose dismisses the dialog and also finishes the hosting activity.
		dialog.findViewById(R.id.btnClose).performClick();
		assertTrue(fake.isFinishing());
	}

	private static void push(String alert, String badge) {
		// push builds a GCM receive intent with alert, sender, vin and badge extras and runs
		// GCMIntentService's handling synchronously through buildIntentService.
		Intent msg = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("alert", alert).putExtra("sender", "Astra Service").putExtra("vin", "MHKM1BA3JAK000001").putExtra("badge", badge);
		Robolectric.buildIntentService(GCMIntentService.class, msg).create().handleIntent();
	}

	/** Picks entry {@code index} of the Setup tab's "Download data" list, as the user does in its dialog. */
	private static void choose(MainTabs tabs, int index) {
		AstraConfiguration conf = (AstraConfiguration) AppRun.openTab(tabs, 5);
		// showDialog is protected on DialogPreference, so it is called reflectively. The null
		// Bundle means there is no saved dialog state.
		ReflectionHelpers.callInstanceMethod(conf.findPreference("download_data"), "showDialog", ClassParameter.from(Bundle.class, null));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem stores the value of the entry at that index in the list.
		shadowOf(list).clickOnItem(index);
		list.dismiss(); // the item's click posts this to the dialog's decor view, which is never attached here
		ShadowLooper.idleMainLooper();
	}

	private static void click(Activity a, String text) {
		List<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case.
		// The loop therefore clicks only Buttons whose text is an exact match, and it clicks each
		// such Button.
		a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof Button && ((Button) v).getText().toString().equals(text)) v.performClick();
	}

	private static Context app() {
		// Returns the Robolectric application context used for the cache directory, strings and
		// system services.
		return RuntimeEnvironment.getApplication();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, each a 50 ms sleep followed by a main-looper idle, about 10
		// seconds in all, then fails with "timed out" if the condition still does not hold.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
