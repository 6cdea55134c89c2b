/*
 * Keeps the models of one brand in the shared list field, with a cached copy in the t_model table.
 * populateList fills list from t_model and looks up the brand's last sync date and brandId. It
 * calls the web service only when asked to refresh or when the cache was empty, and
 * setCacheModelListFromSoap then upserts the returned models, deletes withdrawn ones and stamps
 * the sync date. getModelListFromDB reads the same ordering without touching list, and clearCache
 * deletes cached image files and, for a given brand, its rows. populateList, getModelListFromDB
 * and the clearCache that takes no DBHelper open and close the database themselves; the other
 * members expect an open DBHelper.
 */
package com.zenvevex.android.json.catalog;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Model;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetModelListAWOHandler {

	public static final String TABLE_NAME = "t_model";
	
	/**
	 * Holds the models of the brand loaded last; getModelListFromCache and getModelListFromSoap
	 * clear it before refilling it, and clearCache empties it.
	 */
	public Vector<T_Model> list = new Vector<T_Model>();

	public void clear() {
		list.clear();
	}
	
	public static Vector<T_Model> getModelListFromDB(Activity act, String brandName) {
		Vector<T_Model> _buffer = new Vector<T_Model>();
		DBHelper db = DBHelper.getDBAdapterInstance(act);
		try {
			try {
				db.openDataBase();
			}catch (Exception e) {
				e.printStackTrace();
				db.close();
				db = DBHelper.getDBAdapterInstance(act);
				db.openDataBase();
			}
			
			// Single-character displayOrder values get a leading zero, so "2" sorts as "02" before
			// "10"; values of two or more characters sort as plain strings.
			String sql = "select * from "+TABLE_NAME+" where upper(brandName)=upper(?) order by case when length(displayOrder) < 2 then '0'||displayOrder else displayOrder end ASC";
			
			Cursor c = null;
			try {
				c = db.selectRecordsCursor(sql, new String[]{brandName});
				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						T_Model bean = new T_Model(c);
						_buffer.add(bean);
					} while (c.moveToNext());
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				c.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				db.close();
			}catch (Exception e) {
			}
		}
		return _buffer;
	}
	
	/**
	 * populate variable <b>list : Vector<T_Model></b> from the local cache, then call the web service
	 * if the cache is empty or a refresh is requested
	 * @param act 
	 * @param brandName
	 * @param refreshFlag : if true then call Web Service
	 */
	public void populateList(Activity act, String brandName, boolean refreshFlag) throws Exception {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(act);
		String _lastUpdateCover = "";
		String _brandId = "";
		try {
			try {
				dbHelper.openDataBase();
				getModelListFromCache(act, dbHelper, brandName); 
				_lastUpdateCover = getLastUpdateDateCoverFlow(dbHelper, brandName);
				
				String query = "select brandId from t_brand where upper(brandName) = upper(?)";
				Cursor c = dbHelper.selectRecordsCursor(query, new String[]{brandName});
				// When no t_brand row matches, _brandId stays empty and is sent to the service as
				// it is.
				if (c.moveToFirst()) {
					_brandId = c.getString(0);
				}
				c.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				dbHelper.close();
				dbHelper = null;
			}catch (Exception e) {
			}
		}
		
		boolean getFromCache = false;
		// An empty cache forces the service call even when refreshFlag is false; if the call
		// fails, ret stays null and setCacheModelListFromSoap returns without changes.
		getFromCache = (list.size() < 1) ? false : true;
		JSONObject ret= null;
		if(refreshFlag||!getFromCache){
			try {
				CallJSON js = CallJSON.getInstance();
				ret = (JSONObject) js.getModelList(_brandId,_lastUpdateCover);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {

			try {
				// The database stays closed during the network call and is opened again here for
				// the write.
				dbHelper = DBHelper.getDBAdapterInstance(act);
				dbHelper.openDataBase();
				setCacheModelListFromSoap(dbHelper, ret, brandName, _lastUpdateCover, getFromCache);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}finally{
			try {
				dbHelper.close();
			}catch (Exception e) {
			}
		}
	}
	
	private void setCacheModelListFromSoap(DBHelper db, JSONObject response, String brandName, String curr_date,boolean getFromCache)throws Exception{
		// A null response, from a skipped call or a failed one, leaves both list and t_model as
		// they are.
		if(response==null)return;
		
		// Both keys must be present; a missing one throws to populateList, which only prints it.
		JSONArray jsonModels = response.getJSONArray("models");
		JSONArray jsonDeleteModel = response.getJSONArray("deletedModelId");
		
		//add model
		if(!getFromCache)getModelListFromSoap(brandName, jsonModels);
		
		// list is replaced by the downloaded models only when the cache was empty; otherwise list
		// keeps the cached rows, and only the table is updated.
		try {
        	for(int i = 0; i < jsonModels.length(); i++)
            {
                // The count decides between update and insert, so a modelId already in the table
                // is updated rather than inserted again; count(1) always yields one row, so the
                // branch below always runs.
                Cursor c_exist = db.selectRecordsCursor("select count(1) from t_model where modelId = ?", new String[]{jsonModels.getJSONObject(i).getString("modelId").toString()});
                
                if(c_exist.moveToFirst()){
               
                    ContentValues cv_model = new ContentValues();
                    cv_model.put("modelId",jsonModels.getJSONObject(i).getString("modelId").toString());
                    cv_model.put("modelName",jsonModels.getJSONObject(i).getString("modelName").toString());
                    cv_model.put("imageIconUrl",jsonModels.getJSONObject(i).getString("imageIconUrl").toString());
                    cv_model.put("mainImageUrl",jsonModels.getJSONObject(i).getString("mainImageUrl").toString());
                    cv_model.put("imageCoverFlowUrl",jsonModels.getJSONObject(i).getString("imageCoverFlowUrl").toString());
                    
                    cv_model.put("displayOrder",jsonModels.getJSONObject(i).getString("displayOrder").toString());
                    cv_model.put("brandName", brandName);
                    cv_model.put("lastSynchDate", Utility.getCurrentDate());
                    if(c_exist.getInt(0)>0){
		                db.updateRecordsInDB(TABLE_NAME, cv_model, "modelId = ?", new String[]{jsonModels.getJSONObject(i).getString("modelId").toString()});
                    }else{
                        db.insertRecordsInDB(TABLE_NAME, null, cv_model);
                    }
                    cv_model.clear();
                }
                c_exist.close();
             
            }
        	
        	// Ids listed under deletedModelId are removed whatever their brand.
        	for(int i =0;i<jsonDeleteModel.length();i++){
                String temp_modelId = jsonDeleteModel.getString(i);
                db.deleteRecordInDB(TABLE_NAME, "modelId = ?", new String[]{temp_modelId});
     
            }
             
            //update lastsynch
            ContentValues cv_model = new ContentValues();
            // This stamps every row of this brand in t_model. Its maximum becomes the next
            // sync point in getLastUpdateDateCoverFlow.
            cv_model.put("lastSynchDate", Utility.getCurrentDate());
            db.updateRecordsInDB(TABLE_NAME, cv_model, "upper(brandName) = upper(?)", new String[]{brandName});
            cv_model.clear();
        }catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Each downloaded model is tagged with the requested brandName and an empty lastSynchDate
	 * before it joins list.
	 */
	private void getModelListFromSoap(String brandName, JSONArray response) throws Exception{
		if(response != null){
			clear();
			for(int i = 0; i < response.length(); i++)
			{
				JSONObject _obj = response.getJSONObject(i);
				T_Model bean = new T_Model(_obj);
				bean.brandName = brandName;
				bean.lastSynchDate = "";
				list.add(bean);
			}
		}
	}

	public void clearCache(Activity act, String[] filterByBrandId) {
		DBHelper db = DBHelper.getDBAdapterInstance(act);
		try {
			db.openDataBase();
			// A null filter deletes the cached image files of every model and removes no rows.
			clearCache(act, db, filterByBrandId);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				db.close();
			}catch (Exception e) {
			}
		}
	}
	
	public void clearCache(Activity act, DBHelper db, String[] filterByBrand) {
		String sql = "";
		String[] sqlArgs = null;
		
		if(filterByBrand == null){
			sql ="select * from "+TABLE_NAME;
		}else{
			sql = "select * from "+TABLE_NAME+" where upper(brandName)=upper(?)";
			// Only the first element of the array is used, and it is matched against brandName
			// without regard to case.
			sqlArgs = new String[]{filterByBrand[0]};
		}
		Cursor c = null;
		try {
			c = db.selectRecordsCursor(sql, sqlArgs);
			this.clear();
			if(c.getCount()>0 && c.moveToFirst()){
				do{
					String _imageIconUrl = c.getString(c.getColumnIndex("imageIconUrl"));
					String _mainImageUrl = c.getString(c.getColumnIndex("mainImageUrl"));
					String _imageCoverFlowUrl = c.getString(c.getColumnIndex("imageCoverFlowUrl"));
					
	    			File cacheFile;
	    			// Each row names three images; their copies in the app cache directory are
	    			// deleted by file name, and a file that does not exist is skipped because
	    			// File.delete just returns false.
	    			cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_imageIconUrl)));
	    			cacheFile.delete();
	    			
	    			cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_mainImageUrl)));
	    			cacheFile.delete();
	    			
	    			cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_imageCoverFlowUrl)));
	    			cacheFile.delete();
				}while(c.moveToNext());
			}
			// Rows are removed only when a brand filter is given, and only if every URL above
			// parsed; a malformed URL throws into the catch before this point.
			if(filterByBrand!=null){
				db.deleteRecordInDB(TABLE_NAME, "upper(brandName) = upper(?)", new String[]{filterByBrand[0]});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			c.close();
		}
	}

	private void getModelListFromCache(Activity act, DBHelper db, String brandName){
		String sql = "select * from "+TABLE_NAME+" where upper(brandName)=upper(?) order by case when length(displayOrder) < 2 then '0'||displayOrder else displayOrder end ASC";
		// With a null Activity or DBHelper the method returns before clear, so list keeps its
		// previous contents.
		if(act==null||db==null)return;
		Cursor c = null;
		try {
			c = db.selectRecordsCursor(sql, new String[]{brandName});
			clear();
			if(c.getCount()>0 && c.moveToFirst()){
				do{
					boolean _ada = false;
					// A modelId already in list, compared without regard to case, is skipped, so
					// only its first row in display order is kept; the scan is quadratic in the
					// number of rows.
					for (T_Model _buf : list) {
						if(_buf.modelId.equalsIgnoreCase(c.getString(c.getColumnIndex("modelId")))){
							_ada = true;
							break;
						}
					}
					if(!_ada){
						T_Model bean = new T_Model(c);
						list.add(bean);
					}
				}while(c.moveToNext());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			c.close();
		}
	}
	public String getLastUpdateDateCoverFlow(DBHelper dbHelper,String brandName) {
		String lastSynchDate = "";
		
		// Upper-casing the argument in Java matches upper(brandName) in SQL. With no rows for the
		// brand, max is null and the fixed default date is returned. max compares the stored text,
		// so it picks the latest date only while all values share one format.
		String query = "select ifnull(max(lastSynchDate),'2011-01-01') lastSynchDate from "+TABLE_NAME+" where upper(brandName)=?";
		Cursor c = dbHelper.selectRecordsCursor(query, new String[]{brandName.toUpperCase()});
		if(c.moveToFirst() && c.getCount()>0){	
			lastSynchDate = c.getString(0);
		}
		c.close();
		return lastSynchDate;
	}
	
}
