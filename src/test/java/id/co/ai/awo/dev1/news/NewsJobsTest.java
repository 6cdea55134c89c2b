/*
 * Exercises the News tab, News_Activity opened as tab 0 of MainTabs: choosing a brand in its
 * dialog, the headlines page, opening items, sharing, the spotlight handler and the options menu.
 * The tab's pages are children of a ViewFlipper. Most steps click something and then poll the
 * displayed child with await until the expected News_Activity.PAGE_ constant shows. Before each
 * test the static selection and headline fields are cleared so that one test's choices cannot
 * carry into the next. Checks read both the shown texts and the rows stored in the news tables.
 */
package id.co.ai.awo.dev1.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.cyrotor.android.json.news.GetNewsAllHeadlineHandler;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.Utility;
import com.ocpsoft.pretty.time.PrettyTime;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.R;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.londatiga.android.QuickAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The News tab's jobs from the app's start against the stubs/ server: news 1,2 Toyota (1), 3,4 Daihatsu (2). */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
	/**
	 * The News tab activity, opened fresh for each test in start().
	 */
	private Activity a;

	@Before
	public void start() throws Exception {
		// a fresh process: News_Activity keeps its selection and headlines in static fields
		for (String f : new String[] { "selectedHeadlinesNews", "selectedNewsBrand", "headlineOfNewsBrand" })
			ReflectionHelpers.setStaticField(News_Activity.class, f, null);
		((GetNewsAllHeadlineHandler) ReflectionHelpers.getStaticField(News_Activity.class, "dataNewsAllHeadlineHandler")).clear();
		a = AppRun.openTab(AppRun.startMainTabs().get(), 0);
	}

	private int page() {
		// The index of the shown child of layout_one, compared with the News_Activity.PAGE_
		// constants.
		return ((ViewFlipper) a.findViewById(R.id.layout_one)).getDisplayedChild();
	}

	private void await(BooleanSupplier c) throws Exception {
		// Polls up to 200 times at 50 ms, idling the main looper after each sleep, then asserts
		// the condition.
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(c.getAsBoolean());
	}

	/** Picks a brand in the brand dialog (shown at start, or by a click on the header) and waits for its news page. */
	private void choose(String brand, boolean wait) throws Exception {
		// The latest dialog is the brand picker. Each item whose brandName matches is clicked. The
		// flipper then shows PAGE_SPLASH while the brand loads, and wait false leaves it on that
		// page so a test can cancel.
		GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.gv_brand);
		for (int i = 0; i < g.getCount(); i++)
			if (((T_Brand) g.getItemAtPosition(i)).brandName.equals(brand)) g.performItemClick(null, i, i);
		assertEquals(News_Activity.PAGE_SPLASH, page());
		if (wait) await(() -> page() == News_Activity.PAGE_SELECTBRANDNEWS);
	}

	private void open(View item) throws Exception {
		item.performClick();
		await(() -> page() == News_Activity.PAGE_NEWS_CONTENT);
	}

	private View row(int i) {
		// Child i of layoutNewsBrand, the list of the chosen brand's news rows.
		return ((LinearLayout) a.findViewById(R.id.layoutNewsBrand)).getChildAt(i);
	}

	private List<String> texts() {
		return AppRun.texts(a.findViewById(R.id.layout_one));
	}

	private List<String> column(String sql) {
		// Runs a single-column query against the app database.
		return Utility.getQueryFromAColumn(a, sql);
	}

	/** The age in words of a news item published at 08:00 on {@code day}, e.g. "1 decade ago". */
	private static String age(String day) {
		// The expected age is computed with PrettyTime against the current time, so these texts
		// change from run to run.
		return new PrettyTime().format(Utility.String2Date(day + " 08:00:00", "yyyy-MM-dd HH:mm:ss"));
	}

	private Intent sent() {
		// Sharing starts a chooser that wraps an ACTION_SEND intent. sent pops the next started
		// activity and unwraps it.
		Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void listsBrandNewsAndHeadlinesWithAgeAndPictures() throws Exception {
		choose("Daihatsu", true);
		assertEquals(List.of("Daihatsu News", "Ayla city car on sale", age("2013-05-05"), "Daihatsu's low cost green car is now on sale.",
				"Terios owners gathering", age("2014-01-20"), "Terios owners meet in Surabaya."), texts());
		assertEquals(List.of("3", "4"), column("select newsId from t_news_brand where brandId = '2' order by newsId"));
		LoaderImageViewCache icon = row(0).findViewById(R.id.IconNews01);
		// The icon loads in the background. The wait covers both its drawable and news_4.png
		// written to the cache.
		await(() -> icon.mImage.getDrawable() != null && new File(a.getCacheDir(), "news_4.png").exists());
		// the headlines page: Cancel while a brand loads, then Refresh there
		a.findViewById(R.id.LabelNewsHeadlineBrand01).performClick();
		choose("Toyota", false);
		// Cancel during a brand load returns to the headlines page.
		a.findViewById(R.id.btnNewsCancel).performClick();
		assertEquals(News_Activity.PAGE_SELECTHEADLINES, page());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.news_refresh));
		await(() -> page() == News_Activity.PAGE_SELECTHEADLINES);
		GridView headlines = a.findViewById(R.id.gridViewNews01);
		headlines.measure(0, 0);
		// Measuring and laying out the GridView makes it create its item views, so their texts can
		// be read.
		headlines.layout(0, 0, 480, 800);
		assertEquals(List.of("New Avanza launched", age("2013-05-01"), "The new Avanza arrives with a 1.5 litre engine.", "Ayla city car on sale",
				age("2013-05-05"), "Daihatsu's low cost green car is now on sale."), AppRun.texts(headlines));
		assertEquals(List.of("1", "3"), column("select newsId from t_news_headlines order by newsId"));
		// The first headline is news 1 of Toyota, so clicking it opens Toyota's news page.
		headlines.performItemClick(null, 0, 0);
		await(() -> page() == News_Activity.PAGE_SELECTBRANDNEWS);
		assertEquals("Toyota News", texts().get(0));
		assertTrue(texts().contains("Free service check in Bandung"));
	}

	@Test
	public void spotlightStopsWhilePausedAndScrollsAgainOnResume() throws Exception {
		choose("Toyota", true);
		// mSpotlightHandler is read reflectively. A pending message 0 means the next spotlight
		// scroll is scheduled.
		Handler spotlight = ReflectionHelpers.getField(a, "mSpotlightHandler");
		assertTrue(spotlight.hasMessages(0));
		// host's part: the tab host pauses the screen when another tab is shown
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "onPause");
		assertFalse(spotlight.hasMessages(0));
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "onResume");
		assertTrue(spotlight.hasMessages(0));
	}

	@Test
	public void openingItemsShowsTheirContent() throws Exception {
		choose("Toyota", true);
		open(row(0));
		assertEquals(List.of("Free service check in Bandung", "Share this News"), texts());
		// The item's body is loaded into the WebView through loadDataWithBaseURL.
		assertTrue(Shadows.shadowOf((WebView) a.findViewById(R.id.WebContent)).getLastLoadDataWithBaseURL().data
				.contains("Bring your car for a free 20-point check this month."));
		// Back returns to the brand's news page so that the header can be clicked again.
		a.onBackPressed();
		a.findViewById(R.id.LabelNewsHeadlineBrand01).performClick();
		choose("Daihatsu", true);
		// The headline's title view sits inside the clickable item, so its parent is clicked.
		open((View) a.findViewById(R.id.TextHeadlineTitle).getParent());
		assertEquals("Ayla city car on sale", texts().get(0));
		// t_news_content holds one row for each item opened, 2 and 3.
		assertEquals(List.of("2", "3"), column("select newsId from t_news_content order by newsId"));
	}

	@Test
	public void quickActionAndMenuShareSendTheItem() throws Exception {
		choose("Toyota", true);
		row(0).performLongClick();
		QuickAction.getShowing().getItemView(0).performClick();
		Intent send = sent();
		assertEquals("Free service check in Bandung", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// (?s) lets . match newlines. The text is the title, a link ending in /news/2, a blank
		// line and the footer.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)Free service check in Bandung\nhttp://.*/news/2\n\nShared from Astra World"));
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// The share item is hidden on the news list and becomes visible once an item's content is
		// shown.
		assertFalse(menu.findItem(R.id.news_share_content).isVisible());
		a.findViewById(R.id.LabelNewsHeadlineBrand01).performClick();
		choose("Daihatsu", true);
		open(row(0));
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.news_share_content).isVisible());
		a.onOptionsItemSelected(menu.findItem(R.id.news_share_content));
		assertEquals("Terios owners gathering", sent().getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void cityListAndOptionsMenu() throws Exception {
		assertEquals(List.of("Jakarta Pusat", "Jakarta Utara", "Bandung", "Surabaya"), column("select cityName from t_city order by cityID"));
		choose("Toyota", true);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.news_refresh));
		assertEquals(News_Activity.PAGE_SPLASH, page());
		await(() -> page() == News_Activity.PAGE_SELECTBRANDNEWS);
		assertTrue(texts().contains("Free service check in Bandung"));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.global_settings));
		// Global settings goes out as an action.global broadcast with the extra action set to
		// settings.
		Intent settings = Shadows.shadowOf(a.getApplication()).getBroadcastIntents().get(0);
		assertEquals("action.global", settings.getAction());
		assertEquals("settings", settings.getStringExtra("action"));
	}

	@Test
	public void refreshBeforeChoosingABrandAsksForOne() throws Exception {
		// Cancelling the brand dialog leaves no brand chosen, so refresh only shows an alert and
		// stores no news.
		ShadowDialog.getLatestDialog().cancel();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.news_refresh));
		assertEquals("No selected brand. Please choose the brand.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(News_Activity.PAGE_SELECTBRANDNEWS, page());
		assertEquals(List.of("No news. Choose a brand first."), texts());
		assertTrue(column("select newsId from t_news_brand").isEmpty());
	}
}
