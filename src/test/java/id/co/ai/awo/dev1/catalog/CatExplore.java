package id.co.ai.awo.dev1.catalog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.MainTabs;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.newcar.*;
import com.cyrotor.android.lib.Utility;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CatExplore {
	static void idle(int ms) throws Exception { for (int i = 0; i < ms / 50; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); } }
	static boolean until(BooleanSupplier c, int ms) throws Exception { for (int i = 0; i < ms / 50; i++) { if (c.getAsBoolean()) return true; Thread.sleep(50); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); } return c.getAsBoolean(); }
	static void p(String s) { System.out.println("XX " + s); }
	@Test
	public void run() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		Intent si = Shadows.shadowOf(tabs).getNextStartedActivity();
		Activity splash = Robolectric.buildActivity(Class.forName(si.getComponent().getClassName()).asSubclass(Activity.class), si).setup().get();
		until(() -> Utility.getBrandListAWOFromDB(splash, false).size() >= 2, 5000);
		CatalogueGroup g = (CatalogueGroup) AppRun.openTab(tabs, 2);
		BrandsActivity b = (BrandsActivity) g.getLocalActivityManager().getCurrentActivity();
		idle(3000);
		p("BRANDS " + AppRun.texts(g.getWindow().getDecorView()));
		Gallery bg = b.findViewById(R.id.BrandGallery01);
		p("sel " + bg.getSelectedItemPosition() + " list " + BrandsActivity.coverBrandAdapter.list);
		bg.setSelection(bg.getSelectedItemPosition() + 1);
		idle(4000);
		p("BRANDS2 " + AppRun.texts(g.getWindow().getDecorView()));
		bg.performItemClick(bg.getSelectedView(), bg.getSelectedItemPosition(), 0);
		idle(500);
		Activity v = g.getLocalActivityManager().getCurrentActivity();
		p("CUR " + v);
		until(() -> ((VehiclesActivity) v).lastPage == 1, 5000);
		idle(4000);
		p("VEH " + AppRun.texts(g.getWindow().getDecorView()));
		Gallery cg = v.findViewById(R.id.CarGallery01);
		p("models " + cg.getCount());
		cg.performItemClick(cg.getSelectedView(), cg.getSelectedItemPosition(), 0);
		Intent di = Shadows.shadowOf(g).getNextStartedActivity();
		p("DTL intent " + di + " " + (di == null ? "" : di.getExtras()));
		Catalog_Model_Dtl_Act d = Robolectric.buildActivity(Catalog_Model_Dtl_Act.class, di).setup().get();
		idle(3000);
		p("DTL " + AppRun.texts(d.getWindow().getDecorView()));
	}
}
