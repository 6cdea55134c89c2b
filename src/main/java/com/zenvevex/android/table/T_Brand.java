/*
 * Maps one row of the t_brand table to a plain object and back: a row comes in from a database
 * Cursor or from a JSON object whose keys equal the column names, and getContentValues turns the
 * fields back into ContentValues for writing. Two static lookups find a brand by name, comparing
 * trimmed, upper-cased text, and return either its numeric id or a drawable resource id for its
 * logo. Both lookups lock DBHelper.class, open the database, run one query and close the cursor
 * and helper in finally, returning a fallback value instead of throwing.
 */
package com.zenvevex.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class T_Brand implements Serializable,T_Table{
	
	public final static String TABLE_NAME = "t_brand";
	
	/**
	 * Each COL_ constant is both the t_brand column name and the key the JSON constructor reads,
	 * so renaming one changes the schema mapping and the expected JSON key together.
	 */
	public final static String COL_BRANDID ="brandId";
	public final static String COL_BRANDNAME ="brandName";
	public final static String COL_IMAGEURL ="imageUrl";
	public final static String COL_ISSERVICEAVAILABLE ="isServiceAvailable";
	public final static String COL_ISSHOWINCATALOGUE ="isShowInCatalogue";
	public final static String COL_ISSHOWINCONTACT ="isShowInContact";
	public final static String COL_ISSHOWINNEWS ="isShowInNews";
	public final static String COL_ISSERVICEDESCRIPTION ="serviceDescription";
	public final static String COL_IMAGECONTACTURL ="imageContactUrl";
	public final static String COL_IMAGESERVICEURL ="imageServiceUrl";
	public final static String COL_LASTSYNCDATE ="lastSynchronizeDate";
	
	public String brandId;
	public String brandName;
	public String imageUrl;
	public String isServiceAvailable;
	public String isShowInCatalogue;
	public String isShowInContact;
	public String isShowInNews;
	public String serviceDescription;
	public String imageContactUrl;
	public String imageServiceUrl;	
	public String lastSynchronizeDate;
	

	public T_Brand(String brandId, String brandName, String imageUrl,
			String isServiceAvailable, String isShowInCatalogue,
			String isShowInContact, String isShowInNews,
			String serviceDescription, String imageContactUrl,
			String imageServiceUrl, String lastSynchronizeDate) {
		super();
		this.brandId = brandId;
		this.brandName = brandName;
		this.imageUrl = imageUrl;
		this.isServiceAvailable = isServiceAvailable;
		this.isShowInCatalogue = isShowInCatalogue;
		this.isShowInContact = isShowInContact;
		this.isShowInNews = isShowInNews;
		this.serviceDescription = serviceDescription;
		this.imageContactUrl = imageContactUrl;
		this.imageServiceUrl = imageServiceUrl;
		this.lastSynchronizeDate = lastSynchronizeDate;
	}
	
	/**
	 * Reads the row the cursor currently points at; the caller must have moved it onto a row whose
	 * result set includes every column named above.
	 */
	public T_Brand(Cursor c){
		this.brandId = c.getString(c.getColumnIndex(COL_BRANDID));
		this.brandName = c.getString(c.getColumnIndex(COL_BRANDNAME));
		this.imageUrl = c.getString(c.getColumnIndex(COL_IMAGEURL));
		this.isServiceAvailable = c.getString(c.getColumnIndex(COL_ISSERVICEAVAILABLE));
		this.isShowInCatalogue = c.getString(c.getColumnIndex(COL_ISSHOWINCATALOGUE));
		this.isShowInContact = c.getString(c.getColumnIndex(COL_ISSHOWINCONTACT));
		this.isShowInNews = c.getString(c.getColumnIndex(COL_ISSHOWINNEWS));
		this.serviceDescription = c.getString(c.getColumnIndex(COL_ISSERVICEDESCRIPTION));
		this.imageContactUrl = c.getString(c.getColumnIndex(COL_IMAGECONTACTURL));
		this.imageServiceUrl = c.getString(c.getColumnIndex(COL_IMAGESERVICEURL));	
		this.lastSynchronizeDate = c.getString(c.getColumnIndex(COL_LASTSYNCDATE));	
	}

	/**
	 * Fields are filled in order; if a key is missing, the JSONException is printed and that field
	 * and every later one stay null, including lastSynchronizeDate.
	 */
	public T_Brand(JSONObject obj) {
		try {
			this.brandId = obj.getString(COL_BRANDID);
			this.brandName = obj.getString(COL_BRANDNAME);
			this.imageUrl = obj.getString(COL_IMAGEURL);
			this.isServiceAvailable = obj.getString(COL_ISSERVICEAVAILABLE);
			this.isShowInCatalogue = obj.getString(COL_ISSHOWINCATALOGUE);
			this.isShowInContact = obj.getString(COL_ISSHOWINCONTACT);
			this.isShowInNews = obj.getString(COL_ISSHOWINNEWS);
			this.serviceDescription = obj.getString(COL_ISSERVICEDESCRIPTION);
			this.imageContactUrl = obj.getString(COL_IMAGECONTACTURL);
			this.imageServiceUrl = obj.getString(COL_IMAGESERVICEURL);	
			// The sync date is not taken from the JSON but stamped with the current date at parse
			// time.
			this.lastSynchronizeDate = Utility.getCurrentDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(COL_BRANDID, this.brandId);
		cv.put(COL_BRANDNAME, this.brandName);
		cv.put(COL_IMAGEURL, this.imageUrl);
		cv.put(COL_ISSERVICEAVAILABLE, this.isServiceAvailable);
		cv.put(COL_ISSHOWINCATALOGUE, this.isShowInCatalogue);
		cv.put(COL_ISSHOWINCONTACT, this.isShowInContact);
		cv.put(COL_ISSHOWINNEWS, this.isShowInNews);
		cv.put(COL_ISSERVICEDESCRIPTION, this.serviceDescription);
		cv.put(COL_IMAGECONTACTURL, this.imageContactUrl);
		cv.put(COL_IMAGESERVICEURL, this.imageServiceUrl);	
		cv.put(COL_LASTSYNCDATE, this.lastSynchronizeDate);	
		return cv;
	}
	
	
    /**
     * Returns the brandId of the first row whose name matches case-insensitively, or -1 when
     * nothing matches or anything throws; a null brand makes brand.trim() throw inside the try,
     * and a non-numeric brandId makes parseInt throw before brandId is assigned, so both give -1.
     */
    public static int getBrandID(Context context, String brand){
    	
    	// Locking the DBHelper class object keeps this open, query and close sequence from
    	// interleaving with other blocks that lock the same object, such as the other table
    	// queries.
    	synchronized (DBHelper.class) {
    		String sQuery = "";
    		DBHelper dbHandler = DBHelper.getDBAdapterInstance(context);
    		int brandId = -1;
    		Cursor cursor = null;

    		try {
        		dbHandler.openDataBase();
        		// single quotes are doubled so the name stays inside the SQL literal
        		sQuery = "select * from "+T_Brand.TABLE_NAME+" WHERE upper("+T_Brand.COL_BRANDNAME+")='"+brand.trim().toUpperCase().replace("'", "''")+"'";
    			// Both sides are upper-cased, so the input " acme's " is compared as 'ACME''S'
    			// against upper(brandName).
    			cursor = dbHandler.selectRecordsCursor(sQuery, null);

    			if (cursor.getCount() > 0) {
    				if (cursor.moveToFirst()) {
    					brandId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(T_Brand.COL_BRANDID)));
    				}
    			}

    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} finally{
        		if(cursor != null)
        			cursor.close();
    			
    			try{
    				dbHandler.close();
    			}catch(Exception ex){}
    		}
    		return brandId;
    	}
    }
    
    public static int getBrandLogo(Context context, String brand){
    	
    	synchronized (DBHelper.class) {
    		String sQuery = "";
    		DBHelper dbHandler = DBHelper.getDBAdapterInstance(context);
    		Cursor cursor = null;

    		try {
        		dbHandler.openDataBase();
        		// single quotes are doubled so the name stays inside the SQL literal
        		sQuery = "select * from "+T_Brand.TABLE_NAME+" WHERE upper("+T_Brand.COL_BRANDNAME+")='"+brand.trim().toUpperCase().replace("'", "''")+"'";
    			cursor = dbHandler.selectRecordsCursor(sQuery, null);

    			if (cursor.getCount() > 0) {
    				if (cursor.moveToFirst()) {
     					do{	
							String urlImg=cursor.getString(cursor.getColumnIndex(T_Brand.COL_IMAGEURL));
		
							if(urlImg.toLowerCase().startsWith("@drawable/")){
								// indexOf finds the first slash, so "@Drawable/logo_acme" yields
								// "logo_acme"; the name keeps its original case because only the
								// prefix test used the lower-cased copy.
								int lastIndex = urlImg.indexOf("/");
								urlImg=urlImg.substring(lastIndex+1);
								// Returning from inside try still runs the finally block, so the
								// cursor and helper are closed before the id reaches the caller.
								return context.getResources().getIdentifier(urlImg, "drawable", context.getPackageName());
							}
					} while(cursor.moveToNext());
    				}
    			}

    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} finally{
        		if(cursor != null)
        			cursor.close();
    			
    			try{
    				dbHandler.close();
    			}catch(Exception ex){}
    		}
    		return 0;
    	}
    }    
    
    
	@Override
	public String toString() {
		// Only the name is the text form, so anything that prints the object shows brandName
		// alone.
		return this.brandName;
	}
	
	
}
