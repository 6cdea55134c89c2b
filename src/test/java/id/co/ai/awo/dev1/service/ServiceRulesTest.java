/*
 * Drives the Service tab end to end through the ServiceScreens helpers and checks four rules. It
 * checks each rule in three places: the dialogs and toasts shown, the app's own SQLite tables, and
 * the back-end reached by a second client. Each test begins with start() and a fresh account, so
 * no state carries from one test to the next except what the back-end keeps.
 */
package id.co.ai.awo.dev1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.activity.MyVehicleAdd;
import id.co.ai.awo.dev1.service.activity.Register;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks the Service jobs rest on: wrong password, empty required fields, a failed request, an ended session. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest extends ServiceScreens {
	@Test
	public void wrongPasswordIsRefusedAndKeepsTheLoginDialog() throws Exception {
		start();
		// The test logs out and signs in again so that the wrong password is tried from a
		// logged-out state on the same account.
		signUpAndLogIn();
		click(svc, "Logout");
		yes();
		Dialog d = logIn(email, "salah");
		assertTrue(said().contains("Invalid email or password"));
		assertTrue(d.isShowing());
		// A progress dialog left showing would mean the refused request never closed its wait
		// indicator.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof ProgressDialog && x.isShowing()));
		assertEquals(List.of("N"), rows("select isLogged from t_user"));
		// The menu is built and prepared by hand because the assertion needs the enabled state
		// that onPrepareOptionsMenu computes for the current login state.
		RoboMenu menu = new RoboMenu(svc);
		svc.onCreateOptionsMenu(menu);
		svc.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.item_logout).isEnabled());
	}

	@Test
	public void emptyRequiredFieldsAreNotSent() throws Exception {
		start();
		// signUp fills every field except the phone, so this first Register click has one required
		// field empty.
		Register reg = signUp("rahasia");
		click(reg, "Register");
		assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		// A "Failed" sign-in with the same credentials shows that the back-end never received the
		// incomplete registration.
		assertEquals("Failed", post("Authenticate", "email", email, "password", Utility.md5("rahasia")).getString("message"));
		type(reg, R.id.et_myacct_phone, "0811111");
		click(reg, "Register");
		done(reg);
		logIn(email, "rahasia");
		// The STNK number is left empty, so Submit must be refused before anything reaches the
		// server.
		MyVehicleAdd add = fillVehicle("Toyota", VIN1, "");
		click(add, "Submit");
		assertTrue(said().contains("Please fill in all fields."));
		assertFalse(add.isFinishing());
		// An empty vehicle list on the server confirms that the refused form was not sent.
		assertEquals(0, server("GetVehicleUserListAuthToken").getJSONArray("vehicleInfoAWO").length());
	}

	@Test
	public void failedDeleteKeepsTheVehicleAndAnEndedSessionLogsInAgainOnThisScreen() throws Exception {
		start();
		signUpAndLogIn();
		addVehicle("Toyota", VIN1, "B 1234 CD");
		// no answer at all: nothing listens on port 1
		System.setProperty("awo.service.url", "http://127.0.0.1:1/svc/");
		longPress(R.id.galleryVehicle, 0, "Delete Vehicle");
		yes();
		AppRun.server();
		// After the unanswered delete request, the local row remains.
		assertEquals(List.of("B1234CD"), rows("select stnkNo from t_user_vehicle"));
		// a sign-in elsewhere ends this session
		post("Authenticate", "email", email, "password", Utility.md5("rahasia"));
		longPress(R.id.galleryVehicle, 0, "Delete Vehicle");
		yes();
		assertTrue(said().contains("Session has ended. Please login again."));
		// Confirming the session message is expected to reopen the login dialog on this screen,
		// and only the password is typed into it.
		yes();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.findViewById(R.id.password), "rahasia");
		click(d, "Sign In");
		settle();
		assertFalse(d.isShowing());
		longPress(R.id.galleryVehicle, 0, "Delete Vehicle");
		yes();
		// Once the user signs in again, the same delete goes through and the local vehicle table
		// is emptied.
		assertEquals(0, count("t_user_vehicle"));
	}

	@Test
	public void endedSessionLogsOutThroughTheServer() throws Exception {
		start();
		signUpAndLogIn();
		addVehicle("Toyota", VIN1, "B 1234 CD");
		post("Authenticate", "email", email, "password", Utility.md5("rahasia"));
		// The refresh menu item is the request that meets the ended session here, not a delete.
		shadowOf(svc).clickMenuItem(R.id.item_refresh);
		settle();
		assertTrue(said().contains("Session has ended. Please login again."));
		assertTrue(texts(R.id.ViewFlipper01).contains("Login"));
		// An ended session clears all local account state: the login flag, the cached vehicles and
		// the cached token.
		assertEquals(List.of("N"), rows("select isLogged from t_user"));
		assertEquals(0, count("t_user_vehicle"));
		assertEquals("", Utility.getTokenLoginToCache(svc));
	}
}
