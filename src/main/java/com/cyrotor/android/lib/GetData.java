/*
 * Template for loading a list from the local database and refreshing it from a web service when
 * needed. start reads getDataFromDB and, if a sync is due or the list is empty, runs
 * TaskDownloadData. That task calls getDataFromWebService and writeToDB in the background, then
 * reloads the rows and passes them to onFinish. Otherwise onFinish gets the local rows directly. A
 * sync is due when supportSync is set and at least MINUTE_TO_SYNC minutes have passed since the
 * time saved under keyFlag + ".lastSync" in the USER_PREF preferences. A delayed MSG_TIMEOUT
 * message cancels a download that runs past TIMEOUT milliseconds and calls onTimeOut.
 */
package com.cyrotor.android.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 1. getDataFromWebService 2. writeToDB 3. getDataFromDB 4. onFinish
 */
public abstract class GetData {
	/**
	 * The constructor does not set this. It must be assigned before start when supportSync or the
	 * progress dialog is used.
	 */
	protected Context ctx;
	public boolean enableTimeOut = true;
	/**
	 * 120000 ms is two minutes. A negative value or enableTimeOut false skips arming the timer.
	 */
	public long TIMEOUT = 120000;
	public int MINUTE_TO_SYNC = 45;
	/**
	 * Computed once from the starting 45 minutes, giving 2,700,000 ms. Changing MINUTE_TO_SYNC
	 * later does not update it.
	 */
	public long TIME_TO_SYNC = 60000 * MINUTE_TO_SYNC;

	protected boolean supportSync = false;

	protected String keyFlag = "simpleData";

	public abstract Object getDataFromWebService();

	public abstract void writeToDB(Object result);

	public abstract void onTimeOut();

	public abstract List<?> getDataFromDB();

	public abstract void onFinish(List<?> result);

	public static final int MSG_TIMEOUT = 13;

	public abstract void onProgress(int percent);

	private TaskDownloadData _taskDownloadData = null;

	public abstract void onPreExecute();

	public GetData(String keyFlag, boolean supportSync) {
		this.keyFlag = keyFlag;
		this.supportSync = supportSync;
	}

	public void startWithoutDialogs() {
		start(false);
	}

	public void start(boolean showProgressDialog) {
		List<?> result = getDataFromDB();

		// getDataFromDB must not return null, since its size is read here.
		if (isItTimeToSync() || result.size() < 1) {

			this._taskDownloadData = new TaskDownloadData();
			this._taskDownloadData.showProgress = showProgressDialog;
			this._taskDownloadData.execute();

		} else {
			onFinish(result);
		}

	}

	/**
	 * True only while a timeout message is still pending, meaning it is armed and has not fired or
	 * been removed.
	 */
	protected boolean isTimeOut() {
		return timeoutHandler.hasMessages(MSG_TIMEOUT);
	}

	protected boolean isItTimeToSync() {

		boolean res = false;
		if (keyFlag != null && supportSync) {
			SharedPreferences sp_user = this.ctx.getSharedPreferences(
					"USER_PREF", Context.MODE_PRIVATE);
			String _lastSync = sp_user.getString(this.keyFlag + ".lastSync",
					"2011-01-01 00:00:00");

			String _now = Utility.getCurrentDate();
			int diff = Utility.getMinuteDiff(_lastSync, _now,
					"yyyy-MM-dd HH:mm:ss");
			// Example: last sync 10:00 and now 10:44 gives 44 minutes, so no sync. At 10:45 the
			// difference is 45 and a sync is due.
			if (diff >= MINUTE_TO_SYNC)
				res = true;
		}

		return res;
	}

	protected void markCurrentSync() {
		if (keyFlag != null && supportSync) {
			SharedPreferences sp_user = this.ctx.getSharedPreferences(
					"USER_PREF", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_user.edit();
			String _now = Utility.getCurrentDate();
			editor.putString(this.keyFlag + ".lastSync", _now);
			editor.commit();
		}
	}

	protected void createPrototypeData() {
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so GetData must
	 * be created on a looper thread, and this runs there.
	 */
	public Handler timeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT:
				if (_taskDownloadData != null) {
					// The null check skips onTimeOut when no download is running.
					_taskDownloadData.cancel(true);
					onTimeOut();
				}
				break;

			default:
				break;
			}

		}
	};

	// download data dari webserver

	class TaskDownloadData extends AsyncTaskEx<Void, Integer, Void> {
		ProgressDialog dialog;
		public boolean showProgress = false;
		boolean failed = false;

		@Override
		protected void onCancelled() {
			_taskDownloadData = null;
			if (dialog != null)
				dialog.dismiss();
			super.onCancelled();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			GetData.this.onPreExecute();
			if (showProgress) {
				dialog = new ProgressDialog(ctx);
				dialog.setMessage("please wait...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			onProgress(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				publishProgress(10);
				// Any earlier pending timeout is removed first, so only one timer is pending per
				// download.
				if (timeoutHandler.hasMessages(MSG_TIMEOUT))
					timeoutHandler.removeMessages(MSG_TIMEOUT);
				if (enableTimeOut && TIMEOUT > -1)
					timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,
							TIMEOUT);
				Object data = getDataFromWebService();
				publishProgress(50);
				// A null result writes nothing but does not count as a failure, so the sync time
				// is still saved.
				if (data != null)
					writeToDB(data);
			} catch (Exception e1) {
				// failed stops markCurrentSync, so the next start tries the download again.
				// onFinish still receives the local rows.
				e1.printStackTrace();
				failed = true;
				return null;
			} finally {
				// Runs on both the success and failure paths, so listeners always see 100.
				publishProgress(100);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (timeoutHandler.hasMessages(MSG_TIMEOUT))
				timeoutHandler.removeMessages(MSG_TIMEOUT);
			_taskDownloadData = null;
			if (dialog != null)
				dialog.dismiss();
			// After a successful download the sync time is saved before onFinish, so the next
			// start within MINUTE_TO_SYNC reads only local data.
			if (!failed)
				markCurrentSync();
			onFinish(getDataFromDB());
		}

	}

}
