/*
 * Fetches one news item's body text from a web service, caches it in the local t_news_content
 * table and reads it back from there. reqGetNewsContentSync returns the fetched content and
 * upserts it, while reqGetNewsContentAll reads only the stored rows for the same newsId.
 */
package id.co.ai.awo.dev1.news.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.json.news.NewsContent;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;

import java.util.Vector;

import org.json.JSONObject;

public class GetNewsContent{

	private Context ctx;
	private String newsId;

	public GetNewsContent(Context _ctx, String _newsId){
		ctx = _ctx;
		newsId = _newsId;
	}

	public Vector<NewsContent> reqGetNewsContentSync(){
		Vector<NewsContent> list = new Vector<NewsContent>();
		

		try{			
			JSONObject j = new JSONObject();
			j.put("newsId", newsId);
			
			CallJSON ws = new CallJSON();
			JSONObject jsonReturnRes = ws.getResponseAsObjectAfter_dWcf(ws.getURL() + "/GetNewsContent", j, "newsContent");
			
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try{
				dbHelper.openDataBase();
				
				// count(1) always returns one row, so getInt(0) alone decides between update and
				// insert.
				Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_news_content where newsId = ?", new String[] { String.valueOf(newsId) });
				try{
				
				if (c_exist.moveToFirst()) {
					NewsContent _bean = new NewsContent();
					_bean.newsId = jsonReturnRes.getString("newsId");
					_bean.content = jsonReturnRes.getString("content");
					
					// The bean is added before the database write, so the caller still gets the
					// fetched content if the write throws. If the web call or reading its JSON
					// fails, the list comes back empty.
					list.add(_bean);
					
					ContentValues cv_news = new ContentValues();
					cv_news.put("newsId", _bean.newsId);
					cv_news.put("content", _bean.content);
					
					// The update matches rows by the constructor's newsId, while the stored values
					// come from the response's newsId.
					if (c_exist.getInt(0) > 0) {
						dbHelper.updateRecordsInDB("t_news_content", cv_news, "newsId = ?", new String[] { String.valueOf(newsId) });
					} else {
						dbHelper.insertRecordsInDB("t_news_content", null, cv_news);
					}
					
					cv_news.clear();
				}
				
				}finally{
					c_exist.close();
				}
			}catch(Exception e){
				throw e;
			}finally{
				dbHelper.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return list;
	}
	
	public Vector<NewsContent> reqGetNewsContentAll(){
		Vector<NewsContent> list = new Vector<NewsContent>();
		
		try{
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try{
				dbHelper.openDataBase();
				
				// Returns an empty list when nothing is cached for this newsId or when reading
				// fails.
				Cursor c = dbHelper.selectRecordsCursor("select * from t_news_content where newsId = ?", new String[] { String.valueOf(newsId) });
				if (c.moveToFirst()) {
					NewsContent _bean;
					do{
						_bean = new NewsContent();
						_bean.newsId = c.getString(c.getColumnIndex("newsId"));
						_bean.content = c.getString(c.getColumnIndex("content"));
						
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
			e.printStackTrace();
		}
		
		return list;
	}
}
