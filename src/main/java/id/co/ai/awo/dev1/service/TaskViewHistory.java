/*
 * Fetches one page of service history for a member's vehicle from a web service and hands the
 * parsed entries to the activity. doInBackground first looks up brandId in t_brand by brand name.
 * It then posts a JSON request to ViewServiceHistoryAuthToken carrying the cached login token,
 * page index, member id, brandId and vin. On success, setMoreHistory turns the "service" array
 * into MyHistory objects, which are passed to activity.addHistoryList from the background thread.
 * onPostExecute calls addHistoryView only when neither isFailed nor isExpired was set during the
 * request.
 */
package id.co.ai.awo.dev1.service;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.service.activity.Astra_Service;
import id.co.ai.awo.dev1.service.bean.MyHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskViewHistory extends AsyncTask<Void, Void, String> {

	protected Astra_Service activity;
	protected ProgressDialog dialog;

	/**
	 * Volatile because onCancelled clears it on the UI thread while the background loop reads it.
	 * The success, "Failed" and exception branches all clear it, so the loop makes at most one
	 * request.
	 */
	private volatile boolean running = true;
	/**
	 * isFailed is set when the server answers "Failed". isExpired is set on cancellation or on any
	 * exception during the request or parsing. Either flag suppresses addHistoryView.
	 */
	private boolean isFailed = false;
	private boolean isExpired = false;
	/**
	 * Set from the errorMessage field of every response that parses.
	 */
	private String errorMessage;
	private String totalHistory = "0";

	/**
	 * Rebuilt by setMoreHistory on each successful parse. It stays null when the server returns
	 * "null" for service, and that null is what addHistoryList receives.
	 */
	protected List<MyHistory> historyList;

	private String awoMemberId = "";
	private String brand = "";
	private String vin = "";
	private String pageIndex = "";

	/**
	 * Stays empty if no t_brand row matches the brand name, and the request then sends an empty
	 * brandId.
	 */
	private String brandId = "";

	/**
	 * Incremented once per parsed history entry.
	 */
	protected int count_history = 0;
	protected ArrayList<String> list_new_reminderid =new ArrayList<String>();

	public TaskViewHistory(Astra_Service activity, String awoMemberId, String brand, String vin, String pageIndex) {
		this.activity 		= activity;
		this.awoMemberId = awoMemberId;
		this.brand 		 = brand;
		this.vin 		 = vin;
		this.pageIndex   = pageIndex;
	}

	@Override
	protected void onCancelled() {
		// Clearing running stops the loop at its next check.
		isExpired = true;
		running = false;
		dialog.dismiss();
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();

		if(!isExpired && !isFailed){
			activity.addHistoryView();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		// Because the dialog is not cancelable, the back key does not cancel it. If the dialog is
		// cancelled in some other way, the task is cancelled with interruption.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
				
			}
		});
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		Log.i(getClass().getName(),"TaskViewHistory pageIndex: "+pageIndex);
		while (running) {

			// Checked before the pause, so a task cancelled early never sends a request.
			if(isCancelled()){
				break;
			}

			try {
				// One-second pause before the request. An interruption from cancel(true) is
				// swallowed here.
				Thread.sleep(1000);
			} catch (InterruptedException e) {}

			try {
				
				DBHelper dbHelper_uv = DBHelper.getDBAdapterInstance(activity.getApplicationContext());

				try{
					dbHelper_uv.openDataBase();
					// brand name is bound as a parameter, not concatenated into the SQL
					Cursor cursor2 = dbHelper_uv.selectRecordsCursor("select brandId from t_brand where brandName = ?", new String[]{String.valueOf(brand)});
					// If several rows match, the last one wins.
					while(cursor2.moveToNext()){
						brandId = cursor2.getString(cursor2.getColumnIndex("brandId"));
					}

					cursor2.close();
					dbHelper_uv.close();

				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Closes the database again so that it is also closed when the query throws.
					dbHelper_uv.close();
				}

				JSONObject requestJson = new JSONObject();

				requestJson.put("tokenLogin", Utility.getTokenLoginToCache(activity));
				requestJson.put("pageIndex",pageIndex);
				requestJson.put("awoMemberId", awoMemberId);
				requestJson.put("brandId", brandId);
				requestJson.put("vin", vin);

				Log.i(getClass().getName(), "TaskViewHistory. RequestJSONObject. awoMemberId:" + awoMemberId);
				Log.i(getClass().getName(), "TaskViewHistory. RequestJSONObject. brandId:" + brandId);
				Log.i(getClass().getName(), "TaskViewHistory. RequestJSONObject. vin:" + vin);
				Log.i(getClass().getName(), "TaskViewHistory. RequestJSONObject. pageIndex:" + pageIndex);

				CallJSON ws = new CallJSON();
				Log.i(getClass().getName(),"TaskViewHistory. URL: "+ws.getURL() +"/ViewServiceHistoryAuthToken");

				// getString throws if message or errorMessage is missing from the response. That
				// exception reaches the outer catch and marks the task expired.
				JSONObject jsonReturnRes = ws.getResponseAsObjAfter_dWcf(ws.getURL() +"/ViewServiceHistoryAuthToken", requestJson);

				String message 			 = jsonReturnRes.getString("message");
				errorMessage				 = jsonReturnRes.getString("errorMessage");

				// Any message other than "Failed", compared case-insensitively, counts as success.
				if (!message.equalsIgnoreCase("Failed")) 
				{
					JSONArray jsonHistoryService;

					Log.i(getClass().getName(), "TaskViewHistory. service json: " + jsonReturnRes.getString("service"));
					
					// A JSON null under service reads back as the string "null". In that case
					// setMoreHistory gets null and leaves historyList unchanged.
					if(jsonReturnRes.getString("service").equals("null")){
						jsonHistoryService = null;

					}
					else{
						jsonHistoryService = jsonReturnRes.getJSONArray("service");

					}
					setMoreHistory(jsonHistoryService);
					// Runs on the background thread before onPostExecute calls addHistoryView, so
					// the list is handed over before the view is added.
					activity.addHistoryList(historyList);

					running = false;
				} 
				else {
					isFailed = true;
					running = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.i(getClass().getName(), "TaskViewHistory. ViewServiceHistoryAuthToken. Fail!!!");
				isExpired = true;
				running = false;
			}
		}

	
		return null;
	}

	/**
	 * Builds a new historyList, one MyHistory per array element. Every top-level field is
	 * required, because getString throws when one is missing. The two detail arrays are optional.
	 * For example, two entries where the first has three operations and no material field give
	 * three items in each operation list and empty material lists, and count_history becomes 2.
	 */
	private void setMoreHistory(JSONArray jsonHistoryService){
		Log.i(getClass().getName(), "TaskViewHistory. setDatabaseData");

		try {
			if(jsonHistoryService!=null){

				historyList = new ArrayList<MyHistory>();


				for (int i = 0; i < jsonHistoryService.length(); i++)
				{
					MyHistory history = new MyHistory();
					String pkbId = jsonHistoryService.getJSONObject(i).getString("pkbId").toString();
					history.serviceNo = jsonHistoryService.getJSONObject(i).getString("serviceNo").toString();
					history.branchName = jsonHistoryService.getJSONObject(i).getString("branchName").toString();
					history.colorSign = jsonHistoryService.getJSONObject(i).getString("colorSign").toString();
					history.kilometer = jsonHistoryService.getJSONObject(i).getString("kilometer").toString();
					history.lastModifiedDate = jsonHistoryService.getJSONObject(i).getString("lastModifiedDate").toString();
					history.notes = jsonHistoryService.getJSONObject(i).getString("notes").toString();
					history.pkbId = pkbId;
					history.serviceAdvisorName = jsonHistoryService.getJSONObject(i).getString("serviceAdvisorName").toString();
					history.serviceDate = jsonHistoryService.getJSONObject(i).getString("serviceDate").toString();
					history.serviceDeliveryTime = jsonHistoryService.getJSONObject(i).getString("serviceDeliveryTime").toString();
					history.serviceStatus = jsonHistoryService.getJSONObject(i).getString("serviceStatus").toString();
					history.totalAmount = jsonHistoryService.getJSONObject(i).getString("totalAmount").toString();
					history.vin = jsonHistoryService.getJSONObject(i).getString("vin").toString();
					// Counted before the details are parsed, so an entry that fails later in its
					// detail arrays has still been counted.
					count_history++;
					// Created for every entry, so consumers get empty lists rather than null when
					// the detail arrays are absent.
					history.operationAmount = new ArrayList<String>();
					history.operationDesc = new ArrayList<String>();
					history.pkbOperationId = new ArrayList<String>();
					history.materialAmount = new ArrayList<String>();
					history.materialDesc = new ArrayList<String>();
					history.pkbMaterialId = new ArrayList<String>();


					// A missing or null detail field gives no details for this entry.
					JSONArray jsonDetailServiceOperation = jsonHistoryService.getJSONObject(i).optJSONArray("detailServiceOperation");
					if (jsonDetailServiceOperation != null) {
						for (int j = 0; j < jsonDetailServiceOperation.length(); j++)
						{
							history.operationAmount.add(jsonDetailServiceOperation.getJSONObject(j).getString("operationAmount").toString());
							history.operationDesc.add(jsonDetailServiceOperation.getJSONObject(j).getString("operationDesc").toString());
							history.pkbOperationId.add(jsonDetailServiceOperation.getJSONObject(j).getString("pkbOperationId").toString());
						}

					} 

					JSONArray jsonDetailServiceMaterial = jsonHistoryService.getJSONObject(i).optJSONArray("detailServiceMaterial");
					if (jsonDetailServiceMaterial != null) {
						for (int j = 0; j < jsonDetailServiceMaterial.length(); j++)
						{
							history.materialAmount.add(jsonDetailServiceMaterial.getJSONObject(j).getString("materialAmount").toString());
							history.materialDesc.add(jsonDetailServiceMaterial.getJSONObject(j).getString("materialDesc").toString());
							history.pkbMaterialId.add(jsonDetailServiceMaterial.getJSONObject(j).getString("pkbMaterialId").toString());
						}
					} 

					// Added only after all of its fields and details have parsed.
					historyList.add(history);

				}		

			}

		} catch (Exception e) {
			// A parse error is printed and rethrown, so the caller treats the task as failed
			// and does not pass on a partial list.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}
	
	
}
