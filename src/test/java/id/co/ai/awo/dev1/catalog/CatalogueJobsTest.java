/*
 * Drives the catalogue tab end to end through Robolectric. Each test starts the main tabs, accepts
 * the splash's agreement and opens tab 2, then works the brand gallery, vehicle list, model
 * detail, credit simulation or options menu. Each test checks both what is on screen and what was
 * stored in the app's SQLite tables. The helpers at the end read the group's current child through
 * the shadowed LocalActivityManager, click the visible view that carries a given text, and idle
 * the main looper after each click so that posted work runs. Tests that edit the served JSON in
 * place undo the edit in finally, so later tests see it unchanged.
 */
package id.co.ai.awo.dev1.catalog;

import static id.co.ai.awo.dev1.AppRun.db;
import static id.co.ai.awo.dev1.AppRun.query;
import static id.co.ai.awo.dev1.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Model;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.MainTabs;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.newcar.BIAView;
import id.co.ai.awo.dev1.catalog.newcar.BrandsActivity;
import id.co.ai.awo.dev1.catalog.newcar.Catalog_Model_Dtl_Act;
import id.co.ai.awo.dev1.catalog.newcar.CreditSimActivity;
import id.co.ai.awo.dev1.catalog.newcar.VehiclesActivity;
import id.co.ai.awo.dev1.creditsim.activity.CalculatorEdit;
import id.co.ai.awo.dev1.splash.SplashAWO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The catalogue tab's jobs from the app's start, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

	/**
	 * Moving the brand gallery one step from its first selection should bring the other brand's
	 * models into view; the per-brand counts of stored models in action, 18 + 19 = 37, are the
	 * same total that catalogue() waits for.
	 */
	@Test
	public void brandsShowTheirModelsInActionAndOpenTheChosenBrandsVehicles() throws Exception {
		CatalogueGroup g = catalogue();
		// coverBrandAdapter is a static field, so its list is the one built by the last
		// BrandsActivity.
		assertEquals("[Daihatsu, Toyota]", BrandsActivity.coverBrandAdapter.list.toString());
		assertTrue(shown(g).containsAll(List.of("TOYOTA", "Avanza", "Kijang Innova", "Yaris")));
		Gallery brands = current(g).findViewById(R.id.BrandGallery01);
		brands.setSelection(brands.getSelectedItemPosition() + 1);
		waitFor(() -> shown(g).containsAll(List.of("DAIHATSU", "Xenia", "Terios", "Ayla")));
		assertEquals(List.of("Daihatsu:18", "Toyota:19"), query("select m.brandName || ':' || count(*) from t_model_action a join t_model m on m.modelId = a.modelId group by m.brandName order by 1"));
		// Takes the first BIAView inside the action layout; the detail intent it starts names its
		// model in the modelName extra.
		find(current(g).findViewById(R.id.layout_bia), BIAView.class).performClick();
		Intent detail = shadowOf(g).getNextStartedActivity();
		assertEquals(Catalog_Model_Dtl_Act.class.getName(), detail.getComponent().getClassName());
		assertEquals("Xenia", detail.getStringExtra("modelName"));
		// Clicking the centred brand pushes the vehicles screen for that brand, and the brand's
		// name travels in that screen's intent.
		clickCentred(brands);
		assertEquals("Daihatsu", current(g).getIntent().getStringExtra("brandName"));
	}

	@Test
	public void vehiclesShowAndStoreTheBrandsModelsWithTheirPicturesInAction() throws Exception {
		CatalogueGroup g = catalogue();
		VehiclesActivity v = openBrand(g, "Daihatsu");
		// The gallery order has to match the displayOrder order of the stored rows; the query also
		// proves the models were written to t_model.
		assertEquals(List.of("Xenia", "Terios", "Ayla"), models(v));
		assertEquals(List.of("Xenia", "Terios", "Ayla"), query("select modelName from t_model where brandName = ? order by displayOrder", "Daihatsu"));
		assertTrue(shown(g).containsAll(List.of("Daihatsu", "Xenia")));
		View big = v.findViewById(R.id.LayoutMIA), small = v.findViewById(R.id.LayoutMIASmall);
		// Only one of the large and small picture layouts becomes visible, depending on the model,
		// so the image clicked next is taken from whichever one is shown.
		waitFor(() -> big.isShown() || small.isShown());
		// Model 201 has six pictures in action, which is why the picture dialog's flipper is
		// expected to hold six children.
		assertEquals(List.of("6"), query("select count(*) from t_model_action where modelId = ?", "201"));
		((LoaderImageViewCache) v.findViewById(big.isShown() ? R.id.livcLeftBigImg : R.id.livcSmall11)).mImage.performClick();
		Dialog pictures = ShadowDialog.getLatestDialog();
		assertTrue(pictures instanceof PictureDialog && pictures.isShowing());
		assertEquals(6, ((ViewFlipper) pictures.findViewById(R.id.ViewFlipper01)).getChildCount());
		pictures.dismiss();
		click(v, "Back");
		g.finishFromChild(v); // host's part: Robolectric's finish() does not tell the parent
		assertTrue(current(g) instanceof BrandsActivity && shown(g).contains("Credit Simulation"));
		// Back on the brands, the group's first screen, asks before leaving the app
		g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the group's first screen brings up the exit confirmation instead of finishing
		// the group.
		assertEquals(g.getString(R.string.confirm_exit_awo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(current(g) instanceof BrandsActivity);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// a model with fewer than six pictures says so, and the saying stays on screen
		JSONObject xenia = AppRun.serverData().getJSONArray("models").getJSONObject(3);
		// Deleting model 201's stored pictures and lowering its served count to 5 makes the next
		// visit download again and show the shortage label; finally restores 6 for the tests that
		// follow.
		DBHelper db = db();
		db.deleteRecordInDB("t_model_action", "modelId = ?", new String[] { "201" });
		xenia.put("mia", 5);
		try {
			TextView label = openBrand(g, "Daihatsu").findViewById(R.id.LabelMIAProgress);
			waitFor(() -> label.isShown() && label.getText().toString().startsWith("Sorry, Pictures"));
		} finally {
			xenia.put("mia", 6);
		}
		// offline, a brand with no stored models tells so and asks to leave
		click(current(g), "Back");
		g.finishFromChild(current(g));
		// With the second brand's stored models deleted and no active network, opening that brand
		// has nothing stored and cannot download, so a toast and the exit confirmation are
		// expected.
		db.deleteRecordInDB("t_model", "brandName = ?", new String[] { "Toyota" });
		db.close();
		// Setting the active network info to null is how the connectivity shadow reports that the
		// device is offline.
		shadowOf((ConnectivityManager) g.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openBrand(g, "Toyota");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("No Internet connection"));
		assertEquals(g.getString(R.string.confirm_exit_awo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void modelDetailShowsColoursVariantsPriceSpecsAccessoriesAnd360() throws Exception {
		CatalogueGroup g = catalogue();
		Catalog_Model_Dtl_Act d = openModel(g, openBrand(g, "Daihatsu"), 0);
		assertTrue(shown(d).containsAll(List.of("Xenia - Silver", "Silver", "Black", "1.3 X M/T", "1.3 R A/T")));
		Gallery colours = d.findViewById(R.id.galleryColor), variants = d.findViewById(R.id.gallerySpec);
		// performItemClick with position 1 picks the second colour, and the screen's title then
		// follows that colour.
		colours.performItemClick(null, 1, 1);
		assertTrue(shown(d).contains("Xenia - Black"));
		// Picking the second variant sets the price tag, which shows the stored price 204000000
		// with dot grouping.
		variants.performItemClick(null, 1, 1);
		assertEquals("Price Rp. 204.000.000", ((TextView) d.findViewById(R.id.priceTag)).getText().toString());
		click(d, "View Details");
		// The details dialog is filled after a download, so the wait needs both the button to be
		// visible and a dialog to exist.
		waitFor(() -> shown(d).contains("View Details") && ShadowDialog.getLatestDialog() != null);
		assertTrue(shown(ShadowDialog.getLatestDialog()).containsAll(List.of("Details of 1.3 R A/T", "Rp. 204000000", "Automatic, 7 seats", "Capacity", "1329 cc")));
		click(d, "View Prices");
		waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains("Jakarta Utara"));
		assertTrue(shown(ShadowDialog.getLatestDialog()).containsAll(List.of("Jakarta Pusat", "204000000", "Jakarta Utara", "204500000", "Surabaya", "206500000")));
		// The price table holds one row per area for variant 20102, including areas that the
		// dialog check above does not list.
		assertEquals(List.of("Bandung:205500000"), query("select area || ':' || price from t_variants_price where variantId = ? and area = ?", "20102", "Bandung"));
		click(d, "Accessories");
		waitFor(() -> shown(d).containsAll(List.of("Roof Rail", "PZ-201E1")));
		click(d, "Interior");
		assertTrue(shown(d).contains("Floor Mat"));
		((android.widget.GridView) d.findViewById(R.id.gridViewInt)).performItemClick(null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PictureDialog);
		click(d, "360");
		// The 360 screen is started only after its frames are fetched, so the test waits for the
		// started intent instead of reading it at once.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent rotate = shadowOf(d).getNextStartedActivity();
		assertEquals("Xenia 360'", rotate.getStringExtra("title"));
		// every one of the colour's 4 rotation frames is cached, the last included
		assertEquals(List.of("4:_04.jpg"), query("select count(*) || ':' || substr(max(colorImageRotation), -7) from t_model_360"));
		// The started intent is launched for real to check that the rotation view ends up with an
		// image.
		See360 see = Robolectric.buildActivity(See360.class, rotate).setup().get();
		assertTrue(((ImageView) see.findViewById(R.id.image_view)).getDrawable() != null);
		click(d, "Back");
		// The detail screen was built directly rather than as a group child, so Back finishes the
		// activity itself.
		assertTrue(d.isFinishing());
	}

	@Test
	public void letUsCallYouFillsInTheLoggedUserAsksForEveryFieldThenSendsTheRequest() throws Exception {
		CatalogueGroup g = catalogue();
		// what a login in the Service tab leaves behind: the user's email and t_user row
		Utility.setLoggedUser("budi@example.com", RuntimeEnvironment.getApplication());
		// A t_user row with the logged user's email supplies the name and phone that the form
		// fills in.
		ContentValues user = new ContentValues();
		user.put("email", "budi@example.com");
		user.put("firstName", "Budi");
		user.put("lastName", "Santoso");
		user.put("Phone1", "0812 3456 789");
		db().insertRecordsInDB("t_user", null, user);
		db().close();
		Catalog_Model_Dtl_Act d = openModel(g, openBrand(g, "Daihatsu"), 0);
		// The server object held in AppRun's static field keeps a list of the call requests it has
		// received, so comparing the list's size before and after shows whether a request went
		// out.
		List<JSONObject> sent = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AppRun.class, "server"), "callRequests");
		int before = sent.size();
		click(d, "Let Us Call You");
		Dialog form = ShadowDialog.getLatestDialog();
		EditText phone = form.findViewById(R.id.phone);
		assertEquals("Budi Santoso/budi@example.com/0812 3456 789", ((EditText) form.findViewById(R.id.name)).getText() + "/"
				+ ((EditText) form.findViewById(R.id.email)).getText() + "/" + phone.getText());
		// A phone made of a single space counts as empty: the form stays open and nothing reaches
		// the server.
		phone.setText(" ");
		form.findViewById(R.id.done).performClick();
		assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		assertEquals(before, sent.size());
		phone.setText("0812 3456 789");
		form.findViewById(R.id.done).performClick();
		// Sending runs in the background, so the wait needs the recorded request, an alert, and
		// that alert's success title.
		waitFor(() -> sent.size() > before && ShadowAlertDialog.getLatestAlertDialog() != null && "Request sent successfully".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertFalse(form.isShowing());
		JSONObject call = sent.get(before);
		// The request carries 201, the id of the first model opened, together with the form's
		// values.
		assertEquals("201/Budi Santoso/0812 3456 789/budi@example.com", call.get("modelId") + "/" + call.get("name") + "/" + call.get("phone") + "/" + call.get("email"));
		assertEquals("Thank you. Our staff will call you soon.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(d, "Back");
	}

	@Test
	public void detailChecksForAVariantAndAValidEmailBeforeActing() throws Exception {
		// No variant has been picked in the variant gallery yet, so each action that needs one
		// refuses.
		CatalogueGroup g = catalogue();
		Catalog_Model_Dtl_Act d = openModel(g, openBrand(g, "Daihatsu"), 0);
		for (String button : new String[] { "View Prices", "View Details" }) {
			// The toast is reset before each click, so the second check cannot pass on the toast
			// from the first button.
			ShadowToast.reset();
			click(d, button);
			assertEquals("Please select a variant.", ShadowToast.getTextOfLatestToast());
		}
		click(d, "Credit Calculator");
		assertEquals("Please pick a variant first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(d, "Let Us Call You");
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.name)).setText("Budi");
		((EditText) form.findViewById(R.id.email)).setText("budi.example.com");
		((EditText) form.findViewById(R.id.phone)).setText("0812");
		form.findViewById(R.id.done).performClick();
		// An email without an at sign is rejected with an alert, and the form stays open.
		assertEquals("Invalid email format.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(form.isShowing());
		click(d, "Back");
	}

	@Test
	public void creditSimulationTakesABrandsModelToTheCreditCalculator() throws Exception {
		// The credit simulation has its own brand gallery: choosing the second brand, then that
		// brand's second model and its first variant, should reach the calculator with those names
		// and ids.
		CatalogueGroup g = catalogue();
		click(current(g), "Credit Simulation");
		CreditSimActivity sim = (CreditSimActivity) current(g);
		assertEquals("[Daihatsu, Toyota]", CreditSimActivity.coverBrandAdapter.list.toString());
		Gallery brands = sim.findViewById(R.id.BrandGallery01);
		// At most three steps, enough for two brands, move the selection until the static
		// selectedBrand names the wanted brand.
		for (int i = 0; i < 3 && !CreditSimActivity.selectedBrand.brandName.equals("Toyota"); i++) brands.setSelection(brands.getSelectedItemPosition() + 1);
		clickCentred(brands);
		VehiclesActivity v = (VehiclesActivity) current(g);
		waitFor(() -> v.lastPage == VehiclesActivity.PAGE_SELECTMODELLIST);
		assertEquals(List.of("Avanza", "Kijang Innova", "Yaris"), models(v));
		Catalog_Model_Dtl_Act d = openModel(g, v, 1);
		((Gallery) d.findViewById(R.id.gallerySpec)).performItemClick(null, 0, 0);
		click(d, "Credit Calculator");
		// The calculator choice is confirmed through the alert's positive button, and idling the
		// looper then runs the posted start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent calc = shadowOf(d).getNextStartedActivity();
		assertEquals(CalculatorEdit.class.getName(), calc.getComponent().getClassName());
		Bundle b = calc.getExtras();
		// getBoolean reads ISEDIT with true as its default, so the expected false shows that the
		// extra was set.
		assertEquals("Toyota/1/Kijang Innova/102/2.0 G M/T/10201/false", b.getString("brand") + "/" + b.getString("brandId") + "/" + b.getString("model") + "/"
				+ b.getString("modelId") + "/" + b.getString("variant") + "/" + b.getString("variantId") + "/" + b.getBoolean("ISEDIT", true));
		click(d, "Back");
		click(v, "Back");
		g.finishFromChild(v); // host's part: Robolectric's finish() does not tell the parent
		assertTrue(current(g) instanceof CreditSimActivity && shown(g).contains("Credit Simulation"));
	}

	@Test
	public void creditSimulationDownloadsTheBrandsWhenNoneAreStored() throws Exception {
		CatalogueGroup g = catalogue();
		// no brands stored, and none written back by the start's own brand download still under way
		waitFor(() -> {
			db().deleteRecordInDB("t_brand", null, null);
			db().close();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return query("select brandId from t_brand").isEmpty();
		});
		click(current(g), "Credit Simulation");
		CreditSimActivity sim = (CreditSimActivity) current(g);
		// With no stored brands, the simulation downloads them before it shows its brand list
		// page.
		waitFor(() -> sim.lastPage == CreditSimActivity.PAGE_SELECTBRANDLIST);
		assertEquals("[Daihatsu, Toyota]", CreditSimActivity.coverBrandAdapter.list.toString());
		assertEquals(List.of("Daihatsu", "Toyota"), query("select brandName from t_brand order by brandName"));
	}

	@Test
	public void refreshInTheOptionsMenuFetchesWhatChangedOnTheServer() throws Exception {
		CatalogueGroup g = catalogue();
		Gallery brands = current(g).findViewById(R.id.BrandGallery01);
		brands.setSelection(brands.getSelectedItemPosition() + 1);
		waitFor(() -> shown(g).contains("Ayla"));
		RoboMenu menu = menu(g);
		assertEquals("Refresh", menu.findItem(R.id.item_refresh).getTitle().toString());
		assertTrue(menu.findItem(R.id.item_refresh).isEnabled());
		// A new model for brand 2 is appended to the served models; the finally block removes it,
		// so the shared server data is restored.
		JSONObject sigra = new JSONObject().put("id", "204").put("brand", "2").put("name", "Sigra").put("order", "4").put("mia", 6).put("mod", "2099-01-01 00:00:00");
		JSONArray models = AppRun.serverData().getJSONArray("models");
		models.put(sigra);
		try {
			g.onOptionsItemSelected(menu.findItem(R.id.item_refresh));
			waitFor(() -> shown(g).contains("Sigra"));
			VehiclesActivity v = openBrand(g, "Daihatsu");
			assertEquals(List.of("Xenia", "Terios", "Ayla", "Sigra"), models(v));
			// Marking the model as deleted on the server makes the next refresh drop it from the
			// vehicles list.
			sigra.put("del", true);
			menu = menu(g);
			g.onOptionsItemSelected(menu.findItem(R.id.item_refresh));
			// Preparing the menu right after a refresh starts shows the item disabled while the
			// refresh runs.
			g.onPrepareOptionsMenu(menu);
			assertFalse(menu.findItem(R.id.item_refresh).isEnabled());
			waitFor(() -> v.lastPage == VehiclesActivity.PAGE_SELECTMODELLIST);
			assertEquals(List.of("Xenia", "Terios", "Ayla"), models(v));
		} finally {
			// The appended model is the last element, so removing the last index undoes the
			// append.
			models.remove(models.length() - 1);
		}
		Catalog_Model_Dtl_Act d = openModel(g, (VehiclesActivity) current(g), 0);
		JSONArray variants = null;
		for (int i = 0; i < models.length(); i++)
			if (models.getJSONObject(i).getString("id").equals("201")) variants = models.getJSONObject(i).getJSONArray("variants");
		// Adds a third variant to model 201, given as id, name, description and price, and removes
		// it again in finally.
		variants.put(new JSONArray().put("20103").put("1.5 D A/T").put("Automatic, 7 seats").put(221000000L));
		try {
			// The detail screen has its own refresh item, which is triggered through the activity
			// shadow's menu click.
			shadowOf(d).clickMenuItem(R.id.item_refresh);
			waitFor(() -> shown(d).contains("1.5 D A/T"));
		} finally {
			variants.remove(variants.length() - 1);
		}
		click(d, "Back");
	}

	// ---- the path from the app's start, and the host's part Robolectric leaves out

	private static CatalogueGroup catalogue() throws Exception {
		// Starts the app and hands the splash's OK back to the tabs. It then waits for 37
		// model-in-action rows, both brands together, before opening tab 2 and waiting for its
		// models to show.
		MainTabs tabs = AppRun.startMainTabs().get();
		Intent si = shadowOf(tabs).getNextStartedActivity();
		SplashAWO splash = Robolectric.buildActivity(SplashAWO.class, si).setup().get();
		// The splash is built by hand from the intent the tabs started, and it is ready once the
		// agreement button shows and both brands are stored.
		waitFor(() -> shown(splash).contains("I agree") && query("select brandId from t_brand").size() == 2);
		click(splash, "I agree");
		// Robolectric does not deliver the splash's result by itself, so the tabs receive
		// RESULT_OK directly.
		shadowOf(tabs).receiveResult(si, Activity.RESULT_OK, null);
		// the refreshes that the splash's OK starts store both brands' models in action, the catalogue's last
		waitFor(() -> query("select maImageId from t_model_action").size() == 37);
		CatalogueGroup g = (CatalogueGroup) AppRun.openTab(tabs, 2);
		waitFor(() -> shown(g).contains("Avanza"));
		return g;
	}

	/**
	 * Steps the brand gallery at most three times until the static selected brand matches, then
	 * clicks it and waits for the vehicles screen's model list page.
	 */
	private static VehiclesActivity openBrand(CatalogueGroup g, String brand) throws Exception {
		Gallery brands = current(g).findViewById(R.id.BrandGallery01);
		for (int i = 0; i < 3 && !BrandsActivity.selectedBrand.brandName.equals(brand); i++) brands.setSelection(brands.getSelectedItemPosition() + 1);
		clickCentred(brands);
		VehiclesActivity v = (VehiclesActivity) current(g);
		waitFor(() -> v.lastPage == VehiclesActivity.PAGE_SELECTMODELLIST);
		return v;
	}

	/**
	 * The detail activity is not a group child: its intent is taken from the group's started
	 * activities and built with Robolectric, and it counts as ready once the variant gallery has
	 * items.
	 */
	private static Catalog_Model_Dtl_Act openModel(CatalogueGroup g, VehiclesActivity v, int position) throws Exception {
		Gallery cars = v.findViewById(R.id.CarGallery01);
		cars.setSelection(position);
		// Idling lets the gallery settle on its new selection before the centred item is clicked.
		ShadowLooper.idleMainLooper();
		clickCentred(cars);
		Catalog_Model_Dtl_Act d = Robolectric.buildActivity(Catalog_Model_Dtl_Act.class, shadowOf(g).getNextStartedActivity()).setup().get();
		waitFor(() -> ((Gallery) d.findViewById(R.id.gallerySpec)).getCount() > 0);
		return d;
	}

	/**
	 * Builds and prepares a fresh menu on each call, so the item states reflect the group at that
	 * moment.
	 */
	private static RoboMenu menu(CatalogueGroup g) {
		RoboMenu menu = new RoboMenu(g);
		g.onCreateOptionsMenu(menu);
		g.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * The current child comes from the shadowed manager, which is the last child started or
	 * reused.
	 */
	private static Activity current(CatalogueGroup g) {
		return g.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> models(VehiclesActivity v) {
		Gallery cars = v.findViewById(R.id.CarGallery01);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < cars.getCount(); i++) out.add(((T_Model) cars.getItemAtPosition(i)).modelName);
		return out;
	}

	/**
	 * Clicks the selected item as a tap in the gallery's centre would, then runs any posted work.
	 */
	private static void clickCentred(Gallery gallery) {
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), gallery.getSelectedItemId());
		ShadowLooper.idleMainLooper();
	}

	private static List<String> shown(Object screen) {
		return AppRun.texts(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : ((Dialog) screen).getWindow().getDecorView());
	}

	/**
	 * Fails with the text as its message when no visible view carries it.
	 */
	private static void click(Activity a, String text) {
		View v = findText(a.getWindow().getDecorView(), text);
		assertTrue(text, v != null);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search in which the first visible TextView whose text matches exactly wins, so
	 * hidden views with the same text are skipped.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/**
	 * Depth-first search for the first view of the given type, the root included.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		return null;
	}

}
