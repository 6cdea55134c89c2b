/*
 * Syncs POI categories from the web service into t_poi_submaster, whose name and image PoiInfo
 * shows as its banner and icon. reqGetPoiSubMasterList posts the last sync date, upserts each
 * masterPOIInfo entry by subMasterPoiID, deletes the IDs in deletedMasterPOIId, and stamps
 * lastSynchronizeDate on every row. It returns true only when the database work completes; any
 * exception is printed and gives false.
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

public class GetPoiSubMasterList {
	
	private Context ctx;
	private String lastSynchronizeDate;
	
	public GetPoiSubMasterList(Context ctx, String lastSynchronizeDate) {
		this.ctx = ctx;		
		this.lastSynchronizeDate = lastSynchronizeDate;
	}
	
	public boolean reqGetPoiSubMasterList() {
		boolean res = false;
		try
		{	
			JSONObject j = new JSONObject();			
			j.put("lastSynchronizeDate",lastSynchronizeDate);
			
			CallJSON ws= new CallJSON();
			JSONObject jsonReturnRes = ws.getResponseAsObjectAfter_d(ws.getURL() + "/GetSubMasterPointOfInterestByLastSynchDate", j);
			
			JSONArray jsonPOI = jsonReturnRes.getJSONArray("masterPOIInfo");
			JSONArray jsonDeletePOI = jsonReturnRes.getJSONArray("deletedMasterPOIId");
			
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {
				dbHelper.openDataBase();
				
				for (int i = 0; i < jsonPOI.length(); i++) {
					// count(1) always returns one row; a count above 0 means update, otherwise
					// insert.
					Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_poi_submaster where subMasterPoiID = ?", 
							new String[] { jsonPOI.getJSONObject(i).getString("subMasterPOIId").toString() });
					try {
					if (c_exist.moveToFirst()) {
						ContentValues cv_poi = new ContentValues();						
						cv_poi.put("subMasterPoiID", jsonPOI.getJSONObject(i).getString("subMasterPOIId").toString());
						cv_poi.put("subMasterPoiName", jsonPOI.getJSONObject(i).getString("subMasterPOIName").toString());
						// The value of subMasterPOIImageIconUrl is stored in subMasterPoiImage,
						// which PoiInfo passes to LoaderImageViewCache as the icon.
						cv_poi.put("subMasterPoiImage", jsonPOI.getJSONObject(i).getString("subMasterPOIImageIconUrl").toString());
						cv_poi.put("lastSynchronizeDate", Utility.getCurrentDate());
						
						if (c_exist.getInt(0)>0) {
							dbHelper.updateRecordsInDB("t_poi_submaster", cv_poi, 
															"subMasterPoiID = ?", 
															new String[] { jsonPOI.getJSONObject(i).getString("subMasterPOIId").toString() });
						} else {
							dbHelper.insertRecordsInDB("t_poi_submaster", null, cv_poi);
						}
						
						cv_poi.clear();
					}
					
					} finally {
						c_exist.close();
					}
				}
				
				// Deletes follow the upserts, so an ID in both lists ends up removed.
				for (int i = 0; i < jsonDeletePOI.length(); i++) {
					dbHelper.deleteRecordInDB("t_poi_submaster", "subMasterPoiID = ?", 
							new String[] { jsonDeletePOI.getString(i) });					
				}
				
				ContentValues cv_poi = new ContentValues();
				cv_poi.put("lastSynchronizeDate", Utility.getCurrentDate());
				
				// With no where clause, every category row gets the new date.
				dbHelper.updateRecordsInDB("t_poi_submaster", cv_poi, null, null);
					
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
