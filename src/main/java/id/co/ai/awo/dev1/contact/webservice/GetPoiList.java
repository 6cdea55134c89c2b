/*
 * Syncs points of interest from the web service into t_poi, the table PoiInfo reads its details
 * from. reqGetPoiList posts the last sync date to GetAllPOI, upserts every entry in poiCollection
 * by poiID, deletes the IDs in deletedPOIId, then writes the current date into lastSynchronizeDate
 * on every row. No response message is checked; any exception, including a missing JSON key, is
 * printed and gives false.
 */
package id.co.ai.awo.dev1.contact.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPoiList {
	
	private Context ctx;
	private String lastSynchronizeDate;
	
	public GetPoiList(Context ctx, String lastSynchronizeDate) {
		this.ctx = ctx;		
		this.lastSynchronizeDate = lastSynchronizeDate;
	}
	
	public boolean reqGetPoiList() {
		boolean res = false;
		try
		{	
			JSONObject j = new JSONObject();			
			j.put("lastSynchronizeDate",lastSynchronizeDate);
			
			CallJSON ws= new CallJSON();
			JSONObject jsonReturnRes = ws.getResponseAsObjectAfter_d(ws.getURL() + "/GetAllPOI", j);
			
			JSONArray jsonPOI = jsonReturnRes.getJSONArray("poiCollection");
			JSONArray jsonDeletePOI = jsonReturnRes.getJSONArray("deletedPOIId");
			
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {
				dbHelper.openDataBase();
				
				for (int i = 0; i < jsonPOI.length(); i++) {
					// count(1) returns one row, and its value chooses update (above 0) or insert,
					// so poiID acts as the key.
					Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_poi where poiID = ?", 
							new String[] { jsonPOI.getJSONObject(i).getString("poiId").toString() });
					try {
					if (c_exist.moveToFirst()) {
						ContentValues cv_poi = new ContentValues();						
						cv_poi.put("poiID", jsonPOI.getJSONObject(i).getString("poiId").toString());
						// JSON keys are renamed to columns here, e.g. subMasterPOIId to
						// subMasterPoiID; that column and indonesianCityId are the ones PoiInfo
						// joins to t_poi_submaster and t_city.
						cv_poi.put("subMasterPoiID", jsonPOI.getJSONObject(i).getString("subMasterPOIId").toString());
						cv_poi.put("poiName", jsonPOI.getJSONObject(i).getString("poiName").toString());
						cv_poi.put("poiBuilding", jsonPOI.getJSONObject(i).getString("poiBuilding").toString());
						cv_poi.put("poiFloor", jsonPOI.getJSONObject(i).getString("poiFloor").toString());
						cv_poi.put("indonesianCityId", jsonPOI.getJSONObject(i).getString("indonesianCityId").toString());
						cv_poi.put("poiAddress", jsonPOI.getJSONObject(i).getString("poiAddress").toString());
						cv_poi.put("poiAddressNo", jsonPOI.getJSONObject(i).getString("poiAddressNo").toString());
						cv_poi.put("poiZipCode", jsonPOI.getJSONObject(i).getString("poiZipCode").toString());
						cv_poi.put("poiPhone", jsonPOI.getJSONObject(i).getString("poiPhone").toString());
						cv_poi.put("poiLongitude", jsonPOI.getJSONObject(i).getString("poiLongitude").toString());
						cv_poi.put("poiLatitude", jsonPOI.getJSONObject(i).getString("poiLatitude").toString());
						cv_poi.put("distanceInKM", jsonPOI.getJSONObject(i).getString("distanceInKM").toString());	
						
						cv_poi.put("lastSynchronizeDate", Utility.getCurrentDate());
						
						if (c_exist.getInt(0)>0) {
							dbHelper.updateRecordsInDB("t_poi", cv_poi, 
															"poiID = ?", 
															new String[] { jsonPOI.getJSONObject(i).getString("poiId").toString() });
						} else {
							dbHelper.insertRecordsInDB("t_poi", null, cv_poi);
						}
						
						cv_poi.clear();
					}
					
					} finally {
						c_exist.close();
					}
				}
				
				// Deletions run after the upserts, so an ID present in both lists ends up removed.
				for (int i = 0; i < jsonDeletePOI.length(); i++) {
					dbHelper.deleteRecordInDB("t_poi", "poiID = ?", 
							new String[] { jsonDeletePOI.getString(i) });					
				}
				
				ContentValues cv_poi = new ContentValues();
				cv_poi.put("lastSynchronizeDate", Utility.getCurrentDate());
				
				// The null where clause stamps every t_poi row, not only the rows in this
				// response.
				dbHelper.updateRecordsInDB("t_poi", cv_poi, null, null);
					
				cv_poi.clear();
			} catch (Exception e) {
				// Rethrown so finally closes the database before the outer catch prints the error
				// and the method returns false.
				throw e;
			} finally {
				dbHelper.close();
			}
			res = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		};
		
		return res;
	} 
}
