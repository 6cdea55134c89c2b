/*
 * Maps one key/value pair of the t_setup table, built from two strings or from the current cursor
 * row and written back with getContentValues.
 */
package com.zenvevex.android.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class T_Setup implements Serializable, T_Table {
	public static final String TABLE_NAME = "t_setup";

	// cols
	public static final String COL_PAR_KEY = "par_key";
	public static final String COL_PAR_VAL = "par_val";

	// parameters
	public String par_key;
	public String par_val;

	public T_Setup(String par_key, String par_val) {
		super();
		this.par_key = par_key;
		this.par_val = par_val;
	}

	/**
	 * Reads both columns by name from the cursor's current row, so the query must include par_key
	 * and par_val.
	 */
	public T_Setup(Cursor c) {
		// "par_key,par_val"
		this.par_key = c.getString(c.getColumnIndex(COL_PAR_KEY));
		this.par_val = c.getString(c.getColumnIndex(COL_PAR_VAL));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COL_PAR_KEY, this.par_key);
		cv.put(COL_PAR_VAL, this.par_val);
		return cv;
	}

	@Override
	public String toString() {
		return "T_Setup [par_key=" + par_key + ", par_val=" + par_val + "]";
	}
}
