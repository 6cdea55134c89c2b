/*
 * Fetches on-the-road price strings for one variant and area from GetPriceOTRList and keeps them
 * only in memory. Sync support is off, so no preferences are read. A new instance starts with an
 * empty memoryDB and always downloads. A repeat start on an instance that already holds prices
 * serves them straight from memory.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;

import com.cyrotor.android.lib.CallJSON;
import com.zenvevex.android.table.T_Model_Variants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetPrice extends GetData
{
	private T_Model_Variants variant;
	private String areaId;

	public GetPrice(Context ctx, T_Model_Variants variant, String AreaId) {
		super("price", false);
		
		this.ctx = ctx;
		this.variant = variant;
		this.areaId = AreaId;
	}
	
	public GetPrice(Context ctx, String sql, T_Model_Variants variant, String AreaId) {
		super("price", false);

		this.ctx = ctx;
		this.variant = variant;
		this.areaId = AreaId;		
	}
	
	/**
	 * getDataFromDB returns this same list, so onFinish gets the live list that the next writeToDB
	 * clears.
	 */
	public ArrayList<String> memoryDB = new ArrayList<String>();

	@Override
	public Object getDataFromWebService() {
		JSONArray priceOTRList = null;
		
		try
		{
			JSONObject _request = new JSONObject();
			_request.put("keyVariantId", variant.variantId);
			_request.put("keyAreaId", areaId);
						
			CallJSON js = CallJSON.getInstance();
			priceOTRList = js.getResponseAsArrayAfter_d(
					js.URL+"/GetPriceOTRList", _request);
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return priceOTRList;
		
	}

	@Override
	public List<String> getDataFromDB() {
				
		return memoryDB;
	}

	@Override
	public void writeToDB(Object WSSource) {

		try 
		{
			// Cleared before filling, so a parse error midway leaves a partial list.
			memoryDB.clear();
			
			JSONArray array = (JSONArray) WSSource;
			for(int i = 0;i<array.length();i++)
			{
				JSONObject obj = array.getJSONObject(i);
				// Each element needs "priceOTR". A missing key throws and ends the loop.
				memoryDB.add(obj.getString("priceOTR"));
			}			
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
}
