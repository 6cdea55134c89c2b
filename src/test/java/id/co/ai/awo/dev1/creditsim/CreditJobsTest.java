package id.co.ai.awo.dev1.creditsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.MainTabs;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.activity.AWO_CreditCalActivity;
import id.co.ai.awo.dev1.creditsim.activity.Calculator;
import id.co.ai.awo.dev1.creditsim.activity.CalculatorEdit;
import id.co.ai.awo.dev1.splash.SplashAWO;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.londatiga.android.QuickAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Credit calculator tab's jobs from the app's start against the stubs/ server (brands 1 Toyota, 2 Daihatsu; city
 * prices on top of a variant's: Bandung +1.500.000, Jakarta Utara +500.000; programs Regular Credit for Toyota:
 * ACP 1,75, rate 7,5, insurance 3,15, depreciation 100/80/80/80, TJH 300.000, fees 700.000 + 50.000; Low Down Payment
 * for Daihatsu: ACP 2, rate 8,5, insurance 3,5, depreciation 100/85/80/75, TJH 350.000, fees 900.000 + 60.000).
 */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {
	private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
	private MainTabs tabs;
	private Calculator c;
	private Intent editIntent;

	@Before
	public void start() throws Exception {
		// spinners report a selection when laid out, as on a device (Robolectric's default reports it with no view)
		System.setProperty(REAL_SPINNER, "true");
		openTab();
	}

	@After
	public void end() {
		System.clearProperty(REAL_SPINNER);
		AstraApplication.DEBUG = false;
	}

	/** The app's start: MainTabs, its splash (the brand sync) and the Credit calculator tab shown in the tab content. */
	private void openTab() throws Exception {
		tabs = AppRun.startMainTabs().get();
		SplashAWO splash = Robolectric.buildActivity(SplashAWO.class, Shadows.shadowOf(tabs).getNextStartedActivity()).setup().get();
		await(() -> Utility.getBrandListAWOFromDB(splash, false).size() == 2);
		c = (Calculator) AppRun.openTab(tabs, 3);
	}

	private static void await(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Waits until no progress dialog shows (the app's tasks run behind them). */
	private static void settle() throws Exception {
		await(() -> true);
		Thread.sleep(100);
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private static Dialog shown(int viewId) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(viewId) != null) found = d;
		return found;
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? Shadows.shadowOf(d).getMessage().toString() : null;
	}

	private static void pick(int item) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(null, item, item);
		if (d.isShowing()) d.dismiss();
		settle();
	}

	private static void select(Spinner s, String name) throws Exception {
		await(() -> index(s, name) >= 0);
		s.setSelection(index(s, name));
		settle();
		await(() -> name.equals(String.valueOf(s.getSelectedItem())));
	}

	private static int index(Spinner s, String name) {
		for (int i = 0; s.getAdapter() != null && i < s.getCount(); i++)
			if (name.equals(String.valueOf(s.getItemAtPosition(i)))) return i;
		return -1;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void agree(boolean doNotShowAgain) throws Exception {
		Dialog d = shown(R.id.cbShow);
		if (doNotShowAgain) d.findViewById(R.id.cbShow).performClick();
		d.findViewById(R.id.btnOK).performClick();
		settle();
	}

	private CalculatorEdit openEdit() throws Exception {
		c.findViewById(R.id.btn_add).performClick();
		editIntent = Shadows.shadowOf(c).getNextStartedActivity();
		CalculatorEdit e = Robolectric.buildActivity(CalculatorEdit.class, editIntent).setup().get();
		await(() -> text(e, R.id.tv_city_data).length() > 0);
		settle();
		// the start's list task closes the shared progress dialog 3 s later; the car picker waits on that dialog
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return e;
	}

	private void pickCar(CalculatorEdit e, String brand, String model, String variant) throws Exception {
		e.findViewById(R.id.rl_model).performClick();
		await(() -> shown(R.id.sp_brand) != null);
		Dialog d = shown(R.id.sp_brand);
		select(d.findViewById(R.id.sp_brand), brand);
		select(d.findViewById(R.id.sp_model), model);
		select(d.findViewById(R.id.sp_variant), variant);
		d.findViewById(R.id.btn_done).performClick();
		settle();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	/** Types into a field and leaves it, as the user does. */
	private static void type(CalculatorEdit e, int id, String value) throws Exception {
		TextView f = e.findViewById(id);
		f.requestFocus();
		f.setText("");
		f.setText(value);
		e.findViewById(R.id.et_profile).requestFocus();
		settle();
	}

	private void save(CalculatorEdit e, String name) throws Exception {
		((TextView) e.findViewById(R.id.et_profile)).setText(name);
		e.findViewById(R.id.btn_save).performClick();
		settle();
		assertTrue(e.isFinishing());
		Shadows.shadowOf(c).receiveResult(editIntent, Shadows.shadowOf(e).getResultCode(), Shadows.shadowOf(e).getResultIntent());
		settle();
	}

	/** Car, program, city, price, TACP, DP %, DP, tenor, rate, installment and first payment as the edit screen shows them. */
	private static List<String> figures(CalculatorEdit e) {
		List<String> out = new ArrayList<>();
		for (int id : new int[] { R.id.tv_model_data, R.id.tv_program_data, R.id.tv_city_data, R.id.et_vp, R.id.tv_acp_data, R.id.et_dp,
				R.id.et_rp, R.id.tv_ti_data, R.id.et_rate, R.id.tt_in, R.id.tt_tfp })
			out.add(text(e, id));
		return out;
	}

	private List<String> rows(String columns) {
		return Utility.getQueryFromAColumn(c, "select " + columns + " from t_credit_profile order by _id");
	}

	/** The value rows of a comparison column: name, car, program, price, city, TACP, DP, tenor, installment, rate, first payment. */
	private List<String> column(int id) {
		ListAdapter a = ((ListView) c.findViewById(id)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < 21; i += 2) out.add(String.valueOf(a.getItem(i)));
		return out;
	}

	private void quickAction(int editIcon, int item) throws Exception {
		c.findViewById(editIcon).performClick();
		QuickAction.getShowing().getItemView(item).performClick();
		settle();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Continues a started drag over the drag area and lifts the finger over the middle of {@code target}. */
	private static void dropOn(View area, View target) {
		int[] t = new int[2], a = new int[2];
		target.getLocationInWindow(t);
		area.getLocationInWindow(a);
		float x = t[0] - a[0] + target.getWidth() / 2f, y = t[1] - a[1] + target.getHeight() / 2f;
		touch(area, MotionEvent.ACTION_MOVE, x, y);
		touch(area, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void editScreenComputesAndSavesProfilesOfTwoPricesAndTenors() throws Exception {
		agree(true);
		CalculatorEdit e = openEdit();
		pickCar(e, "Toyota", "Kijang Innova", "2.0 V A/T");
		// 323.500.000 in Bandung, 30 %, 12 months, ACP: prepaid insurance 323.500.000 x 3,15 % + 300.000 = 10.490.250,
		// P = 226.450.000, AR = P x 1,075 = 243.433.750, P' = P + AR x 1,75 % = 230.710.090,6,
		// installment = round(P' x 1,075 / 12) = 20.667.779, first payment 750.000 + 97.050.000 + 10.490.250 + 20.667.779
		assertEquals(List.of("Toyota, Kijang Innova, 2.0 V A/T", "Regular Credit", "Bandung", "323.500.000", "ACP", "30", "97.050.000", "12", "7,5",
				"20.667.779", "128.958.029"), figures(e));
		save(e, "Plan A");
		e = openEdit();
		pickCar(e, "Daihatsu", "Xenia", "1.3 X M/T");
		e.findViewById(R.id.rl_city).performClick();
		pick(2);
		e.findViewById(R.id.rl_ti).performClick();
		pick(2);
		e.findViewById(R.id.rl_acp).performClick();
		pick(1);
		type(e, R.id.et_rp, "50000000");
		// 184.500.000 in Jakarta Utara, DP 50.000.000 (27,1 %), 36 months, non-ACP: insurance per year
		// 6.807.500 (prepaid), 156.825.000 x 3,5 % + 350.000 = 5.838.875, 147.600.000 x 3,5 % + 350.000 = 5.516.000,
		// P = 134.500.000 + 11.354.875 = 145.854.875, installment = P x (1 + 8,5 % x 3) / 36 = 5.084.663,0,
		// first payment 960.000 + 50.000.000 + 6.807.500 + 5.084.663,0
		assertEquals(List.of("Daihatsu, Xenia, 1.3 X M/T", "Low Down Payment *", "Jakarta Utara", "184.500.000", "Non ACP", "27,1", "50.000.000",
				"36", "8,5", "5.084.663", "62.852.163"), figures(e));
		save(e, "Plan B");
		assertEquals(List.of("Plan A|323.500.000|ACP|30|97.050.000|12|20.667.779|128.958.029|1|1",
				"Plan B|184.500.000|Non ACP|27,1|50.000.000|36|5.084.663|62.852.163|2|0"),
				rows("profileName||'|'||vehiclePrice||'|'||acp||'|'||dp_percent||'|'||downPayment||'|'||timeInstallment||'|'||installment"
						+ "||'|'||totalFirstPayment||'|'||creditProgramId||'|'||isChangedDp"));
		assertEquals(List.of("Plan A", "Plan B", "Drag a car here", "Drag a car here", "AWO"), AppRun.texts(c.getWindow().getDecorView()));
	}

	@Test
	public void downPaymentLeftEmptyOrAbovePriceIsCaught() throws Exception {
		agree(true);
		CalculatorEdit e = openEdit();
		pickCar(e, "Daihatsu", "Xenia", "1.3 X M/T");
		TextView dp = e.findViewById(R.id.et_rp);
		dp.requestFocus();
		dp.setText("");
		e.findViewById(R.id.btn_save).performClick();
		assertEquals("All field must be filled", alert());
		assertFalse(e.isFinishing());
		// an amount with a decimal comma is not a rupiah amount: DP falls back as for an empty one
		type(e, R.id.et_rp, "20,5");
		assertEquals(List.of("0", "0"), figures(e).subList(5, 7));
		type(e, R.id.et_rp, "200000000");
		// above the price 185.500.000: DP is held at 70 %; installment round((55.650.000 + 60.380.250 x 2 %) x 1,085 / 12)
		assertEquals(List.of("185.500.000", "ACP", "70", "129.850.000", "12", "8,5", "5.140.875", "142.793.375"), figures(e).subList(3, 11));
		save(e, "Plan A");
		assertEquals(List.of("Plan A|70|129.850.000|5.140.875"), rows("profileName||'|'||dp_percent||'|'||downPayment||'|'||installment"));
	}

	@Test
	public void catalogueEntryOpensWithItsInstallment() throws Exception {
		agree(true);
		// what Catalog_Model_Dtl_Act.onCreditCal sends for a chosen variant
		CalculatorEdit e = Robolectric.buildActivity(CalculatorEdit.class, new Intent(c, CalculatorEdit.class).putExtra("ISEDIT", false)
				.putExtra("brand", "Toyota").putExtra("model", "Avanza").putExtra("variant", "1.3 E M/T").putExtra("brandId", "1")
				.putExtra("modelId", "101").putExtra("variantId", "10101")).setup().get();
		await(() -> text(e, R.id.tv_city_data).length() > 0);
		settle();
		// 190.500.000 in Bandung: round((133.350.000 + 143.351.250 x 1,75 %) x 1,075 / 12), see CreditFormulaTest
		assertEquals(List.of("Toyota, Avanza, 1.3 E M/T", "Regular Credit", "Bandung", "190.500.000", "ACP", "30", "57.150.000", "12", "7,5",
				"12.170.670", "76.371.420"), figures(e));
	}

	@Test
	public void profilesAreComparedByDragAndTapAndChangedByQuickActions() throws Exception {
		agree(true);
		for (String name : new String[] { "Plan A", "Plan B" }) {
			CalculatorEdit e = openEdit();
			pickCar(e, "Daihatsu", "Xenia", "1.3 X M/T");
			if (name.equals("Plan B")) {
				e.findViewById(R.id.rl_ti).performClick();
				pick(1);
			}
			save(e, name);
		}
		Gallery g = c.findViewById(R.id.galleryVehicle);
		// drag Plan A from the gallery onto column 1
		g.setSelection(0);
		ShadowLooper.idleMainLooper();
		touch(g.getSelectedView().findViewById(R.id.liv_gallery_vehicle), MotionEvent.ACTION_DOWN, 5, 5);
		dropOn(c.findViewById(R.id.drag_area), c.findViewById(R.id.img_col1_car));
		// tap column 2 with Plan B selected
		g.setSelection(1);
		ShadowLooper.idleMainLooper();
		c.findViewById(R.id.img_col2_car).performClick();
		assertEquals(List.of("Plan A", "Daihatsu, Xenia, 1.3 X M/T", "Low Down Payment", "185.500.000", "Bandung", "ACP", "55.650.000 (30%)", "12",
				"11.995.375", "8,5", "75.447.875"), column(R.id.list_col1));
		// Plan B, 24 months: P = 129.850.000 + 5.868.625 insured on loan, installment round((P + P x 1,17 x 2 %) x 1,17 / 24)
		assertEquals(List.of("Plan B", "24", "6.771.104"), List.of(column(R.id.list_col2).get(0), column(R.id.list_col2).get(7),
				column(R.id.list_col2).get(8)));
		// Duplicate from column 2: the copy goes into column 1
		quickAction(R.id.img_edit2, 2);
		assertEquals(List.of("Plan A", "Plan B", "Plan B Copy"), rows("profileName"));
		assertEquals("Plan B Copy", column(R.id.list_col1).get(0));
		// Hide column 1
		quickAction(R.id.img_edit1, 1);
		assertEquals("...", column(R.id.list_col1).get(0));
		assertEquals(View.GONE, c.findViewById(R.id.img_edit1).getVisibility());
		// the gallery's cross deletes Plan A; column 2 keeps Plan B at its shifted place
		g.setSelection(0);
		ShadowLooper.idleMainLooper();
		g.getSelectedView().findViewById(R.id.img_close).performClick();
		settle();
		assertEquals(List.of("Plan B", "Plan B Copy"), rows("profileName"));
		assertEquals("Plan B", column(R.id.list_col2).get(0));
		// Delete from column 2
		quickAction(R.id.img_edit2, 3);
		assertEquals(List.of("Plan B Copy"), rows("profileName"));
		assertEquals("...", column(R.id.list_col2).get(0));
		// Edit from column 1: 48 months instead of 24
		g.setSelection(0);
		ShadowLooper.idleMainLooper();
		c.findViewById(R.id.img_col1_car).performClick();
		c.findViewById(R.id.img_edit1).performClick();
		QuickAction.getShowing().getItemView(0).performClick();
		editIntent = Shadows.shadowOf(c).getNextStartedActivity();
		assertEquals("Plan B Copy", editIntent.getStringExtra("NAME"));
		CalculatorEdit e = Robolectric.buildActivity(CalculatorEdit.class, editIntent).setup().get();
		settle();
		assertEquals("Plan B Copy", text(e, R.id.et_profile));
		e.findViewById(R.id.rl_ti).performClick();
		pick(3);
		save(e, "Plan B Copy");
		assertEquals(List.of("Plan B Copy|48|4.198.882|67.651.382"), rows("profileName||'|'||timeInstallment||'|'||installment||'|'||totalFirstPayment"));
		assertEquals(List.of("48", "4.198.882"), column(R.id.list_col1).subList(7, 9));
	}

	@Test
	public void creditCalActivityBuildsProfilesWithItsMenusAndDrop() throws Exception {
		// Only AWO_CreditSimProfile (not in the manifest, started by nothing) starts this screen: it is built after the
		// app's start. Its price callback fills the price only in the app's debug mode (AstraApplication.DEBUG).
		AstraApplication.DEBUG = true;
		AWO_CreditCalActivity a = Robolectric.buildActivity(AWO_CreditCalActivity.class).setup().get();
		settle();
		a.findViewById(R.id.btnAddProfile).performClick();
		shown(R.id.btnAgree).findViewById(R.id.btnAgree).performClick();
		settle();
		ViewGroup details = a.findViewById(R.id.profileDetails), thumbs = a.findViewById(R.id.profileThumbs);
		ProfileDetail d = (ProfileDetail) details.getChildAt(0);
		touch(d.field_carInfo, MotionEvent.ACTION_UP, 1, 1);
		settle();
		Dialog car = shown(R.id.SpinnerBrand);
		select(car.findViewById(R.id.SpinnerBrand), "Toyota");
		select(car.findViewById(R.id.SpinnerModel), "Kijang Innova");
		select(car.findViewById(R.id.SpinnerVariant), "2.0 V A/T");
		car.findViewById(R.id.done).performClick();
		settle();
		d.field_title.setText("Family car");
		touch(d.field_tenor, MotionEvent.ACTION_UP, 1, 1);
		pick(2);
		// 322.000.000 in Jakarta Pusat, DP 20 %, 6,5 %, 36 months, ACP: insurance on loan 2 x 3,15 % x 257.600.000 = 16.228.800,
		// P = 273.828.800, interest 53.396.616, ACP (long) (1,75 % x 327.225.416) = 5.726.444,
		// installment (long) (279.555.244 x 1,195) / 36 = 9.279.681; total + 64.400.000 + 10.143.000 + 750.000
		assertEquals(List.of("Family car", "Toyota Kijang Innova 2.0 V A/T", "Jakarta Pusat", "ACP", "20", "64.400.000", "6.5", "36 months",
				"9.279.681", "322.000.000", "84.572.681"), AppRun.texts(d));
		a.findViewById(R.id.btnSaveProfile).performClick();
		settle();
		assertEquals("Data saved !", alert());
		assertEquals(List.of("Family car|Toyota|Kijang Innova|2.0 V A/T|36|9279681|84572681|1"),
				Utility.getQueryFromAColumn(a, "select title||'|'||brand||'|'||model||'|'||variant||'|'||tenor||'|'||installment||'|'||total||'|'||position from t_profile_creditsim"));
		// the config button's menu: Duplicate, then Edit and Save of the copy with 48 months
		d.config.performClick();
		pick(2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, thumbs.getChildCount());
		ProfileDetail copy = (ProfileDetail) details.getChildAt(1);
		assertEquals("Family car Copy", copy.field_title.getText().toString());
		copy.config.performClick();
		pick(0);
		touch(copy.field_tenor, MotionEvent.ACTION_UP, 1, 1);
		pick(3);
		copy.config.performClick();
		pick(0);
		assertEquals("Data saved !", alert());
		assertEquals(List.of("Family car|36|9279681", "Family car Copy|48|7564201"),
				Utility.getQueryFromAColumn(a, "select title||'|'||tenor||'|'||installment from t_profile_creditsim order by _id"));
		// Hide the first; drop the copy (long press on its picture) onto the thumb strip
		d.config.performClick();
		pick(1);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, details.getChildCount());
		touch(copy.thumb, MotionEvent.ACTION_DOWN, 2, 2);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		dropOn(a.findViewById(R.id.drag_area), a.findViewById(R.id.hsv1));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, details.getChildCount());
		// a thumb shows its profile again; Delete removes it
		((ProfileThumb) thumbs.getChildAt(0)).performThumbClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((ProfileDetail) details.getChildAt(0)).config.performClick();
		pick(3);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(List.of("Family car Copy"), Utility.getQueryFromAColumn(a, "select title from t_profile_creditsim"));
		assertEquals(1, thumbs.getChildCount());
		assertEquals(0, details.getChildCount());
		// a new profile cancelled from its menu goes away unsaved
		a.findViewById(R.id.btnAddProfile).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((ProfileDetail) details.getChildAt(0)).config.performClick();
		pick(1);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, details.getChildCount());
		// the options menu
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.item_toggle_label));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, a.findViewById(R.id.leftPaneView).getVisibility());
		a.onOptionsItemSelected(menu.findItem(R.id.item_refresh));
		assertEquals(1, thumbs.getChildCount());
		assertEquals("Family car Copy", ((ProfileThumb) thumbs.getChildAt(0)).bean.title);
	}

	@Test
	public void disclaimerIsShownUntilDoNotShowAgainIsTicked() throws Exception {
		assertTrue(AppRun.texts(shown(R.id.cbShow).getWindow().getDecorView()).contains("Do not show again"));
		agree(false);
		assertFalse(Utility.getChecked(c));
		openTab();
		agree(true);
		assertTrue(Utility.getChecked(c));
		openTab();
		assertNull(shown(R.id.cbShow));
		c.findViewById(R.id.btn_disclaimer).performClick();
		assertTrue(((android.widget.CheckBox) shown(R.id.cbShow).findViewById(R.id.cbShow)).isChecked());
	}
}
