/*
 * Holds one branch contact record of the t_contact table: location, telephone numbers and, for
 * showroom, services, parts and body paint, a flag plus workday and Saturday hours, all as
 * strings. Objects are built field by field, copied with copyFrom, read from the current Cursor
 * row, or partly filled from a JSON object that uses its own key spellings; getContentValues
 * writes all 27 columns back. getAllDataFromTable reads the whole table under a lock on
 * DBHelper.class and closes the cursor and helper in finally, and printVar dumps every field to
 * standard output.
 */
package com.zenvevex.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.DBHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class T_Contact  implements Serializable,T_Table{
	public final static String TABLE_NAME = "t_contact";
	
	/**
	 * Unlike T_Brand, these constants name table columns only; the JSON constructor uses separate
	 * literal keys, so renaming a column does not change what is parsed.
	 */
	public final static String COL_BRAND ="brand";
	public final static String COL_AREAID ="areaID";
	public final static String COL_AREANAME ="areaName";
	public final static String COL_BRANCHID ="branchID";
	public final static String COL_BRANCHNAME ="branchName";
	public final static String COL_IMAGEURL ="imageUrl";
	/**
	 * Latitude and longitude are text columns here; nothing in this class converts them to
	 * numbers.
	 */
	public final static String COL_LATITUDE ="latitude";
	public final static String COL_LONGITUDE ="longitude";
	public final static String COL_ADDRESS ="address";
	public final static String COL_TELEPHONEAREA ="telephoneArea";
	public final static String COL_TELEPHONES1 ="telephones1";
	public final static String COL_TELEPHONES2 ="telephones2";
	public final static String COL_TELEPHONES3 ="telephones3";
	/**
	 * Each service area (showroom, services, parts, bodypaint) has an is-flag column and two
	 * opening-time columns, one for workdays and one for Saturday; the values are stored as given,
	 * without parsing.
	 */
	public final static String COL_ISSHOWROOM ="isShowroom";
	public final static String COL_SHOWROOMWORKDAYSTIME ="showroomWorkdaysTime";
	public final static String COL_SHOWROOMSATURDAYTIME ="showroomSaturdayTime";
	public final static String COL_ISSERVICES ="isServices";
	public final static String COL_SERVICESWORKDAYSTIME ="servicesWorkdaysTime";
	public final static String COL_SERVICESSATURDAYTIME ="servicesSaturdayTime";
	public final static String COL_ISPARTS ="isParts";
	public final static String COL_PARTSWORKDAYSTIME ="partsWorkdaysTime";
	public final static String COL_PARTSSATURDAYTIME ="partsSaturdayTime";
	public final static String COL_ISBODYPAINT ="isBodypaint";
	public final static String COL_BODYPAINTWORKDAYSTIME ="bodypaintWorkdaysTime";
	public final static String COL_BODYPAINTSATURDAYTIME ="bodypaintSaturdayTime";
	public final static String COL_BRANCHSIAGA ="branchSiaga";
	public final static String COL_LASTUPDATE ="lastUpdate";

	public String brand;
	public String areaID;
	public String areaName;
	public String branchID;
	public String branchName;
	public String imageUrl;
	public String latitude;
	public String longitude;
	public String address;
	public String telephoneArea;
	public String telephones1;
	public String telephones2;
	public String telephones3;
	public String isShowroom;
	public String showroomWorkdaysTime;
	public String showroomSaturdayTime;
	public String isServices;
	public String servicesWorkdaysTime;
	public String servicesSaturdayTime;
	public String isParts;
	public String partsWorkdaysTime;
	public String partsSaturdayTime;
	public String isBodypaint;
	public String bodypaintWorkdaysTime;
	public String bodypaintSaturdayTime;
	public String branchSiaga;
	public String lastUpdate;
	
	/**
	 * Builds a new T_Contact holding the same 27 field values; Strings are immutable, so later
	 * reassigning a field on either object does not affect the other. A null argument throws
	 * NullPointerException.
	 */
	public static T_Contact copyFrom(T_Contact contact){
		return new T_Contact(contact.brand, contact.areaID, contact.areaName, contact.branchID, contact.branchName, 
				contact.imageUrl, contact.latitude, contact.longitude, contact.address, contact.telephoneArea, 
				contact.telephones1, contact.telephones2, contact.telephones3, contact.isShowroom, contact.showroomWorkdaysTime, 
				contact.showroomSaturdayTime, contact.isServices, contact.servicesWorkdaysTime, contact.servicesSaturdayTime, 
				contact.isParts, contact.partsWorkdaysTime, contact.partsSaturdayTime, contact.isBodypaint, 
				contact.bodypaintWorkdaysTime, contact.bodypaintSaturdayTime, contact.branchSiaga, contact.lastUpdate);
	}
	
	/**
	 * Arguments follow the order of the column constants, not the alphabetical order used by
	 * getContentValues; with 27 String parameters a swapped pair still compiles, so check
	 * positions when adding a column.
	 */
	public T_Contact(String brand, String areaID, String areaName,
			String branchID, String branchName, String imageUrl,
			String latitude, String longitude, String address,
			String telephoneArea, String telephones1, String telephones2,
			String telephones3, String isShowroom, String showroomWorkdaysTime,
			String showroomSaturdayTime, String isServices,
			String servicesWorkdaysTime, String servicesSaturdayTime,
			String isParts, String partsWorkdaysTime, String partsSaturdayTime,
			String isBodypaint, String bodypaintWorkdaysTime,
			String bodypaintSaturdayTime, String branchSiaga, String lastUpdate) {
		super();
		this.brand = brand;
		this.areaID = areaID;
		this.areaName = areaName;
		this.branchID = branchID;
		this.branchName = branchName;
		this.imageUrl = imageUrl;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.telephoneArea = telephoneArea;
		this.telephones1 = telephones1;
		this.telephones2 = telephones2;
		this.telephones3 = telephones3;
		this.isShowroom = isShowroom;
		this.showroomWorkdaysTime = showroomWorkdaysTime;
		this.showroomSaturdayTime = showroomSaturdayTime;
		this.isServices = isServices;
		this.servicesWorkdaysTime = servicesWorkdaysTime;
		this.servicesSaturdayTime = servicesSaturdayTime;
		this.isParts = isParts;
		this.partsWorkdaysTime = partsWorkdaysTime;
		this.partsSaturdayTime = partsSaturdayTime;
		this.isBodypaint = isBodypaint;
		this.bodypaintWorkdaysTime = bodypaintWorkdaysTime;
		this.bodypaintSaturdayTime = bodypaintSaturdayTime;
		this.branchSiaga = branchSiaga;
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Reads the cursor's current row; the query must select every listed column, which
	 * getAllDataFromTable does with select *.
	 */
	public T_Contact(Cursor cursor) {
		this.brand = cursor.getString(cursor.getColumnIndex(COL_BRAND));
		this.areaID = cursor.getString(cursor.getColumnIndex(COL_AREAID));
		this.areaName = cursor.getString(cursor.getColumnIndex(COL_AREANAME));
		this.branchID = cursor.getString(cursor.getColumnIndex(COL_BRANCHID));
		this.branchName = cursor.getString(cursor.getColumnIndex(COL_BRANCHNAME));
		this.imageUrl = cursor.getString(cursor.getColumnIndex(COL_IMAGEURL));
		this.latitude = cursor.getString(cursor.getColumnIndex(COL_LATITUDE));
		this.longitude = cursor.getString(cursor.getColumnIndex(COL_LONGITUDE));
		this.address = cursor.getString(cursor.getColumnIndex(COL_ADDRESS));
		this.telephoneArea = cursor.getString(cursor.getColumnIndex(COL_TELEPHONEAREA));
		this.telephones1 = cursor.getString(cursor.getColumnIndex(COL_TELEPHONES1));
		this.telephones2 = cursor.getString(cursor.getColumnIndex(COL_TELEPHONES2));
		this.telephones3 = cursor.getString(cursor.getColumnIndex(COL_TELEPHONES3));
		this.isShowroom = cursor.getString(cursor.getColumnIndex(COL_ISSHOWROOM));
		this.showroomWorkdaysTime = cursor.getString(cursor.getColumnIndex(COL_SHOWROOMWORKDAYSTIME));
		this.showroomSaturdayTime = cursor.getString(cursor.getColumnIndex(COL_SHOWROOMSATURDAYTIME));
		this.isServices = cursor.getString(cursor.getColumnIndex(COL_ISSERVICES));
		this.servicesWorkdaysTime = cursor.getString(cursor.getColumnIndex(COL_SERVICESWORKDAYSTIME));
		this.servicesSaturdayTime = cursor.getString(cursor.getColumnIndex(COL_SERVICESSATURDAYTIME));
		this.isParts = cursor.getString(cursor.getColumnIndex(COL_ISPARTS));
		this.partsWorkdaysTime = cursor.getString(cursor.getColumnIndex(COL_PARTSWORKDAYSTIME));
		this.partsSaturdayTime = cursor.getString(cursor.getColumnIndex(COL_PARTSSATURDAYTIME));
		this.isBodypaint = cursor.getString(cursor.getColumnIndex(COL_ISBODYPAINT));
		this.bodypaintWorkdaysTime = cursor.getString(cursor.getColumnIndex(COL_BODYPAINTWORKDAYSTIME));
		this.bodypaintSaturdayTime = cursor.getString(cursor.getColumnIndex(COL_BODYPAINTSATURDAYTIME));
		this.branchSiaga = cursor.getString(cursor.getColumnIndex(COL_BRANCHSIAGA));
		this.lastUpdate = cursor.getString(cursor.getColumnIndex(COL_LASTUPDATE));
	}

	/**
	 * Fills only ten fields, from JSON keys spelled differently from the columns, such as "AreaId"
	 * for areaID and "branchSIAGA" for branchSiaga; brand, the three telephones, every service
	 * flag and hour field and lastUpdate stay null unless assigned afterwards.
	 */
	public T_Contact(JSONObject obj) {
		try {
			// Keys are read in this order; the first missing key throws JSONException, which is
			// printed, and every field after it also stays null.
			this.areaID = obj.getString("AreaId");
			this.areaName = obj.getString("AreaName");
			this.branchID = obj.getString("branchId");
			this.branchName = obj.getString("branchName");
			this.imageUrl = obj.getString("imageUrl");
			this.latitude = obj.getString("latitude");
			this.longitude = obj.getString("longitude");
			this.address = obj.getString("address");
			this.telephoneArea = obj.getString("telephoneArea");
			this.branchSiaga = obj.getString("branchSIAGA");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts all 27 columns, listed alphabetically; the order has no effect because ContentValues is
	 * keyed by column name. Fields the JSON constructor left null are written as nulls.
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(COL_ADDRESS, this.address);
		cv.put(COL_AREAID, this.areaID);
		cv.put(COL_AREANAME, this.areaName);
		cv.put(COL_BODYPAINTSATURDAYTIME, this.bodypaintSaturdayTime);
		cv.put(COL_BODYPAINTWORKDAYSTIME, this.bodypaintWorkdaysTime);
		cv.put(COL_BRANCHID, this.branchID);
		cv.put(COL_BRANCHNAME, this.branchName);
		cv.put(COL_BRANCHSIAGA, this.branchSiaga);
		cv.put(COL_BRAND, this.brand);
		cv.put(COL_IMAGEURL, this.imageUrl);
		cv.put(COL_ISBODYPAINT, this.isBodypaint);
		cv.put(COL_ISPARTS, this.isParts);
		cv.put(COL_ISSERVICES, this.isServices);
		cv.put(COL_ISSHOWROOM, this.isShowroom);
		cv.put(COL_LASTUPDATE, this.lastUpdate);
		cv.put(COL_LATITUDE, this.latitude);
		cv.put(COL_LONGITUDE, this.longitude);
		cv.put(COL_PARTSSATURDAYTIME, this.partsSaturdayTime);
		cv.put(COL_PARTSWORKDAYSTIME, this.partsWorkdaysTime);
		cv.put(COL_SERVICESSATURDAYTIME, this.servicesSaturdayTime);
		cv.put(COL_SERVICESWORKDAYSTIME, this.servicesWorkdaysTime);
		cv.put(COL_SHOWROOMSATURDAYTIME, this.showroomSaturdayTime);
		cv.put(COL_SHOWROOMWORKDAYSTIME, this.showroomWorkdaysTime);
		cv.put(COL_TELEPHONEAREA, this.telephoneArea);
		cv.put(COL_TELEPHONES1, this.telephones1);
		cv.put(COL_TELEPHONES2, this.telephones2);
		cv.put(COL_TELEPHONES3, this.telephones3);
		return cv;
	}
	

	/**
	 * Returns a new list with one T_Contact per row, in the order the cursor yields them; it is
	 * empty but not null when the table has no rows or when opening or querying throws, and rows
	 * read before a later failure are kept, since the exception is only printed.
	 */
	public static ArrayList<T_Contact> getAllDataFromTable(Context context) {
    	// Locks DBHelper.class like the brand lookups, so this open, query and close sequence does
    	// not interleave with them.
    	synchronized (DBHelper.class) {
    		
    		ArrayList<T_Contact> t_contact = new ArrayList<T_Contact>();
    		
    		DBHelper dbHandler = DBHelper.getDBAdapterInstance(context);
    		String sQuery = "select * from " + T_Contact.TABLE_NAME ;
    		Cursor cursor = null;
    		
    		try {
        		dbHandler.openDataBase();
    			cursor = dbHandler.selectRecordsCursor(sQuery, null);
    			// getCount guards against an empty result; moveToFirst then positions the cursor,
    			// so each T_Contact(cursor) call reads a fresh row before moveToNext advances.
    			if (cursor.getCount() > 0) {
    				if (cursor.moveToFirst()) {
    					do {
    						T_Contact tmp = new T_Contact(cursor);
    						t_contact.add(tmp);
    					} while (cursor.moveToNext());
    				}
    			}

    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    		finally{
        		if(cursor != null)
        			cursor.close();
    			
    			// An exception from closing the helper is swallowed so it cannot replace the list
    			// being returned.
    			try{
    				dbHandler.close();
    			}catch(Exception ex){}
    		}
    		return t_contact;
    	}
	}
	
	/**
	 * Writes every field on one line to standard output, in constructor order, for inspection; it
	 * changes no state.
	 */
	public void printVar(){
		System.out.println("T_Contact [brand="
				+ brand + ", areaID=" + areaID + ", areaName=" + areaName
				+ ", branchID=" + branchID + ", branchName=" + branchName
				+ ", imageUrl=" + imageUrl + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", address=" + address
				+ ", telephoneArea=" + telephoneArea + ", telephones1="
				+ telephones1 + ", telephones2=" + telephones2
				+ ", telephones3=" + telephones3 + ", isShowroom=" + isShowroom
				+ ", showroomWorkdaysTime=" + showroomWorkdaysTime
				+ ", showroomSaturdayTime=" + showroomSaturdayTime
				+ ", isServices=" + isServices + ", servicesWorkdaysTime="
				+ servicesWorkdaysTime + ", servicesSaturdayTime="
				+ servicesSaturdayTime + ", isParts=" + isParts
				+ ", partsWorkdaysTime=" + partsWorkdaysTime
				+ ", partsSaturdayTime=" + partsSaturdayTime + ", isBodypaint="
				+ isBodypaint + ", bodypaintWorkdaysTime="
				+ bodypaintWorkdaysTime + ", bodypaintSaturdayTime="
				+ bodypaintSaturdayTime + ", branchSiaga=" + branchSiaga
				+ ", lastUpdate=" + lastUpdate + "]");
		
	}
}
