/*
 * Fetches the brand list from the web service, sending the isAuto2000 flag and the latest sync
 * date stored in t_brand, then inserts each returned brand into t_brand and returns the inserted
 * entries. getBrands returns null when the service gives an empty array or the request fails.
 */
package com.zenvevex.android.json.catalog;

import android.content.Context;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBrandWS {

	private Context ctx;
	private String isAuto2000 = "false";
	
	public GetBrandWS(Context ctx_, String isAuto2000_) {
		ctx = ctx_;
		isAuto2000 = isAuto2000_;
	}

	public ArrayList<T_Brand> getBrands() {
		ArrayList<T_Brand> brands = null;
		
			try {
				JSONArray brandListAWO = getBrandListAWOFromWS(isAuto2000);
				// A null array from a failed request throws here and lands in the outer catch, so
				// getBrands returns null.
				if (brandListAWO.length() > 0) {
					synchronized (ctx) {
						DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
						try {
							dbHelper.openDataBase();
							brands = new ArrayList<T_Brand>();
							for (int i = 0; i < brandListAWO.length(); i++) {
								T_Brand _t_brand = new T_Brand(brandListAWO.getJSONObject(i));
								dbHelper.insertRecordsInDB("t_brand", null, _t_brand.getContentValues());
								brands.add(_t_brand);
							}
							return brands;
							
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								dbHelper.close();
							} catch (Exception e) {
							}
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		// If an insert fails partway, the inner catch leaves brands holding the entries added so
		// far, and that partial list is returned here.
		return brands;
	}
	
	private JSONArray getBrandListAWOFromWS(String isAuto2000) {
		JSONArray getBrandListAWOResult = null;
		
		String lastSynchronizeDate =  Utility.getLastUpdateDateFromTable(ctx, "t_brand", "lastSynchronizeDate","brandId <> '10'");
		// When no t_brand row other than brandId '10' has a date, the request asks for changes
		// since this fixed start date.
		if(lastSynchronizeDate==null || lastSynchronizeDate.equalsIgnoreCase(""))lastSynchronizeDate = "2010-01-01 00:00:00";
		try {
			JSONObject _request = new JSONObject();
			_request.put("isAUTO2000",isAuto2000);
			_request.put("lastSynchronizeDate",lastSynchronizeDate);
			CallJSON js = CallJSON.getInstance();
			JSONObject obj = js.getResponseAsObjAfter_dWcf(js.URL+"/GetBrandListAll",_request);
			getBrandListAWOResult = obj.getJSONObject("synchronizeBrandAWO").getJSONArray("brandList");
		}catch(Exception e){
			e.printStackTrace();
		}
		return getBrandListAWOResult;
	}
}
