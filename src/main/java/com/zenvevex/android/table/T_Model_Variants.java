/*
 * Holds one model variant row of the t_model_variants_awo table, built from values, a cursor row
 * or a JSON object, and written back through getContentValues. copyFrom makes a separate instance
 * with the same field values, printVar writes every field to standard output, and toString returns
 * only the type.
 */
package com.zenvevex.android.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class T_Model_Variants implements Serializable, T_Table {
	public static final String TABLE_NAME = "t_model_variants_awo";

	//cols
	public static final String COL_MAINIMAGEURL = "mainImageUrl";
	public static final String COL_MODELID = "modelId";
	public static final String COL_NAME = "name";
	public static final String COL_SPECIFICATION = "specification";
	public static final String COL_TYPE = "type";
	public static final String COL_VARIANTID = "variantId";
	
	//parameters
	public String variantId;
	public String type;
	public String specification;
	public String modelId;
	public String name;
	public String mainImageUrl;
	
	public T_Model_Variants(String variantId, String type,
			String specification, String modelId, String name,
			String mainImageUrl) {
		super();
		this.variantId = variantId;
		this.type = type;
		this.specification = specification;
		this.modelId = modelId;
		this.name = name;
		this.mainImageUrl = mainImageUrl;
	}

	/**
	 * Reads the current cursor row by column name, so it works with a select * in any column order
	 * as long as all six columns exist.
	 */
	public T_Model_Variants(Cursor c) {
		//select *
		this.mainImageUrl = c.getString(c.getColumnIndex(COL_MAINIMAGEURL));
		this.modelId = c.getString(c.getColumnIndex(COL_MODELID));
		this.name = c.getString(c.getColumnIndex(COL_NAME));
		this.specification = c.getString(c.getColumnIndex(COL_SPECIFICATION));
		this.type = c.getString(c.getColumnIndex(COL_TYPE));
		this.variantId = c.getString(c.getColumnIndex(COL_VARIANTID));
	}

	/**
	 * Only specification, type and variantId come from JSON, so modelId, name and mainImageUrl
	 * stay null; a missing key stops reading at that field and leaves it and the later ones null.
	 */
	public T_Model_Variants(JSONObject obj) {
		//specification,type,variantId
		try {
			this.specification = obj.getString("specification");
			this.type = obj.getString("type");
			this.variantId = obj.getString("variantId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new object rather than returning the argument, so reassigning fields on the copy
	 * leaves the original untouched; the String values themselves are shared.
	 */
	public static T_Model_Variants copyFrom(
			T_Model_Variants tMV) {
		return new T_Model_Variants(tMV.variantId,
				tMV.type, tMV.specification, tMV.modelId,
				tMV.name, tMV.mainImageUrl);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COL_MODELID,this.modelId);
		cv.put(COL_MAINIMAGEURL,this.mainImageUrl);
		cv.put(COL_NAME,this.name);
		cv.put(COL_SPECIFICATION,this.specification);
		cv.put(COL_TYPE,this.type);
		cv.put(COL_VARIANTID,this.variantId);
		return cv;
	}
	
	public void printVar(){
		System.out.println("T_Model_Variants [variantId=" + variantId
				+ ", type=" + type + ", specification=" + specification
				+ ", modelId=" + modelId + ", name=" + name
				+ ", mainImageUrl=" + mainImageUrl + "]");
	}
	
	/**
	 * Returns just the type, so any code that shows this object as text sees only that value;
	 * printVar shows all fields.
	 */
	@Override
	public String toString() {
		return type;
	}
}
