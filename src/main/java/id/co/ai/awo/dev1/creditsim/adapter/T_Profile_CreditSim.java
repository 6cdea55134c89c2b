/*
 * Models one saved credit-simulation profile as a row of the t_profile_creditsim table, with all
 * sixteen values held as strings. An instance can be built empty, from explicit values, from a
 * cursor row or from a JSON object. getContentValues turns it back into column values under the
 * same keys, so a saved row reads back field for field. Each static method locks on
 * DBHelper.class, opens the database, runs its statements and closes the database in finally. save
 * and generateProfileID first load every row through getAllDataFromTable and then scan the rows in
 * memory.
 */
package id.co.ai.awo.dev1.creditsim.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class T_Profile_CreditSim implements Serializable {

	/**
	 * The JSONObject constructor also uses these column names as its JSON keys.
	 */
	public static final String TABLE_NAME 	= "t_profile_creditsim";
	public static final String COL_IDPROFILE 	= "idProfile";
	public static final String COL_TITLE 	= "title";
	public static final String COL_BRAND 	= "brand";
	public static final String COL_MODEL 	= "model";
	public static final String COL_VARIANT	= "variant";
	public static final String COL_CITY		= "city";
	public static final String COL_ACP		= "acp";
	public static final String COL_DP_PERCENT	= "dp_percent";
	public static final String COL_DP_FIRST	= "dp_first";
	public static final String COL_RATE		= "rate";
	public static final String COL_TENOR		= "tenor";
	public static final String COL_INSTALLMENT	= "installment";
	public static final String COL_PRICE		= "price";
	public static final String COL_TOTAL		= "total";
	public static final String COL_IMAGEURL		= "imageURL";
	public static final String COL_POSITION		= "position";
	
	public String idProfile;
	public String title;
	public String brand;
	public String model;
	public String variant;
	public String city;
	public String acp;
	public String dpPercent;
	public String dpFirst;
	public String rate;
	public String tenor;
	public String installment;
	public String price;
	public String total;
	public String imageURL;
	public String position;
	
	public T_Profile_CreditSim() {

	}

	public T_Profile_CreditSim(String idProfile, String title, String brand, String model, String variant, 
			String city, String acp, String dpPercent, String dpFirst, String rate, 
			String tenor, String installment, String price, String total, String imageURL, String position) {
		this.idProfile 		= idProfile;
		this.title 			= title;
		this.brand 			= brand;
		this.model 			= model;
		this.variant		= variant;
		this.city			= city;
		this.acp			= acp;
		this.dpPercent		= dpPercent;
		this.dpFirst		= dpFirst;
		this.rate			= rate;
		this.tenor			= tenor;
		this.installment	= installment;
		this.price			= price;
		this.total			= total;
		this.imageURL		= imageURL;
		this.position		= position;
	}

	/**
	 * Reads the row the cursor points at, so the caller must position the cursor first. Each
	 * column is looked up by name, so the query has to select all sixteen; if one is absent,
	 * getColumnIndex returns -1 for it.
	 */
	public T_Profile_CreditSim(Cursor c) {
		this.idProfile = c.getString(c.getColumnIndex(COL_IDPROFILE));
		this.title = c.getString(c.getColumnIndex(COL_TITLE));
		this.brand = c.getString(c.getColumnIndex(COL_BRAND));
		this.model = c.getString(c.getColumnIndex(COL_MODEL));
		this.variant = c.getString(c.getColumnIndex(COL_VARIANT));
		this.city = c.getString(c.getColumnIndex(COL_CITY));
		this.acp = c.getString(c.getColumnIndex(COL_ACP));
		this.dpPercent = c.getString(c.getColumnIndex(COL_DP_PERCENT));
		this.dpFirst = c.getString(c.getColumnIndex(COL_DP_FIRST));
		this.rate = c.getString(c.getColumnIndex(COL_RATE));
		this.tenor = c.getString(c.getColumnIndex(COL_TENOR));
		this.installment = c.getString(c.getColumnIndex(COL_INSTALLMENT));
		this.price = c.getString(c.getColumnIndex(COL_PRICE));
		this.total = c.getString(c.getColumnIndex(COL_TOTAL));
		this.imageURL = c.getString(c.getColumnIndex(COL_IMAGEURL));
		this.position = c.getString(c.getColumnIndex(COL_POSITION));
	}

	/**
	 * Fields are read in declaration order, and getString throws when a key is missing. The copy
	 * stops at that key and the exception is only logged, so that field and every later one stay
	 * null.
	 */
	public T_Profile_CreditSim(JSONObject obj) {
		try {
			this.idProfile = obj.getString(COL_IDPROFILE);
			this.title = obj.getString(COL_TITLE);
			this.brand = obj.getString(COL_BRAND);
			this.model = obj.getString(COL_MODEL);
			this.variant = obj.getString(COL_VARIANT);
			this.city = obj.getString(COL_CITY);
			this.acp = obj.getString(COL_ACP);
			this.dpPercent = obj.getString(COL_DP_PERCENT);
			this.dpFirst = obj.getString(COL_DP_FIRST);
			this.rate = obj.getString(COL_RATE);
			this.tenor = obj.getString(COL_TENOR);
			this.installment = obj.getString(COL_INSTALLMENT);
			this.price = obj.getString(COL_PRICE);
			this.total = obj.getString(COL_TOTAL);
			this.imageURL = obj.getString(COL_IMAGEURL);
			this.position = obj.getString(COL_POSITION);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts every field under its column name, idProfile included, so the same values serve both
	 * insert and update. A null field is written as SQL NULL.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COL_IDPROFILE, idProfile);
		cv.put(COL_ACP, acp);
		cv.put(COL_BRAND, brand);
		cv.put(COL_CITY, city);
		cv.put(COL_DP_FIRST, dpFirst);
		cv.put(COL_DP_PERCENT, dpPercent);
		cv.put(COL_INSTALLMENT, installment);
		cv.put(COL_MODEL, model);
		cv.put(COL_PRICE, price);
		cv.put(COL_RATE, rate);
		cv.put(COL_TENOR, tenor);
		cv.put(COL_TITLE, title);
		cv.put(COL_TOTAL, total);
		cv.put(COL_VARIANT, variant);
		cv.put(COL_IMAGEURL, imageURL);
		cv.put(COL_POSITION, position);
		
		return cv;
	}

	/**
	 * Removes every row whose idProfile matches. It returns false only when opening or the delete
	 * throws, so deleting an id that is not stored still returns true. A null id is turned by
	 * String.valueOf into the text "null" and matches only that text.
	 */
	public static boolean deleteByProfileID(Context ctx, String idProfile) {
		// Holding the DBHelper.class lock keeps this method from running alongside the other
		// methods here that take the same lock while each one opens and closes the database.
		synchronized (DBHelper.class) {
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {
				dbHelper.openDataBase();
				dbHelper.deleteRecordInDB(	TABLE_NAME, COL_IDPROFILE + "=?",
											new String[] { String.valueOf(idProfile) });
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					dbHelper.close();
				} catch (Exception e2) {
				}
			}
		}
		return true;
	}

	/**
	 * Overwrites the row keyed by data.idProfile with all of data's values. As with delete, true
	 * only means nothing threw, not that a row matched.
	 */
	public static boolean updateByProfileID(Context ctx, T_Profile_CreditSim data) {
		synchronized (DBHelper.class) {
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {
				dbHelper.openDataBase();
				dbHelper.updateRecordsInDB(TABLE_NAME, data.getContentValues(), COL_IDPROFILE + "=?", new String[] { String.valueOf(data.idProfile) });
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					dbHelper.close();
				} catch (Exception e2) {
				}
			}
		}
		return true;
	}


	/**
	 * filter is raw SQL appended after WHERE, for example "idProfile='3'", and null selects the
	 * whole table. Because it is concatenated into the query, the caller must quote any values in
	 * it.
	 */
	public static ArrayList<T_Profile_CreditSim> getAllDataFromTable(Context ctx, String filter) {

		ArrayList<T_Profile_CreditSim> t_Profile_CreditSim = new ArrayList<T_Profile_CreditSim>();
		Cursor c = null;
		synchronized (DBHelper.class) {

			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {
				dbHelper.openDataBase();
				String query = "select * from " + TABLE_NAME
						+ ((filter == null) ? "" : " WHERE " + filter);
				c = dbHelper.selectRecordsCursor(query, null);

				// On an empty result both the count check and moveToFirst skip the loop, leaving
				// the list empty.
				if (c.getCount() > 0) {

					if (c.moveToFirst()) {
						do {
							T_Profile_CreditSim data = new T_Profile_CreditSim(c);
							t_Profile_CreditSim.add(data);
						}while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				// Errors are only logged, so the caller gets the rows collected before the
				// failure, possibly none, and cannot tell this apart from an empty table.
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				try {
					dbHelper.close();
				} catch (Exception e2) {
				}
			}
		}
		return t_Profile_CreditSim;
	}
	
	/**
	 * Copies all sixteen fields, idProfile included, so a later save or updateByProfileID acts on
	 * the source's id. A null source leaves this object unchanged.
	 */
	public void copyFrom(T_Profile_CreditSim source) {
		if (source != null) {
			this.acp = source.acp;
			this.brand = source.brand;
			this.city = source.city;
			this.dpFirst = source.dpFirst;
			this.dpPercent = source.dpPercent;
			this.idProfile = source.idProfile;
			this.imageURL = source.imageURL;
			this.installment = source.installment;
			this.model = source.model;
			this.position = source.position;
			this.price = source.price;
			this.rate = source.rate;
			this.tenor = source.tenor;
			this.title = source.title;
			this.total = source.total;
			this.variant = source.variant;
		}
	}

	@Override
	public String toString() {
		return "T_Profile_CreditSim [idProfile=" + idProfile + ", title="
				+ title + ", brand=" + brand + ", model=" + model
				+ ", variant=" + variant + ", city=" + city + ", acp=" + acp
				+ ", dpPercent=" + dpPercent + ", dpFirst=" + dpFirst
				+ ", rate=" + rate + ", tenor=" + tenor + ", installment="
				+ installment + ", price=" + price + ", total=" + total
				+ ", imageURL=" + imageURL + ", position=" + position + "]";
	}
	
	// Next profile id: the highest stored numeric id plus one
	public static int generateProfileID(Context ctx){
		// Example: stored ids "3", " 7 " and "5" give a max of 7 and a return of 8, and an empty
		// table returns 1. Ids are trimmed before parsing. A non-numeric id makes parseInt throw
		// NumberFormatException, and one that Utility.isEmpty reports empty throws the
		// RuntimeException below; either one stops id generation.
		int angka = 0;
		List<T_Profile_CreditSim> data = T_Profile_CreditSim.getAllDataFromTable(ctx, null);
		int max = 0;
		for(int i=0; i<data.size(); i++){
			String _id = data.get(i).idProfile;
			if(Utility.isEmpty(_id)){
				throw new RuntimeException("Fatal Error:Missing idProfile.");
			}else{
				angka = Integer.parseInt(_id.trim());
				if(angka>max){
					max=angka;
				}
			}
		}
		
		return ++max;
	}
	

	/**
	 * Inserts data, or updates the stored row instead when one has the same idProfile ignoring
	 * case. It returns false only if the database step throws. data.idProfile must not be null,
	 * since equalsIgnoreCase is called on it.
	 */
	public static boolean save(Context ctx, T_Profile_CreditSim data) {
		String exist_idProfile = null;
		List<T_Profile_CreditSim> buffer = getAllDataFromTable(ctx, null);
		for(T_Profile_CreditSim buf:buffer){
			if(data.idProfile.equalsIgnoreCase(buf.idProfile)){
				exist_idProfile=data.idProfile;
				break;
			}
		}

		synchronized (DBHelper.class) {
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {
				dbHelper.openDataBase();
				// exist_idProfile is still null when the scan found no match, and that selects the
				// insert.
				if (Utility.isEmpty(exist_idProfile)) {
					dbHelper.insertRecordsInDB(TABLE_NAME, null, data.getContentValues());
				} else {
					dbHelper.updateRecordsInDB(TABLE_NAME, data.getContentValues(), COL_IDPROFILE + "=?", new String[] { data.idProfile });
				}	
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					dbHelper.close();
				} catch (Exception e2) {
				}
			}
		}
		return true;
	}
}
