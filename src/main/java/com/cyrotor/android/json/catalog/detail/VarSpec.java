/*
 * Serializable spec category plus its semicolon-joined detail string, with the column names of the
 * spec cache table.
 */
package com.cyrotor.android.json.catalog.detail;

import java.io.Serializable;

public class VarSpec implements Serializable{
	public String variantSpecCategory;
	public String variantSpecDetail; //x;y;z
	
	public static final String COL_VARIANTID = "variantId";
	public static final String COL_CATEGORY= "variantSpecCategory";
	public static final String COL_DETAIL = "variantSpecDetail";	
	
	public VarSpec(String category, String detail){
		variantSpecCategory = category;
		variantSpecDetail = detail;
	}
	
	public String toString(){
		return "variantSpecCategory:"+variantSpecCategory+",variantSpecDetail:"+variantSpecDetail;
	}
	
	/**
	 * Splits a semicolon-separated detail string and turns each "#" into ": ".
	 */
	public static String[] readSpecDetail(String csvDetail){
		// Example: "a#1;b#2" gives ["a: 1", "b: 2"]. String.split drops trailing empty parts, so
		// "a;b;" gives two items, and null input throws NullPointerException.
		String[] _keyValues = csvDetail.split(";");
		for(int ii=0; ii<_keyValues.length; ii++){
			_keyValues[ii] = _keyValues[ii].replace("#", ": ");
		}
		return _keyValues;
	}
}
