/*
 * Loads brands from the local t_brand table, drops the names in a fixed exclusion list, and hands
 * the rest to the subclass through onFinish. When nothing survives the filter, start launches an
 * AsyncTask that fetches the brand list from the web service, inserts every entry into t_brand and
 * reports progress through onProgress. After that, onPostExecute re-reads and re-filters the
 * table. The _taskDownloadBrandAWO field holds the running download so that getBrandList does not
 * start a second one.
 */
package com.zenvevex.android.json.brand;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.zenvevex.android.table.T_Brand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetBrands {
	
	private Context ctx;
	private String sql;
	public abstract void onFinish(List<T_Brand> data_);
	
	public GetBrands(Context ctx_){
		this.ctx = ctx_;
		// The default query reads every column of t_brand sorted by brand name; the second
		// constructor lets a caller supply any query whose rows T_Brand can read from a cursor.
		this.sql = "select * from t_brand order by brandName";
	}
	public GetBrands(Context ctx_,String sql_){
		this.ctx = ctx_;
		this.sql = sql_;
	}
	public void start() {
		ArrayList<T_Brand> _buf = getBrandListAWOFromDB();
		ArrayList<T_Brand> result = new ArrayList<T_Brand>();
		// Matching is exact and case-insensitive, so "Others" is removed while "Other Brand"
		// stays; a row whose brandName is null never matches and is kept.
		String[] forbid = {
				"astra world","astraworld","other","others"
		};
		for (int i = 0; i < _buf.size(); i++) {
			boolean ada = false;
			for (int j = 0; j < forbid.length; j++) {
				if(forbid[j].equalsIgnoreCase(_buf.get(i).brandName)){
					ada = true;
					break;
				}
			}
			if(!ada){
				result.add(_buf.get(i));
			}
		}
		// An empty result, whether from an empty table or a failed read, starts a download instead
		// of calling onFinish now; onFinish is then called from onPostExecute.
		if (result.size() < 1) {
			_taskDownloadBrandAWO = new TaskDownloadBrandAWO();
			_taskDownloadBrandAWO.execute();
		}else{
			onFinish(result);
		}
	}
	
	public abstract void onProgress(int max_);
	private TaskDownloadBrandAWO _taskDownloadBrandAWO = null;
	class TaskDownloadBrandAWO extends AsyncTask<Void, Integer, Integer>{

		@Override
		protected void onCancelled() {
			_taskDownloadBrandAWO = null;
			super.onCancelled();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			onProgress(values[0]);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Progress goes to 10 before the request and 50 after it, and the finally block
				// sends 100 on every path, so onProgress ends at 100 even when the download fails.
				publishProgress(10);
				JSONArray brandListAWO = getBrandListAWOFromWS();
				publishProgress(50);
				if (brandListAWO.length() > 0) {
					// Locking on the DBHelper class object serialises these inserts with any other
					// code that locks the same object.
					synchronized (DBHelper.class) {
						DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
						try {
							dbHelper.openDataBase();
							for (int i = 0; i < brandListAWO.length(); i++) {
								T_Brand _t_brand = new T_Brand(brandListAWO.getJSONObject(i));
								dbHelper.insertRecordsInDB("t_brand", null, _t_brand.getContentValues());
							}
							// The count of inserted entries is returned; any failure falls through
							// to return 0, which onPostExecute does not inspect.
							return brandListAWO.length();
						}catch (Exception e) {
							e.printStackTrace();
						}finally{
							try {
								dbHelper.close();
							}catch (Exception e) {
							}
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				publishProgress(100);
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// This re-reads the table with the same filter. If the result is still empty, onFinish
			// gets the empty list.
			ArrayList<T_Brand> _buf = getBrandList();
			// The field is cleared only after getBrandList, so the check inside getBrandList sees
			// a running task and does not launch a second download when the table is still empty.
			_taskDownloadBrandAWO = null;
			onFinish(_buf);
		}
	}
	
	private JSONArray getBrandListAWOFromWS() {
		JSONArray getBrandListAWOResult = null;
		try {
			JSONObject _request = new JSONObject();
			CallJSON js = CallJSON.getInstance();
			getBrandListAWOResult = js.getResponseAsArrayAfter_d(js.URL+"/GetBrandListAWO", _request);
		}catch(Exception e){
			e.printStackTrace();
		}
		return getBrandListAWOResult;
	}
	private ArrayList<T_Brand> getBrandList() {
		ArrayList<T_Brand> _buf = getBrandListAWOFromDB();
		ArrayList<T_Brand> result = new ArrayList<T_Brand>();
		String[] forbid = {
				"astra world","astraworld","other","others"
		};
		for (int i = 0; i < _buf.size(); i++) {
			boolean ada = false;
			for (int j = 0; j < forbid.length; j++) {
				if(forbid[j].equalsIgnoreCase(_buf.get(i).brandName)){
					ada = true;
					break;
				}
			}
			if(!ada){
				result.add(_buf.get(i));
			}
		}
		if (result.size() < 1 && _taskDownloadBrandAWO == null) {
			_taskDownloadBrandAWO = new TaskDownloadBrandAWO();
			_taskDownloadBrandAWO.execute();
		}
		return result;
	}
	private ArrayList<T_Brand> getBrandListAWOFromDB() {
		ArrayList<T_Brand> t_brand = new ArrayList<T_Brand>();
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		Cursor c = null;
		try {
			dbHelper.openDataBase();
			c = dbHelper.selectRecordsCursor(sql,null);
			if(c.getCount()>0 && c.moveToFirst()){
				do{
					T_Brand _t_brand = new T_Brand(c);
					
					t_brand.add(_t_brand);
				}while(c.moveToNext());
			}
		}catch (Exception e) {
		}finally{
			if(c!=null){
				c.close();
			}
			try {
				dbHelper.close();
			} catch (Exception e2) {
			}
		}
		return t_brand;
	}
}
