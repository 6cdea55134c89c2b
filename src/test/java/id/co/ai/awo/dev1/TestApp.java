package id.co.ai.awo.dev1;

import com.cyrotor.android.lib.DBHelper;

import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.io.File;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app under test as a fresh device: the host's part that Robolectric leaves out is the
 * /data/data/PACKAGE/databases folder that DBHelper writes to, and a new install for each test.
 */
public class TestApp extends AstraApplication {
	@Override
	public void onCreate() {
		File dir = new File("/data/data/" + getPackageName() + "/databases");
		dir.mkdirs();
		new File(dir, "awodb.sqlite").delete();
		ReflectionHelpers.setStaticField(DBHelper.class, "mDBConnection", null);
		super.onCreate();
	}
}
