package id.co.ai.awo.dev1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/** The README's start command: MainTabs from its launcher against the stubs/ server, printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		System.out.println("stub server: " + AppRun.server());
		// host's part: native graphics set up their JNI class table on first use; done here on the main thread, as a
		// device does at boot, since the tab's image threads racing to do it first abort the run
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		MainTabs tabs = AppRun.startMainTabs().get();
		TabHost host = tabs.getTabHost();
		System.out.println("== MainTabs, " + host.getTabWidget().getTabCount() + " tab views; tabs:");
		for (int i = 0; i < 6; i++) {
			host.setCurrentTab(i);
			System.out.println("  tab " + i + ": " + AppRun.texts(Shadows.shadowOf(Shadows.shadowOf(host).getCurrentTabSpec()).getIndicatorAsView()));
		}
		AppRun.openTab(tabs, 0);
		System.out.println("== MainTabs screen, its first tab shown: " + AppRun.texts(tabs.getWindow().getDecorView()));
		Intent next = Shadows.shadowOf(tabs).getNextStartedActivity();
		if (next != null) {
			Activity splash = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Thread.sleep(1500);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			System.out.println("== over it, " + splash.getClass().getSimpleName() + ": " + AppRun.texts(splash.getWindow().getDecorView()));
			screenshot(splash.getWindow().getDecorView(), "target/start-splash.png");
		}
		screenshot(tabs.getWindow().getDecorView(), "target/start-maintabs.png");
	}

	/** Draws the view tree into a PNG file when Robolectric's native graphics are on (-Drobolectric.graphicsMode=NATIVE). */
	private static void screenshot(View v, String file) throws Exception {
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
