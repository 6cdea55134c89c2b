package id.co.ai.awo.dev1.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.MainTabs;
import id.co.ai.awo.dev1.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsExplore {
	static void await(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
	}
	@Test
	public void run() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		Activity a = AppRun.openTab(tabs, 0);
		ViewFlipper f = a.findViewById(R.id.layout_one);
		System.out.println("page " + f.getDisplayedChild() + " " + AppRun.texts(a.getWindow().getDecorView()));
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d + " " + (d == null ? "" : AppRun.texts(d.getWindow().getDecorView())));
		GridView g = d.findViewById(R.id.gv_brand);
		g.measure(0,0); g.layout(0,0,480,800);
		System.out.println("grid count " + g.getCount() + " children " + g.getChildCount());
		int pos = 0; for (int i = 0; i < g.getCount(); i++) if (((com.zenvevex.android.table.T_Brand) g.getItemAtPosition(i)).brandName.equals("Toyota")) pos = i;
		g.performItemClick(g.getChildAt(pos), pos, pos);
		System.out.println("after click page " + f.getDisplayedChild());
		await(() -> f.getDisplayedChild() == 2);
		System.out.println("page " + f.getDisplayedChild() + " " + AppRun.texts(a.getWindow().getDecorView()));
		LinearLayout rows = a.findViewById(R.id.layoutNewsBrand);
		System.out.println("rows " + rows.getChildCount());
		rows.getChildAt(0).performClick();
		await(() -> f.getDisplayedChild() == 3);
		System.out.println("page " + f.getDisplayedChild() + " " + AppRun.texts(a.getWindow().getDecorView()));
		System.out.println("web " + Shadows.shadowOf((android.webkit.WebView) a.findViewById(R.id.WebContent)).getLastLoadDataWithBaseURL());
		a.findViewById(R.id.shareText).performClick();
		Intent i1 = Shadows.shadowOf(a).getNextStartedActivity(); Intent i2 = Shadows.shadowOf(tabs).getNextStartedActivity();
		System.out.println("share " + i1 + " / " + i2);
		System.out.println("alert " + ShadowAlertDialog.getLatestAlertDialog());
	}
}
