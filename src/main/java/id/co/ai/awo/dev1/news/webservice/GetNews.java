/*
 * Keeps a local t_news_brand table of news for one brand in step with a web service and reads it
 * back. reqGetNewsSync posts the brand id and last sync date, then upserts each returned item
 * keyed by brand and news id. It then deletes the items the service lists as removed, along with
 * the cached image files of changed or removed items, and stamps every row of the brand with the
 * current date. reqGetNewsAll reads only the stored rows, so it reflects whatever the last
 * completed sync wrote. Each method opens the database on entry and closes it in finally.
 */
package id.co.ai.awo.dev1.news.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.json.news.News;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNews {
	
	private Context ctx;
	private String brandId;
	private String lastSynchronizeDate;
	
	public GetNews(Context _ctx, String _brandId, String _lastSynchronizeDate){
		ctx = _ctx;
		brandId = _brandId;
		lastSynchronizeDate = _lastSynchronizeDate;
	}
	
	/**
	 * Returns true only when the service reports "Success" and every database step completes. A
	 * "failed" message passes errorMessage to Utility.showDialogError and returns false. Any other
	 * message, or any exception such as a missing JSON key, also returns false; exceptions are
	 * logged first.
	 */
	public boolean reqGetNewsSync(){
		boolean res = false;
		
		try{			
			JSONObject j = new JSONObject();
			j.put("brandId", brandId);
			j.put("lastSynchronizeDate", lastSynchronizeDate);
			
			CallJSON ws = new CallJSON();
			JSONObject result = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/GetNewsAllbyBrandId", j);
			String errorMessage = result.getString("errorMessage");
			String msg = result.getString("message");
			if (msg.equalsIgnoreCase("Success")) {
				JSONObject jsonReturnRes = result.getJSONObject("newsInfo");
				
				JSONArray jsonNews = jsonReturnRes.getJSONArray("NewsList");
				JSONArray jsonDeleteNews = jsonReturnRes.getJSONArray("deletedNewsId");
				
				DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
				Cursor c_exist = null;
				try{
					dbHelper.openDataBase();
					
					for(int i = 0; i < jsonNews.length(); i++){
						// count(1) always yields exactly one row, so moveToFirst succeeds and
						// getInt(0) picks the path: 0 inserts, and anything above 0 updates the
						// matching row.
						c_exist = dbHelper.selectRecordsCursor("select count(1) from t_news_brand where brandId = ? and newsId = ?", new String[] { String.valueOf(brandId), jsonNews.getJSONObject(i).getString("newsId").toString() });
						
						if (c_exist.moveToFirst()) {
							ContentValues cv_news = new ContentValues();
							cv_news.put("brandId", brandId);
							cv_news.put("lastSynchronizeDate", Utility.getCurrentDate());
							cv_news.put("newsId", jsonNews.getJSONObject(i).getString("newsId").toString());
							cv_news.put("city", jsonNews.getJSONObject(i).getString("city").toString());
							cv_news.put("title", jsonNews.getJSONObject(i).getString("title").toString());
							cv_news.put("newsImageUrl", jsonNews.getJSONObject(i).getString("newsImageUrl").toString());
							cv_news.put("publishedDate", jsonNews.getJSONObject(i).getString("publishedDate").toString());
							cv_news.put("expiredDate", jsonNews.getJSONObject(i).getString("expiredDate").toString());
							cv_news.put("newsSnip", jsonNews.getJSONObject(i).getString("newsSnip").toString());
							cv_news.put("shareLink", jsonNews.getJSONObject(i).getString("shareLink").toString());
							cv_news.put("urlFrontImg", jsonNews.getJSONObject(i).getString("urlFrontImg").toString());
							cv_news.put("isHeadline", jsonNews.getJSONObject(i).getString("isHeadline").toString());
							
							if (c_exist.getInt(0) > 0) {
								dbHelper.updateRecordsInDB("t_news_brand", cv_news, "brandId = ? and newsId = ?", new String[] { String.valueOf(brandId), jsonNews.getJSONObject(i).getString("newsId").toString() });
							} else {
								dbHelper.insertRecordsInDB("t_news_brand", null, cv_news);
							}
							
							// Both image URLs of a new or changed item have their cached file
							// deleted from the app cache directory, with the file name taken from
							// Utility.getFileName. An empty URL is skipped, but a malformed one
							// makes new URL throw, which ends the sync with a false result.
							String _tempImgName = jsonNews.getJSONObject(i).getString("newsImageUrl").toString();
							if (!"".equalsIgnoreCase(_tempImgName)) {
								// Delete cached image
								(new File(ctx.getApplicationContext().getCacheDir(), Utility.getFileName(new URL(_tempImgName)))).delete();
							}
							_tempImgName = jsonNews.getJSONObject(i).getString("urlFrontImg").toString();
							if (!"".equalsIgnoreCase(_tempImgName)) {
								// Delete cached image
								(new File(ctx.getApplicationContext().getCacheDir(), Utility.getFileName(new URL(_tempImgName)))).delete();
							}
							
							cv_news.clear();
						}
						
						c_exist.close();
					}
					
					for(int i = 0; i < jsonDeleteNews.length(); i++){
						// The image URLs are read before the row is deleted, since after the
						// delete they could no longer be looked up. An id that is not stored
						// locally finds no row, so only the delete runs, and it matches nothing.
						c_exist = dbHelper.selectRecordsCursor("select newsImageUrl, urlFrontImg from t_news_brand where brandId = ? and newsId = ?", new String[] { String.valueOf(brandId), jsonDeleteNews.getString(i) });
						
						if (c_exist.moveToFirst()) {
							String _tempImgName = c_exist.getString(0);
							
							if (!"".equalsIgnoreCase(_tempImgName)) {
								// Delete cached image
								(new File(ctx.getApplicationContext().getCacheDir(), Utility.getFileName(new URL(_tempImgName)))).delete();
							}
							
							_tempImgName = c_exist.getString(1);
							
							if (!"".equalsIgnoreCase(_tempImgName)) {
								(new File(ctx.getApplicationContext().getCacheDir(), Utility.getFileName(new URL(_tempImgName)))).delete();
							}
						}
						
						c_exist.close();
						
						dbHelper.deleteRecordInDB("t_news_brand", "brandId = ? and newsId = ?", new String[] { String.valueOf(brandId), jsonDeleteNews.getString(i) });
					}
					
					ContentValues cv_news = new ContentValues();
					cv_news.put("lastSynchronizeDate", Utility.getCurrentDate());
					// Stamps every row of this brand with the current date, including rows that
					// were not in this response.
					dbHelper.updateRecordsInDB("t_news_brand", cv_news, "brandId = ?", new String[] { String.valueOf(brandId) });
					
					cv_news.clear();
				}catch(Exception e){
					// Rethrown so the finally block closes the cursor and database while the outer
					// catch turns the failure into a false result.
					throw e;
				}finally{
					if (c_exist != null) {
						c_exist.close();
					}
					dbHelper.close();
				}
				
				res = true;
			}else if(msg.equalsIgnoreCase("failed")){
				Utility.showDialogError(ctx, errorMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return res;
	}
	
	public Vector<News> reqGetNewsAll(){
		Vector<News> list = new Vector<News>();
		
		String currentDate = Utility.getCurrentDate();
		// Keeps the first ten characters of the current date and appends " 00:00:00" to form the
		// cutoff. The query then returns rows with expiredDate at or after the cutoff and
		// publishedDate at or before it, newest publishedDate first.
		currentDate = currentDate.substring(0, 10) + " 00:00:00";
		
		try{
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try{
				dbHelper.openDataBase();
				
				Cursor c = dbHelper.selectRecordsCursor("select * from t_news_brand where brandId = ? and expiredDate>=? and publishedDate<=? order by publishedDate desc", new String[] { String.valueOf(brandId), currentDate, currentDate });
				if (c.moveToFirst()) {
					News _bean;
					do{
						_bean = new News();
						_bean.setBrandId(c.getString(c.getColumnIndex("brandId")));
						_bean.setLastSynchronizeDate(c.getString(c.getColumnIndex("lastSynchronizeDate")));
						_bean.setNewsId(c.getString(c.getColumnIndex("newsId")));
						_bean.setCity(c.getString(c.getColumnIndex("city")));
						_bean.setTitle(c.getString(c.getColumnIndex("title")));
						_bean.setNewsImageUrl(c.getString(c.getColumnIndex("newsImageUrl")));
						_bean.setPublishedDate(c.getString(c.getColumnIndex("publishedDate")));
						_bean.setExpiredDate(c.getString(c.getColumnIndex("expiredDate")));
						_bean.setNewsSnip(c.getString(c.getColumnIndex("newsSnip")));
						_bean.setShareLink(c.getString(c.getColumnIndex("shareLink")));
						_bean.setUrlFrontImg(c.getString(c.getColumnIndex("urlFrontImg")));
						_bean.setIsHeadline(c.getString(c.getColumnIndex("isHeadline")));
						
						list.add(_bean);
					}while(c.moveToNext());
				}
				c.close();
				
			}catch(Exception e){
				throw e;
			}finally{
				dbHelper.close();
			}	
		}catch(Exception e){
			// Errors are logged, and the caller receives whatever items were built before the
			// failure, possibly none.
			e.printStackTrace();
		}
		
		return list;
	}
}
