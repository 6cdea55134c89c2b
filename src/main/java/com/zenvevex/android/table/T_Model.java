/*
 * Maps one row of the t_model table (a model's id, name, three image URLs, display order, brand
 * name and sync date) between Cursor rows, JSON objects and ContentValues, and can copy itself
 * through copyFrom.
 */
package com.zenvevex.android.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class T_Model implements Serializable, T_Table{
	public final static String TABLE_NAME = "t_model";
	public final static String COL_MODELID ="modelId";
	public final static String COL_MODELNAME ="modelName";
	public final static String COL_IMAGEICONURL ="imageIconUrl";
	public final static String COL_MAINIMAGEURL ="mainImageUrl";
	public final static String COL_IMAGECOVERFLOWURL ="imageCoverFlowUrl";
	/**
	 * displayOrder is kept as text, so comparing it as a string would put "10" before "9".
	 */
	public final static String COL_DISPLAYORDER ="displayOrder";
	public final static String COL_BRANDNAME ="brandName";
	public final static String COL_LASTSYNCHDATE ="lastSynchDate";
	
	public String modelId;
	public String modelName;
	public String imageIconUrl;
	public String mainImageUrl;
	public String imageCoverFlowUrl;
	public String displayOrder;
	public String brandName;
	public String lastSynchDate;
	
	/**
	 * Returns a new T_Model with the same eight values; a null argument throws
	 * NullPointerException.
	 */
	public static T_Model copyFrom(T_Model model){
		return new T_Model(model.modelId, model.modelName, model.imageIconUrl, model.mainImageUrl, model.imageCoverFlowUrl, 
				model.displayOrder, model.brandName, model.lastSynchDate);
	}
	
	public T_Model(String modelId, String modelName, String imageIconUrl,
			String mainImageUrl, String imageCoverFlowUrl,
			String displayOrder, String brandName, String lastSynchDate) {
		super();
		this.modelId = modelId;
		this.modelName = modelName;
		this.imageIconUrl = imageIconUrl;
		this.mainImageUrl = mainImageUrl;
		this.imageCoverFlowUrl = imageCoverFlowUrl;
		this.displayOrder = displayOrder;
		this.brandName = brandName;
		this.lastSynchDate = lastSynchDate;
	}
	
	/**
	 * Reads the current row; the cursor must be positioned on a row that includes all eight
	 * columns.
	 */
	public T_Model(Cursor cursor) {
		this.modelId = cursor.getString(cursor.getColumnIndex(COL_MODELID));
		this.modelName = cursor.getString(cursor.getColumnIndex(COL_MODELNAME));
		this.imageIconUrl = cursor.getString(cursor.getColumnIndex(COL_IMAGEICONURL));
		this.mainImageUrl = cursor.getString(cursor.getColumnIndex(COL_MAINIMAGEURL));
		this.imageCoverFlowUrl = cursor.getString(cursor.getColumnIndex(COL_IMAGECOVERFLOWURL));
		this.displayOrder = cursor.getString(cursor.getColumnIndex(COL_DISPLAYORDER));
		this.brandName = cursor.getString(cursor.getColumnIndex(COL_BRANDNAME));
		this.lastSynchDate = cursor.getString(cursor.getColumnIndex(COL_LASTSYNCHDATE));
	}
	/**
	 * JSON keys equal the column names, but only six are read; brandName and lastSynchDate stay
	 * null, and a missing key leaves that field and every later one null after the exception is
	 * printed.
	 */
	public T_Model(JSONObject obj) {
		try {
			this.modelId = obj.getString(COL_MODELID);
			this.modelName = obj.getString(COL_MODELNAME);
			this.imageIconUrl = obj.getString(COL_IMAGEICONURL);
			this.mainImageUrl = obj.getString(COL_MAINIMAGEURL);
			this.imageCoverFlowUrl = obj.getString(COL_IMAGECOVERFLOWURL);
			this.displayOrder = obj.getString(COL_DISPLAYORDER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes all eight columns, including any nulls left by the JSON constructor.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COL_MODELID, this.modelId);
		cv.put(COL_MODELNAME, this.modelName);
		cv.put(COL_IMAGEICONURL, this.imageIconUrl);
		cv.put(COL_MAINIMAGEURL, this.mainImageUrl);
		cv.put(COL_IMAGECOVERFLOWURL, this.imageCoverFlowUrl);
		cv.put(COL_DISPLAYORDER, this.displayOrder);
		cv.put(COL_BRANDNAME, this.brandName);
		cv.put(COL_LASTSYNCHDATE, this.lastSynchDate);
		return cv;
	}
	/**
	 * Prints every field on one line to standard output for inspection, without changing state.
	 */
	public void printVar(){
		System.out.println("T_Model [modelId="
				+ modelId + ", modelName=" + modelName + ", imageIconUrl="
				+ imageIconUrl + ", mainImageUrl=" + mainImageUrl
				+ ", imageCoverFlowUrl=" + imageCoverFlowUrl
				+ ", displayOrder=" + displayOrder + ", brandName="
				+ brandName + ", lastSynchDate=" + lastSynchDate + "]");
	}
	
	/**
	 * Returns only modelName, which is what any code printing the object will show.
	 */
	@Override
	public String toString() {
		return this.modelName;
	}
	
}
