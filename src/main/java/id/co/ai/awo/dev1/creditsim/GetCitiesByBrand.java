/*
 * Lists the distinct area names from t_contact whose upper-cased brand equals the given brand's
 * name, upper-cased and trimmed. Only getDataFromDB yields data; the web-service and write hooks
 * do nothing.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.DBHelper;
import com.zenvevex.android.table.T_Brand;

import java.util.ArrayList;
import java.util.List;

public abstract class GetCitiesByBrand  extends GetData {
	
	public T_Brand brand; 
	private String sql;

	/**
	 * The brand and its brandName must be non-null, since the query is built here. For example, "
	 * kia " becomes 'KIA', which matches only stored values without surrounding spaces.
	 */
	public GetCitiesByBrand(Context ctx, T_Brand brand) {
		super("cities", false);
		this.ctx = ctx;
		this.brand = brand;
		// quotes in the brand name are doubled so they stay inside the SQL literal
		this.sql = "select distinct areaName from t_contact where UPPER(brand)='"+brand.brandName.toUpperCase().trim().replace("'", "''")+"'";
	}

	@Override
	public Object getDataFromWebService() {
		// Returns null: this loader reads only the local table.
		return null;
	}

	@Override
	public void writeToDB(Object WSData) {		

	}

	@Override
	public List<?> getDataFromDB() {
		
		List<String> t_contact = new ArrayList<String>();
		DBHelper DBHelper = com.cyrotor.android.lib.DBHelper.getDBAdapterInstance(ctx);
		Cursor c = null;
		try {
			DBHelper.openDataBase();
			c = DBHelper.selectRecordsCursor(sql,null) ;
			// Errors are printed and the names gathered so far are returned, so an empty list
			// means either no matching contacts or a failure.
			if (c.getCount() > 0)
				if (c.moveToFirst())
					do {
						t_contact.add( c.getString(c.getColumnIndex("areaName")) );
					} while (c.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (c!=null)
				c.close();
			try {
				DBHelper.close();
			} catch (Exception e2) {}
		}
		return t_contact;
	}
}
