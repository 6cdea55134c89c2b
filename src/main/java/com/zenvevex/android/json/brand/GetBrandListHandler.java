/*
 * Keeps an in-memory Vector of Brand loaded from the local table t_brand, asking the web service
 * through CallJSON only when the table has no rows and then saving the reply into the table. Both
 * populate methods open a DBHelper, read the cache, fetch if needed, and close the helper in
 * finally. clearCache deletes rows along with the cached image files derived from their image
 * URLs. getBrandName searches only list, so it returns null until a populate call has filled it.
 */
package com.zenvevex.android.json.brand;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBrandListHandler {

	public static final String TABLE_NAME = "t_brand";
	
	public static final String COL_BRANDID = "brandId";
	public static final String COL_BRANDNAME = "brandName";
	public static final String COL_IMAGEURL = "imageUrl";
	public static final String COL_ISSERVICE = "isServiceAvailable";
	public static final String COL_ISCATALOGUE = "isShowInCatalogue";
	
	/**
	 * Rebuilt from scratch by each load and emptied by clearCache, so it mirrors the last source
	 * read.
	 */
	public Vector<Brand> list = new Vector<Brand>();

	public void clear() {
		this.list.clear();
	}

	/**
	 * Scans in list order and returns the name of the first Brand whose id equals strBrandId; null
	 * if none.
	 */
	public String getBrandName(String strBrandId) {
		for (int i=0;i<this.list.size();i++) {
			Brand bean = this.list.get(i);
			if (bean.brandId.equals(strBrandId)) return bean.brandName;
		}
		return null;
	}

	/**
	 * The flag is sent to the server as the string "true" or "false". Any error, including a null
	 * reply, is printed and swallowed, leaving list empty or partly filled.
	 */
	public void populateListOld(Activity act, boolean isAuto2000) {
		DBHelper dbAdapter = DBHelper.getDBAdapterInstance(act);
		try {
			try {
				dbAdapter.openDataBase();
			}
			// Retry once with a fresh helper if the first open fails
			catch (Exception e) {
				e.printStackTrace();
				dbAdapter.close();
				dbAdapter = DBHelper.getDBAdapterInstance(act);
				dbAdapter.openDataBase();
			}
			this.getBrandListFromCache(act, dbAdapter);
			// A non-empty table is returned as is, however stale; only zero rows triggers the
			// server call.
			if (this.list.size() < 1) {
				Log.d("dev","Getting brand list data from Web Service");
				Object obj = CallJSON.getInstance().getBrandList(isAuto2000?"true":"false");
				if (obj==null)
					throw new RuntimeException("Failed to fetch brand data from server !");
				this.setCacheBrandListFromSoap(dbAdapter, (JSONArray)obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { dbAdapter.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Three steps with separate handles: a cache read, a server fetch with no database open, and a
	 * reopen to store. Only a null or failed fetch escapes, as a RuntimeException.
	 */
	public void populateListEx(Activity act, boolean isAuto2000) throws Exception {
		DBHelper dbAdapter = DBHelper.getDBAdapterInstance(act);
		try {
			try {
				dbAdapter.openDataBase();
				this.getBrandListFromCache(act, dbAdapter);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		finally {
			try { dbAdapter.close(); } catch (Exception e) {}
		}
		if (this.list.size() < 1) {
			// Get data from Web Service
			Log.d("dev","Getting brand list data from Web Service");
			Object obj = null;
			try {
				obj = CallJSON.getInstance().getBrandList(isAuto2000?"true":"false");
			}
			catch (Exception e) {e.printStackTrace();}
			if (obj == null)
				throw new RuntimeException("Failed to fetch brand data from server !");
			// Store to DB
			try {
				// If this reopen fails the reply is never parsed, so list stays empty and the
				// method returns normally.
				dbAdapter = DBHelper.getDBAdapterInstance(act);
				dbAdapter.openDataBase();			
				this.setCacheBrandListFromSoap(dbAdapter, (JSONArray)obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try { dbAdapter.close(); } catch (Exception e) {}
			}
		}
	}

	/*** Soap ***/

	private void getBrandListFromSoap(JSONArray response) throws Exception {
		// A null reply leaves list as it was; otherwise list is cleared and rebuilt in array
		// order.
		if (response==null)
			return;
		this.clear();

		int c = response.length();

		for (int i=0; i < c; i++)
		{
			JSONObject _obj = response.getJSONObject(i);
			Log.d("brand #" + i, _obj.toString());
			
			// getString throws JSONException when any of the five keys is missing; the catalogue
			// flag is read from the key "isShownInCatalogue", not from COL_ISCATALOGUE.
			Brand bean = new Brand(
					_obj.getString(GetBrandListHandler.COL_BRANDID),
					_obj.getString(GetBrandListHandler.COL_BRANDNAME),
					_obj.getString(GetBrandListHandler.COL_IMAGEURL),
					_obj.getString(GetBrandListHandler.COL_ISSERVICE),
					_obj.getString("isShownInCatalogue"));

			this.list.add(bean);
		}

	}

	/*** SQLite ***/

	private void getBrandListFromCache(Activity act, DBHelper dbAdapter) {
		String sql = "select * from " + GetBrandListHandler.TABLE_NAME;

		// A null Activity or helper returns early without clearing list.
		if ((act==null) || (dbAdapter == null)) {
			Log.d("dev","cannot query. act->" + act + ",db->" + dbAdapter);
			return;
		}

		Cursor c = dbAdapter.selectRecordsCursor(sql, null);
		try
		{
			this.clear();
			// Reads back the same five columns setCacheBrandList writes, including the literal
			// isShownInCatalogue.
			if (c.getCount() > 0 && c.moveToFirst())
				do {
					this.list.add(new Brand(
							c.getString(c.getColumnIndex(GetBrandListHandler.COL_BRANDID)), 
							c.getString(c.getColumnIndex(GetBrandListHandler.COL_BRANDNAME)), 
							c.getString(c.getColumnIndex(GetBrandListHandler.COL_IMAGEURL)),
							c.getString(c.getColumnIndex(GetBrandListHandler.COL_ISSERVICE)),
							c.getString(c.getColumnIndex("isShownInCatalogue"))
							));
				}while (c.moveToNext());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			c.close();
		}
	}

	/**
	 * Order matters: list is parsed first because setCacheBrandList writes list, not the reply.
	 */
	private void setCacheBrandListFromSoap(DBHelper dbAdapter, JSONArray response) throws Exception {
		this.getBrandListFromSoap(response);
		this.setCacheBrandList(dbAdapter);
	}

	/**
	 * Writes only into an empty table; when any row exists it returns without inserting, so
	 * existing rows are never replaced here.
	 */
	private void setCacheBrandList(DBHelper dbAdapter) {
		long n;
		String sql = "select * from " + GetBrandListHandler.TABLE_NAME;
		ArrayList<ArrayList<String>> dataCache = dbAdapter.selectRecordsArrayList(sql, null);
		if (dataCache.size() > 0)
		{
			for (int i=0; i<dataCache.size(); i++){
				ArrayList<String> data = dataCache.get(i);
				for (int j=0; j<data.size(); j++){
				}
			}
			return;
		}
		// Each Brand becomes one row with all five values; the logged id is what insertRecordsInDB
		// returns.
		for (int i=0;i<this.list.size();i++) {
			ContentValues initialValues = new ContentValues();
			Brand _b = this.list.get(i);
			initialValues.put(GetBrandListHandler.COL_BRANDID, _b.brandId);
			initialValues.put(GetBrandListHandler.COL_BRANDNAME, _b.brandName);
			initialValues.put(GetBrandListHandler.COL_IMAGEURL, _b.imageUrl);
			initialValues.put(GetBrandListHandler.COL_ISSERVICE, _b.isServiceAvailable);
			initialValues.put("isShownInCatalogue", _b.isShowInCatalogue);
			n = dbAdapter.insertRecordsInDB(GetBrandListHandler.TABLE_NAME, null, initialValues);
			Log.d("dev","new row inserted with id = " + n);
		}
	}

	/**
	 * Passes strBrandIds to the overload; null removes every row and every cached image file.
	 */
	public void clearCache(Activity act, String[] strBrandIds) {	
		DBHelper dbAdapter = DBHelper.getDBAdapterInstance(act);
		try {
			dbAdapter.openDataBase();
			this.clearCache(act, dbAdapter, strBrandIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try { dbAdapter.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Only strBrandIds[0] counts; an empty array throws ArrayIndexOutOfBoundsException before the
	 * query, which the wrapper overload catches. list is also emptied.
	 */
	public void clearCache(Activity act, DBHelper dbAdapter, String[] strBrandIds) {	
		String sql;
		String[] selectionArgs = null;
		if (strBrandIds == null)
			sql = "select * from " + GetBrandListHandler.TABLE_NAME;
		else {
			sql = "select * from " + GetBrandListHandler.TABLE_NAME + " where "+ GetBrandListHandler.COL_BRANDID + "=?";
			selectionArgs = new String[]{String.valueOf(strBrandIds[0])};
		}
		
		int n;
		Cursor c = null;
		try
		{
			c = dbAdapter.selectRecordsCursor(sql, selectionArgs);
			this.clear();
			if (c.getCount() > 0 && c.moveToFirst())
				do {
					String _imageUrl = c.getString(c.getColumnIndex(GetBrandListHandler.COL_IMAGEURL));
					// Each image file sits in the Activity's cache directory under the name
					// Utility.getFileName gives for the URL; a malformed URL ends the loop, but
					// rows are still deleted below.
					File cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_imageUrl)));
					if(cacheFile.delete()){
						Log.d("dev","Deleting cache file:" + cacheFile.getPath());
					}
				}while (c.moveToNext());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			c.close();
		}
		// With ids the delete matches brandId to the first id; with null it uses a null where
		// clause to delete all rows.
		if (strBrandIds != null)
			n = dbAdapter.deleteRecordInDB(GetBrandListHandler.TABLE_NAME, GetBrandListHandler.COL_BRANDID + "=?", new String[]{strBrandIds[0]});
		else
			n = dbAdapter.deleteRecordInDB(GetBrandListHandler.TABLE_NAME, null,null );
		Log.d("dev","Delete row at " + GetBrandListHandler.TABLE_NAME + " total=" + n);

	}

}
