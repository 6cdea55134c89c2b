/*
 * Stores credit simulation profiles in the t_profile_creditsim table, one row per idProfile, and
 * provides static database helpers that read and write them. Each helper locks on DBHelper.class,
 * opens the database, performs one operation and closes it in a finally block, so these helpers
 * never overlap with each other. getAllDataFromTable loads rows through the cursor constructor,
 * generateProfileID derives the next id from those rows, and save uses the same read to choose
 * between insert and update. All values, amounts and rates included, are kept as strings.
 */
package com.zenvevex.android.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class T_Profile_CreditSim implements Serializable,T_Table{
	public static final String TABLE_NAME = "t_profile_creditsim";

	// cols
	public static final String COL_ACP = "acp";
	public static final String COL_BRAND = "brand";
	public static final String COL_CITY = "city";
	public static final String COL_DP_FIRST = "dp_first";
	public static final String COL_DP_PERCENT = "dp_percent";
	
	public static final String COL_IDPROFILE = "idProfile";
	public static final String COL_INSTALLMENT = "installment";
	public static final String COL_MODEL = "model";
	public static final String COL_PRICE = "price";
	public static final String COL_RATE = "rate";
	
	public static final String COL_TENOR = "tenor";
	public static final String COL_TITLE = "title";
	public static final String COL_TOTAL = "total";
	public static final String COL_VARIANT = "variant";
	public static final String COL_IMAGEURL = "imageURL";
	
	public static final String COL_POSITION = "position";
	
	/**
	 * Every column is held as a String, numbers included, so callers parse and format them;
	 * idProfile is the key the static helpers match on.
	 */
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
	
	/**
	 * Leaves every field null; callers fill them directly or through copyFrom.
	 */
	public T_Profile_CreditSim() {
	}
	
	public T_Profile_CreditSim(String idProfile, String title, String brand,
			String model, String variant, String city, String acp,
			String dpPercent, String dpFirst, String rate, String tenor,
			String installment, String price, String total, String imageURL, String position) {
		super();
		this.idProfile = idProfile;
		this.title = title;
		this.brand = brand;
		this.model = model;
		this.variant = variant;
		this.city = city;
		this.acp = acp;
		this.dpPercent = dpPercent;
		this.dpFirst = dpFirst;
		this.rate = rate;
		this.tenor = tenor;
		this.installment = installment;
		this.price = price;
		this.total = total;
		this.imageURL = imageURL;
		this.position = position;
	}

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
	 * Reads each key named after its column; a missing key stops reading at that field and leaves
	 * it and all later ones null, since the exception is only printed.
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

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COL_IDPROFILE, this.idProfile);
		cv.put(COL_ACP, this.acp);
		cv.put(COL_BRAND, this.brand);
		cv.put(COL_CITY, this.city);
		cv.put(COL_DP_FIRST, this.dpFirst);
		cv.put(COL_DP_PERCENT, this.dpPercent);
		cv.put(COL_INSTALLMENT, this.installment);
		cv.put(COL_MODEL, this.model);
		cv.put(COL_PRICE, this.price);
		cv.put(COL_RATE, this.rate);
		cv.put(COL_TENOR, this.tenor);
		cv.put(COL_TITLE, this.title);
		cv.put(COL_TOTAL, this.total);
		cv.put(COL_VARIANT, this.variant);
		cv.put(COL_IMAGEURL, this.imageURL);
		cv.put(COL_POSITION, this.position);
		return cv;
	}
	
	public static boolean deleteByProfileID(Context context, String idProfile) {
		synchronized (DBHelper.class) {
			DBHelper db = DBHelper.getDBAdapterInstance(context);
			try {
				// open
				db.openDataBase();

				// delete
				int res = db.deleteRecordInDB(TABLE_NAME, COL_IDPROFILE+"='"+idProfile+"'", null);
				// The affected row count is only logged: the method returns true even when no row
				// matched, and false only when an exception was thrown.
				Log.i("dbtrace", "deleteByProfileID return "+res+" rows");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	public static boolean updateByProfileID(Context context, T_Profile_CreditSim tPCS) {
		synchronized (DBHelper.class) {
			DBHelper db = DBHelper.getDBAdapterInstance(context);
			try {
				// open
				db.openDataBase();

				// update
				int res = db.updateRecordsInDB(TABLE_NAME, tPCS.getContentValues(), COL_IDPROFILE+"='"+tPCS.idProfile+"'", null);
				// As with delete, true means no exception occurred, not that a row changed; every
				// column, idProfile included, is overwritten from tPCS.
				Log.i("dbtrace", "updateByProfileID return "+res+" rows");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}
	
	/**
	 * 
	 * @param context
	 *            param for sql
	 * @param condition
	 *            declare condition in sql query. can be null for no condition
	 * @return all record from the data base
	 */
	public static ArrayList<T_Profile_CreditSim> getAllDataFromTable(
			Context context, String condition) {
		// The list is created before the lock so it is returned even on failure; an exception
		// leaves it empty or holding the rows read so far.
		ArrayList<T_Profile_CreditSim> t_Profile_CreditSim = new ArrayList<T_Profile_CreditSim>();
		synchronized (DBHelper.class) {
			DBHelper db = DBHelper.getDBAdapterInstance(context);
			Cursor c = null;
			try {
				// open
				db.openDataBase();

				// select
				String sql = "select * from " + TABLE_NAME
						+ ((condition == null) ? "" : " WHERE " + condition);
				// condition is appended verbatim after WHERE, so it must be valid SQL such as
				// idProfile='3'; null selects every row.
				c = db.selectRecordsCursor(sql, null);
				// With no rows the list stays empty; otherwise each row becomes one object through
				// the cursor constructor, in the order the query returns them.
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							t_Profile_CreditSim.add(new T_Profile_CreditSim(c));
						} while (c.moveToNext());
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed before the database, and any exception from closing the
				// database is swallowed so it cannot replace the result.
				if (c != null) {
					c.close();
				}
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
		return t_Profile_CreditSim;
	}

	/**
	 * Copies every field from tPCS2 into this object in place; a null argument leaves this object
	 * unchanged.
	 */
	public void copyFrom(T_Profile_CreditSim tPCS2) {
		if (tPCS2 != null) {
			this.acp = tPCS2.acp;
			this.brand = tPCS2.brand;
			this.city = tPCS2.city;
			this.dpFirst = tPCS2.dpFirst;
			this.dpPercent = tPCS2.dpPercent;
			this.idProfile = tPCS2.idProfile;
			this.imageURL = tPCS2.imageURL;
			this.installment = tPCS2.installment;
			this.model = tPCS2.model;
			this.position = tPCS2.position;
			this.price = tPCS2.price;
			this.rate = tPCS2.rate;
			this.tenor = tPCS2.tenor;
			this.title = tPCS2.title;
			this.total = tPCS2.total;
			this.variant = tPCS2.variant;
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

	/**
	 * auto assign idProfile: one more than the highest stored idProfile
	 */
	public static int generateProfileID(Context context) {
		// Scans all rows for the largest numeric idProfile and adds one: ids "3", "10" and "7"
		// give a maximum of 10, so the result is 11; an empty table gives 1.
		List<T_Profile_CreditSim> data = T_Profile_CreditSim.getAllDataFromTable(context, null);
		int res = 0;
		for (int i = 0; i < data.size(); i++) {
			String _id = data.get(i).idProfile;
			// A row with an empty idProfile aborts with a RuntimeException, and a non-numeric one
			// makes parseInt throw, so no id is returned in either case.
			if(Utility.isEmpty(_id))
				throw new RuntimeException("Fatal Error:Missing idProfile.");
			int angka = Integer.parseInt(_id.trim());
			if (angka > res)
				res = angka;
		}
		res++;
		return res;
	}
	
	/**
	 * @return true, if succeed save data or update data when exist in table, otherwise false.
	 */
	public static boolean save(Context context,T_Profile_CreditSim data) {
		// Existing rows are read under their own lock before this method takes the lock below;
		// idProfile is matched ignoring case, and a null data.idProfile throws as soon as any row
		// exists.
		String exist_idProfile = null;
		List<T_Profile_CreditSim> buffer = T_Profile_CreditSim.getAllDataFromTable(context, null);
		for (T_Profile_CreditSim buf : buffer) {
			if(data.idProfile.equalsIgnoreCase(buf.idProfile)){
				exist_idProfile = data.idProfile;
				break;
			}
		}
		
		synchronized (DBHelper.class) {
			DBHelper db = DBHelper.getDBAdapterInstance(context);
			// exist_idProfile is set only on a match, so an unknown idProfile is inserted and a
			// known one has its row's columns rewritten.
			try {
				// open
				db.openDataBase();
				// insert a new record, or update the existing one
				if(Utility.isEmpty(exist_idProfile))
					db.insertRecordsInDB(TABLE_NAME, null, data.getContentValues());
				else
					db.updateRecordsInDB(TABLE_NAME, data.getContentValues(), COL_IDPROFILE+"='"+data.idProfile+"'", null);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
		// True means no exception was thrown; the insert or update result is not checked.
		return true;
	}

}
