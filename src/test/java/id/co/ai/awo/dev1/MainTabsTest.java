/*
 * Checks through Robolectric that the main tab activity builds six tabs with the expected labels,
 * in order, and that it starts the splash screen as its next activity. Each tab is made current in
 * turn, so the tab host's shadow yields that tab's indicator view, and the texts of all six views
 * are collected into one list.
 */
package id.co.ai.awo.dev1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TabHost;

import id.co.ai.awo.dev1.splash.SplashAWO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	@Test
	public void startShowsSixTabsAndOpensTheSplash() throws Exception {
		MainTabs tabs = AppRun.startMainTabs().get();
		TabHost host = tabs.getTabHost();
		List<String> labels = new ArrayList<>();
		// Six is the number of labels asserted below; making tab i current is what points the
		// shadow's current spec at it.
		for (int i = 0; i < 6; i++) {
			host.setCurrentTab(i);
			labels.addAll(AppRun.texts(Shadows.shadowOf(Shadows.shadowOf(host).getCurrentTabSpec()).getIndicatorAsView()));
		}
		assertEquals(List.of("News", "Contact", "Catalogue", "Credit calculator", "Service", "Setup"), labels);
		Intent splash = Shadows.shadowOf(tabs).getNextStartedActivity();
		assertNotNull(splash);
		assertEquals(SplashAWO.class.getName(), splash.getComponent().getClassName());
	}
}
