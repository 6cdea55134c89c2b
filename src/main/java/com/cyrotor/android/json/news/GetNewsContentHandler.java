/*
 * Loads one news item's body text by newsId, reading the local t_news_content table first and
 * calling the remote GetNewsContent endpoint only when the cached content is empty. The shared
 * data field carries the result: the cache read and the server parse both write into it, and the
 * write-back inserts from it. clearCache deletes the rows for one newsId or the whole table.
 */
package com.cyrotor.android.json.news;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetNewsContentHandler {
	public static final String TABLE_NAME_NEWS_CONTENT = "t_news_content";
	
	// response
	public NewsContent data = new NewsContent();

	// request
	public String newsId;
	
	public GetNewsContentHandler() {
		
	}
	
	/**
	 * Never throws: the open is retried once, and a fetch failure or a null response is only
	 * printed. The server reply is unwrapped using the "newsContent" key passed to CallJSON.
	 */
	public void populateOld(Activity act, String newsId) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(act);
		
		try {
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
				this.getNewsContentFromCache(act, dbHelper, newsId);
				
				// data.content must be non-null here. clear() sets it to the empty string, but a
				// NULL content column read from the cache makes length() throw, which the
				// surrounding catch prints.
				if(data.content.length()<1) {
					try {
						JSONObject _request = new JSONObject();
						_request.put("newsId", newsId);
						
						CallJSON ws = new CallJSON();
						JSONObject response = ws.getResponseAsObjectAfter_dWcf(ws.getURL() + "/GetNewsContent", _request, "newsContent");
						
						if(response==null) {
							throw new RuntimeException("Failed to fetch news content from server !");
						}
						
						try {
							this.setCacheNewsContentFromSoap(dbHelper, response, newsId);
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
			catch (Exception e) {
				e.printStackTrace();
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
	 * The database is closed before the network call and reopened for the write-back, and a
	 * missing response reaches the caller as a RuntimeException. This path unwraps the reply with
	 * a different CallJSON call that takes no "newsContent" key.
	 */
	public void populateEx(Activity act, String newsId) throws Exception {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(act);
		
		try {
			dbHelper.openDataBase();
			
			this.getNewsContentFromCache(act, dbHelper, newsId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try { dbHelper.close(); } catch(Exception e_x) { }
		}
		
		// This check sits outside any try block, so a NULL content read from the cache propagates
		// to the caller as a NullPointerException.
		if(data.content.length()<1) {
			CallJSON ws = new CallJSON();
			JSONObject response = null;
			
			try {
				JSONObject _request = new JSONObject();
				_request.put("newsId", newsId);

				response = ws.getResponseAsObjectAfter_d(ws.getURL() + "/GetNewsContent", _request);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			if(response==null) {
				throw new RuntimeException("Failed to fetch news content from server !");
			}
			
			try {
				dbHelper = DBHelper.getDBAdapterInstance(act);
				dbHelper.openDataBase();
				
				setCacheNewsContentFromSoap(dbHelper, response, newsId);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try { dbHelper.close(); } catch(Exception e_x) { }
			}
		}
	}
	
	public void clear() {
		data.newsId = "";
		data.content = "";
	}
	
	/**
	 * data is cleared first, so a missing newsId key throws JSONException with data left empty.
	 */
	private void getNewsContentFromSoap(JSONObject response) throws Exception {
		if(response!=null) {
			this.clear();
			
			data.newsId = response.getString("newsId");
			data.content = response.getString("content");
		}
	}
	
	@Override
	public String toString() {
		return "newsId=" + newsId;
	}
	
	/**
	 * data is filled from the response before the insert, so it holds the server reply even when a
	 * row already exists and nothing is written.
	 */
	private void setCacheNewsContentFromSoap(DBHelper db, JSONObject response, String newsId) throws Exception {
		this.getNewsContentFromSoap(response);
		
		setCacheNewsContent(db, newsId);
	}
	
	/**
	 * A new row is inserted only when none exists for the requested newsId. The stored newsId
	 * comes from the response rather than from the parameter, so the two must match for later
	 * cache reads to find the row.
	 */
	private void setCacheNewsContent(DBHelper db, String newsId) {
		// select data cache
		String sql = "select * from " + TABLE_NAME_NEWS_CONTENT + " where newsId=?";
		
		ArrayList<ArrayList<String>> dataCache = db.selectRecordsArrayList(sql, new String[] { String.valueOf(newsId) });
		
		if(dataCache.size()>0) {
			for(int i=0; i<dataCache.size(); i++) {
				ArrayList<String> row = dataCache.get(i);

				for(int j=0; j<row.size(); j++) {
				}
			}
			
			return;
		}
		
		// insert to model t_news_content
		ContentValues initialValues = new ContentValues();
		initialValues.put("newsId", data.newsId);
		initialValues.put("content", data.content);
		
		db.insertRecordsInDB(TABLE_NAME_NEWS_CONTENT, null, initialValues);
	}
	
	// Table News Content
	private void getNewsContentFromCache(Activity act, DBHelper db, String newsId) {
		
		String sql = "select * from " + TABLE_NAME_NEWS_CONTENT + " where newsId=?";
		
		if((act!=null) && (db!=null)) {
			// select from DB
			Cursor c = null;
			
			try {
				c = db.selectRecordsCursor(sql, new String[] { String.valueOf(newsId) });
				
				// data is cleared only after the query succeeds. When several rows share one
				// newsId, the last one read wins.
				this.clear();
				
				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						data.newsId = c.getString(c.getColumnIndex("newsId"));
						data.content = c.getString(c.getColumnIndex("content"));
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
	 * A null filter deletes every row; otherwise only rows with that newsId are deleted. Unlike
	 * the brand handler, no files or in-memory data are touched.
	 */
	public void clearCache(Activity act, String filterByNewsId) {
		DBHelper db = DBHelper.getDBAdapterInstance(act);
		
		try {
			db.openDataBase();
			
			if(filterByNewsId!=null) {
				String sql = "select * from " + TABLE_NAME_NEWS_CONTENT + " where newsId='" + filterByNewsId + "'";
			}
			
			if(filterByNewsId!=null) {
				db.deleteRecordInDB(TABLE_NAME_NEWS_CONTENT, "newsId=?", new String[] { filterByNewsId });
			}
			else {
				db.deleteRecordInDB(TABLE_NAME_NEWS_CONTENT, null, null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try { db.close(); } catch(Exception e_x) { }
		}
	}
}
