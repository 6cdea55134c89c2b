package id.co.ai.awo.dev1;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The README's start command: MainTabs from its launcher against the stubs/ server, printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		System.out.println("stub server: " + AppRun.server());
		MainTabs tabs = AppRun.startMainTabs().get();
		TabHost host = tabs.getTabHost();
		System.out.println("== MainTabs, " + host.getTabWidget().getTabCount() + " tab views; tabs:");
		for (int i = 0; i < 6; i++) {
			host.setCurrentTab(i);
			System.out.println("  tab " + i + ": " + AppRun.texts(Shadows.shadowOf(Shadows.shadowOf(host).getCurrentTabSpec()).getIndicatorAsView()));
		}
		host.setCurrentTab(0);
		System.out.println("== MainTabs screen: " + AppRun.texts(tabs.getWindow().getDecorView()));
		Intent next = Shadows.shadowOf(tabs).getNextStartedActivity();
		if (next != null) {
			Activity splash = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Thread.sleep(1500);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			System.out.println("== over it, " + splash.getClass().getSimpleName() + ": " + AppRun.texts(splash.getWindow().getDecorView()));
		}
	}
}
