/*
 * Pulls city changes from the remote service into the local t_city table. reqGetCityList sends the
 * stored sync date and gets back changed cities and deleted city ids. It upserts the changed rows,
 * deletes the removed ones, then re-stamps every row's lastModifiedDate, all on one opened
 * DBHelper that is closed at the end.
 */
package com.cyrotor.android.json.city;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityList {
	private Context ctx;
	private String lastModifiedDate;

	
	public GetCityList(Context _ctx, String _lastModifiedDate) {
		ctx = _ctx;
		lastModifiedDate= _lastModifiedDate;
	}
	
	/**
	 * Returns true only when the request, both array reads and every database step complete; any
	 * exception is printed and yields false.
	 */
	public boolean reqGetCityList(){
		boolean res=false;
		try {			
			JSONObject request = new JSONObject();
			request.put("lastSynchronizeDate", lastModifiedDate);

			CallJSON ws = new CallJSON();
			JSONObject response = ws.getResponseAsObjectAfter_dWcf(ws.getURL()+"/GetIndonesianCityListNew", request,"city");
			// getJSONArray throws if either key is absent, so a response missing one list aborts
			// the whole sync before the database is opened.
			JSONArray jsonCity = response.getJSONArray("indonesianCityList");
			JSONArray jsonDeleteCity = response.getJSONArray("deletedIndonesianCityid");
			
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);

			try{
				dbHelper.openDataBase();

				for (int i=0;i<jsonCity.length();i++){
					
					// count(1) always returns one row, so moveToFirst succeeds and getInt(0) tells
					// whether the city id already exists.
					Cursor c=dbHelper.selectRecordsCursor("select count(1) from t_city where cityID = ?", new String[]{jsonCity.getJSONObject(i).getString("IndonesianCityId").toString()});
					try {
					if(c.moveToFirst()){
						ContentValues initialValues = new ContentValues();
						initialValues.put("cityID", jsonCity.getJSONObject(i).getString("IndonesianCityId").toString());
						initialValues.put("cityName", jsonCity.getJSONObject(i).getString("IndonesianCityName").toString());
						initialValues.put("lastModifiedDate", Utility.getCurrentDate());
						// update an existing city, insert a new one
						if (c.getInt(0)>0){
							dbHelper.updateRecordsInDB("t_city", initialValues, "cityID = ?", new String[]{jsonCity.getJSONObject(i).getString("IndonesianCityId").toString()});
						}else{
							dbHelper.insertRecordsInDB("t_city", null, initialValues);
						}
						initialValues.clear();
					}
					} finally {
						c.close();
					}
					
				}

				// Deletions run after the upserts, so an id present in both lists ends up removed.
				for (int i=0;i<jsonDeleteCity.length();i++){
					dbHelper.deleteRecordInDB("t_city", "cityID = ?", new String[]{jsonDeleteCity.getString(i)});
				}

				ContentValues initialValues = new ContentValues();
				initialValues.put("lastModifiedDate", Utility.getCurrentDate());
				// A null where clause updates all rows, so every city, changed or not, gets
				// today's date.
				dbHelper.updateRecordsInDB("t_city", initialValues, null, null);
				initialValues.clear();
			}catch (Exception e){
				// Rethrown so the finally block still closes the database and the outer catch
				// turns the failure into a false result.
				throw e;
			}finally {
				dbHelper.close();
			}
			res=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
	
}
