package id.co.ai.awo.dev1.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.MainTabs;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SvcExplore {
	static void idle(int n) throws Exception {
		for (int i = 0; i < n; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); }
	}
	@Test
	public void run() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		Intent si = Shadows.shadowOf(tabs).getNextStartedActivity();
		Activity splash = Robolectric.buildActivity(Class.forName(si.getComponent().getClassName()).asSubclass(Activity.class), si).setup().get();
		idle(60);
		System.out.println("SPLASH " + AppRun.texts(splash.getWindow().getDecorView()));
		Activity news = AppRun.openTab(tabs, 0);
		idle(100);
		System.out.println("NEWS " + AppRun.texts(news.getWindow().getDecorView()));
		Activity svc = AppRun.openTab(tabs, 4);
		idle(60);
		System.out.println("SVC " + AppRun.texts(svc.getWindow().getDecorView()));
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DLG " + d + " " + (d == null ? "" : AppRun.texts(d.getWindow().getDecorView()) + " " + d.isShowing()));
	}
}
