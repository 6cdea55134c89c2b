/*
 * Loads one car model's color images and variants into two in-memory vectors, reading first from
 * two local database tables and falling back to a JSON web service when either list comes back
 * empty. Both populate methods follow the same path: open the database, fill the vectors from the
 * cache, stop if both have rows, otherwise request the model from the server, parse it, insert
 * rows into whichever table has none for the model, and (in populateListsEx) reload from the
 * cache. The model fields and vectors are instance state written by every step, so one instance
 * holds one model at a time. The clear methods delete the cached image files named by stored URLs
 * and then the table rows.
 */
package com.cyrotor.android.json.catalog.detail;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetModelDetailHandler 
{
	/**
	 * Key for every cache query and insert; set by the populate methods, then overwritten with the
	 * server's value when a response is parsed.
	 */
	public String modelId;
	public String modelName;
    public String mainImageUrl;
    
	/**
	 * Filled either from a server response or from t_model_colors ordered by colorImageName; the
	 * model counts as cached only when this and variantsList are both non-empty.
	 */
	public Vector<ColorImage> colorImageList = new Vector<ColorImage>();
	public Vector<CarVariant> variantsList = new Vector<CarVariant>();

	/**
	 * Sent to the server as lastSynchronizeDate in the request.
	 */
	public String lastSyncDate;

	/**
	 * Empties only the two lists; modelId, modelName and mainImageUrl keep their values.
	 */
	public void clear() {
		colorImageList.clear();
		variantsList.clear();
	}
	
	/**
	 * Populate list-list color & varian utk model ini. non-Exception version
	 */
	public void populateListsOld(Activity act, String modelId, String modelName, String lastSyncDate){
		DBHelper db = DBHelper.getDBAdapterInstance(act); 
		this.modelId = modelId;
		this.modelName = modelName;
		this.lastSyncDate = lastSyncDate;
		
		// The outer catch swallows every failure, including a missing server response, so this
		// method never throws and the lists keep whatever the cache read left in them.
		try {
			// If the first open fails, the helper is closed, fetched again and opened once more; a
			// second failure falls to the outer catch.
			try {
				db.openDataBase();
			} catch (Exception e){
				e.printStackTrace();
				db.close();
				db = DBHelper.getDBAdapterInstance(act); 
				db.openDataBase();
			}
			getColorsAndVariantsFromCache(act, db);
			// Both lists need at least one row: for example 3 cached colors with 0 variants still
			// goes to the server.
			if (colorImageList.size()>=1 && variantsList.size()>=1) return;
			
			CallJSON ws = new CallJSON();
			JSONObject _request = new JSONObject();
			_request.put("lastSynchronizeDate", lastSyncDate);
			_request.put("modelId", modelId);

			String urlGetModelDetail = ws.URL+"//GetModelSynchronize";
			JSONObject ret = ws.getResponseAsObjectAfter_dWcf(urlGetModelDetail, _request, "modelsAWOSynchronize");
			// A null response becomes a RuntimeException, which the outer catch here only prints.
			if (ret==null) {
				throw new RuntimeException("Failed to fetch model detail data from server !");
			}
			
			// After this call the lists hold the parsed response, not a fresh read of the cache.
			setCacheModelFromSoap(db, ret);
		}
		catch (Exception e) { 
			e.printStackTrace();
		} finally {
			try {db.close();} catch (Exception e){}
		}
	}
	
	/**
	 * Populate list-list color & varian utk model ini. exception version
	 * @param act
	 * @param modelId
	 * @param modelName
	 * @param lastSyncDate
	 * @throws Exception
	 */
	public void populateListsEx(Activity act, String modelId, String modelName, String lastSyncDate) throws Exception{
		DBHelper db = DBHelper.getDBAdapterInstance(act); 
		this.modelId = modelId;
		this.modelName = modelName;
		this.lastSyncDate = lastSyncDate;
		// Cache read errors are printed and swallowed, so a failed read falls through to the
		// server request.
		try {
			db.openDataBase();
			getColorsAndVariantsFromCache(act, db);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {db.close();} catch (Exception e){}
		}
		if (colorImageList.size()>=1 && variantsList.size()>=1) return;
		CallJSON ws = new CallJSON();
		JSONObject _request = new JSONObject();
		JSONObject ret = null;
		// Errors while building or sending the request are swallowed and leave ret null.
		try {
			_request.put("lastSynchronizeDate", lastSyncDate);
			_request.put("modelId", modelId);
			
			String urlGetModelDetail = ws.URL+"//GetModelSynchronize";
			ret = ws.getResponseAsObjectAfter_dWcf(urlGetModelDetail, _request, "modelsAWOSynchronize");
		} catch (Exception e){ 
			e.printStackTrace();
		}

		// The only failure reported to the caller is a missing server object; errors while writing
		// or rereading the cache below are printed, not thrown.
		if (ret==null){
			throw new RuntimeException("Failed to fetch model detail data from server !");
		}

		try {
			// A new helper is needed because the first one was closed in the finally block above.
			db = DBHelper.getDBAdapterInstance(act); 
			db.openDataBase();
			setCacheModelFromSoap(db, ret);
			// Rereading makes the lists match the stored rows: colors sorted by colorImageName
			// with their stored lastSynchronizeDate, and for a table that already had rows, those
			// rows rather than the response.
			getColorsAndVariantsFromCache(act, db);
		}
		catch (Exception e) { 
			e.printStackTrace();
		} finally {
			try {db.close();} catch (Exception e){}
		}
	
	}
	
	/**
	 * Column and table names shared by the insert, select and delete statements below.
	 */
	public static final String COL_NAME = "name";
	public static final String COL_MAINIMAGEURL = "mainImageUrl";
	public static final String COL_MODELID = "modelId";
	public static final String TABLE_NAME_MDL_VAR = "t_model_variants";
	public static final String TABLE_NAME_MDL_COLOR = "t_model_colors";

	/**
	 * The response must carry modelId, name, mainImageUrl and the arrays colorImage and variants;
	 * a missing key makes org.json throw, and because clear() runs first the lists may then be
	 * left partly filled.
	 */
	private void getModelFromSoap(JSONObject response) throws Exception {
		if (response==null) return;
		clear();
		modelId =response.getString(COL_MODELID);
		modelName = response.getString(COL_NAME);
		mainImageUrl = response.getString(COL_MAINIMAGEURL);
		
		JSONArray _arr = response.getJSONArray("colorImage");
		for(int i=0;i<_arr.length();i++) {
			JSONObject _obj = _arr.getJSONObject(i);
			// Each color gets the device's current date as its sync date, not a value from the
			// response.
			ColorImage bean = 
					new ColorImage(_obj.getString("colorId"), 
							_obj.getString("colorImageUrl"),
							_obj.getString("colorImageName"),
							_obj.getString("colorImageThumbnail"),
							Utility.getCurrentDate(),
							_obj.getString("colorRotationImageUrl"),
							_obj.getString("totalColorRotationImage")
							);
			colorImageList.add(bean);
		}

		_arr = response.getJSONArray("variants");
		for(int i=0;i<_arr.length();i++) {
			JSONObject _obj = _arr.getJSONObject(i);
			CarVariant bean = new CarVariant(
					_obj.getString("variantId"), 
					_obj.getString("type"),
					_obj.getString("specification"));
			variantsList.add(bean);
		}
	}

	@Override 
	public String toString() {
		String retval="modelId="+modelId+";modelName="+modelName+
				";mainImageUrl="+mainImageUrl+
				";colors.count="+colorImageList.size()+";variants.count="+variantsList.size();
		return retval;
	}
	
	/**
	 * Reads the model from the server response and caches its colors and variants,
	 * unless rows for this model are already cached.
	 * @param db
	 * @param response
	 * @throws Exception
	 */
	private void setCacheModelFromSoap(DBHelper db, JSONObject response) throws Exception {
		// Parsing first sets modelId to the server's value, which the lookups below then use.
		getModelFromSoap(response);
        
		String sqlSELECT  = "select * from " + TABLE_NAME_MDL_COLOR + 
        		" where " + COL_MODELID +"=?";
		
        ArrayList<ArrayList<String>> dataCache = 
        	db.selectRecordsArrayList(sqlSELECT, new String[] { String.valueOf(modelId) });
        
        // Color rows are inserted only when the table holds none for this modelId; existing rows
        // stay as they are and the response's colors are not written.
        if (dataCache.size() > 0) {
            for(int i = 0; i < dataCache.size(); i++) {
                ArrayList<String> row = dataCache.get(i);
                for(int j = 0; j < row.size(); j++) {
                }
            }
        } else {
        	for (int i=0;i<colorImageList.size();i++){
        		ContentValues initialValues = new ContentValues();
        		ColorImage _bean = colorImageList.get(i);
        		// Each color row repeats the model-level name and mainImageUrl; clearColorCache
        		// later reads mainImageUrl from these rows to delete the image file.
        		initialValues.put(COL_MODELID,modelId);
        		initialValues.put(COL_NAME, modelName);
        		initialValues.put(COL_MAINIMAGEURL,mainImageUrl);
        		
        		initialValues.put("colorId",_bean.colorId);
        		initialValues.put("colorImageName",_bean.colorImageName);
        		initialValues.put("colorImageThumbnail",_bean.colorImageThumbnail);
        		initialValues.put("colorImageUrl", _bean.colorImageUrl);
        		initialValues.put("colorRotationImageUrl", _bean.colorRotationImageUrl);
        		initialValues.put("totalColorRotationImage", _bean.totalColorRotationImage);

        		// Stamped with the current date; the cache loader reads it back into ColorImage.
        		initialValues.put("lastSynchronizeDate", 
        				Utility.getCurrentDate());
        		
        		db.insertRecordsInDB(TABLE_NAME_MDL_COLOR,null,initialValues);
    		}
        }

        sqlSELECT  = "select * from " + TABLE_NAME_MDL_VAR + 
        		" where " + COL_MODELID +"=?";
        dataCache.clear();
        dataCache = db.selectRecordsArrayList(sqlSELECT, new String[] { String.valueOf(modelId) });
        // Same rule for variants: any existing row for the model skips all variant inserts.
        if (dataCache.size() > 0) {
            for(int i = 0; i < dataCache.size(); i++) {
                ArrayList<String> row = dataCache.get(i);
                for(int j = 0; j < row.size(); j++) {
                }
            }
            return;
        }

		for (int i=0;i<variantsList.size();i++){
    		ContentValues initialValues = new ContentValues();
    		CarVariant _bean = variantsList.get(i);
        	// Variant rows also carry mainImageUrl, which clearVariantsCache uses to find the
        	// image file.
        	initialValues.put(COL_MODELID,modelId);
        	initialValues.put(COL_NAME,modelName);
        	initialValues.put(COL_MAINIMAGEURL,mainImageUrl);
    		
        	initialValues.put("variantId",_bean.variantId);
        	initialValues.put("type",_bean.type);
        	initialValues.put("specification",_bean.specification);
   		
    		db.insertRecordsInDB(TABLE_NAME_MDL_VAR,null,initialValues);
		}
	}

	/*
	 * Reloads colorImageList and variantsList from the cached rows of the current model.
	 */
	private void getColorsAndVariantsFromCache(Activity act, DBHelper db) {
		String sqlSELECT = "select * from " + TABLE_NAME_MDL_COLOR + 
				" where " + COL_MODELID +"=? " +
				" order by colorImageName";
		// A null activity or helper returns without touching the lists, so they keep their
		// previous contents.
		if (act != null) { 
			// activity given, go on
		}
		else {
			return;
		}
		if (db==null) {
			return;
		}
		
		Cursor c = null;
		try{
			// Queries by the current modelId field, so it must be set before this call.
			c = db.selectRecordsCursor(sqlSELECT, new String[] { String.valueOf(modelId) });
			// The list is cleared only after the query succeeds; if the query throws, the old
			// contents remain.
			colorImageList.clear();
			if (c.getCount()>0){
				if (c.moveToFirst()){
					do {
						colorImageList.add(
								new ColorImage(
								c.getString( c.getColumnIndex("colorId")),
								c.getString( c.getColumnIndex("colorImageUrl")),
								c.getString( c.getColumnIndex("colorImageName")),
								c.getString( c.getColumnIndex("colorImageThumbnail")),
								c.getString( c.getColumnIndex("lastSynchronizeDate")),
								c.getString(c.getColumnIndex("colorRotationImageUrl")),
								c.getString(c.getColumnIndex("totalColorRotationImage"))
								)
								);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
			// Resetting to null keeps the second finally block from closing this cursor again when
			// the next query throws before c is reassigned.
			c = null;
		}
		// Unlike colors, variants come back in no specified order.
		sqlSELECT = "select * from " + TABLE_NAME_MDL_VAR + 
				" where " + COL_MODELID +"=?"; 
		try{
			c = db.selectRecordsCursor(sqlSELECT, new String[] { String.valueOf(modelId) });
			variantsList.clear();
			if (c.getCount()>0){
				if (c.moveToFirst()){
					do {
						variantsList.add(
								new CarVariant(
								c.getString( c.getColumnIndex("variantId")),
								c.getString( c.getColumnIndex("type")),
								c.getString( c.getColumnIndex("specification"))
								)
								);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Removes all cached colors and variants together with their cached image files.
	 * @param act
	 * @param filterByModelId
	 */
	public void clearCache(Activity act, String[] filterByModelId) {
		// Passes null filters to both helpers, so rows and image files of every cached model are
		// removed.
		DBHelper db = DBHelper.getDBAdapterInstance(act);
		try {
			db.openDataBase();
			clearColorCache(act, db, null);
			clearVariantsCache(act, db, null);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {db.close();} catch (Exception e){}
		}
	}

	/**
	 * Removes cached colors (all, or only those of the first model id in the filter)
	 * together with their cached image files.
	 * @param act
	 * @param db
	 * @param filterModels
	 */
	public void clearColorCache(Activity act, DBHelper db, String[] filterModels) {
		String sqlSELECT;
		String[] args;
		Cursor c = null;
		// A null filter selects the whole table; otherwise only filterModels[0] is used, compared
		// case-insensitively through upper().
		if (filterModels==null) {
			sqlSELECT = "select * from " + TABLE_NAME_MDL_COLOR; 
			args = null;
		}
		else {
			sqlSELECT = "select * from " + TABLE_NAME_MDL_COLOR + 
				" where upper(" + COL_MODELID +")=upper(?)";
			args = new String[] { String.valueOf(filterModels[0]) };
		}
		try{
			c = db.selectRecordsCursor(sqlSELECT, args);
			// Also empties the in-memory lists, whatever the filter.
			this.clear();
			if (c.getCount()>0){
				if (c.moveToFirst()){
					do {
						String _colorImageUrl = 
								c.getString( c.getColumnIndex("colorImageUrl"));
						String _mainImageUrl = 
								c.getString( c.getColumnIndex(COL_MAINIMAGEURL));
						String _colorImageThumbnail = 
								c.getString( c.getColumnIndex("colorImageThumbnail"));
						c.getString( c.getColumnIndex("lastSynchronizeDate"));
			            // Each of the three URLs is mapped to a file name in the activity's cache
			            // directory; a null or malformed URL throws, which jumps to the catch and
			            // skips the row delete below.
			            File cacheFile = new File(act.getCacheDir(), 
			            		Utility.getFileName(new URL(_colorImageUrl)));
			            cacheFile.delete();
			            File cacheFile2 = new File(act.getCacheDir(), 
			            		Utility.getFileName(new URL(_mainImageUrl)));
			            cacheFile2.delete();
						File cacheFile3 = new File(act.getCacheDir(), 
			            		Utility.getFileName(new URL(_colorImageThumbnail)));
			            cacheFile3.delete();
					} while (c.moveToNext());
				}
			}
			// Rows are deleted only after every file has been handled, with the same condition the
			// select used.
			if (filterModels==null) {
				db.deleteRecordInDB(TABLE_NAME_MDL_COLOR, 
						null, null);
			}
			else {
				db.deleteRecordInDB(TABLE_NAME_MDL_COLOR, 
						"upper("+COL_MODELID+") = upper(?)", args);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Removes cached variants (all, or only those of the first model id in the filter)
	 * together with their cached main image files.
	 * @param act
	 * @param db
	 * @param filterModels
	 */
	public void clearVariantsCache(Activity act, DBHelper db, String[] filterModels) {
		String sqlSELECT; 
		String[] args;
		Cursor c = null;
		if (filterModels==null) {
			sqlSELECT = "select * from " + TABLE_NAME_MDL_VAR; 
			args = null;
		}
		else {
			sqlSELECT = "select * from " + TABLE_NAME_MDL_VAR + 
				" where upper(" + COL_MODELID +")=upper(?)";
			args = new String[] { String.valueOf(filterModels[0]) };
		}
		try{
			c = db.selectRecordsCursor(sqlSELECT, args);
			this.clear();
			if (c.getCount()>0){
				if (c.moveToFirst()){
					do {
						// A file already removed by clearColorCache makes delete() return false,
						// which is ignored.
						String _mainImageUrl = c.getString( c.getColumnIndex(COL_MAINIMAGEURL));
			            File cacheFile2 = new File(act.getCacheDir(), 
			            		Utility.getFileName(new URL(_mainImageUrl)));
			            cacheFile2.delete();
					} while (c.moveToNext());
				}
			}
			// Deletes all variant rows for a null filter, or only those matching filterModels[0]
			// case-insensitively.
			if (filterModels==null) {
				db.deleteRecordInDB(TABLE_NAME_MDL_VAR, null, null);
			}
			else {
				db.deleteRecordInDB(TABLE_NAME_MDL_VAR, 
						"upper("+COL_MODELID+") = upper(?)", args);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
	}

	
}
