/*
 * Runs a background sync that refreshes local area and credit-program tables from a web service,
 * then fetches model details for each locally stored brand, behind a blocking progress dialog.
 * doInBackground first calls getCreditProgramSync. That method posts the stored
 * "/RefreshAllDataCredit" date, writes the response through setAreaInfo and setCreditProgram, and
 * then stamps a new date. It then walks brands and models from TaskCalculatorLocal, hands each to
 * the catalog handlers with the stored "/GetModelSynchronize" date, and stamps that date too. The
 * database helper is a shared field that each database method opens and closes itself. When the
 * work ends, the dialog closes and the activity is told to refresh.
 */
package com.cyrotor.android.json.calculator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrotor.android.json.catalog.detail.GetModelDetailAWOHandler;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.catalog.GetModelListHandler;

import id.co.ai.awo.dev1.creditsim.Cal_Brand;
import id.co.ai.awo.dev1.creditsim.Cal_Model;
import id.co.ai.awo.dev1.creditsim.activity.Calculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The task returns null on every path of doInBackground, so onPostExecute always receives null.
 */
public  class TaskCalculator extends AsyncTask<Void, Void, String>{
	/**
	 * Created in onPreExecute and dismissed in onPostExecute or onCancelled, so both of those rely
	 * on onPreExecute having run first.
	 */
	protected ProgressDialog dialog;
	/**
	 * Set only by the Calculator constructor; it serves as the dialog's context, the source of the
	 * application context for the database, and the target of doRefreshTask.
	 */
	protected Calculator activity;
	/**
	 * Shared by all database methods here; getCreditProgramSync reassigns it from the activity's
	 * application context, so it is set before any query in doInBackground.
	 */
	private DBHelper dbHelper;
	
	/**
	 * Sets only the database helper, which getLastSynchronizeDate and setLastSynchronizeDate need;
	 * activity stays null.
	 */
	public TaskCalculator(Context ctx){
		dbHelper = DBHelper.getDBAdapterInstance(ctx);
	}
	/**
	 * The form doInBackground needs; dbHelper stays unset until getCreditProgramSync assigns it.
	 */
	public TaskCalculator(Calculator activity){
		this.activity = activity;
	}

	@Override
	protected void onCancelled() {
		// Closes the dialog without calling doRefreshTask, because after cancellation
		// onPostExecute does not run.
		dialog.dismiss();
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// Runs on the UI thread after the background work, whether or not the sync succeeded.
		activity.doRefreshTask();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("please wait...");
		dialog.setIndeterminate(true);
		// Not cancelable, so the user stays blocked until onPostExecute or onCancelled dismisses
		// it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		try {
			// This assigns dbHelper from the activity, which the later getLastSynchronizeDate
			// and setLastSynchronizeDate calls rely on.
			getCreditProgramSync(activity);
			
			TaskCalculatorLocal tclLocal = new TaskCalculatorLocal(activity);
			GetModelListHandler getModelListAWO = new GetModelListHandler();
			GetModelDetailAWOHandler getModelDetailAWO = new GetModelDetailAWOHandler();
			ArrayList<Cal_Model> listModel = new ArrayList<Cal_Model>();
			ArrayList<Cal_Model> deletedModelList = new ArrayList<Cal_Model>();
			List<Cal_Brand> list_brand = tclLocal.loadFormBrand();
			String lastSynchronizeDate = getLastSynchronizeDate("/GetModelSynchronize");
			// A brand's failure is caught inside the loop, so one bad brand skips only its own
			// models and the rest still sync.
			for(int i=0; i<list_brand.size(); i++) {
				try {
					// Fetches this brand's model list; setIndex then selects the same brand name
					// so that loadFormModel returns that brand's models.
					getModelListAWO.populateListEx(activity, list_brand.get(i).brandName, true);
					tclLocal.setIndex(list_brand.get(i).brandName);
					List<Cal_Model> list_model = tclLocal.loadFormModel();
					
					for(int j=0; j<list_model.size(); j++) {
						// The date is read once before the run and stamped after it, so every
						// model is sent the stored date.
						getModelDetailAWO.populateListsEx(activity, list_model.get(j).modelId, list_model.get(j).modelName, lastSynchronizeDate);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			// Stamped after the loop even when some brands threw, but skipped if
			// getCreditProgramSync or loadFormBrand threw, because the outer catch then jumps past
			// it.
			setLastSynchronizeDate("/GetModelSynchronize");
			return null;
		} catch (Exception e) {
			// A failure ends in null, the same as success, so callers cannot tell the two apart.
			e.printStackTrace();
		}
		return null;
	}
	
	public void getCreditProgramSync(Activity _activity) throws Exception{
		// Must run before any date or table method here, since they all use this field.
		dbHelper = DBHelper.getDBAdapterInstance(_activity.getApplicationContext());
		
		String lastSynchronizeDate = getLastSynchronizeDate("/RefreshAllDataCredit");
		logCat("lastSynchronizeDate: "+lastSynchronizeDate);
		
		JSONObject j = new JSONObject();
		// The request body holds only the stored date; on a first run this is the fallback
		// "2010-01-01 00:00:00".
		j.put("lastSynchronizeDate", lastSynchronizeDate);
		
		CallJSON ws = new CallJSON();
		logCat("URL: "+ws.getURL() + "/RefreshAllDataCredit");
		
		JSONObject jsonReturnRes = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/RefreshAllDataCredit", j);
		
		// org.json's getJSONObject throws when a key is missing, so an absent section aborts the
		// whole sync before any table is written.
		JSONObject jsonAreaCreditInfo = jsonReturnRes.getJSONObject("areaCreditInfo");
		JSONObject jsonAreaPriceInfo = jsonReturnRes.getJSONObject("areaPriceInfo");
		JSONObject jsonCreditProgram = jsonReturnRes.getJSONObject("creditProgram");
		
		if (jsonAreaCreditInfo!=null) logCat("jsonAreaCreditInfo json: "+jsonAreaCreditInfo.toString());
		if (jsonAreaPriceInfo!=null) logCat("jsonAreaPriceInfo json: "+jsonAreaPriceInfo.toString());
		if (jsonCreditProgram!=null) logCat("jsonCreditProgram json: "+jsonCreditProgram.toString());
		
		// Area data is written before credit programs, so a failure in setAreaInfo leaves the
		// credit programs untouched.
		setAreaInfo(jsonAreaCreditInfo, jsonAreaPriceInfo);
		setCreditProgram(jsonCreditProgram);
		
		// Reached only if the request succeeded and all three response objects were present; the
		// two writers rethrow their errors, so the date does not move forward when a table write
		// fails.
		setLastSynchronizeDate("/RefreshAllDataCredit");
	}
	
	public String getLastSynchronizeDate(String methodName){
		Cursor c = null;
		String lastSynchronizeDate = "";
		try {
			dbHelper.openDataBase();
			
			// Reads the first row for the caller's method name, so each endpoint keeps its own
			// date.
			c = dbHelper.selectRecordsFromDB("t_last_synchronize_date", null, "methodName = ?", new String[]{methodName}, null, null, null);
			if (c.getCount()>0 && c.moveToFirst()) {
				lastSynchronizeDate = c.getString(c.getColumnIndex("lastUpdateDate"));
			}
			c.close();
			
		} catch (Exception e) {
			// Any database error is only logged, and the fallback date below is returned instead.
			e.printStackTrace();
		} finally{
			dbHelper.close();
		}
		
		
		// no stored date yet: fall back to a date before any data
		if (lastSynchronizeDate==null || lastSynchronizeDate.length()==0) {
			lastSynchronizeDate = new String("2010-01-01 00:00:00");
		}
		
		return lastSynchronizeDate;
	}
	
	public void setLastSynchronizeDate(String methodName){
		try {
			dbHelper.openDataBase();
			
			// The row count for the method name chooses the branch: 1 updates the existing row and
			// 0 inserts a new one.
			Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_last_synchronize_date where methodName = ?", new String[]{methodName});
			if(c_exist.moveToFirst()){
				ContentValues cv = new ContentValues();
				// Uses the same pattern as the fallback date, in the device's default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String lastUpdateDate = formatter.format(new Date());
				
				cv.put("methodName", methodName);
				cv.put("lastUpdateDate", lastUpdateDate);
				
				if (c_exist.getInt(0) > 0) {
					logCat("update table --- t_last_synchronize_date");
					dbHelper.updateRecordsInDB("t_last_synchronize_date", cv, "methodName = ?", new String[]{methodName});
				}else {
					logCat("insert table --- t_last_synchronize_date");
					dbHelper.insertRecordsInDB("t_last_synchronize_date", null, cv);
				}
			}
			c_exist.close();
		} catch (Exception e) {
			// Errors are only logged, so a failed stamp keeps the old date and the next run sends
			// that date again.
			e.printStackTrace();
		} finally{
			dbHelper.close();
		}
	}
	
	/**
	 * Upserts area credits by areaCreditId and area prices by variantId and areaCreditId, then
	 * applies the deletion lists. Either object may be null and is then skipped.
	 */
	private void setAreaInfo(JSONObject jsonAreaCreditInfo, JSONObject jsonAreaPriceInfo){
		logCat("setAreaCreditInfo");
		try {
			if (jsonAreaCreditInfo!=null) {
				JSONArray jsonAreaCredit = jsonAreaCreditInfo.getJSONArray("areaCredit");
				
				dbHelper.openDataBase();
				for (int i = 0; i < jsonAreaCredit.length(); i++) {
					
					String areaCreditId = jsonAreaCredit.getJSONObject(i).getString("areaCreditId").toString();
					// The count, keyed by areaCreditId, decides between update and insert.
					Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_area_credit where areaCreditId = ?", new String[]{areaCreditId});
					if(c_exist.moveToFirst()){
						ContentValues cv_area_credit = new ContentValues();
						
						cv_area_credit.put("areaCreditId", areaCreditId);
						cv_area_credit.put("areaCreditName", jsonAreaCredit.getJSONObject(i).getString("areaCreditName").toString());
						
						
						if (c_exist.getInt(0) > 0) {
							logCat("update table --- t_area_credit");
							dbHelper.updateRecordsInDB("t_area_credit", cv_area_credit, "areaCreditId = ?", new String[]{areaCreditId});
						}else {
							logCat("insert table --- t_area_credit");
							dbHelper.insertRecordsInDB("t_area_credit", null, cv_area_credit);
						}
						
						cv_area_credit.clear();
						
					}
					c_exist.close();
				}
				// Deletions run after the upserts, so an id that is both sent and listed as
				// deleted ends up removed.
				JSONArray jsonDeletedAreaCreditIdArray = jsonAreaCreditInfo.getJSONArray("deletedAreaCreditId");
				for (int l = 0; l < jsonDeletedAreaCreditIdArray.length(); l++) {
					String deletedId = jsonDeletedAreaCreditIdArray.get(l).toString();
					dbHelper.deleteRecordInDB("t_area_credit", "areaCreditId = ?", new String[]{deletedId});
				}
				
				dbHelper.close();
			}
			
			
			
			if (jsonAreaPriceInfo!=null) {
				JSONArray jsonAreaPriceVariant = jsonAreaPriceInfo.getJSONArray("areaPriceVariant");
				
				dbHelper.openDataBase();
				for (int j = 0; j < jsonAreaPriceVariant.length(); j++) {
					
					String areaCreditId = jsonAreaPriceVariant.getJSONObject(j).getString("areaCreditId").toString();
					String variantId = jsonAreaPriceVariant.getJSONObject(j).getString("variantId").toString();
					// Price rows are matched by variant and area, one row per city price.
					Cursor c_exist_area_price = dbHelper.selectRecordsCursor("select count(1) from t_area_price where variantId = ? and areaCreditId = ?", new String[]{variantId, areaCreditId});
					if(c_exist_area_price.moveToFirst()){
						ContentValues cv_area_price = new ContentValues();
						
						cv_area_price.put("areaCreditId", areaCreditId);
						// The service's id is stored as _id, but the row is matched by variantId
						// and areaCreditId, not by this value.
						cv_area_price.put("_id", jsonAreaPriceVariant.getJSONObject(j).getString("id").toString());
						cv_area_price.put("price", jsonAreaPriceVariant.getJSONObject(j).getString("price").toString());
						cv_area_price.put("variantId", jsonAreaPriceVariant.getJSONObject(j).getString("variantId").toString());
						if (c_exist_area_price.getInt(0) > 0) {
							logCat("update table --- t_area_price");
							dbHelper.updateRecordsInDB("t_area_price", cv_area_price, "variantId = ? and areaCreditId = ?", new String[]{variantId, areaCreditId});
						}else {
							logCat("insert table --- t_area_price");
							dbHelper.insertRecordsInDB("t_area_price", null, cv_area_price);
						}
						
						cv_area_price.clear();
						
					}
					c_exist_area_price.close();
				}
				JSONArray jsonDeletedAreaPriceVariantIdArray = jsonAreaPriceInfo.getJSONArray("deletedAreaPriceVariantId");
				for (int k = 0; k < jsonDeletedAreaPriceVariantIdArray.length(); k++) {
					String deletedId = jsonDeletedAreaPriceVariantIdArray.get(k).toString();
					// Matches variantId alone, so one listed id removes that variant's price rows
					// in every area.
					dbHelper.deleteRecordInDB("t_area_price", "variantId = ?", new String[]{deletedId});
				}
				
				dbHelper.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so getCreditProgramSync stops before stamping its date; the finally still
			// closes the database.
			throw new RuntimeException(e);
		} finally{
			dbHelper.close();
		}
	}
	
	private void setCreditProgram(JSONObject jsonCreditProgram){
		logCat("setCreditProgram");
		try {
			if (jsonCreditProgram!=null){
				JSONArray jsonCreditProgramArray = jsonCreditProgram.getJSONArray("creditProgram");
				
				dbHelper.openDataBase();
				for (int i = 0; i < jsonCreditProgramArray.length(); i++) {
					
					String id = jsonCreditProgramArray.getJSONObject(i).getString("id").toString();
					// The count on _id decides whether the program row is updated or inserted.
					Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_credit_program where _id = ?", new String[]{id});
					if(c_exist.moveToFirst()){
						ContentValues cv_credit_program = new ContentValues();
						
						cv_credit_program.put("_id", id);
						cv_credit_program.put("acpRate", jsonCreditProgramArray.getJSONObject(i).getString("acpRate").toString());
						cv_credit_program.put("administrationFee", jsonCreditProgramArray.getJSONObject(i).getString("administrationFee").toString());
						cv_credit_program.put("creditProgramName", jsonCreditProgramArray.getJSONObject(i).getString("creditProgramName").toString());
						cv_credit_program.put("depreciationRateI", jsonCreditProgramArray.getJSONObject(i).getString("depreciationRateI").toString());
						cv_credit_program.put("depreciationRateII", jsonCreditProgramArray.getJSONObject(i).getString("depreciationRateII").toString());
						cv_credit_program.put("depreciationRateIII", jsonCreditProgramArray.getJSONObject(i).getString("depreciationRateIII").toString());
						cv_credit_program.put("depreciationRateIV", jsonCreditProgramArray.getJSONObject(i).getString("depreciationRateIV").toString());
						cv_credit_program.put("endPeriod", jsonCreditProgramArray.getJSONObject(i).getString("endPeriod").toString());
						cv_credit_program.put("insuranceFee", jsonCreditProgramArray.getJSONObject(i).getString("insuranceFee").toString());
						cv_credit_program.put("insuranceRate", jsonCreditProgramArray.getJSONObject(i).getString("insuranceRate").toString());
						cv_credit_program.put("publishRate", jsonCreditProgramArray.getJSONObject(i).getString("publishRate").toString());
						cv_credit_program.put("startPeriod", jsonCreditProgramArray.getJSONObject(i).getString("startPeriod").toString());
						cv_credit_program.put("tjhIIIFee", jsonCreditProgramArray.getJSONObject(i).getString("tjhIIIFee").toString());
						// Records the local write time, not a value taken from the response.
						cv_credit_program.put("lastSynchronizeDate", Utility.getCurrentDate());
						
						
						
						if (c_exist.getInt(0) > 0) {
							logCat("update table --- t_credit_program");
							dbHelper.updateRecordsInDB("t_credit_program", cv_credit_program, "_id = ?", new String[]{id});
						}else {
							logCat("insert table --- t_credit_program");
							dbHelper.insertRecordsInDB("t_credit_program", null, cv_credit_program);
						}
						
						cv_credit_program.clear();
						
						JSONArray jsonCreditProgramModel = jsonCreditProgramArray.getJSONObject(i).getJSONArray("creditProgramModel");
						
						// This program's links are deleted and rebuilt from the response, so the
						// local set matches the list sent, even when that list is empty.
						dbHelper.deleteRecordInDB("t_credit_program_model", "creditProgramId = ?", new String[]{id});
						
						if (jsonCreditProgramModel!=null) {
							for (int j = 0; j < jsonCreditProgramModel.length(); j++) {
								// Each link takes creditProgramId from its own entry, not from the
								// outer id used for the delete above.
								String creditProgramId = jsonCreditProgramModel.getJSONObject(j).getString("creditProgramId").toString();
								String brandId = jsonCreditProgramModel.getJSONObject(j).getString("brandId").toString();
								String modelId = jsonCreditProgramModel.getJSONObject(j).getString("modelId").toString();
								
								ContentValues cv_credit_program_model = new ContentValues();
								
								cv_credit_program_model.put("creditProgramId", creditProgramId);
								cv_credit_program_model.put("brandId", brandId);
								cv_credit_program_model.put("modelId", modelId);
								dbHelper.insertRecordsInDB("t_credit_program_model", null, cv_credit_program_model);
								
								cv_credit_program_model.clear();
							}
						}
					}
					c_exist.close();
				}
				
				// Deleting a program also deletes its model links, using the same id.
				JSONArray jsonDeletedCreditProgramIdArray =jsonCreditProgram.getJSONArray("deletedCreditProgramId");
				for (int k = 0; k < jsonDeletedCreditProgramIdArray.length(); k++) {
					String deletedId = jsonDeletedCreditProgramIdArray.get(k).toString();
					dbHelper.deleteRecordInDB("t_credit_program", "_id = ?", new String[]{deletedId});
					dbHelper.deleteRecordInDB("t_credit_program_model", "creditProgramId = ?", new String[]{deletedId});
				}
				dbHelper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped and rethrown so the caller skips the date stamp; the finally still closes
			// the database.
			throw new RuntimeException(e);
		} finally{
			dbHelper.close();
		}
	}

	private void logCat(String content) {
		// Both the tag and the message carry the runtime class name, so a subclass logs under its
		// own name.
		Log.i(getClass().getName(), getClass().getName() + ". " + content);
	}
}
