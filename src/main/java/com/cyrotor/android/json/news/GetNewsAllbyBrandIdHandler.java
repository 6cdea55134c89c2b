/*
 * Loads a brand's news list, preferring rows cached in the local t_news_brand table and falling
 * back to the remote service when the cache yields nothing. Both populate methods first read the
 * cache into the shared list field. If list is still empty, they fetch the NewsList JSON, write
 * its items into the table keyed by brand and sync date, and read the table back, so list holds
 * what the date filters let through. Each read clears and refills list in place, so callers see
 * only the latest call's result. clearCache removes table rows together with the image files
 * cached for them.
 */
package com.cyrotor.android.json.news;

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

public class GetNewsAllbyBrandIdHandler {
	/**
	 * Every query, insert and delete in this class targets this table, where rows are looked up by
	 * brandId plus lastSynchronizeDate.
	 */
	public static final String TABLE_NAME_NEWS_BRAND = "t_news_brand";
	
	// response
	public Vector<News> list = new Vector<News>();

	// request
	public String brandId;

	public GetNewsAllbyBrandIdHandler() {
		
	}

	public void clear() {
		list.clear();
	}
	
	/**
	 * Never throws: every failure is printed and leaves list as the cache read left it. One helper
	 * stays open across the cache read, the fetch and the write-back, and the finally block closes
	 * it.
	 */
	public void populateListOld(Activity act, String lastSynchronizeDate, String brandId) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(act);
		
		try {
			// A failed open is retried once with a fresh helper; a second failure jumps to the
			// outer catch without touching list.
			try {
				dbHelper.openDataBase();
			}
			catch(Exception e) {
				e.printStackTrace();
				dbHelper.close();
			
				dbHelper = DBHelper.getDBAdapterInstance(act);
				dbHelper.openDataBase();
			}
			
			try {
				this.getNewsBrandFromCache(act, dbHelper, lastSynchronizeDate, brandId);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only an empty cache result triggers a fetch, so a brand whose cached rows have all
			// expired goes to the server again. The insert step then finds those rows already
			// present, adds nothing, and list stays empty.
			if(list.size()<1) {
				try {
					CallJSON ws = CallJSON.getInstance();
					
					// brandId is already a String, so String.valueOf only turns a null into the
					// text "null".
					JSONObject response = (JSONObject) ws.getNewsAllByBrandId(lastSynchronizeDate, String.valueOf(brandId));
					
					// A missing response becomes an exception that the enclosing catch only
					// prints.
					if(response==null) {
						throw new RuntimeException("Failed to fetch news data from server !");
					}
				
					try {						
						this.setCacheNewsBrandFromSoap(act, dbHelper, response, lastSynchronizeDate, brandId);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try { dbHelper.close(); } catch(Exception e_x) { }
		}
	}
	
	/**
	 * The database is closed before the network call and reopened only for the write-back, and a
	 * null response reaches the caller as a RuntimeException. Failures in the cache read or the
	 * write-back are still only printed.
	 */
	public void populateListEx(Activity act, String lastSynchronizeDate, String brandId) throws Exception {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(act);
		
		try {
			dbHelper.openDataBase();
			
			this.getNewsBrandFromCache(act, dbHelper, lastSynchronizeDate, brandId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try { dbHelper.close(); } catch(Exception e_x) { }
		}
		
		// This is reached even when opening the database failed, in which case list still holds
		// whatever an earlier call left in it.
		if(list.size()<1) {
			JSONObject response = null;
			
			try {
				response = (JSONObject) CallJSON.getInstance().getNewsAllByBrandId(lastSynchronizeDate, String.valueOf(brandId));
			}
			catch (Exception e) {
				 e.printStackTrace();
			}
			
			if(response==null) {
				throw new RuntimeException("Failed to fetch news data from server !");
			}
			
			try {
				// A new helper is taken because the first one was closed in the finally block
				// above.
				dbHelper = DBHelper.getDBAdapterInstance(act);
				dbHelper.openDataBase();
				
				this.setCacheNewsBrandFromSoap(act, dbHelper, response, lastSynchronizeDate, brandId);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try { dbHelper.close(); } catch(Exception e_x) { }
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void getNewsBrandFromSoap(JSONObject response, String lastSynchronizeDate) throws Exception {
		if(response!=null) {
			this.clear();
			
			JSONArray arrayNewsList = response.getJSONArray("NewsList");
			
			for(int i=0; i<arrayNewsList.length(); i++) {
				JSONObject newsObj = arrayNewsList.getJSONObject(i);
				
				News bean = new News();
				bean.setLastSynchronizeDate(lastSynchronizeDate);
				bean.setBrandId(newsObj.getString("brandId"));
				bean.setCity(newsObj.getString("city"));
				bean.setExpiredDate(newsObj.getString("expiredDate"));
				bean.setIsHeadline(newsObj.getString("isHeadline"));
				bean.setNewsId(newsObj.getString("newsId"));
				bean.setNewsImageUrl(newsObj.getString("newsImageUrl"));
				bean.setNewsSnip(newsObj.getString("newsSnip"));
				bean.setPublishedDate(newsObj.getString("publishedDate"));
				bean.setShareLink(newsObj.getString("shareLink"));
				bean.setTitle(newsObj.getString("title"));
				bean.setUrlFrontImg(newsObj.getString("urlFrontImg"));
				
				this.list.add(bean);
			}
		}
	}

	@Override
	public String toString() {
		return "brandId=" + brandId;
	}
	
	/**
	 * The response is written into the table and list is then reloaded from it, so the returned
	 * items pass the same expiry and publish-date filters as a plain cache read.
	 */
	private void setCacheNewsBrandFromSoap(Activity act, DBHelper db, JSONObject response, String lastSynchronizeDate, String brandId) throws Exception {
		setCacheNewsBrand(db, lastSynchronizeDate, brandId, response);
		
		this.getNewsBrandFromCache(act, db, lastSynchronizeDate, brandId);
	}
	
	/**
	 * If any row already exists for this brandId and lastSynchronizeDate, the response is ignored
	 * entirely. Otherwise each NewsList item is inserted one by one, so an exception part-way
	 * through leaves the earlier items in the table; a missing JSON key throws JSONException.
	 */
	private void setCacheNewsBrand(DBHelper db, String lastSynchronizeDate, String brandId, JSONObject response) throws Exception {
		// select data cache
		String sql = "select * from " + GetNewsAllbyBrandIdHandler.TABLE_NAME_NEWS_BRAND + " where brandId=?" +
		" and lastSynchronizeDate=?";
		
		ArrayList<ArrayList<String>> dataCache = db.selectRecordsArrayList(sql,
				new String[] { String.valueOf(brandId), String.valueOf(lastSynchronizeDate) });
		
		if(dataCache.size()>0) {
			for(int i=0; i<dataCache.size(); i++) {
				ArrayList<String> row = dataCache.get(i);
				
				for(int j=0; j<row.size(); j++) {
				}
			}
			
			return;
		}
		
		// insert to model t_news_brand
		JSONArray arrayNewsList = response.getJSONArray("NewsList");
		
		for(int i=0; i<arrayNewsList.length(); i++) {
			JSONObject newsObj = arrayNewsList.getJSONObject(i);
			
			String publishDate = "";
			
			if(!newsObj.getString("publishedDate").equals(null) &&
				!newsObj.getString("publishedDate").equalsIgnoreCase("")) {
				// Keeps the first ten characters, so a value shaped YYYY-MM-DDThh:mm:ss is stored
				// as YYYY-MM-DD and can be compared as text with the trimmed current date. A
				// non-empty value shorter than ten characters throws
				// StringIndexOutOfBoundsException.
				publishDate = newsObj.getString("publishedDate").substring(0, 10);
			}
			
			String expDate = "";
			
			if(!newsObj.getString("expiredDate").equals(null) &&
				!newsObj.getString("expiredDate").equalsIgnoreCase("")) {
				expDate = newsObj.getString("expiredDate").substring(0, 10);
			}
			
			News _bean = new News();
			_bean.setLastSynchronizeDate(lastSynchronizeDate);
			_bean.setBrandId(newsObj.getString("brandId"));
			_bean.setCity(newsObj.getString("city"));
			_bean.setExpiredDate(expDate);
			_bean.setIsHeadline(newsObj.getString("isHeadline"));
			_bean.setNewsId(newsObj.getString("newsId"));
			_bean.setNewsImageUrl(newsObj.getString("newsImageUrl"));
			_bean.setNewsSnip(newsObj.getString("newsSnip"));
			_bean.setPublishedDate(publishDate);
			_bean.setShareLink(newsObj.getString("shareLink"));
			_bean.setTitle(newsObj.getString("title"));
			_bean.setUrlFrontImg(newsObj.getString("urlFrontImg"));
			
			ContentValues initialValues = new ContentValues();
			
			// The column takes the requested brandId rather than the item's own brandId, so the
			// cache query finds the row under the key it was fetched for.
			initialValues.put(News.COL_BRANDID, brandId);
			initialValues.put(News.COL_LASTSYNCDATE, _bean.getLastSynchronizeDate());
			initialValues.put(News.COL_NEWSID, _bean.getNewsId());
			initialValues.put(News.COL_CITY, _bean.getCity());
			initialValues.put(News.COL_TITLE, _bean.getTitle());
			initialValues.put(News.COL_NEWSIMAGEURL, _bean.getNewsImageUrl());
			initialValues.put(News.COL_PUBLISHEDDATE, _bean.getPublishedDate());
			initialValues.put(News.COL_EXPIREDDATE, _bean.getExpiredDate());
			initialValues.put(News.COL_NEWSSNIP, _bean.getNewsSnip());
			initialValues.put(News.COL_SHARELINK, _bean.getShareLink());
			initialValues.put(News.COL_URLFRONTIMG, _bean.getUrlFrontImg());
			initialValues.put(News.COL_ISHEADLINE, _bean.getIsHeadline());
			
			db.insertRecordsInDB(GetNewsAllbyBrandIdHandler.TABLE_NAME_NEWS_BRAND, null, initialValues);
		}
	}
	
	private void setCacheNewsBrand(DBHelper db, String lastSynchronizeDate, String brandId) {
		// select data cache
		String sql = "select * from " + GetNewsAllbyBrandIdHandler.TABLE_NAME_NEWS_BRAND + " where brandId=?" +
		" and lastSynchronizeDate=?";
		
		ArrayList<ArrayList<String>> dataCache = db.selectRecordsArrayList(sql,
				new String[] { String.valueOf(brandId), String.valueOf(lastSynchronizeDate) });
		
		if(dataCache.size()>0) {
			for(int i=0; i<dataCache.size(); i++) {
				ArrayList<String> row = dataCache.get(i);
				
				for(int j=0; j<row.size(); j++) {
				}
			}
			
			return;
		}
		
		// insert to model t_news_brand
		for (int i = 0; i < list.size(); ++i) {
			ContentValues initialValues = new ContentValues();
			
			News _bean = list.get(i);
			
			initialValues.put(News.COL_BRANDID, brandId);
			initialValues.put(News.COL_LASTSYNCDATE, _bean.getLastSynchronizeDate());
			initialValues.put(News.COL_NEWSID, _bean.getNewsId());
			initialValues.put(News.COL_CITY, _bean.getCity());
			initialValues.put(News.COL_TITLE, _bean.getTitle());
			initialValues.put(News.COL_NEWSIMAGEURL, _bean.getNewsImageUrl());
			initialValues.put(News.COL_PUBLISHEDDATE, _bean.getPublishedDate());
			initialValues.put(News.COL_EXPIREDDATE, _bean.getExpiredDate());
			initialValues.put(News.COL_NEWSSNIP, _bean.getNewsSnip());
			initialValues.put(News.COL_SHARELINK, _bean.getShareLink());
			initialValues.put(News.COL_URLFRONTIMG, _bean.getUrlFrontImg());
			initialValues.put(News.COL_ISHEADLINE, _bean.getIsHeadline());
			
			db.insertRecordsInDB(TABLE_NAME_NEWS_BRAND, null, initialValues);
		}
	}
	
	// Table News Brand
	public void getNewsBrandFromCache(Activity act, DBHelper db, String lastSynchronizeDate, String brandId) {
		
		// Only the first ten characters are kept, matching the length of the trimmed dates stored
		// by setCacheNewsBrand.
		String currentDate = Utility.getCurrentDate().substring(0, 10);
		
		// Because the comparison is on text, an item is returned while publishedDate <= today <=
		// expiredDate. An item stored with an empty expiredDate sorts below any non-empty date and
		// is never returned, while an empty publishedDate always passes.
		String sql = "select * from " + TABLE_NAME_NEWS_BRAND + " where brandId=?" +
				" and lastSynchronizeDate=?" +
				" and expiredDate>=?" +
				" and publishedDate<=?" +
				" order by publishedDate desc";
		
		// With a null activity or helper nothing runs, and list keeps its previous contents.
		if((act!=null) && (db!=null)) {
			// select from DB, s=sql
			Cursor c = null;
			
			try {
				c = db.selectRecordsCursor(sql,
						new String[] { String.valueOf(brandId), String.valueOf(lastSynchronizeDate), currentDate, currentDate });
				
				// list is cleared only after the query succeeds, so a failing query leaves the
				// previous list in place.
				this.clear();
				
				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						News bean = new News();
						bean.setLastSynchronizeDate(c.getString(c.getColumnIndex(News.COL_LASTSYNCDATE)));
						bean.setBrandId(c.getString(c.getColumnIndex(News.COL_BRANDID)));
						bean.setCity(c.getString(c.getColumnIndex(News.COL_CITY)));
						bean.setExpiredDate(c.getString(c.getColumnIndex(News.COL_EXPIREDDATE)));
						bean.setIsHeadline(c.getString(c.getColumnIndex(News.COL_ISHEADLINE)));
						bean.setNewsId(c.getString(c.getColumnIndex(News.COL_NEWSID)));
						bean.setNewsImageUrl(c.getString(c.getColumnIndex(News.COL_NEWSIMAGEURL)));
						bean.setNewsSnip(c.getString(c.getColumnIndex(News.COL_NEWSSNIP)));
						bean.setPublishedDate(c.getString(c.getColumnIndex(News.COL_PUBLISHEDDATE)));
						bean.setShareLink(c.getString(c.getColumnIndex(News.COL_SHARELINK)));
						bean.setTitle(c.getString(c.getColumnIndex(News.COL_TITLE)));
						bean.setUrlFrontImg(c.getString(c.getColumnIndex(News.COL_URLFRONTIMG)));
						this.list.add(bean);
					} while (c.moveToNext());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}
	
	/**
	 * A null filter targets every row; otherwise only rows with that newsId are affected. For each
	 * matching row, the files named after both image URLs are deleted from the activity's cache
	 * directory, and then the rows are removed; list is emptied as well.
	 */
	public void clearCache(Activity act, String filterByNewsId) {
		DBHelper db = DBHelper.getDBAdapterInstance(act);
		
		try {
			db.openDataBase();
			
			String sql;
			String[] args;
			
			if(filterByNewsId==null) {
				sql = "select * from " + TABLE_NAME_NEWS_BRAND;
				args = null;
			}
			else {
				sql = "select * from " + TABLE_NAME_NEWS_BRAND + " where newsId=?";
				args = new String[] { filterByNewsId };
			}
			
			Cursor c = null;
			
			try {
				c = db.selectRecordsCursor(sql, args);
				
				this.clear();
				
				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						// delete from cache
						String _imageUrl = c.getString(c.getColumnIndex(News.COL_NEWSIMAGEURL));
						// A malformed URL throws here and stops file deletion for the remaining
						// rows, but the row deletion below still runs.
						File cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_imageUrl)));
						cacheFile.delete();
						
						_imageUrl = c.getString(c.getColumnIndex(News.COL_URLFRONTIMG));
						cacheFile = new File(act.getCacheDir(), Utility.getFileName(new URL(_imageUrl)));
						cacheFile.delete();
					} while (c.moveToNext());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (c != null) {
					c.close();
				}
			}
			
			if(filterByNewsId!=null) {
				db.deleteRecordInDB(TABLE_NAME_NEWS_BRAND, News.COL_NEWSID + "=?", new String[] { filterByNewsId });
			}
			else {
				db.deleteRecordInDB(TABLE_NAME_NEWS_BRAND, null, null);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try { db.close(); } catch(Exception e_x) { }
		}
	}
}
