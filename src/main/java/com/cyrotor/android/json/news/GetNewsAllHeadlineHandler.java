/*
 * Loads news headlines for a given sync date, preferring a local SQLite cache over the remote
 * service. Both populate methods first fill the shared list from t_news_headlines. When that finds
 * nothing, they call GetNewsAllHeadline, parse the reply into the same list and store it under
 * that date. The two differ in connection handling and in error reporting. clearCache removes
 * cached rows and the image files named by their URLs.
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

/**
 * Used for fetching news headlines data.
 */
public class GetNewsAllHeadlineHandler {

	public static final String TABLE_NAME_NEWS_HEADLINE = "t_news_headlines";

	public String lastSynchronizeDate;

	/**
	 * Holding news bean
	 */
	public Vector<News> list = new Vector<News>();

	public void clear() {
		list.clear();
	}

	/**
	 * @param activity
	 *            page activity that call this method
	 */
	public void populateListOld(Activity activity, String lastSynchronizeDate) {
		DBHelper dbHelper=DBHelper.getDBAdapterInstance(activity);
		try {
			dbHelper.openDataBase();
		} 
		catch (Exception e){			
			// On a failed open, the helper is closed and fetched again for one more attempt before
			// giving up.
			try{
				e.printStackTrace();
				dbHelper.close();
				dbHelper=DBHelper.getDBAdapterInstance(activity);
				dbHelper.openDataBase();
			}catch (Exception ex){
				// second attempt failed too: give up
				ex.printStackTrace();
				try{
					dbHelper.close();
				}catch(Exception closeEx){}
				return;
			}
		}
		
		try{
			
			getNewsHeadlineFromCache(activity, dbHelper, lastSynchronizeDate);
			
			// An empty list after the cache read means nothing is stored for this date, which
			// triggers the server call.
			if (list.size() < 1) {
				try{
					JSONObject request = new JSONObject();
					request.put("lastSynchronizeDate", lastSynchronizeDate);
					CallJSON ws = new CallJSON();
					JSONObject response = ws.getResponseAsObjectAfter_d(
							ws.getURL()+"/GetNewsAllHeadline", request);
					
					if (response == null) {
						// This exception is caught a few lines below and only printed, so the
						// caller sees no error and the list stays empty.
						throw new RuntimeException("Failed to fetch headlines news data from server !");
					}
					setCacheNewsHeadlinesFromSoap(dbHelper, response, lastSynchronizeDate);
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try{
				dbHelper.close();
			}catch(Exception e){}
		}

		
		
	}
	
	/**
	 * 
	 * @param activity
	 * @throws Exception
	 */
	public void populateListEx(Activity activity, String lastSynchronizeDate) throws Exception {
		// first, check with cache data
		DBHelper dbHelper=DBHelper.getDBAdapterInstance(activity);

		try {
			dbHelper.openDataBase();
			getNewsHeadlineFromCache(activity, dbHelper, lastSynchronizeDate);
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			try{
				dbHelper.close();
			}catch(Exception e){}
		}
			
		if (list.size() < 1) {
			CallJSON ws = new CallJSON();
			JSONObject response = null;
			try {
				JSONObject request = new JSONObject();
				request.put("lastSynchronizeDate", lastSynchronizeDate);
				response = ws.getResponseAsObjectAfter_d(
						ws.getURL()+"/GetNewsAllHeadline", request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Both a failed request and a null reply end here, because the catch above leaves
			// response null.
			if (response == null) {
				throw new RuntimeException("Failed to fetch headlines news data from server !");
			}
			try{
				// A new instance is fetched because the earlier one was closed in the finally
				// block above.
				dbHelper=DBHelper.getDBAdapterInstance(activity);
				dbHelper.openDataBase();
				setCacheNewsHeadlinesFromSoap(dbHelper, response, lastSynchronizeDate);
			}catch (Exception e) {
				e.printStackTrace();		
			} finally{
				try{
					dbHelper.close();
				}catch(Exception e){}
			}
		}		


		
	} // end of function

	/**
	 * Get data from Response time server
	 * 
	 * @param response
	 *            object from Response time server
	 * @throws Exception
	 */
	private void getNewsHeadlinesFromSoap(JSONObject response) throws Exception {
		if (response != null) {
			clear();
			JSONArray arrayNewsList = response.getJSONArray("NewsList");
			for (int i = 0; i < arrayNewsList.length(); i++) {
				JSONObject newsObj = arrayNewsList.getJSONObject(i);

				News bean = new News();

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
				bean.setBrandId(newsObj.getString("brandId"));
				
				list.add(bean);
			}
		} // end of null checking
	}
	
	@Override
	public String toString(){
		return "lastSynchronizeDate="+this.lastSynchronizeDate;
	}

	/**
	 * Parsing must come first, because setCacheNewsHeadlines writes whatever the list holds.
	 */
	private void setCacheNewsHeadlinesFromSoap(DBHelper db, JSONObject response, String lastSynchronizeDate) throws Exception {
		getNewsHeadlinesFromSoap(response);
		// save into cache
		setCacheNewsHeadlines(db, lastSynchronizeDate);
	}

	/**
	 * Inserts the list only if no row with this date exists yet. The loop just sets isGotRec when
	 * the query returned any row. For example, two stored rows for a date mean nothing is
	 * inserted, even if the server sent newer items.
	 */
	private void setCacheNewsHeadlines(DBHelper db, String lastSynchronizeDate) {
		
		boolean isGotRec=false;
		
		String sql="select * from "+ TABLE_NAME_NEWS_HEADLINE 
		+" where lastSynchronizeDate=?";
		
		ArrayList<ArrayList<String>> dataCache=db.selectRecordsArrayList(sql, new String[]{String.valueOf(lastSynchronizeDate)});
		if(dataCache.size()>0){
			
			for(int i=0;i<dataCache.size();i++){
				ArrayList<String> row=dataCache.get(i);
				for(int j=0;j<row.size();j++){
				}
				isGotRec=true;
			}
		
		}
		
		// cache only when nothing is stored yet for this date
		if (!isGotRec) {

			// Each bean becomes one row tagged with the sync date, which is the key the cache read
			// later filters on.
			for (int i = 0; i < list.size(); i++) {
				ContentValues initialValues = new ContentValues();
				News bean = list.get(i);
				initialValues.put("lastSynchronizeDate", lastSynchronizeDate);
				initialValues.put("brandId", bean.getBrandId());
				initialValues.put("newsId", bean.getNewsId());
				initialValues.put("city", bean.getCity());
				initialValues.put("title", bean.getTitle());
				initialValues.put("newsImageUrl", bean.getNewsImageUrl());
				initialValues.put("publishedDate",bean.getPublishedDate());
				initialValues.put("expiredDate", bean.getExpiredDate());
				initialValues.put("newsSnip", bean.getNewsSnip());
				initialValues.put("shareLink", bean.getShareLink());
				initialValues.put("urlFrontImg", bean.getUrlFrontImg());
				initialValues.put("isHeadline", bean.getIsHeadline());

				db.insertRecordsInDB(TABLE_NAME_NEWS_HEADLINE, null,initialValues);

			}
		
		}
		
		
	}

	/**
	 * 
	 * @param act
	 * @throws Exception
	 */
	private void getNewsHeadlineFromCache(Activity act, DBHelper db, String lastSynchronizeDate
			) throws Exception {
		
		String sql="select * from "+ TABLE_NAME_NEWS_HEADLINE 
		+" where lastSynchronizeDate=? order by publishedDate desc";
		
		if(act!=null && db!=null ){

			Cursor c=null;
			try{	
				c=db.selectRecordsCursor(sql, new String[]{String.valueOf(lastSynchronizeDate)});
				list.clear(); 
				if(c.getCount()>0){
					if(c.moveToFirst()){
						do { 
							News bean = new News();
							bean.setBrandId(c.getString( c.getColumnIndex("brandId")));
							bean.setCity(c.getString( c.getColumnIndex("city")));
							bean.setExpiredDate(c.getString( c.getColumnIndex("expiredDate")));
							bean.setIsHeadline(c.getString( c.getColumnIndex("isHeadline")));
							bean.setNewsId(c.getString( c.getColumnIndex("newsId")));
							bean.setNewsImageUrl(c.getString( c.getColumnIndex("newsImageUrl")));
							bean.setNewsSnip(c.getString( c.getColumnIndex("newsSnip")));
							bean.setPublishedDate(c.getString( c.getColumnIndex("publishedDate")));
							bean.setShareLink(c.getString( c.getColumnIndex("shareLink")));
							bean.setTitle(c.getString( c.getColumnIndex("title")));
							bean.setUrlFrontImg(c.getString( c.getColumnIndex("urlFrontImg")));
							bean.setLastSynchronizeDate(c.getString(c.getColumnIndex("lastSynchronizeDate")));

							list.add(bean); 
							
						} while(c.moveToNext());  
							
					}		
				}

			}catch(Exception e){
				e.printStackTrace();
			} finally{
				if(c!=null) c.close();
			}
		}
		
	}

	/**
	 * A null filterByNewsId targets every cached row; otherwise only rows with that newsId are
	 * targeted. Each row's two image files are deleted from the cache directory first, then the
	 * rows themselves.
	 */
	public void clearCache(Activity act, String filterByNewsId){
		DBHelper db=DBHelper.getDBAdapterInstance(act);

		try{	
			db.openDataBase();

			String sql="select * from "+ TABLE_NAME_NEWS_HEADLINE;
			String[] selectionArgs=null;
			if(filterByNewsId==null){
				sql="select * from "+ 
				TABLE_NAME_NEWS_HEADLINE; // delete all doc. on cache
			}
			else{
				sql="select * from "+ 	TABLE_NAME_NEWS_HEADLINE 
					+" where newsId=?"; // delete specific doc. on cache
				selectionArgs=new String[]{filterByNewsId};

			}
			
			Cursor c=null;
			try{	
				c=db.selectRecordsCursor(sql, selectionArgs);
				
				// The in-memory list is emptied too, so it no longer shows the entries being
				// removed.
				this.clear();	
				if(c.getCount()>0){				
					if(c.moveToFirst()){
						do { 
							String cacheFileName="";
							String imgUrl=c.getString( c.getColumnIndex("newsImageUrl"));
							// A malformed URL throws here and ends the file loop, but the row
							// deletion below still runs because it sits outside this inner try.
							cacheFileName = Utility.getFileName(new URL(imgUrl));
							File cacheImg = new File(act.getCacheDir(), cacheFileName);
							cacheImg.delete();
							
							
							imgUrl=c.getString( c.getColumnIndex("urlFrontImg"));
							cacheFileName = Utility.getFileName(new URL(imgUrl));
							File cacheThumb = new File(act.getCacheDir(), cacheFileName);
							cacheThumb.delete();

						} while(c.moveToNext());  
					}						
				}

			}catch(Exception e){
				e.printStackTrace();
			} finally{
				if(c!=null) c.close();
			}

			// delete recs on cache db
			if(filterByNewsId!=null)
				db.deleteRecordInDB(TABLE_NAME_NEWS_HEADLINE, "newsId=?", new String[]{filterByNewsId});
			else
				db.deleteRecordInDB(TABLE_NAME_NEWS_HEADLINE, null, null);
				
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try{
			db.close();
			}catch(Exception e){}

		}
		
	}

}
