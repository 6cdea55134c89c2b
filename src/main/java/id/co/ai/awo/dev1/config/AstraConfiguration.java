/*
 * Builds the setup screen in code: a list preference for the sync interval and a plain preference
 * that resets the cache. The list's value is read from t_setup when the screen opens and written
 * back to t_setup in onPreferenceChange. Each open and each change opens and closes its own
 * DBHelper connection.
 */
package id.co.ai.awo.dev1.config;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Setup;

import id.co.ai.awo.dev1.R;

/**
 * Setup tab: the "download data" choice is the sync interval (minutes) that AutoRefresh reads
 * from t_setup for contact, news and catalogue. "Reset cache" asks, then has MainTabs delete the
 * cached files ("global.deletecache").
 */
public class AstraConfiguration extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * One interval is shown but three keys are stored: onCreate reads only the first key, and
	 * onPreferenceChange writes the chosen value under all three, so a change made here leaves
	 * them equal.
	 */
	private static final String[] SYNC_PERIODS = {"SYNC_PERIOD_CONTACT", "SYNC_PERIOD_NEWS", "SYNC_PERIOD_CATALOG"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		ListPreference downloadData = new ListPreference(this);
		downloadData.setKey("download_data");
		// Not persisted, so SharedPreferences keeps no copy and t_setup stays the only source of
		// the value shown.
		downloadData.setPersistent(false);
		downloadData.setTitle(R.string.title_download_data);
		downloadData.setSummary(R.string.summary_download_data);
		downloadData.setDialogTitle(R.string.title_download_data);
		downloadData.setEntries(R.array.entries_list_download_data);
		downloadData.setEntryValues(R.array.entryvalues_list_download_data);
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		dbHelper.openDataBase();
		// If the stored value matches none of the entry values, the list opens with no item
		// selected.
		downloadData.setValue(dbHelper.getSetupParamValue(SYNC_PERIODS[0]));
		dbHelper.close();
		downloadData.setOnPreferenceChangeListener(this);
		screen.addPreference(downloadData);
		Preference reset = new Preference(this);
		reset.setTitle(R.string.title_reset);
		reset.setSummary(R.string.summary_reset);
		reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Utility.showDialogYesNo(AstraConfiguration.this, getString(R.string.msg_resetcache), getString(R.string.title_reset),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent();
								i.setAction("action.alltabs");
								i.putExtra("action", "global.deletecache");
								// sendBroadcast returns at once, so the success message appears
								// without waiting for the receiver to delete anything.
								sendBroadcast(i);
								Utility.showDialogMsg(AstraConfiguration.this, getString(R.string.msg_resetcache_ok));
							}
						}, null);
				// Returning true marks the click as handled.
				return true;
			}
		});
		screen.addPreference(reset);
		setPreferenceScreen(screen);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		dbHelper.openDataBase();
		for (String parKey : SYNC_PERIODS) {
			ContentValues cv = new T_Setup(parKey, newValue.toString()).getContentValues();
			// Update first and insert only when no row has that key, so each key ends with a row
			// even in an empty table; if only SYNC_PERIOD_CONTACT exists, it is updated and the
			// other two are inserted.
			if (dbHelper.updateRecordsInDB(T_Setup.TABLE_NAME, cv, T_Setup.COL_PAR_KEY + " = ?", new String[] {parKey}) < 1)
				dbHelper.insertRecordsInDB(T_Setup.TABLE_NAME, null, cv);
		}
		dbHelper.close();
		// Returning true lets the ListPreference take newValue as its shown value.
		return true;
	}
}
