/*
 * Keeps an in-memory list of 360-degree rotation images for one color, backed by the t_model_360
 * table. populateList360 first fills list from rows whose cacheReady is 1; if that yields nothing
 * and the table has no rows for the color, it generates rows from the color's entry in
 * t_model_colors and reloads. updateCache writes cacheReady flags back by image URL, and
 * checkIsCanRotate compares the total row count for a color with its ready count. list is public
 * and is cleared on each reload.
 */
package com.cyrotor.android.json.catalog.detail;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyrotor.android.lib.DBHelper;

import java.util.ArrayList;
import java.util.Vector;

public class Get360Handler {
	public static final String			TABLE_NAME_MODEL360			= "t_model_360";

	/**
	 * A Vector, so single add and clear calls are synchronized; get360FromCache adds only rows
	 * whose cacheReady is the string 1.
	 */
	public  Vector<Model360>			list 						= new Vector<Model360>();
	public  String						colorId;
		
	public void clear(){
		list.clear();
	}
	
	/** Load the 360 images from the cache, building the cache from the model colors when empty */
	public void populateList360(Activity act,String colorId) throws Exception{
		
		this.colorId = colorId;

		//CHECK IN CACHE
		DBHelper db = DBHelper.getDBAdapterInstance(act);
		try{
			db = DBHelper.getDBAdapterInstance(act);
			db.openDataBase();
			get360FromCache(act,db,colorId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try{db.close();}catch (Exception e) {}
		}
		
		//APPLY TO LIST
		if(list.size() < 1){
			try{
				db = DBHelper.getDBAdapterInstance(act);
				db.openDataBase();
				if(db.selectRecordsArrayList("select * from "+TABLE_NAME_MODEL360+" where colorId=?", new String[]{colorId}).size() < 1){
					setCache360FromModelCache(db,colorId);
				}
				get360FromCache(act,db,colorId);//set a list
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				try{db.close();}catch (Exception e) {}
			}
		}
	}
	
	public void setCache360FromModelCache(DBHelper db,String colorId){
		
		String sql = new StringBuilder("select * from ")
		.append("t_model_colors")
		.append(" where colorId =?")
		.toString();

		// Reads only the first matching t_model_colors row; an empty rotation URL leaves the table
		// unchanged.
		if(db == null)return;
		Cursor c = null;
		try {
			c = db.selectRecordsCursor(sql, new String[]{colorId});
			if (c.getCount() > 0 && c.moveToFirst()) {
				String totalRotationPic = c.getString(c.getColumnIndex(ColorImage.COL_TOTALROTATION)).toString();
				String urlRotationPic = c.getString(c.getColumnIndex(ColorImage.COL_ROTATIONIMAGEURL)).toString();
				
				if(!urlRotationPic.equals("")){
					// Runs from 1 to total, so a total of "12" inserts 12 rows. A non-numeric
					// total throws and is caught, so no rows are inserted.
					for(int i=1;i<=Integer.parseInt(totalRotationPic);i++){
		            	ContentValues initialValues360 = new ContentValues();
		            	initialValues360.put("cacheReady", 1);
		            	initialValues360.put("colorId", colorId);
		            	// Each pass rewrites the previous pass's URL. Up to 9 it replaces one
		            	// digit; from 10 it replaces two characters before ".jpg". For example,
		            	// "rot_01.jpg" yields rot_01 to rot_09, then rot_10 to rot_12.
		            	if(i>9){
		            		urlRotationPic = urlRotationPic.substring(0, urlRotationPic.length() - 6)+Integer.toString(i)+".jpg";
		            		initialValues360.put("colorImageRotation", urlRotationPic);
		            		db.insertRecordsInDB(TABLE_NAME_MODEL360, null, initialValues360);
		            	}
		            	else{
		            		urlRotationPic = urlRotationPic.substring(0, urlRotationPic.length() - 5)+Integer.toString(i)+".jpg";
		            		initialValues360.put("colorImageRotation", urlRotationPic);
		            		db.insertRecordsInDB(TABLE_NAME_MODEL360, null, initialValues360);
		            	}
		            }

				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			c.close();
		}

	}
	
	public void updateCache(DBHelper db,ArrayList<Model360> sync) {
		
		try{

        	// Updates match on colorImageRotation alone, so a URL stored under several colors is
        	// updated in every such row.
        	for (int i = 0; i < sync.size(); i++) {
            	ContentValues initialValues = new ContentValues();
            	initialValues.put("cacheReady", sync.get(i).cacheReady);
            	long rows = db.updateRecordsInDB(TABLE_NAME_MODEL360, initialValues, "colorImageRotation=?", new String[]{sync.get(i).imageUrl});
        	}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	
	}
	
	/** check whether every 360 image of the color is cached */
	public boolean checkIsCanRotate(DBHelper db,String[] param){
		int arrInfoData = db.selectRecordsArrayList("select * from "+TABLE_NAME_MODEL360+" where colorId=?", new String[]{param[0]}).size();
		int arrInfoDataCache = db.selectRecordsArrayList("select * from "+TABLE_NAME_MODEL360+" where colorId=? AND cacheReady='1'", new String[]{param[0]}).size();
		// A color with no rows gives 0 and 0, so it counts as able to rotate; only param[0] is
		// used.
		if(arrInfoData == arrInfoDataCache){
    		return true;
    	}
    	else return false;
	}
	
	public void get360FromCache(Activity act,DBHelper db,String color) {
		
		String sql = new StringBuilder("select * from ")
			.append(TABLE_NAME_MODEL360)
			.append(" where colorId =?")
			.toString();
		
		
		if(act == null || db == null)return;
		Cursor c = null;
		try {
			c = db.selectRecordsCursor(sql, new String[]{color});
			// The clear comes after the query, so a query that throws leaves the previous list in
			// place.
			list.clear();
			if (c.getCount() > 0 && c.moveToFirst()) {
				if (c.moveToFirst()) {
					do {
						Model360 row = new Model360(c.getString(c.getColumnIndex("colorImageRotation")),c.getString(c.getColumnIndex("cacheReady")));
						// A null cacheReady throws here and is caught, leaving the list holding
						// the rows read before it.
						if(row.cacheReady.equals("1")){
							list.add(row);
						}
						
					} 
					while (c.moveToNext());
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			c.close();
		}
		
	}
	
	@Override
	public String toString() {
		// Reports only the size, for example list.size=12.
		return "list.size="+list.size();
	}
	
	
	

}
