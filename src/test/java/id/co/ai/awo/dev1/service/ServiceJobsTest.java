/*
 * Runs each job of the Service tab from the app's start: the brand feature grid, registering and
 * logging in, resetting and changing the password, editing the account, adding, editing, selling
 * and deleting vehicles, booking and cancelling a service, and reading reminders, status and
 * history. Every test begins with start() and most continue with signUpAndLogIn() from
 * ServiceScreens. They then drive svc and the activities it opens, letting background work finish
 * with settle(). Each job is checked three ways: through the messages collected by said(), through
 * rows in the local tables via rows() and count(), and through the server's own answers via
 * server() or post().
 */
package id.co.ai.awo.dev1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.activity.BookServiceAct;
import id.co.ai.awo.dev1.service.activity.EditMyAccount;
import id.co.ai.awo.dev1.service.activity.MyVehicleEdit;
import id.co.ai.awo.dev1.service.activity.MyVehicleSell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** One job of the Service tab per test, each from the app's start against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends ServiceScreens {
	@Test
	public void featureGridShowsBrandsAndTheirServiceDescription() throws Exception {
		start();
		assertTrue(AppRun.texts(svc.findViewById(R.id.ViewFlipper01)).containsAll(List.of("Login", "Toyota", "Daihatsu")));
		GridView grid = svc.findViewById(R.id.GridViewBS);
		// each menu choice shuffles the brands again; a tile still opens its own brand's description
		for (int round = 0; round < 6; round++) {
			if (round > 0) shadowOf(svc).clickMenuItem(R.id.item_share);
			settle();
			// With two brands in the grid, Toyota sits at position 0 or 1, and its position is
			// found afresh each round.
			int toyota = "Toyota".equals(((com.zenvevex.android.table.T_Brand) grid.getItemAtPosition(0)).brandName) ? 0 : 1;
			// The view at that position is passed along, as a real tap would pass it.
			grid.performItemClick(grid.getChildAt(toyota), toyota, toyota);
			settle();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals("Book periodic maintenance at Toyota service branches", shadowOf((WebView) d.findViewById(R.id.webviewServDesc)).getLastLoadDataWithBaseURL().data);
			d.dismiss();
		}
	}

	@Test
	public void registerAndLogIn() throws Exception {
		start();
		signUpAndLogIn();
		assertTrue(said().contains("Registration succeeded. Please check your email."));
		assertTrue(texts(R.id.tblAccount).containsAll(List.of("Budi Santoso", email, "Jl. Sudirman 1, Jakarta Pusat", "0811111")));
		// After registration, t_user still holds loggedFlag N for the new email.
		assertEquals(List.of("N"), rows("select loggedFlag from t_user where email = ?", email));
	}

	@Test
	public void resetPasswordFromTheLoginDialog() throws Exception {
		start();
		signUpAndLogIn();
		click(svc, "Logout");
		yes();
		click(svc, "Login");
		Dialog d = ShadowDialog.getLatestDialog();
		click(d, "Forgot Password");
		type(d.findViewById(R.id.emailReset), email);
		click(d, "Send Password");
		settle();
		assertTrue(said().contains("A new password has been sent to " + email + "."));
		// After the reset, the old password rahasia, sent as its Utility.md5 hash, no longer
		// authenticates.
		assertEquals("Failed", post("Authenticate", "email", email, "password", Utility.md5("rahasia")).getString("message"));
	}

	@Test
	public void editAccountAndChangePassword() throws Exception {
		start();
		signUpAndLogIn();
		click(svc, "Edit Account");
		EditMyAccount acct = next(EditMyAccount.class);
		type(acct, R.id.et_myacct_address, "Jl. Thamrin 2");
		click(acct, "Save");
		done(acct);
		assertTrue(said().contains("Account updated."));
		assertTrue(texts(R.id.tblAccount).contains("Jl. Thamrin 2, Jakarta Pusat"));
		click(svc, "Edit Account");
		acct = next(EditMyAccount.class);
		type(acct, R.id.et_chgpwd_oldpwd, "rahasia");
		type(acct, R.id.et_chgpwd_newpwd, "baru1234");
		type(acct, R.id.et_chgpwd_verifypwd, "baru1234");
		click(acct, "Change Password");
		done(acct);
		assertTrue(said().contains("Password changed."));
		// The server accepts the hash of the new password after the change.
		assertEquals("Success", post("Authenticate", "email", email, "password", Utility.md5("baru1234")).getString("message"));
	}

	@Test
	public void logOutFromTheOptionsMenu() throws Exception {
		start();
		signUpAndLogIn();
		addVehicle("Toyota", VIN1, "B 1234 CD");
		shadowOf(svc).clickMenuItem(R.id.item_logout);
		yes();
		assertTrue(said().contains("Success"));
		assertTrue(texts(R.id.ViewFlipper01).contains("Login"));
		// After logout, t_user shows N, the local vehicles are deleted and the server rejects the
		// old session's token.
		assertEquals(List.of("N"), rows("select isLogged from t_user"));
		assertEquals(0, count("t_user_vehicle"));
		assertEquals("Session has ended. Please login again.", server("GetVehicleUserListAuthToken").getString("errorMessage"));
		// logged in again, but the vehicle list can't be fetched: the tabs open with no vehicle
		click(svc, "Login");
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.findViewById(R.id.email), email);
		type(d.findViewById(R.id.password), "rahasia");
		click(d, "Sign In");
		// Waits, without idling the looper, until svc's handler has message 5 queued. The service
		// URL is then pointed at a loopback port before settle runs that message, so the vehicle
		// list fetch fails.
		for (int i = 0; i < 200 && !svc.handler.hasMessages(5); i++) Thread.sleep(50);
		System.setProperty("awo.service.url", "http://127.0.0.1:1/svc/");
		settle();
		AppRun.server();
		click(svc, "Reminder");
		click(svc, "Status");
		click(svc, "Service History");
		// With no vehicle fetched, the history page shows its placeholder.
		assertTrue(texts(R.id.rl_service_hist).contains("No service history"));
	}

	@Test
	public void addTwoVehiclesAndEditOne() throws Exception {
		start();
		signUpAndLogIn();
		addVehicle("Toyota", VIN1, "B 1234 CD");
		addVehicle("Daihatsu", VIN2, "B 5678 EF");
		assertTrue(texts(R.id.galleryVehicle).containsAll(List.of("Avanza", "B 1234 CD", "Xenia", "B 5678 EF")));
		// getVehicleSelected with VIN2 returns the t_user_vehicle rowId stored for that VIN.
		assertEquals(rows("select rowId from t_user_vehicle where vin = ?", VIN2), List.of(String.valueOf(
				(int) ReflectionHelpers.callInstanceMethod(svc, "getVehicleSelected", ClassParameter.from(String.class, VIN2)))));
		longPress(R.id.galleryVehicle, 0, "Edit Vehicle");
		MyVehicleEdit edit = next(MyVehicleEdit.class);
		pick(edit, R.id.sp_vehicleadd_variant, "Yaris");
		type(edit, R.id.et_vehicleadd_desc, "Family car");
		click(edit, "Submit");
		done(edit);
		assertTrue(texts(R.id.galleryVehicle).containsAll(List.of("Yaris", "B 1234 CD", "Xenia")));
		// The server's first vehicle is the edited one, and it carries the new variant and
		// description.
		JSONArray v = server("GetVehicleUserListAuthToken").getJSONArray("vehicleInfoAWO");
		assertEquals(2, v.length());
		assertEquals("Yaris", v.getJSONObject(0).getString("variant"));
		assertEquals("Family car", v.getJSONObject(0).getString("description"));
	}

	@Test
	public void bookAServiceAndCancelIt() throws Exception {
		start();
		signUpAndLogIn();
		addVehicle("Toyota", VIN1, "B 1234 CD");
		click(svc, "Book Service");
		BookServiceAct book = next(BookServiceAct.class);
		Calendar day = Calendar.getInstance();
		// The booking day is three days ahead, or four when today is Thursday. Thursday + 3 would
		// be Sunday, so 4 gives Monday. No other weekday + 3 lands on Sunday.
		day.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY ? 4 : 3);
		// The date is typed as English dd MMM yyyy followed by the time.
		type(book, R.id.et_serviceadd_booking_date, new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(day.getTime()) + " 10:00:00");
		type(book, R.id.et_serviceadd_desc, "Check brakes");
		click(book, "Submit");
		settle();
		yes();
		// Two confirmation dialogs are accepted one after the other before the booking screen
		// finishes.
		yes();
		done(book);
		List<String> booking = texts(R.id.rl_booking);
		assertTrue(booking.toString(), booking.containsAll(List.of("B 1234 CD", "Active", "Toyota Soekarno Hatta Bandung, Bandung", "Check brakes")));
		// a second booking of the vehicle on the same day is refused
		click(svc, "Book Service");
		BookServiceAct again = next(BookServiceAct.class);
		type(again, R.id.et_serviceadd_booking_date, new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(day.getTime()) + " 11:00:00");
		click(again, "Submit");
		settle();
		// The second booking on the same day ends with a message starting "Failed to update the
		// booking", and t_booking_service still holds one row.
		assertTrue(said().toString(), said().get(said().size() - 1).startsWith("Failed to update the booking"));
		assertEquals(1, count("t_booking_service"));
		// The refused booking screen is closed before the booking gallery is long-pressed.
		again.finish();
		longPress(R.id.galleryBooking, 0, "Cancel Booking");
		yes();
		assertTrue(said().contains("Success"));
		assertTrue(texts(R.id.rl_booking).contains("No booking"));
		// The cancelled booking stays as a row with status Canceled.
		assertEquals(List.of("Canceled"), rows("select status from t_booking_service"));
	}

	@Test
	public void historyRemindersAndStatusWithTheirCounts() throws Exception {
		start();
		signUpAndLogIn();
		addVehicle("Toyota", VIN1, "B 1234 CD");
		RoboMenu menu = new RoboMenu(svc);
		svc.onCreateOptionsMenu(menu);
		svc.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.item_refresh).isEnabled());
		shadowOf(svc).clickMenuItem(R.id.item_refresh);
		settle();
		// After a refresh the service tab's badge shows 3.
		assertTrue(AppRun.texts(tabs.getTabWidget().getChildTabViewAt(4)).contains("3"));
		assertEquals(View.VISIBLE, svc.findViewById(R.id.reminder_count).getVisibility());
		click(svc, "Reminder");
		settle();
		assertTrue(texts(R.id.rl_reminder).containsAll(List.of("Periodic service at 40.000 km is due", "Your STNK must be renewed next month")));
		assertFalse(texts(R.id.rl_reminder).contains("No reminder"));
		// Opening the reminders marks both rows read, and the badge drops to 1.
		assertEquals(List.of("1", "1"), rows("select read from t_service_reminder"));
		assertTrue(AppRun.texts(tabs.getTabWidget().getChildTabViewAt(4)).contains("1"));
		click(svc, "Status");
		settle();
		assertTrue(texts(R.id.rl_service_status).containsAll(List.of("In progress", "SO-1005", "Waiting for brake pads", "1400000")));
		// the record is laid over the "No service status" label
		View status = svc.findViewById(R.id.rl_service_status), record = svc.findViewById(R.id.ll_record), label = svc.findViewById(R.id.TextViewServiceStatus);
		// The status view is measured at an exact width of 480 and an unspecified height, then
		// laid out. The record's bounds must then cover the label's.
		status.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		status.layout(0, 0, 480, status.getMeasuredHeight());
		assertTrue(record.getTop() <= label.getTop() && record.getBottom() >= label.getBottom());
		// After the status has been viewed, the server reports 0 notifications for the vehicle.
		assertEquals("0", server("GetVehicleUserListAuthToken").getJSONArray("vehicleInfoAWO").getJSONObject(0).getString("totalNotification"));
		click(svc, "Service History");
		settle();
		List<String> hist = texts(R.id.rl_service_hist);
		// The first page shows the three newest orders and a pull prompt. SO-1001 and the details
		// are not shown yet.
		assertTrue(hist.containsAll(List.of("SO-1004", "SO-1003", "SO-1002", "Pull up to load more")));
		assertFalse(hist.contains("SO-1001") || hist.contains("All good"));
		// Tapping the intro expands the details of the shown record.
		svc.findViewById(R.id.rl_intro).performClick();
		assertTrue(texts(R.id.rl_service_hist).containsAll(List.of("Periodic service 30.000 km", "Engine oil 4L", "Oil filter", "All good")));
		com.cyrotor.android.lib.ServiceScrollView sv = svc.findViewById(R.id.sv_service);
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		long t = android.os.SystemClock.uptimeMillis();
		// Scrolling to the bottom and sending ACTION_UP loads the next page, which holds SO-1001
		// and ends with "No more data".
		sv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		settle();
		assertTrue(texts(R.id.rl_service_hist).containsAll(List.of("SO-1001", "01.06.2012", "No more data")));
	}

	@Test
	public void sellAVehicleAndDeleteIt() throws Exception {
		start();
		signUpAndLogIn();
		addVehicle("Toyota", VIN1, "B 1234 CD");
		addVehicle("Daihatsu", VIN2, "B 5678 EF");
		longPress(R.id.galleryVehicle, 1, "Sell Vehicle");
		MyVehicleSell sell = next(MyVehicleSell.class);
		type(sell, R.id.et_vehicleadd_km, "40000");
		type(sell, R.id.et_vehicleadd_price, "150000000");
		type(sell, R.id.et_vehicleadd_color, "Silver");
		type(sell, R.id.et_vehicleadd_notes, "Well kept");
		pick(sell, R.id.sp_vehicleadd_transmission, "Manual");
		pick(sell, R.id.sp_vehicleadd_sellto, "All");
		pick(sell, R.id.sp_vehicleadd_publish_period, "1 Month");
		pick(sell, R.id.sp_vehicleadd_show_history, "Yes");
		click(sell, "Submit");
		done(sell);
		// The server stores the sale with the price that was typed.
		assertEquals("150000000", server("GetVehicleSellUserAWO").getJSONArray("d").getJSONObject(0).getString("price"));
		click(svc, "Logout");
		yes();
		logIn(email, "rahasia");
		settle();
		// After logging in again, the local row for plate B5678EF, stored without spaces, holds
		// the price fetched from the server.
		assertEquals(List.of("150000000"), rows("select price from t_user_vehicle where stnkNo = 'B5678EF'"));
		longPress(R.id.galleryVehicle, 1, "Delete Vehicle");
		yes();
		// Deleting gallery item 1 leaves only the first vehicle, both locally and on the server.
		assertEquals(List.of("B1234CD"), rows("select stnkNo from t_user_vehicle"));
		assertFalse(texts(R.id.galleryVehicle).contains("B 5678 EF"));
		assertEquals(1, server("GetVehicleUserListAuthToken").getJSONArray("vehicleInfoAWO").length());
	}
}
