/*
 * Keeps one car model's color images and variants in two in-memory lists, backed by two local
 * database tables keyed by modelId and refreshed from a remote JSON service. The populate methods
 * set the shared fields (modelId, modelName, lastSyncDate, act) first, because the cache queries
 * and the write-back read those fields rather than parameters. Server data goes through
 * getModelFromSoap into the lists. setCacheModelFromSoap upserts the lists into the tables, and
 * getColorsAndVariantsFromCache rebuilds the lists from the tables. The clear methods delete
 * cached image files named by the table rows, then the rows themselves, and also empty the lists.
 */
package com.cyrotor.android.json.catalog.detail;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.Toast;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds one model at a time; each populate call overwrites the model fields and
 * refills both lists.
 */
public class GetModelDetailAWOHandler
{
	/**
	 * Filled either from a server response, in response order with no duplicate check, or from the
	 * cache, where a colorId already seen is skipped without regard to case.
	 */
	public Vector<ColorImage> colorImageList = new Vector<ColorImage> ();
	public Vector<CarVariantAWO> variantsList = new Vector<CarVariantAWO> ();
	/**
	 * lastSyncDate is sent to the server as lastSynchronizeDate; mainImageUrl is copied as it
	 * stands into every cached color and variant row.
	 */
	public String modelId,modelName,mainImageUrl,lastSyncDate;
	public Activity act;

	public static final String TABLE_NAME_MDL_COLOR = "t_model_colors";
	public static final String COL_MODELID = "modelId";
	public static final String COL_MAINIMAGEURL = "mainImageUrl";
	public static final String COL_NAME = "name";
	public static final String TABLE_NAME_MDL_VAR = "t_model_variants_awo";

	/**
	 * Also called by getModelFromSoap and both clear*Cache methods, so clearing the cache empties
	 * these lists too.
	 */
	public void clear ()
	{
		colorImageList.clear ();
		variantsList.clear ();
	}

	/**
	 * Cache-first load: the server is asked only when, after reading the cache, either list is
	 * empty. Failures after the helper instance is obtained are printed and not thrown, so callers
	 * learn the outcome only from the lists' contents.
	 */
	public void populateListsOld (Activity act, String _modelId, String _modelName, String _lastSyncDate)
	{
		DBHelper db_cache = DBHelper.getDBAdapterInstance(act);
		modelId = _modelId;
		modelName = _modelName;
		lastSyncDate = _lastSyncDate;
		this.act = act;

		try
		{
			db_cache.openDataBase();
		}
		catch (Exception e1)
		{
			// Retries the open once with a fresh instance; if that fails too, it returns with the
			// fields set but the lists untouched.
			try
			{
				e1.printStackTrace();
				db_cache.close();
				db_cache = DBHelper.getDBAdapterInstance(act);
				db_cache.openDataBase();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					db_cache.close();
				}
				catch (Exception e2)
				{
					//
				}
				return;
			}
		}

		try
		{
			getColorsAndVariantsFromCache(act, db_cache);

			// Example: the cache holds 3 colors and 0 variants, so variantsList.size() is 0 and a
			// full sync is requested even though colors exist.
			if (colorImageList.size() < 1 || variantsList.size() < 1)
			{
				CallJSON call = new CallJSON();
				JSONObject _request = new JSONObject();
				_request.put("lastSynchronizeDate", lastSyncDate);
				_request.put("modelId", modelId);

				JSONObject response = call.getResponseAsObjectAfter_dWcf(call.URL + "/GetModelSynchronize", _request, "modelsAWOSynchronize");
				if (response != null)
				{
					// This also refills both lists, because it parses the response through
					// getModelFromSoap before writing the rows.
					setCacheModelFromSoap(db_cache, response);
				}
				else
				{
					// The catch below catches this throw, so it is only printed.
					throw new RuntimeException("Failed to fetch model detail data from server !");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				db_cache.close();
			}
			catch (Exception e)
			{
				//
			}
		}
	}

	/**
	 * Network-first load: it reads the cache, then asks the server whenever a connection exists,
	 * writes the answer to the tables and reloads the lists from them. It throws only when no
	 * response object is obtained; with no connection it returns quietly, keeping the cached
	 * lists.
	 */
	public void populateListsEx (Activity act, String _modelId, String _modelName, final String _lastSyncDate) throws Exception
	{
		DBHelper db_cache = DBHelper.getDBAdapterInstance(act);
		modelId = _modelId;
		modelName = _modelName;
		lastSyncDate = _lastSyncDate;
		this.act = act;

		try
		{
			db_cache.openDataBase();
			getColorsAndVariantsFromCache(act, db_cache);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				db_cache.close();
			}
			catch (Exception e)
			{
				//
			}
		}

		if (!Utility.checkConnection(act))
		{
			// Toast.makeText needs a thread with a Looper, normally the UI thread, so a caller on
			// another thread fails here when offline.
			Toast.makeText(act, "No internet connection", Toast.LENGTH_SHORT).show();
			return;
		}

		final CallJSON call = new CallJSON();
		// One-slot holder; null left in it means the call threw or returned null.
		final JSONObject[] response = new JSONObject[]{ null };

		try {
			JSONObject _request = new JSONObject();
			_request.put("lastSynchronizeDate", lastSyncDate);
			_request.put("modelId", modelId);

			response[0] = call.getResponseAsObjectAfter_dWcf(call.URL + "/GetModelSynchronize", _request, "modelsAWOSynchronize");
		}
		catch (Exception e)
		{
			// A failed request is only printed here; the null slot then leads to the exception
			// below.
			e.printStackTrace();
		}

		if (response[0] != null)
		{
			try
			{
				// A new instance is opened because the first connection was closed in the finally
				// above.
				db_cache = DBHelper.getDBAdapterInstance(act);
				db_cache.openDataBase();
				setCacheModelFromSoap(db_cache, response[0]);
				// Reloading from the tables rather than keeping the parsed lists means rows cached
				// earlier for this modelId but missing from this response reappear in the lists.
				getColorsAndVariantsFromCache(act, db_cache);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					db_cache.close();
				}
				catch (Exception e)
				{
					//
				}
			}
		}
		else
		{
			throw new RuntimeException("Failed to fetch model detail data from server !");
		}
	}

	/**
	 * Replaces both lists with the response contents and takes modelId from the response. A
	 * missing key makes org.json's getString throw JSONException, which leaves the lists holding
	 * only the items parsed so far.
	 */
	private void getModelFromSoap (JSONObject response) throws Exception
	{
		if (response != null)
		{
			clear();

			modelId = response.getString("modelId");

			JSONArray _arr = response.getJSONArray("colorImage");
			for (int i = 0; i < _arr.length(); i++)
			{
				JSONObject _obj = _arr.getJSONObject(i);

				// The sync date is stamped with the current date, not a value from the server.
				ColorImage bean = new ColorImage(
						_obj.getString("colorId"),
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
			for (int i = 0; i < _arr.length(); i++)
			{
				JSONObject _obj = _arr.getJSONObject(i);

				CarVariantAWO bean = new CarVariantAWO(
						_obj.getString("variantId"),
						_obj.getString("type"),
						_obj.getString("specification"),
						_obj.getString("indicatorPrice")
				);
				variantsList.add(bean);
			}
		}
	}

	@Override
	public String toString ()
	{
		// Example result:
		// "modelId=12;modelName=X;mainImageUrl=null;colors.count=3;variants.count=2".
		StringBuilder sb = new StringBuilder ();
		sb.append("modelId=").append(modelId).append(";");
		sb.append("modelName=").append(modelName).append(";");
		sb.append("mainImageUrl=").append(mainImageUrl).append(";");
		sb.append("colors.count=").append(colorImageList.size()).append(";");
		sb.append("variants.count=").append(variantsList.size());

		return sb.toString();
	}

	/**
	 * Upserts each parsed color by colorId alone and each variant by variantId alone, not paired
	 * with modelId. Rows for this model that are absent from the response are left in place.
	 */
	private void setCacheModelFromSoap (DBHelper db_cache, JSONObject response) throws Exception
	{
		getModelFromSoap(response);

		// replace model colors cache in db if exists
		String sql = "select * from " + TABLE_NAME_MDL_COLOR + " where " + COL_MODELID + "=?";
		ArrayList<ArrayList<String>> dataCache = db_cache.selectRecordsArrayList(sql, new String[]{ modelId });

		for (int i = 0; i < colorImageList.size(); i++ )
		{
			ContentValues initialValues = new ContentValues();
			ColorImage _bean = colorImageList.get(i);

			initialValues.put("modelId",modelId);
			initialValues.put("name", modelName);
			initialValues.put("mainImageUrl", mainImageUrl);
			initialValues.put("colorId", _bean.colorId);
			initialValues.put("colorImageName", _bean.colorImageName);
			initialValues.put("colorImageThumbnail",_bean.colorImageThumbnail);
			initialValues.put("colorImageUrl", _bean.colorImageUrl);
			initialValues.put("lastSynchronizeDate", Utility.getCurrentDate());
			initialValues.put("colorRotationImageUrl",_bean.colorRotationImageUrl);
			initialValues.put("totalColorRotationImage", _bean.totalColorRotationImage);

			String sql2 = "select 1 from " + TABLE_NAME_MDL_COLOR + " where colorId=?";
			// Updating an existing color also removes its cached rotation image files and its
			// t_model_360 rows, so rotation data from before the update does not linger.
			if (recordExists(db_cache, sql2, new String[]{ _bean.colorId }))
			{
				db_cache.updateRecordsInDB(TABLE_NAME_MDL_COLOR, initialValues, "colorId=?", new String[]{ _bean.colorId });

				//DELETE CACHE
				String sqlRotationImage = "select colorImageRotation from t_model_360 where colorId=?";
				ArrayList urlRotationList = db_cache.selectRecordsArrayList(sqlRotationImage, new String[]{ _bean.colorId });
				for (int j = 0; j < urlRotationList.size(); j++)
				{
					// Each row comes back as a list of one column, whose string form is "[u]";
					// stripping the brackets leaves "u". A string that is not a valid URL throws
					// MalformedURLException, which aborts the rest of the upsert.
					String strFile = urlRotationList.get(j).toString().replaceAll("\\]","");
					strFile = strFile.replaceAll("\\[","");
					File cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(strFile)));
					cacheFile.delete();
				}
				// The delete runs only when rotation rows were found.
				if (urlRotationList.size() > 0)
				{
					db_cache.deleteRecordInDB("t_model_360","colorId=?", new String[]{ _bean.colorId });
				}
			}
			else
			{
				db_cache.insertRecordsInDB(TABLE_NAME_MDL_COLOR, null, initialValues);
			}
		}

		// replace model variants cache in db if exists
		sql = "select * from " + TABLE_NAME_MDL_VAR + " where " + COL_MODELID + "=?";
		dataCache.clear();
		// Variants follow the same upsert rule as colors but have no rotation files to clean up.
		dataCache = db_cache.selectRecordsArrayList(sql, new String[]{ modelId });
		for (int i = 0; i < variantsList.size(); i++ )
		{
			ContentValues initialValues = new ContentValues();
			CarVariantAWO _bean = variantsList.get (i);

			initialValues.put(COL_MODELID, modelId);
			initialValues.put(COL_NAME, modelName);
			initialValues.put(COL_MAINIMAGEURL, mainImageUrl);
			initialValues.put("variantId", _bean.variantId);
			initialValues.put("type", _bean.type);
			initialValues.put("specification", _bean.specification);
			initialValues.put("indicatorPrice", _bean.indicatorPrice);

			String sql2 = "select 1 from " + TABLE_NAME_MDL_VAR + " where variantId=?";
			if (recordExists(db_cache, sql2, new String[]{ _bean.variantId }))
			{
				db_cache.updateRecordsInDB(TABLE_NAME_MDL_VAR, initialValues, "variantId=?", new String[]{ _bean.variantId });
			}
			else
			{
				db_cache.insertRecordsInDB(TABLE_NAME_MDL_VAR, null, initialValues);
			}
		}
	}

	/**
	 * True only for a non-null cursor with at least one row; the cursor is closed on every path,
	 * including when getCount throws.
	 */
	private static boolean recordExists (DBHelper db_cache, String sql, String[] args) throws Exception
	{
		Cursor cursor = db_cache.selectRecordsCursor(sql, args);
		try
		{
			return cursor != null && cursor.getCount() > 0;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Reads rows for the current modelId field, so that field must be set before the call. Each
	 * list is cleared just before its own query, and an exception stops that list part-filled but
	 * is only printed.
	 */
	private void getColorsAndVariantsFromCache (Activity act, DBHelper db_cache)
	{
		if (act == null || db_cache == null) return;

		String sql = "select * from " + TABLE_NAME_MDL_COLOR + " where " + COL_MODELID + "=?";
		Cursor cursor = null;

		try
		{
			cursor = db_cache.selectRecordsCursor(sql, new String[]{ modelId });
			colorImageList.clear();

			// An empty result leaves the list empty, which populateListsOld reads as a cache miss.
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				do
				{
					boolean _ada = false;
					for (ColorImage _buf : colorImageList)
					{
						// The first row for an id wins. For example, rows "C1" then "c1" give one
						// entry, built from the "C1" row.
						if (_buf.colorId.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("colorId"))))
						{
							_ada = true;
							break;
						}
					}

					if (!_ada)
					{
						ColorImage bean = new ColorImage(
								cursor.getString(cursor.getColumnIndex("colorId")),
								cursor.getString(cursor.getColumnIndex("colorImageUrl")),
								cursor.getString(cursor.getColumnIndex("colorImageName")),
								cursor.getString(cursor.getColumnIndex("colorImageThumbnail")),
								cursor.getString(cursor.getColumnIndex("lastSynchronizeDate")),
								cursor.getString(cursor.getColumnIndex("colorRotationImageUrl")),
								cursor.getString(cursor.getColumnIndex("totalColorRotationImage"))
						);
						colorImageList.add(bean);
					}
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
		cursor = null;

		// colors retrieved from cache, look for variants
		sql = "select * from " + TABLE_NAME_MDL_VAR + " where " + COL_MODELID + "=?";
		try
		{
			cursor = db_cache.selectRecordsCursor (sql, new String[]{ modelId });
			variantsList.clear();

			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				do
				{
					boolean _ada = false;
					for (CarVariantAWO _buf : variantsList)
					{
						if (_buf.variantId.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("variantId"))))
						{
							_ada = true;
							break;
						}
					}

					if (!_ada)
					{
						CarVariantAWO bean = new CarVariantAWO(
								cursor.getString(cursor.getColumnIndex("variantId")),
								cursor.getString(cursor.getColumnIndex("type")),
								cursor.getString(cursor.getColumnIndex("specification")),
								cursor.getString(cursor.getColumnIndex("indicatorPrice"))
						);
						variantsList.add(bean);
					}
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Only _modelId[0] is used. Colors are cleared before variants, and each step catches its own
	 * errors, so variant clearing still runs if color clearing fails.
	 */
	public void clearCache (Activity act, String[] _modelId) {
		DBHelper dbaccess = DBHelper.getDBAdapterInstance(act);
		try
		{
			dbaccess.openDataBase();

			// clears the color and variant cache of the given model, or of all when null
			clearColorCache (act, dbaccess, _modelId);
			clearVariantsCache (act, dbaccess, _modelId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				dbaccess.close();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * For every matching row it deletes the cached colorImageUrl, mainImageUrl (when not null) and
	 * thumbnail files; File.delete simply returns false for a missing file. The model match
	 * ignores case on both sides through upper().
	 */
	public void clearColorCache (Activity act, DBHelper dbaccess, String[] _modelId) {
		Cursor cursor = null;
		String sql;

		String[] args = null;

		if (_modelId == null) {
			sql = "select * from " + TABLE_NAME_MDL_COLOR;
		} else {
			sql = "select * from " + TABLE_NAME_MDL_COLOR
					+ " where upper(modelId)=upper(?)";
			args = new String[]{ _modelId[0] };
		}
		try {
			cursor = dbaccess.selectRecordsCursor(sql,args);
			String _colorImageUrl, _mainImageUrl, _colorImageThumbnail;
			clear();

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					_colorImageUrl = cursor.getString(cursor.getColumnIndex("colorImageUrl"));
					_mainImageUrl = cursor.getString(cursor.getColumnIndex("mainImageUrl"));
					_colorImageThumbnail = cursor.getString(cursor.getColumnIndex("colorImageThumbnail"));
					// A null or invalid URL here throws MalformedURLException, which skips the row
					// deletion below and leaves all rows in place.
					File cacheFile = new File (act.getCacheDir (), Utility.getFileName (new URL(_colorImageUrl)));
					cacheFile.delete ();
					if (_mainImageUrl != null) {
						cacheFile = new File (act.getCacheDir (), Utility.getFileName (new URL(_mainImageUrl)));
						cacheFile.delete ();
					}
					cacheFile = new File (act.getCacheDir (), Utility.getFileName (new URL(_colorImageThumbnail)));
					cacheFile.delete ();
				}
				while (cursor.moveToNext());
			}

			// Rows are deleted only after every file has been handled, so the file paths stay
			// readable until then.
			if (_modelId == null) {
				dbaccess.deleteRecordInDB(TABLE_NAME_MDL_COLOR, null, null);
			} else {
				dbaccess.deleteRecordInDB(TABLE_NAME_MDL_COLOR, "upper(" + COL_MODELID + ") = upper(?)", new String[]{ _modelId [0] });
			}
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
		finally {
			if (cursor != null) {
				cursor.close ();
			}
		}
	}

	/**
	 * Same flow as clearColorCache, but each variant row names only one file, its mainImageUrl.
	 */
	public void clearVariantsCache (Activity act, DBHelper dbaccess, String[] _modelId) {
		Cursor cursor = null;
		String sql;

		String[] args = null;

		if (_modelId == null) {
			sql = "select * from " + TABLE_NAME_MDL_VAR;
		} else {
			sql = "select * from " + TABLE_NAME_MDL_VAR
					+ " where upper(modelId)=upper(?)";
			args = new String[]{ _modelId[0] };
		}
		try {
			cursor = dbaccess.selectRecordsCursor(sql, args);
			String _mainImageUrl;
			clear();

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					_mainImageUrl = cursor.getString(cursor.getColumnIndex("mainImageUrl"));
					if (_mainImageUrl != null) {
						File cacheFile = new File (act.getCacheDir (), Utility.getFileName (new URL(_mainImageUrl)));
						cacheFile.delete ();
					}
				}
				while (cursor.moveToNext());
			}

			if (_modelId == null) {
				dbaccess.deleteRecordInDB(TABLE_NAME_MDL_VAR, null, null);
			} else {
				dbaccess.deleteRecordInDB(TABLE_NAME_MDL_VAR, "upper(" + COL_MODELID + ") = upper(?)", new String[]{ _modelId [0] });
			}
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
		finally {
			if (cursor != null) {
				cursor.close ();
			}
		}
	}
}
