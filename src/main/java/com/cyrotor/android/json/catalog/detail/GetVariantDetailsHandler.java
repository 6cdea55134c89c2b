/*
 * Loads a variant's specification and price lists, first from two local SQLite tables and, when
 * either list comes back empty, from the GetVariantDetails web service. The server's response
 * refills both lists and is then written to those tables. The public populate methods open a
 * DBHelper and call getVariantDetailsFromCache; only on a miss do they call CallJSON and then
 * setCacheVariantDetailsFromSoap, which parses with getVariantDetailsFromSoap and stores with
 * setCacheVariantDetails. Results live in the shared varPriceList and varSpecList fields, so each
 * load replaces what an earlier call left there. The clear methods delete cached rows from the
 * same tables.
 */
package com.cyrotor.android.json.catalog.detail;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVariantDetailsHandler
{
	public String variantId;
	/**
	 * Filled by both the cache reader and the JSON parser, each of which clears it before adding;
	 * the populate methods check its size to decide whether to call the server.
	 */
	public Vector<VarPrice> varPriceList = new Vector<VarPrice>();
	public Vector<VarSpec>  varSpecList = new Vector<VarSpec>();
	
	public static final String TABLE_NAME_VAR_PRICE = "t_variants_price";
	public static final String TABLE_NAME_VAR_SPEC = "t_variants_spec";
	
	public void clear(){
		varPriceList.clear();
		varSpecList.clear();
	}
	
	/** Doubles single quotes so a value can sit inside a quoted SQL literal. */
	private static String escapeSql(String value){
		// For example, it's becomes it''s, and null stays null so the caller's concatenation
		// yields the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Every failure here, including a null server response, is caught and printed, so the caller
	 * sees it only as lists left empty or partly filled. A failed open is retried once with a
	 * fresh adapter instance.
	 */
	public void populateListOld(Activity act, String variantId)
	{
		DBHelper dbAdapter = DBHelper.getDBAdapterInstance(act);
		try{
			try{
				dbAdapter.openDataBase();
			}
			catch(Exception ex){
				ex.printStackTrace();
				dbAdapter.close();
				dbAdapter = DBHelper.getDBAdapterInstance(act);
				dbAdapter.openDataBase();
			}
			getVariantDetailsFromCache(act, dbAdapter, variantId);
			// Fetching when either list is empty means a variant with cached specs but no cached
			// prices still goes to the server.
			if(varPriceList.size() < 1 || varSpecList.size() < 1){
				CallJSON asyncWS = new CallJSON();
				JSONObject _request = new JSONObject();
				_request.put("variantId", variantId);
				JSONObject result = asyncWS.getResponseAsObjectAfter_dWcf(
						asyncWS.URL + "/GetVariantDetails", _request, "variantDetails");
				
				if(result == null){
					throw new RuntimeException("Failed to fetch variants data from server !");
				}
				else{
					setCacheVariantDetailsFromSoap(dbAdapter, result, variantId);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{dbAdapter.close();} catch(Exception ex){}
		}
	}
	
	/**
	 * Unlike populateListOld, a null server response reaches the caller as RuntimeException, while
	 * database errors are still only printed. The database is closed after the cache read and
	 * reopened for the write, so the network call runs with no connection held open.
	 */
	public void populateListEx(Activity act, String variantId) throws Exception
	{
		DBHelper dbAdapter = DBHelper.getDBAdapterInstance(act);
		try{
			dbAdapter.openDataBase();
			getVariantDetailsFromCache(act, dbAdapter, variantId);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{dbAdapter.close();} catch(Exception ex){}
		}
		
		if(varPriceList.size() < 1 || varSpecList.size() < 1){
			CallJSON asyncWS = new CallJSON();
			JSONObject _request = new JSONObject();
			JSONObject result = null;
			try{
				_request.put("variantId", variantId);
				result = asyncWS.getResponseAsObjectAfter_dWcf(
						asyncWS.URL + "/GetVariantDetails", _request, "variantDetails");
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			// Null here covers both a request that threw, whose exception was printed above, and a
			// call that returned no object.
			if(result == null){
				throw new RuntimeException("Failed to fetch variants data from server !");
			}
			else{
				try{
					dbAdapter.openDataBase();
					setCacheVariantDetailsFromSoap(dbAdapter, result, variantId);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				finally{
					try{dbAdapter.close();} catch(Exception ex){}
				}	
			}
		}
	}
	
	/**
	 * Fills varSpecList, and varPriceList with the variant's price in each area. A null src leaves
	 * both lists as they were. A missing key throws JSONException.
	 */
	private void getVariantDetailsFromSoap(JSONObject src) throws Exception{
		if(src != null){
			// Because both lists are cleared first, a response that fails partway with
			// JSONException leaves only the items parsed before the failure.
			clear();
			
			JSONArray variantSpecifications = src.getJSONArray("variantSpecifications");
			
			for(int idx=0; idx < variantSpecifications.length(); idx++){
				JSONObject _obj = variantSpecifications.getJSONObject(idx);
				String variantSpecCategory = _obj.getString("variantSpecCategory");
				String _csvDetails="";
				JSONArray variantSpecDetail = _obj.getJSONArray("variantSpecDetail");
				// Joins the detail strings with semicolons: ["a#1","b#2"] becomes "a#1;b#2", the
				// form VarSpec.readSpecDetail splits apart again; an empty array gives "".
				for(int ii=0; ii<variantSpecDetail.length(); ii++){
					if(_csvDetails.length() < 1)
						_csvDetails = variantSpecDetail.getString(ii);
					else
						_csvDetails += ";" + variantSpecDetail.getString(ii);
				}
				
				VarSpec bean = new VarSpec(variantSpecCategory, _csvDetails);
				varSpecList.add(bean);
			}
			
			JSONArray variantPrices = src.getJSONArray("variantPrices");
			for(int idx=0; idx < variantPrices.length(); idx++){
				JSONObject _obj = variantPrices.getJSONObject(idx);
				// The service's priceOTR value is kept as the price string, unparsed.
				varPriceList.add(new VarPrice(_obj.getString("areaName"), _obj.getString("priceOTR")));
			}
		}
	}
	
	public String toString(){
		return "variantId="+variantId + ";varPriceList.count=" + varPriceList.size() + ";varSpecList.count=" + varSpecList.size();
	}
	
	private void setCacheVariantDetailsFromSoap(DBHelper dbAdapter, JSONObject src, String variantId) throws Exception{
		getVariantDetailsFromSoap(src);
		setCacheVariantDetails(dbAdapter, variantId);
	}
	
	/**
	 * Writes each table only when it holds no row for this variantId; a table that already has
	 * rows is left as it is, and new server data is not written to it. Example: spec rows present
	 * and price rows absent means only the prices are written.
	 */
	private void setCacheVariantDetails(DBHelper dbAdapter, String variantId)
	{
		boolean recordExists = false;
		
		ContentValues initialValues;
		
		String sql = "select * from " + TABLE_NAME_VAR_SPEC + " where " + VarSpec.COL_VARIANTID + "='"+escapeSql(variantId)+"'";
		ArrayList<ArrayList<String>> dataCache = dbAdapter.selectRecordsArrayList(sql, null);
		if(dataCache.size() > 0){
			for(int idx=0; idx<dataCache.size(); idx++){
				ArrayList<String> rows = dataCache.get(idx);
				for(int ii=0; ii<rows.size(); ii++){
				}
			}
		}
		else{
			for(int idx=0; idx<varSpecList.size(); idx++){
				initialValues = new ContentValues();
				VarSpec _bean = varSpecList.get(idx);
				initialValues.put(VarSpec.COL_VARIANTID, variantId); 
				initialValues.put(VarSpec.COL_CATEGORY, _bean.variantSpecCategory); 
				initialValues.put(VarSpec.COL_DETAIL, _bean.variantSpecDetail); 
				
				// Category matching is case-insensitive, so Engine and ENGINE in one response
				// update the same row instead of inserting two.
				recordExists = dbAdapter.isExist("select 1 from " + TABLE_NAME_VAR_SPEC
						+ " where " + VarSpec.COL_VARIANTID + "='"+escapeSql(variantId)+"'"
						 + " and upper(" + VarSpec.COL_CATEGORY +")='"+escapeSql(_bean.variantSpecCategory.toUpperCase())+"'" );
				if(recordExists){
					dbAdapter.updateRecordsInDB(
							TABLE_NAME_VAR_SPEC,
							initialValues,
							VarSpec.COL_VARIANTID + "='"+escapeSql(variantId)+"'"
							+ " and upper(" + VarSpec.COL_CATEGORY +")='"+escapeSql(_bean.variantSpecCategory.toUpperCase())+"'",
							null);	
				}
				else{
					dbAdapter.insertRecordsInDB(TABLE_NAME_VAR_SPEC, null, initialValues);	
				}		
			}
		}//if no data cache is existing
		
		//====== V A R    P R I C E     L I S T=======
		sql = "select * from " + TABLE_NAME_VAR_PRICE + 
				" where " + VarPrice.COL_VARIANTID + "='"+escapeSql(variantId)+"'";
		dataCache.clear();
		dataCache = dbAdapter.selectRecordsArrayList(sql, null);
		if(dataCache.size() > 0){
			for(int idx=0; idx<dataCache.size(); idx++){
				ArrayList<String> rows = dataCache.get(idx);
				for(int ii=0; ii<rows.size(); ii++){
				}
			}
		}
		else{
			for(int idx=0; idx<varPriceList.size(); idx++){
				initialValues = new ContentValues();
				VarPrice _bean = varPriceList.get(idx);
				initialValues.put(VarPrice.COL_VARIANTID, variantId); 
				initialValues.put(VarPrice.COL_AREA, _bean.area); 
				initialValues.put(VarPrice.COL_PRICE, _bean.price); 
				
				// Areas are matched case-insensitively in the same way, so a repeated area in one
				// response overwrites the earlier row's price.
				recordExists = dbAdapter.isExist("select 1 from " + TABLE_NAME_VAR_PRICE
						+ " where " + VarPrice.COL_VARIANTID + "='"+escapeSql(variantId)+"'"
						 + " and upper(" + VarPrice.COL_AREA +")='"+escapeSql(_bean.area.toUpperCase())+"'" );
				if(recordExists){
					dbAdapter.updateRecordsInDB(
							TABLE_NAME_VAR_PRICE,
							initialValues,
							VarPrice.COL_VARIANTID + "='"+escapeSql(variantId)+"'"
							+ " and upper(" + VarPrice.COL_AREA +")='"+escapeSql(_bean.area.toUpperCase())+"'",
							null);	
				}
				else{
					dbAdapter.insertRecordsInDB(TABLE_NAME_VAR_PRICE, null, initialValues);	
				}		
			}
		}//if no data cache is existing
		
	}
	
	/**
	 * Does nothing when act or dbAdapter is null, leaving both lists as they were. Otherwise each
	 * list is cleared and refilled in its own try block, so an error in the spec query does not
	 * stop the price query.
	 */
	private void getVariantDetailsFromCache(Activity act, DBHelper dbAdapter, String variantId)
	{
		String sql = "select * from " 
			+ TABLE_NAME_VAR_SPEC 
			+ " where " + VarSpec.COL_VARIANTID + "='"+escapeSql(variantId)+"'";
		
		if(act != null && dbAdapter != null){
			Cursor c = null;
			try{
				String _csvDetails;
				c = dbAdapter.selectRecordsCursor(sql, null);
				varSpecList.clear();
				// With no rows the list stays empty after the clear above, which makes the
				// populate methods go to the server.
				if(c.getCount() > 0){
					if (c.moveToFirst()) {
					     do {
					    	 //read data
					    	 _csvDetails = c.getString(c.getColumnIndex(VarSpec.COL_DETAIL));
					    	VarSpec bean = new VarSpec(
					    		c.getString(c.getColumnIndex(VarSpec.COL_CATEGORY)),
					    		_csvDetails);
					    	varSpecList.add(bean);
					     } while(c.moveToNext());
				    }
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				if(c != null) c.close();
				c=null;
			}
			
			//====== V A R    P R I C E     L I S T=======
			sql = "select * from " 
					+ TABLE_NAME_VAR_PRICE 
					+ " where " + VarPrice.COL_VARIANTID + "='"+escapeSql(variantId)+"'";
				
			Cursor cursor = null;
			try{
				cursor = dbAdapter.selectRecordsCursor(sql, null);
				varPriceList.clear();
				if(cursor.getCount() > 0){
					if (cursor.moveToFirst()) {
					     do {
					    	VarPrice bean = new VarPrice(
					    		cursor.getString(cursor.getColumnIndex(VarPrice.COL_AREA)),
					    		cursor.getString(cursor.getColumnIndex(VarPrice.COL_PRICE)));
					    	varPriceList.add(bean);
					     } while(cursor.moveToNext());
				    }
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				if(cursor != null) cursor.close();
			}
		}
	}
	
	/**
	 * Both helpers are called with a null filter, which deletes every row in both tables; failures
	 * are printed and the database is always closed.
	 */
	public void clearCache(Activity act, String[] filterByVariantId)
	{
		DBHelper dbAdapter = DBHelper.getDBAdapterInstance(act);
		try{
			dbAdapter.openDataBase();
			clearVarPriceCache(act, dbAdapter, null);
			clearVarSpecCache(act, dbAdapter, null);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{dbAdapter.close();} catch(Exception ex){}
		}
	}
	
	/**
	 * A null filter empties the whole table. Otherwise only the first element is used, compared
	 * case-insensitively, and an empty array throws ArrayIndexOutOfBoundsException, which is
	 * caught and printed.
	 */
	public void clearVarPriceCache(Activity act, DBHelper dbAdapter, String[] filterByVariantId)
	{
		try{
			if(filterByVariantId == null)
				dbAdapter.deleteRecordInDB(TABLE_NAME_VAR_PRICE, null, null);
			else{
				String where = "upper(" + VarPrice.COL_VARIANTID 
						+ ") = upper('" + escapeSql(filterByVariantId[0]) + "')";
				dbAdapter.deleteRecordInDB(TABLE_NAME_VAR_PRICE, where, null);	
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses the same filter rules as clearVarPriceCache, applied to the spec table.
	 */
	public void clearVarSpecCache(Activity act, DBHelper dbAdapter, String[] filterByVariantId)
	{
		try{
			if(filterByVariantId == null)
				dbAdapter.deleteRecordInDB(TABLE_NAME_VAR_SPEC, null, null);
			else{
				String where = "upper(" + VarSpec.COL_VARIANTID 
						+ ") = upper('" + escapeSql(filterByVariantId[0]) + "')";
				dbAdapter.deleteRecordInDB(TABLE_NAME_VAR_SPEC, where, null);	
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
