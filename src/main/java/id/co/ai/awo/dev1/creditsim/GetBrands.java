/*
 * Loads brands for a GetData subclass. getDataFromWebService posts a fixed request to the brand
 * list endpoint and returns the JSON response, or null if anything throws. getDataFromDB runs the
 * configured SQL on the local database and builds a T_Brand from each row not excluded by name.
 * writeToDB does nothing, and the class stays abstract.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.zenvevex.android.table.T_Brand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class GetBrands  extends GetData {

	/**
	 * Query run by getDataFromDB; the short constructor supplies every t_brand row sorted by
	 * brandName.
	 */
	private String sql;
	private String[] excludeBrandName;
	
	public GetBrands(Context ctx, String ... excludeBrandName) {
		this(ctx, "select * from t_brand order by brandName", excludeBrandName );
	}

	public GetBrands(Context ctx, String sql, String ... excludeBrandName) {

		super("brands", false);
		this.ctx = ctx;
		this.sql = sql;
		this.excludeBrandName = excludeBrandName;
	}

	/**
	 * Keeps every row when there is no exclusion list or the query has no brandName column.
	 * Matching is exact and case-sensitive, so excluding "X" drops a row named "X" but not one
	 * named "x".
	 */
	private boolean isExcluded(Cursor c) {
		if (excludeBrandName == null)
			return false;
		int idx = c.getColumnIndex("brandName");
		if (idx < 0)
			return false;
		String name = c.getString(idx);
		for (String ex : excludeBrandName)
			if (ex != null && ex.equals(name))
				return true;
		return false;
	}
	
	@Override
	public Object getDataFromWebService() {

		JSONObject response = null;  
        
		try {
			// send param if necessary
			JSONObject _request = new JSONObject();
			// isAUTO2000 False dan LastSynchronizeDate 2011-01-01
		    _request.put("isAUTO2000", "false"); 
		    _request.put("lastSynchronizeDate", "2011-01-01"); 
		    
			CallJSON js = CallJSON.getInstance();
			response = js.getResponseAsObjectAfter_dWcf( js.URL+"/GetBrandListAll",
					_request, "synchronizeBrandAWO");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public void writeToDB(Object WSData) {
		
	}

	@Override
	public List<?> getDataFromDB() {
	     List<T_Brand> t_brand = new ArrayList<T_Brand>();
		 DBHelper DBHelper = com.cyrotor.android.lib.DBHelper.getDBAdapterInstance(ctx);
		 Cursor c = null;
		 try {
			DBHelper.openDataBase();
			c = DBHelper.selectRecordsCursor(sql, null);
			// Any failure inside the loop is swallowed, so the list may hold only the rows read
			// before it; the cursor and the database are still closed in finally.
			if (c.getCount() > 0)
				if (c.moveToFirst())
					do {
						if (!isExcluded(c))
							t_brand.add(new T_Brand(c));
					} while (c.moveToNext());
		} catch (Exception e) {
			// return whatever was read so far
		}finally{
			if (c!=null)
				c.close();
			try {
				DBHelper.close();
			} catch (Exception e2) {}
		}
		return t_brand;
	}
}
