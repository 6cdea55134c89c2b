package id.co.ai.awo.dev1;

import android.os.AsyncTask;

import com.cyrotor.android.lib.DBHelper;

import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app under test as a fresh device: the host's part that Robolectric leaves out is the
 * /data/data/PACKAGE/databases folder that DBHelper writes to, and a new install for each test.
 * The last test's background tasks may still hold its database open, so they are given time to
 * end, and its journal files go with it: SQLite would replay them into the new copy.
 */
public class TestApp extends AstraApplication {
	@Override
	public void onCreate() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		File dir = new File("/data/data/" + getPackageName() + "/databases");
		dir.mkdirs();
		for (String suffix : new String[] { "", "-journal", "-wal", "-shm" })
			new File(dir, "awodb.sqlite" + suffix).delete();
		ReflectionHelpers.setStaticField(DBHelper.class, "mDBConnection", null);
		super.onCreate();
	}
}
