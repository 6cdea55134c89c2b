/*
 * Maps one row of the t_model_action table to a Java object and back: a model identifier, an image
 * identifier, thumbnail and full image values, and a last-sync stamp. Instances come from explicit
 * values, from the current row of a database cursor, or from a JSON object, and getContentValues
 * turns the fields into column/value pairs for an insert or update.
 */
package com.zenvevex.android.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class T_Model_Action implements Serializable, T_Table {
	public static final String TABLE_NAME = "t_model_action";

	// cols
	public static final String COL_LASTSYNCHDATE = "lastSynchDate";
	public static final String COL_MAIMAGEID = "maImageId";
	public static final String COL_MAIMG = "maImg";
	public static final String COL_MATHUMBNAILIMG = "maThumbnailImg";
	public static final String COL_MODELID = "modelId";

	// parameters
	public String modelId;
	public String maImageId;
	public String maThumbnailImg;
	public String maImg;
	public String lastSynchDate;

	public T_Model_Action(String modelId, String maImageId,
			String maThumbnailImg, String maImg, String lastSynchDate) {
		super();
		this.modelId = modelId;
		this.maImageId = maImageId;
		this.maThumbnailImg = maThumbnailImg;
		this.maImg = maImg;
		this.lastSynchDate = lastSynchDate;
	}

	/**
	 * Reads the cursor's current row by column name, so column order in the query does not matter,
	 * but all five columns must be present.
	 */
	public T_Model_Action(Cursor c) {
		// "modelId,maImageId,maThumbnailImg,maImg,lastSynchDate"
		this.lastSynchDate = c.getString(c.getColumnIndex(COL_LASTSYNCHDATE));
		this.maImageId = c.getString(c.getColumnIndex(COL_MAIMAGEID));
		this.maImg = c.getString(c.getColumnIndex(COL_MAIMG));
		this.maThumbnailImg = c.getString(c
				.getColumnIndex(COL_MATHUMBNAILIMG));
		this.modelId = c.getString(c.getColumnIndex(COL_MODELID));
	}

	/**
	 * Fills only the three image fields from JSON, so modelId and lastSynchDate stay null; if a
	 * key is missing, the fields read before it keep their values and the rest stay null.
	 */
	public T_Model_Action(JSONObject obj) {
		try {
			this.maImageId = obj.getString("ModelInActionImageId");
			this.maThumbnailImg = obj.getString("ModelInActionThumbnailImg");
			this.maImg = obj.getString("ModelInActionImg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COL_LASTSYNCHDATE, this.lastSynchDate);
		cv.put(COL_MAIMAGEID, this.maImageId);
		cv.put(COL_MAIMG, this.maImg);
		cv.put(COL_MATHUMBNAILIMG, this.maThumbnailImg);
		cv.put(COL_MODELID, this.modelId);
		return cv;
	}

	@Override
	public String toString() {
		return "T_Model_Action [modelId=" + modelId + ", maImageId="
				+ maImageId + ", maThumbnailImg=" + maThumbnailImg + ", maImg="
				+ maImg + ", lastSynchDate=" + lastSynchDate + "]";
	}

}
