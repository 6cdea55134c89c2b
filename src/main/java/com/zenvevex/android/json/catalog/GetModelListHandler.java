/*
 * Maintains a per-brand list of Model entries backed by the local t_model table and refreshed from
 * a JSON web service. The populate methods first load cached rows into the shared list. When
 * forced, or when the cache is empty, they look up the brand's id in t_brand and request changes
 * since the brand's last sync stamp. setCacheModelListFromSoap then upserts the returned models,
 * deletes the listed ids and restamps the brand. clearCache removes image files cached for rows,
 * and the static reader returns a fresh vector without touching list.
 */
package com.zenvevex.android.json.catalog;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetModelListHandler
{
	/** Variable **/
	public static final String TABLE_NAME = "t_model";
	/**
	 * Shared result of the populate and cache methods; each cache read or non-null response parse
	 * clears it before refilling.
	 */
	public Vector<Model> list;

	/** Constructor **/
	public GetModelListHandler()
	{
		list = new Vector<Model>();
	}

	/** Methods **/
	public void clear()
	{
		list.clear();
	}
	
	/**
	 * Reads a brand's cached models into a new vector and leaves the instance list untouched; a
	 * failing open or query is only logged, yielding an empty or partly filled vector instead of
	 * an exception.
	 */
	public static Vector<Model> getModelListFromDB(Activity act, String brandName)
	{
		Vector<Model> _buffer = new Vector<Model>();
		DBHelper db = DBHelper.getDBAdapterInstance(act);
		try
		{
			// If opening fails, the helper is closed and fetched again for one more attempt; a
			// second failure falls to the outer catch.
			try {
				db.openDataBase();
			} catch (Exception e) {
				e.printStackTrace();
				db.close();
				db = DBHelper.getDBAdapterInstance(act);
				db.openDataBase();
			}
			
			// get data from cache
			String sql = "select * from " + TABLE_NAME + " where upper(brandName)=upper(?) order by case when length(displayOrder) < 2 then '0'||displayOrder else displayOrder end ASC";
			Cursor c = null;
			try
			{
				c = db.selectRecordsCursor(sql, new String[] { String.valueOf(brandName) });
				if(c.getCount() > 0)
				{
					if (c.moveToFirst())
					{
						do
						{
							_buffer.add(new Model(
									c.getString(c.getColumnIndex("modelId"))
									, c.getString(c.getColumnIndex("modelName"))
									, c.getString(c.getColumnIndex("imageIconUrl"))
									, c.getString(c.getColumnIndex("mainImageUrl"))
									, c.getString(c.getColumnIndex("imageCoverFlowUrl"))
									, c.getString(c.getColumnIndex("displayOrder"))));
						} while (c.moveToNext());
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				c.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{db.close();}catch (Exception e) { }
		}
		
		return _buffer;
	}

	/**
	 * Same flow as populateListEx, but it holds one database session across the network call; the
	 * sync stamp is read twice, once for the request and once for the write, both before any rows
	 * change.
	 */
	public void populateListOld(Activity act, String brandName, boolean refreshFlag)
	{
		JSONObject ret = null;
		boolean getFromCache;
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(act);
		try
		{
			try {
				dbHelper.openDataBase();
			} catch (Exception e) {
				e.printStackTrace();
				dbHelper.close();
				dbHelper = DBHelper.getDBAdapterInstance(act);
				dbHelper.openDataBase();
			}
			
			// get data from cache
			getModelListFromCache(act, dbHelper, brandName);
			// An empty cache forces a fetch even when refreshFlag is false.
			getFromCache = list.size() < 1 ? false : true;

			// if forced to get fresh data or there is no data in DB --> get fresh
			// data from the web service
			if (refreshFlag || !getFromCache)
			{
				String brandId = "";
				String query = "select brandId from t_brand where upper(brandName) = upper(?)";
				Cursor c = dbHelper.selectRecordsCursor(query, new String[] { String.valueOf(brandName) });
				if (c.moveToFirst()) brandId = c.getString(0);
				c.close();
				// Only the modelCollection object is kept; when no fetch happens, ret stays null
				// and the following cache write does nothing.
				ret = ((JSONObject) CallJSON.getInstance().getModelList(brandId, getLastUpdateDateCoverFlow(dbHelper, brandName))).getJSONObject("modelCollection");
			}
			setCacheModelListFromSoap(dbHelper, ret, brandName, getLastUpdateDateCoverFlow(dbHelper, brandName), getFromCache);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{dbHelper.close();}catch (Exception e){ }
		}
	}
	
	/**
	 * Splits the work into a read session, a network call with no database open, and a write
	 * session. The sync stamp and brand id are captured in the first session, so the request asks
	 * only for changes since the last stored stamp.
	 */
	public void populateListEx(Activity act, String brandName, boolean refreshFlag) throws Exception
	{
		JSONObject ret = null;
		boolean getFromCache;
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(act);
		String _lastUpdateCover = "";
		String _brandId = "";
		try
		{
			// get data from cache
			dbHelper.openDataBase();
			getModelListFromCache(act, dbHelper, brandName);
			_lastUpdateCover = getLastUpdateDateCoverFlow(dbHelper, brandName);
			String query = "select brandId from t_brand where upper(brandName) = upper(?)";
			Cursor c = dbHelper.selectRecordsCursor(query, new String[] { String.valueOf(brandName) });
			// When the brand name is not in t_brand, the request is sent with an empty brand id.
			if (c.moveToFirst()) _brandId = c.getString(0);
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{dbHelper.close();}catch (Exception e){ }
		}
		
		// proceed get from webservice
		getFromCache = list.size() < 1 ? false : true;

		// if forced to get fresh data or there is no data in DB --> get fresh
		// data from the web service
		if (refreshFlag || !getFromCache)
		{
			// A failed request is only logged; ret stays null and the write step leaves both cache
			// and list as they are.
			try
			{
				ret = ((JSONObject) CallJSON.getInstance().getModelList(_brandId, _lastUpdateCover)).getJSONObject("modelCollection");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		try
		{
			// A fresh helper instance is taken because the first one was closed above.
			dbHelper = DBHelper.getDBAdapterInstance(act);
			dbHelper.openDataBase();
			setCacheModelListFromSoap(dbHelper, ret, brandName, _lastUpdateCover, getFromCache);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{dbHelper.close();}catch (Exception e){ }
		}
	}

	/**
	 * Applies a modelCollection response: the models array is upserted by modelId, deletedModelId
	 * entries are removed, then every row of the brand gets the current date as lastSynchDate. The
	 * next getLastUpdateDateCoverFlow call returns that date as the new lower bound. Both arrays
	 * must be present, or getJSONArray throws before any write.
	 */
	private void setCacheModelListFromSoap(DBHelper db, JSONObject response, String brandName, String curr_date, boolean getFromCache) throws Exception
	{
		if (response != null)
		{
			JSONArray jsonTemp = response.getJSONArray("models");
			JSONArray jsonDeleteModel = response.getJSONArray("deletedModelId");
			
			// fill the model list from the web service response if it is not cached
			if(getFromCache == false) getModelListFromSoap(jsonTemp);

			try
			{
				// insert / update fresh data to DB
				for (int i = 0; i < jsonTemp.length(); i++)
				{
					// count(1) always yields one row, so the branch below runs for each model; a
					// count above zero means update, zero means insert.
					Cursor c_exist = db.selectRecordsCursor("select count(1) from " + TABLE_NAME + " where modelId = ?", new String[] { jsonTemp.getJSONObject(i).getString("modelId").toString() });
					if (c_exist.moveToFirst())
					{
						ContentValues cv_model = new ContentValues();
						cv_model.put("modelId", jsonTemp.getJSONObject(i).getString("modelId").toString());
						cv_model.put("modelName", jsonTemp.getJSONObject(i).getString("modelName").toString());
						cv_model.put("imageIconUrl", jsonTemp.getJSONObject(i).getString("imageIconUrl").toString());
						cv_model.put("mainImageUrl", jsonTemp.getJSONObject(i).getString("mainImageUrl").toString());
						cv_model.put("imageCoverFlowUrl", jsonTemp.getJSONObject(i).getString("imageCoverFlowUrl").toString());
						cv_model.put("displayOrder", jsonTemp.getJSONObject(i).getString("displayOrder").toString());
						cv_model.put("brandName", brandName);
						cv_model.put("lastSynchDate", Utility.getCurrentDate());

						if (c_exist.getInt(0) > 0) 
						{
							db.updateRecordsInDB(TABLE_NAME, cv_model, "modelId = ?", new String[] { jsonTemp.getJSONObject(i).getString("modelId").toString() });
						}
						else
						{
							db.insertRecordsInDB(TABLE_NAME, null, cv_model);
						}

						cv_model.clear();
					}
					c_exist.close();
				}
				// delete modelId that already deleted in content management
				for (int i = 0; i < jsonDeleteModel.length(); i++)
				{
					// Deletion runs after the upserts, so an id present in both arrays ends up
					// removed.
					db.deleteRecordInDB(TABLE_NAME, "modelId = ?", new String[] { jsonDeleteModel.getString(i) });
				}
				// update sync date of the brand's models
				ContentValues cv_model = new ContentValues();
				cv_model.put("lastSynchDate", Utility.getCurrentDate());
				db.updateRecordsInDB(TABLE_NAME, cv_model, "brandName = ?", new String[] { String.valueOf(brandName) });
				cv_model.clear();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/** Parser Methods **/
	private void getModelListFromSoap(JSONArray response) throws Exception
	{
		if (response != null)
		{
			// Each element must carry all six fields; otherwise getString throws midway, the
			// exception propagates, and the list is left partly filled.
			clear();
			for (int i = 0; i < response.length(); i++)
			{
				JSONObject _obj = response.getJSONObject(i);
				Model bean = new Model(
						_obj.getString("modelId")
						, _obj.getString("modelName")
						, _obj.getString("imageIconUrl")
						, _obj.getString("mainImageUrl")
						, _obj.getString("imageCoverFlowUrl")
						, _obj.getString("displayOrder"));
				list.add(bean);
			}
		}
	}

	/** Other methods **/
	public void clearCache(Activity act, String[] filterByBrandId)
	{
		// Opens a session just for the clear and closes it afterwards, even when the scan fails.
		DBHelper db = DBHelper.getDBAdapterInstance(act);
		try
		{
			db.openDataBase();
			clearCache(act, db, filterByBrandId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				db.close();
			}
			catch (Exception e)
			{

			}
		}
	}
	
	/**
	 * With a null filter every row is scanned; otherwise only the first array element is matched,
	 * case-insensitively, against brandName. For each row the three image URLs are turned into
	 * file names in the activity cache directory and those files are deleted. The list is emptied
	 * but the rows stay; a malformed URL ends the loop at that row.
	 */
	public void clearCache(Activity act, DBHelper db, String[] filterByBrand)
	{
		String sql = "";
		String[] selectionArgs = null;
		if(filterByBrand == null) sql = "select * from " + TABLE_NAME;
		else
		{
			sql = "select * from " + TABLE_NAME + " where upper(brandName)=upper(?)";
			selectionArgs = new String[] { String.valueOf(filterByBrand[0]) };
		}
		Cursor c = null;
		try
		{
			c = db.selectRecordsCursor(sql, selectionArgs);
			clear();
			if(c.getCount() > 0)
			{
				if (c.moveToFirst())
				{
					do
					{
						String _imageIconUrl = c.getString(c.getColumnIndex("imageIconUrl"));
						String _mainImageUrl = c.getString(c.getColumnIndex("mainImageUrl"));
						String _imageCoverFlowUrl = c.getString(c.getColumnIndex("imageCoverFlowUrl"));
						File cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_imageIconUrl)));
						cacheFile.delete();
						cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_mainImageUrl)));
						cacheFile.delete();
						cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_imageCoverFlowUrl)));
						cacheFile.delete();
					} while (c.moveToNext());
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			c.close();
		}
	}

	private void getModelListFromCache(Activity act, DBHelper db, String brandName)
	{
		// Short displayOrder values get a leading zero, so the text sort follows numeric order for
		// up to two digits: 7 becomes 07 and sorts before 10, while a plain text sort would put 10
		// first.
		String sql = "select * from " + TABLE_NAME + " where upper(brandName)=upper(?) order by case when length(displayOrder) < 2 then '0'||displayOrder else displayOrder end ASC";
		
		// Without an activity or helper the list is left as it was.
		if (act == null || db == null)
		{
			return;
		}
		
		// get data from cache
		Cursor c = null;
		try
		{
			c = db.selectRecordsCursor(sql, new String[] { String.valueOf(brandName) });
			clear();
			if(c.getCount() > 0)
			{
				if (c.moveToFirst())
				{
					do
					{
						list.add(new Model(
								c.getString(c.getColumnIndex("modelId"))
								, c.getString(c.getColumnIndex("modelName"))
								, c.getString(c.getColumnIndex("imageIconUrl"))
								, c.getString(c.getColumnIndex("mainImageUrl"))
								, c.getString(c.getColumnIndex("imageCoverFlowUrl"))
								, c.getString(c.getColumnIndex("displayOrder"))));
					} while (c.moveToNext());
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Returns the newest lastSynchDate among the brand's rows (matched case-insensitively), or the
	 * fixed default literal when the brand has none; this value is sent as the lower bound of the
	 * change request.
	 */
	public String getLastUpdateDateCoverFlow(DBHelper dbHelper, String brandName)
	{
		String lastSynchDate = "";
		String query = "select ifnull(max(lastSynchDate),'2011-01-01') lastSynchDate from t_model where upper(brandName) = upper(?)";
		Cursor c = dbHelper.selectRecordsCursor(query, new String[] { String.valueOf(brandName) });
		if (c.moveToFirst()) lastSynchDate = c.getString(0);
		c.close();
		return lastSynchDate;
	}
}
