/*
 * Serves a list from local storage and refreshes it from a remote call on a background task when
 * needed. start reads getDataFromDB first. If that list is non-empty and no sync is due, onFinish
 * gets it at once. Otherwise TaskDownloadData runs getDataFromWebService and then writeToDB,
 * records the sync time, and passes a fresh getDataFromDB to onFinish. A delayed Handler message
 * acts as a timeout that cancels the running task and calls onTimeOut. Subclasses must set ctx
 * before start, because the preference lookups and the progress dialog read it.
 */
package id.co.ai.awo.dev1.creditsim;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cyrotor.android.lib.AsyncTaskEx;
import com.cyrotor.android.lib.Utility;

import java.util.List;

public abstract class GetData
{
	public boolean enableTimeOut = true;
	/**
	 * Timeout in milliseconds: 2 * 60 * 1000 = 120000, two minutes. A negative value keeps the
	 * timer from being armed.
	 */
	public long TIMEOUT = 2 * 60 * 1000;
	public int MINUTE_TO_SYNC = 45;
	/**
	 * Worked out once, at construction: 45 * 60 * 1000 = 2700000. Changing MINUTE_TO_SYNC later
	 * does not update it.
	 */
	public long TIME_TO_SYNC = MINUTE_TO_SYNC * 60 * 1000;
	public static final int MSG_TIMEOUT = 13;
	
	protected Context ctx;
	protected boolean supportSync = false;
	/**
	 * Prefix of the preference key "<keyFlag>.lastSync". Null turns off sync tracking.
	 */
	protected String keyFlag = "simpleData";
	
	public GetData(String keyFlag, boolean supportSync){
			
		this.keyFlag = keyFlag;
		this.supportSync = supportSync;
	}
	
	/**
	 * Set only while a download is in flight and cleared on cancel or completion, so the timeout
	 * handler acts only on a live task.
	 */
	private TaskDownloadData _taskDownloadData = null;
	
	class TaskDownloadData extends AsyncTaskEx<Void, Integer, Void>
	{				 	
		public boolean showProgress = false;
		ProgressDialog dialog;
		

		/**
		 * Clears the task reference and closes the dialog, so a later start can create a new task.
		 */
		@Override protected void onCancelled() {
			_taskDownloadData = null;			
			if(dialog!=null) dialog.dismiss();
			
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			//just calling abstract method
			GetData.this.onPreExecute();
			
			if(showProgress)
			{
				dialog = new ProgressDialog(ctx);
				dialog.setMessage("please wait...");		
				dialog.setIndeterminate(true);
				// Not cancelable, so only onPostExecute or onCancelled can close it.
				dialog.setCancelable(false);
				dialog.show();
			}
				
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
					
			// Forwards the first value: 10 before the call, 50 after it, 100 in finally.
			GetData.this.onProgress(values[0]);
			
		}

		@Override
		protected Void doInBackground(Void... params) {		
						
			// Any exception from the fetch or the write is printed and swallowed, so the task
			// still completes normally.
			try
			{	
				publishProgress(10);
				
				//1. Set timeout
				if(timeoutHandler.hasMessages(MSG_TIMEOUT)) 
					timeoutHandler.removeMessages(MSG_TIMEOUT);
				
				// Any earlier pending timeout was removed just above, so at most one is queued.
				if(enableTimeOut && GetData.this.TIMEOUT > -1){
					timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);					
					
				}
				
				Object data = getDataFromWebService();
				
				publishProgress(50);
				
				//2. Save into DB
				if(data != null)				
					writeToDB(data);
								
			
			}catch(Exception ex){
				
				ex.printStackTrace();
				
			}finally{
				publishProgress(100);
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Drops the pending timeout so it cannot fire after the work is done.
			if(timeoutHandler.hasMessages(MSG_TIMEOUT)) 
				timeoutHandler.removeMessages(MSG_TIMEOUT);
			
			_taskDownloadData = null;
			
			if(dialog!=null) 
				dialog.dismiss();	
			
			// Runs even when the fetch failed, so the next sync waits another MINUTE_TO_SYNC
			// minutes.
			markCurrentSync();
			
			onFinish(getDataFromDB());
		}
		
		
		
	}
	
	public void startWithoutDialogs(){
		
		start(false);
		
	}
	
	public void start(boolean showProgressDialog){
		
		List<?> result = getDataFromDB();
		
		// getDataFromDB must not return null. Without sync support, isItTimeToSync is false, so a
		// non-empty cache is never refreshed.
		if(!isItTimeToSync() && result.size()>=1){
			
			onFinish(result);
			
		}else{
			_taskDownloadData = new TaskDownloadData();
			_taskDownloadData.showProgress = showProgressDialog;
			_taskDownloadData.execute();
		}
	}
	
	/**
	 * Handler() binds to the Looper of the constructing thread, so build this object on the UI
	 * thread.
	 */
	public Handler timeoutHandler = new Handler(){


		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_TIMEOUT:
								
				if(_taskDownloadData!=null)
				{
					_taskDownloadData.cancel(true);
					
					onTimeOut();
				}
			break;

			default:
			break;
			}
		}	
		
	};
	
	/**
	 * True while the timeout message is still queued, meaning the timer is armed and has not
	 * fired.
	 */
	protected boolean isTimeOut(){
		
		return timeoutHandler.hasMessages(GetData.MSG_TIMEOUT);
		
	}
	
	protected boolean isItTimeToSync(){
		  
		if(keyFlag == null || !supportSync ) return false;		
		
		SharedPreferences sp_user = ctx.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);		
		// When the key is absent, a fixed early default makes the first check due.
		String _lastSync = sp_user.getString(keyFlag+".lastSync", "2011-01-01 00:00:00");		
		String _now = Utility.getCurrentDate();
		
		int diff = Utility.getMinuteDiff(_lastSync, _now, "yyyy-MM-dd HH:mm:ss");
				
		// Example: a last sync 50 minutes ago gives diff 50, and 50 >= 45 returns true.
		if(diff >= MINUTE_TO_SYNC)
			return true;
		
		return false;
	}
	
	protected void markCurrentSync(){
		
		if(keyFlag == null || !supportSync ) return;
		
		//2.Record keyFlag with lastSync and current Date
		SharedPreferences sp_user = ctx.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_user.edit();
		String _now = Utility.getCurrentDate();
		editor.putString(keyFlag+".lastSync",_now);		
		// commit writes synchronously before returning.
		editor.commit();
		
	}
	
	protected void createPrototypeData(){}
	
	public abstract void onPreExecute();
	public abstract void onProgress(int value);
	public abstract void onFinish(List<?> result);	
	public abstract void onTimeOut();
	/**
	 * Called on the background thread, as is writeToDB. getDataFromDB is also called from start
	 * and onPostExecute.
	 */
	public abstract Object getDataFromWebService();

	public abstract void writeToDB(Object WSSource);
	public abstract List<?> getDataFromDB();

}
