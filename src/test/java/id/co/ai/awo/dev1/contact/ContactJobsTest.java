/*
 * Drives the contact tab through Robolectric. Each test sets the device's last GPS fix, may
 * install the maps services package, starts the tabs, and opens tab 0 and then tab 1. It then
 * works the area list, branch lists, map markers, branch info, nearby search or POI filter. The
 * group's current child is read through the shadowed LocalActivityManager after each tap, and
 * screens the group launches outside itself are taken from its started intents and built with
 * Robolectric.
 */
package id.co.ai.awo.dev1.contact;

import static id.co.ai.awo.dev1.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Utility;
import com.google.android.gms.maps.model.Marker;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.MainTabs;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.bean.Contact;
import id.co.ai.awo.dev1.service.activity.BookServiceAct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Contact tab's jobs from the app's start against the stubs/ server: branches Toyota Gunung Sahari
 * (Jakarta Pusat), Toyota Soekarno Hatta Bandung, Daihatsu Sunter (Jakarta Utara), Daihatsu Surabaya;
 * POI categories Gas Station, ATM, Hospital.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	/**
	 * Latitude and longitude pairs used as device fixes; the route check below shows the first
	 * pair as its start point.
	 */
	private static final double[] SUNTER = { -6.1358, 106.8870 }, CIKAMPEK = { -6.55, 107.25 };
	private MainTabs tabs;
	private ContactsGroup g;

	@Before
	public void freshProcess() {
		// The map screen's gallery position is static, so it is reset to stop one test's selection
		// from carrying over to the next.
		MainMapActivity.LAST_GALLERY_POSITION = 0;
	}

	/** The device's part: its last GPS fix. */
	private static void locate(double[] at) {
		// simulateLocation sets this fix as the provider's latest location; the fix is stamped
		// with the current time.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(at[0]);
		loc.setLongitude(at[1]);
		loc.setTime(System.currentTimeMillis());
		Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	/** The app's start on a device with Google Play services: News (brands, cities), then Contact. */
	private MainMapActivity open(boolean playServices) throws Exception {
		// Installing a package under the maps services name makes the tab show the map screen;
		// without it the group shows ErrorActivity, so no map screen is returned.
		if (playServices) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		}
		tabs = AppRun.startMainTabs().get();
		AppRun.openTab(tabs, 0);
		g = (ContactsGroup) AppRun.openTab(tabs, 1);
		if (!playServices) return null;
		MainMapActivity m = (MainMapActivity) shown();
		// Waits until the area list holds at least two rows before handing the screen over.
		waitFor(() -> names(m).size() > 1);
		return m;
	}

	private Activity shown() {
		return g.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> names(Activity a) {
		ListView lv = a.findViewById(R.id.lv_area);
		List<String> out = new ArrayList<>();
		// The rows are Contact beans, and their names are what the tests compare.
		for (int i = 0; i < lv.getCount(); i++) out.add(((Contact) lv.getItemAtPosition(i)).getName());
		return out;
	}

	/** Taps a row of the side list and returns the screen then shown, once its list is filled. */
	private Activity tap(Activity a, String name) throws Exception {
		((ListView) a.findViewById(R.id.lv_area)).performItemClick(null, names(a).indexOf(name), 0);
		// The tap pushes a new child, so the screen is read again from the group.
		Activity next = shown();
		waitFor(() -> !names(next).isEmpty());
		return next;
	}

	/** "<" on a pushed screen; the host's part: Robolectric's finish() does not reach the parent group. */
	private Activity back(Activity a) {
		// Clicks the back button, checks that the child is finishing, and passes the finish on to
		// the group by hand.
		a.findViewById(R.id.btnBackToAreas).performClick();
		assertTrue(a.isFinishing());
		g.finishFromChild(a);
		return shown();
	}

	private Activity nearby(Activity a) throws Exception {
		a.findViewById(R.id.btnShowNearby).performClick();
		Activity n = shown();
		waitFor(() -> !names(n).isEmpty());
		return n;
	}

	private static String alert() {
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void branchListOpensBranchInfoToCallAndRoute() throws Exception {
		locate(SUNTER);
		MainMapActivity m = open(true);
		// At the first fix, the brand selected first lists these two areas.
		assertEquals(List.of("Jakarta Utara", "Surabaya"), names(m));
		// the logo strip draws the logo beside the chosen one, as a device's does after a selection
		Gallery logos = m.findViewById(R.id.galleryLogo);
		// Draws logo position 1, the neighbour of the selected logo, so the check below shows that
		// the marker passed on still comes from the selected brand.
		logos.getAdapter().getView(1, null, logos);
		Activity branches = tap(m, "Jakarta Utara");
		assertEquals(List.of("Daihatsu Sunter"), names(branches));
		// the chosen brand's marker, not that of the logo drawn beside it
		assertEquals(AppRun.query("select imageContactUrl from t_brand where brandName = ?", "Daihatsu"), List.of(branches.getIntent().getStringExtra("marker")));
		assertTrue(AppRun.texts(branches.getWindow().getDecorView()).contains("Branches of Jakarta Utara"));
		assertEquals("Daihatsu Sunter", ((MapBranchActivity) branches).googleMap.getMarkers().get(0).getTitle());
		tap(branches, "Daihatsu Sunter");
		// Tapping a branch starts BranchInfo through the group, so its intent is read from the
		// group's shadow; it is then built three times, one instance for each check.
		Intent bi = Shadows.shadowOf(g).getNextStartedActivity();
		List<String> info = AppRun.texts(Robolectric.buildActivity(BranchInfo.class, bi).setup().get().getWindow().getDecorView());
		assertTrue(info.containsAll(List.of("Daihatsu Sunter", "Jl. Danau Sunter Utara No. 1", "021-6511234", "08:00 - 16:00", "08:00 - 12:00")));
		BranchInfo call = Robolectric.buildActivity(BranchInfo.class, bi).setup().get();
		call.findViewById(R.id.number1).performClick();
		Intent dial = Shadows.shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:021-6511234", dial.getDataString());
		BranchInfo route = Robolectric.buildActivity(BranchInfo.class, bi).setup().get();
		route.findViewById(R.id.btnMap).performClick();
		Intent map = Shadows.shadowOf(route).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The start point is the device fix printed as a double, 106.887, while the end point is
		// the branch's stored text, 106.8870.
		assertEquals("http://maps.google.com/maps?saddr=-6.1358,106.887&daddr=-6.1358,106.8870&z=17", map.getDataString());
		// with every location provider switched off, the route button says so
		LocationManager lm = (LocationManager) route.getSystemService(Context.LOCATION_SERVICE);
		// Every provider is switched off so that the route button has no location source at all.
		for (String provider : lm.getAllProviders()) Shadows.shadowOf(lm).setProviderEnabled(provider, false);
		route.findViewById(R.id.btnMap).performClick();
		assertEquals(route.getString(R.string.msg_error_location), alert());
	}

	@Test
	public void bookingFromBranchLogsInAndOpensBookService() throws Exception {
		// Registers the account on the server first, so the login later in the test can succeed.
		CallJSON ws = new CallJSON();
		ws.getResponseAsObjectNoCollAfter_dWcf(ws.getURL() + "/RegisterAccountNew",
				new JSONObject().put("email", "contact.book@example.com").put("password", Utility.md5("rahasia")));
		locate(SUNTER);
		MapBranchActivity branches = (MapBranchActivity) tap(open(true), "Jakarta Utara");
		Marker sunter = branches.googleMap.getMarkers().get(0);
		// Clicking the marker's info window opens the branch info, just as tapping the list row
		// does.
		branches.googleMap.clickInfoWindow(sunter);
		Intent bi = Shadows.shadowOf(g).getNextStartedActivity();
		BranchInfo info = Robolectric.buildActivity(BranchInfo.class, bi).setup().get();
		info.findViewById(R.id.btnBookService).performClick();
		assertEquals("Please login to book a service.", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.email)).setText("contact.book@example.com");
		((EditText) login.findViewById(R.id.password)).setText("rahasia");
		login.findViewById(R.id.ButtonSignIn).performClick();
		// The branch info finishes after a successful login and starts booking with the branch's
		// brand, area and address.
		waitFor(info::isFinishing);
		Intent book = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals(BookServiceAct.class.getName(), book.getComponent().getClassName());
		assertEquals("DAIHATSU|Jakarta Utara|Jl. Danau Sunter Utara No. 1|Y", book.getStringExtra("brand") + "|" + book.getStringExtra("area")
				+ "|" + book.getStringExtra("address") + "|" + book.getStringExtra("fromContact"));
		// the login result reaches the group, which tells the other tabs
		Shadows.shadowOf(g).receiveResult(bi, Activity.RESULT_OK, Shadows.shadowOf(info).getResultIntent());
		// After the group receives the result, the first broadcast carries the all-tabs action
		// with a service update.
		Intent update = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("action.alltabs service.update", update.getAction() + " " + update.getStringExtra("action"));
	}

	@Test
	public void mapSyncsBrandBranchesAndPoiCategoriesAndSavesPoiSelection() throws Exception {
		locate(SUNTER);
		MainMapActivity m = open(true);
		((Gallery) m.findViewById(R.id.galleryLogo)).setSelection(1);
		waitFor(() -> names(m).contains("Bandung"));
		assertEquals(List.of("Bandung", "Jakarta Pusat"), names(m));
		// Selecting the second logo switches the stored brand, which is what loads the other
		// areas.
		assertEquals("TOYOTA", Utility.getBrand(m));
		Activity branches = tap(m, "Jakarta Pusat");
		assertEquals(List.of("Toyota Gunung Sahari"), names(branches));
		branches.findViewById(R.id.btnShowBranch).performClick();
		assertTrue(AppRun.texts(branches.findViewById(R.id.rl_poi_filter)).containsAll(List.of("Gas Station", "ATM", "Hospital")));
		// The views with ids 1 and 2 are ticked, and the saved selection then holds those same
		// numbers.
		branches.findViewById(1).performClick();
		branches.findViewById(2).performClick();
		branches.findViewById(R.id.btnApplyFilter).performClick();
		assertEquals(List.of(1, 2), Utility.getPoiSelection(branches));
		// the synced POIs as their map overlay opens them
		for (String[] p : new String[][] { { "ATM Details", "ATM Plaza Atrium", "Plaza Atrium 1 Jl. Senen Raya 135 10410", "Jakarta Pusat" },
				{ "Gas Station Details", "SPBU Sunter", "Jl. Danau Sunter Selatan 12 14350", "Jakarta Utara" } }) {
			// Each POI screen is built from a name and area, and the first three texts it shows
			// are the heading, the name and the address.
			Intent poi = new Intent(branches, PoiInfo.class).putExtra("poiName", p[1]).putExtra("poiArea", p[3]);
			assertEquals(List.of(p[0], p[1], p[2]), AppRun.texts(Robolectric.buildActivity(PoiInfo.class, poi).setup().get().getWindow().getDecorView()).subList(0, 3));
		}
	}

	@Test
	public void nearbyKeepsBranchesWithinTheRadiusInNameOrderAndShares() throws Exception {
		locate(CIKAMPEK);
		MainMapActivity m = open(true);
		((Gallery) m.findViewById(R.id.galleryLogo)).setSelection(1);
		waitFor(() -> names(m).contains("Bandung"));
		Activity near = nearby(m);
		// Bandung is the nearer one (60 km against 63 km); the list is in name order
		assertEquals(List.of("Toyota Gunung Sahari", "Toyota Soekarno Hatta Bandung"), names(near));
		// Both branches within the radius also get a marker on the map.
		assertEquals(2, ((BranchNearbyActivity) near).googleMap.getMarkers().size());
		near.findViewById(R.id.btnContactMail).performClick();
		Intent share = Shadows.shadowOf(near).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Moving the fix before going back means the second nearby search starts from the new
		// place, where only one branch is kept.
		locate(SUNTER);
		Activity areas = back(near);
		waitFor(() -> names(areas).contains("Bandung"));
		assertEquals(List.of("Toyota Gunung Sahari"), names(nearby(areas)));
	}

	@Test
	public void nearbyWithoutLocationShowsTheErrorAndStays() throws Exception {
		// No fix was simulated, so the nearby button raises an alert and the map screen stays
		// current.
		MainMapActivity m = open(true);
		m.findViewById(R.id.btnShowNearby).performClick();
		assertEquals("Location service is not available.", alert());
		assertEquals(m, shown());
	}

	@Test
	public void withoutPlayServicesTheTabShowsErrorActivity() throws Exception {
		open(false);
		// Without the maps package the group's child is the error screen, and its message is
		// visible in the group's window.
		assertTrue(shown() instanceof ErrorActivity);
		assertTrue(AppRun.texts(g.getWindow().getDecorView()).contains("Google Maps is not available on this device."));
	}
}
