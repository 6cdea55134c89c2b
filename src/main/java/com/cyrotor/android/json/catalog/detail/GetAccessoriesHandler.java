/*
 * Builds a model's exterior and interior accessory lists, reading first from two SQLite cache
 * tables and calling the GetModelAccessories JSON service when either list comes back empty. The
 * two Vector fields are shared state: getAccessoriesFromCache refills them from rows, and
 * getAccessoriesFromSoap refills them from the server reply. setCacheAccessories then writes those
 * lists back into the tables. clearCache deletes the cached thumbnail files named by each row,
 * then the rows themselves.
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

public class GetAccessoriesHandler {
	
	/**
	 * Cache tables hold one row per accessory, keyed in practice by modelId plus accessoriesId.
	 */
	public static final String TABLE_NAME_ACC_INT = "t_acc_int";
	public static final String TABLE_NAME_ACC_EXT = "t_acc_ext";
	/**
	 * These three fields are set only from a server reply; loading from the cache leaves them
	 * unchanged.
	 */
	public String modelId;
	public String urlExterior;
	public String urlInterior;
	public Vector<Accessories> exteriorAccList = new Vector<Accessories>();
	public Vector<Accessories> interiorAccList = new Vector<Accessories>();
	
	public void clear(){
		exteriorAccList.clear();
		interiorAccList.clear();
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String escapeSql(String value){
		// Null passes through, so a null id concatenated into SQL becomes the text null; for
		// example, a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * The outer catch swallows every failure, including the RuntimeException thrown for a null
	 * server reply, so callers cannot tell a failed fetch from a successful one except by the list
	 * sizes.
	 */
	public void populateListsOld(Activity act, String modelId){
		DBHelper db = null;
		db = DBHelper.getDBAdapterInstance(act);
		try{
			// If opening fails, the handle is closed and fetched again, and opening is tried once
			// more; a second failure goes to the outer catch.
			try{
				db.openDataBase();
			} catch (Exception ex) {
				ex.printStackTrace();
				db.close();
				db = DBHelper.getDBAdapterInstance(act);
				db.openDataBase();
			}
			getAccessoriesFromCache(act, db, modelId);
			
			// Either list being empty triggers a fetch; for example, three cached exterior rows
			// with zero interior rows still calls the server.
			if(exteriorAccList.size() < 1 || interiorAccList.size() < 1){
				CallJSON ws = new CallJSON();
				JSONObject _request = new JSONObject();
				_request.put("modelId",modelId);
				
				final JSONObject ret = ws.getResponseAsObjectAfter_dWcf(ws.URL + "/GetModelAccessories", _request,"modelAccessories");
				
				if(ret == null){
					throw new RuntimeException("Failed to fetch accessories data from server !");
				}else{
					setCacheAccessoriesFromSoap(db, ret, modelId);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(db!=null)
					db.close();
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Unlike populateListsOld, a null server reply escapes as a RuntimeException, because that
	 * throw sits outside any try; cache read and cache write errors are only printed.
	 */
	public void populateListsEx(Activity act, String modelId) throws Exception{
		DBHelper db = null;
		db = DBHelper.getDBAdapterInstance(act);
		try{
			db.openDataBase();
			getAccessoriesFromCache(act, db, modelId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try{
				if(db!=null)
					db.close();
			}catch(Exception e){
			}
		}
			
		if(exteriorAccList.size() < 1 || interiorAccList.size() < 1){
			CallJSON ws = new CallJSON();
			JSONObject _request = new JSONObject();
			JSONObject ret = null;
			// A failure while building the request or calling the service leaves ret null, which
			// turns into the RuntimeException below.
			try {
				_request.put("modelId",modelId);
				ret = ws.getResponseAsObjectAfter_dWcf(ws.URL + "/GetModelAccessories", _request,"modelAccessories");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(ret == null){
				throw new RuntimeException("Failed to fetch accessories data from server !");
			}else{
				try{
					db = DBHelper.getDBAdapterInstance(act);
					db.openDataBase();
					setCacheAccessoriesFromSoap(db, ret, modelId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					try{
						if(db!=null)
							db.close();
					}catch(Exception e){
					}
				}
			}
		}
	}
	
	/**
	 * Any missing key makes getString throw a JSONException, which can leave the lists partly
	 * filled. A null response leaves the fields and lists unchanged.
	 */
	private void getAccessoriesFromSoap(JSONObject response) throws Exception {
		JSONArray _arr;
		JSONObject _obj;
		Accessories bean;
		int i;
		if(response != null){
			// The lists are emptied first, so the reply replaces any cached entries rather than
			// adding to them.
			clear();	
			modelId = response.getString("modelId");
			urlExterior = response.getString("urlExterior");
			urlInterior = response.getString("urlInterior");
			
			_arr = response.getJSONArray("exteriorAccessories");
			for(i=0;i<_arr.length();i++){
				 _obj = _arr.getJSONObject(i);
				bean = new Accessories(
						_obj.getString("accessoriesId"),
						_obj.getString("name"),
						_obj.getString("imageUrl"), 
						_obj.getString("imageThumbnailUrl"), 
						_obj.getString("partNumber"));
				this.exteriorAccList.add(bean);
			}
			
			_arr = response.getJSONArray("interiorAccessories");
			for(i=0;i<_arr.length();i++){
				 _obj = _arr.getJSONObject(i);
				bean = new Accessories(
						_obj.getString("accessoriesId"),
						_obj.getString("name"),
						_obj.getString("imageUrl"), 
						_obj.getString("imageThumbnailUrl"), 
						_obj.getString("partNumber"));
				this.interiorAccList.add(bean);
			}		
		}
	}

	/**
	 * Parsing must run first because setCacheAccessories writes from the in-memory lists, not from
	 * the JSON.
	 */
	private void setCacheAccessoriesFromSoap(DBHelper _db, JSONObject response, String modelId) throws Exception {
		getAccessoriesFromSoap(response);
		setCacheAccessories(_db, modelId);
	}
	
	/**
	 * For each table, the method writes only when no rows exist yet for this modelId; existing
	 * rows are left as they are. After a fetch caused by an empty interior table, the exterior
	 * rows stay unchanged and only the interior ones are inserted.
	 */
	private void setCacheAccessories(DBHelper _db, String modelId){
		String sql;
		ArrayList<ArrayList<String>> dataCache;
		ArrayList<String> row;
		int i;
		sql = "select * from " + TABLE_NAME_ACC_EXT + " where modelId='" + escapeSql(modelId) + "'";
		dataCache = _db.selectRecordsArrayList(sql,null);
		// When rows already exist, this loop only iterates over them and writes nothing.
		if(dataCache.size()>0){					
			for(i=0;i<dataCache.size();i++){
				row = dataCache.get(i);
				for(int j=0;j<row.size();j++) {					
				}
			}
		}else{//else for "if(dataCache.size()>0)"
			// Because no rows existed for this model, the existence check can match only an id
			// repeated earlier in this same list; a second entry with that id updates the first
			// one's row.
			for(i=0;i<exteriorAccList.size();i++){
				ContentValues initialValues;
				Accessories _bean;
				initialValues = new ContentValues();
				_bean = exteriorAccList.get(i);				
				initialValues.put("modelId", modelId);
				initialValues.put("accessoriesId", _bean.accessoriesId);
				initialValues.put("imageThumbnailUrl", _bean.imageThumbnailUrl);
				initialValues.put("imageUrl", _bean.imageUrl);
				initialValues.put("name", _bean.name);
				initialValues.put("partNumber", _bean.partNumber);
				// The existence check matches on accessoriesId and modelId. An accessory that is
				// already stored for this model is updated in place instead of being inserted again.
				if(_db.isExist("select 1 from " + TABLE_NAME_ACC_EXT + " where accessoriesId='" + escapeSql(_bean.accessoriesId) + "' and modelId='" + escapeSql(modelId) + "'")){
					_db.updateRecordsInDB(TABLE_NAME_ACC_EXT, initialValues, "accessoriesId='" + escapeSql(_bean.accessoriesId) + "' and modelId='" + escapeSql(modelId) + "'", null);	
				}else{
					_db.insertRecordsInDB(TABLE_NAME_ACC_EXT, null, initialValues);
				}	
			}
		}//end else for "if(dataCache.size()>0)"
		
		sql = "select * from " + TABLE_NAME_ACC_INT + " where modelId='" + escapeSql(modelId) + "'";
		// The interior pass uses the same rule as the exterior one, checked on its own, so one
		// table can be filled while the other is skipped.
		dataCache.clear();
		dataCache = _db.selectRecordsArrayList(sql,null);
		if(dataCache.size()>0){					
			for(i=0;i<dataCache.size();i++){
				row = dataCache.get(i);
				for(int j=0;j<row.size();j++) {					
				}
			}
		}else{//else for "if(dataCache.size()>0)"
			for(i=0;i<interiorAccList.size();i++){
				ContentValues initialValues;
				Accessories _bean;
				initialValues = new ContentValues();
				_bean = interiorAccList.get(i);				
				initialValues.put("modelId", modelId);
				initialValues.put("accessoriesId", _bean.accessoriesId);
				initialValues.put("imageThumbnailUrl", _bean.imageThumbnailUrl);
				initialValues.put("imageUrl", _bean.imageUrl);
				initialValues.put("name", _bean.name);
				initialValues.put("partNumber", _bean.partNumber);
				if(_db.isExist("select 1 from " + TABLE_NAME_ACC_INT + " where accessoriesId='" + escapeSql(_bean.accessoriesId) + "' and modelId='" + escapeSql(modelId) + "'")){
					_db.updateRecordsInDB(TABLE_NAME_ACC_INT, initialValues, "accessoriesId='" + escapeSql(_bean.accessoriesId) + "' and modelId='" + escapeSql(modelId) + "'", null);	
				}else{
					_db.insertRecordsInDB(TABLE_NAME_ACC_INT, null, initialValues);
				}	
			}
		}//end else for "if(dataCache.size()>0)"
	}
	
	/**
	 * The query is built before the null guard; a null activity or helper returns early and leaves
	 * both lists as they were.
	 */
	private void getAccessoriesFromCache(Activity act, DBHelper _db, String modelId){
		String sql;
		Cursor c;
		boolean _ada;
		sql = "select * from " + TABLE_NAME_ACC_EXT + " where modelId='" + escapeSql(modelId) + "'";
		
		if(act == null || _db == null)
			return;
		
		c = null;
		try{
			c = _db.selectRecordsCursor(sql,null);
			// Each list is cleared only after its query succeeds, so the old contents stay if the
			// select throws.
			exteriorAccList.clear();
			if(c.getCount()>0){
				if (c.moveToFirst()) {					
					do{
						_ada = false;
						
						for (Accessories _buf : exteriorAccList) {	
							// Rows whose ids differ only in case count as duplicates; with rows
							// ABC then abc, only ABC is kept.
							if(_buf.accessoriesId.equalsIgnoreCase(c.getString(c.getColumnIndex("accessoriesId")))){
								_ada = true;
								break;
							}
						}
						if(!_ada){
							exteriorAccList.add( 
									new Accessories(
											c.getString(c.getColumnIndex("accessoriesId")),
											c.getString(c.getColumnIndex("name")), 
											c.getString(c.getColumnIndex("imageUrl")), 
											c.getString(c.getColumnIndex("imageThumbnailUrl")), 
											c.getString(c.getColumnIndex("partNumber"))));
						}
					}while (c.moveToNext());
				}
			}			
		}catch(Exception e2){				
			e2.printStackTrace();
		}finally{
			c.close();
			c = null;
		}
		
		sql = "select * from " + TABLE_NAME_ACC_INT + " where modelId='" + escapeSql(modelId) + "'";
		try{
			c = _db.selectRecordsCursor(sql,null);
			interiorAccList.clear();
			if(c.getCount()>0){
				if (c.moveToFirst()) {					
					do{
						_ada = false;
						
						for (Accessories _buf : interiorAccList) {	
							if(_buf.accessoriesId.equalsIgnoreCase(c.getString(c.getColumnIndex("accessoriesId")))){
								_ada = true;
								break;
							}
						}
						if(!_ada){
							interiorAccList.add( 
									new Accessories(
											c.getString(c.getColumnIndex("accessoriesId")),
											c.getString(c.getColumnIndex("name")), 
											c.getString(c.getColumnIndex("imageUrl")), 
											c.getString(c.getColumnIndex("imageThumbnailUrl")), 
											c.getString(c.getColumnIndex("partNumber"))));
						}
					}while (c.moveToNext());
				}
			}			
		}catch(Exception e2){
			e2.printStackTrace();
		}finally{
			c.close();
			c = null;
		}
	}

	@Override
	public String toString() {
		return "modelId=" + modelId + ";urlExterior=" + urlExterior
				+ ";urlInterior=" + urlInterior; 
	}	
	
	/**
	 * Both tables are emptied for the given model, or for every model when null.
	 */
	public void clearCache(Activity act, String[] filterByModelId){
		DBHelper _db = DBHelper.getDBAdapterInstance(act);
		try{
			_db.openDataBase();
			clearInteriorCache(act, _db, filterByModelId);
			clearExteriorCache(act, _db, filterByModelId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try{
				_db.close();
			}catch(Exception e){
			}
		}
		
	}
	
	/**
	 * Only filterByModelId[0] is used, and it is matched case-insensitively through upper(); other
	 * elements are ignored.
	 */
	public void clearInteriorCache(Activity act, DBHelper _db, String[] filterByModelId){
		String sql;
		if(filterByModelId==null) sql = "select * from " + TABLE_NAME_ACC_INT; else sql = "select * from " + TABLE_NAME_ACC_INT + " where upper(modelId)=upper('" + escapeSql(filterByModelId[0]) + "')";				
		Cursor c = null;
		try{
			c = _db.selectRecordsCursor(sql,null);
			// The in-memory lists are emptied as well, even when the model filter matches nothing.
			clear();
			if(c.getCount()>0){
				if (c.moveToFirst()) {
					String _imageThumbnailUrl;
 					do{
						// Thumbnail files are deleted before the rows so their URLs can still be
						// read; the cache file name comes from Utility.getFileName applied to the
						// URL.
						_imageThumbnailUrl = c.getString(c.getColumnIndex("imageThumbnailUrl"));
						
			            // A malformed URL throws MalformedURLException, which skips the row delete
			            // below; a missing file only makes delete return false.
			            File cacheFile = new File(act.getCacheDir(),Utility.getFileName(new URL(_imageThumbnailUrl)));
			            cacheFile.delete();
					}while (c.moveToNext());
				}
			}
			
			if (filterByModelId==null) {
				_db.deleteRecordInDB(TABLE_NAME_ACC_INT, null, null);
			}else{
				_db.deleteRecordInDB(TABLE_NAME_ACC_INT, "upper(modelId) = upper('" + escapeSql(filterByModelId[0]) + "')", null);
			}
		}catch(Exception e2){				
			e2.printStackTrace();
		}finally{
			if(c!=null) c.close();
			c = null;
		}
	}
	
	/**
	 * Mirrors clearInteriorCache for the exterior table, with the same first-element filter, file
	 * deletion and in-memory clear.
	 */
	public void clearExteriorCache(Activity act, DBHelper _db, String[] filterByModelId){
		String sql;
		if(filterByModelId==null) sql = "select * from " + TABLE_NAME_ACC_EXT; else sql = "select * from " + TABLE_NAME_ACC_EXT + " where upper(modelId)=upper('" + escapeSql(filterByModelId[0]) + "')";
		Cursor c = null;
		try{
			c = _db.selectRecordsCursor(sql,null);
			clear();
			if(c.getCount()>0){
				if (c.moveToFirst()) {
					String _imageThumbnailUrl;
 					do{						
						_imageThumbnailUrl = c.getString(c.getColumnIndex("imageThumbnailUrl"));
						
						File cacheFile = new File(act.getCacheDir(),Utility.getFileName(new URL(_imageThumbnailUrl)));
						cacheFile.delete();
					}while (c.moveToNext());
				}
			}				
			
			// A null filter deletes every row in the table, not just one model's rows.
			if (filterByModelId==null) {
				_db.deleteRecordInDB(TABLE_NAME_ACC_EXT, null, null);
			}else{
				_db.deleteRecordInDB(TABLE_NAME_ACC_EXT, "upper(modelId) = upper('" + escapeSql(filterByModelId[0]) + "')", null);
			}
		}catch(Exception e2){				
			e2.printStackTrace();
		}finally{
			if(c!=null) c.close();
			c = null;
		}
	}
}
