/*
 * Serializable pair of area and price strings, with the column names of the price cache table.
 */
package com.cyrotor.android.json.catalog.detail;

import java.io.Serializable;

public class VarPrice implements Serializable{
	public String area, price;
	
	public static final String COL_VARIANTID = "variantId";
	public static final String COL_AREA= "area";
	public static final String COL_PRICE = "price";	

	public VarPrice(String area, String price){
		this.area = area;
		this.price = price;
	}
	
	public String toString(){
		return "area:"+area+",price:"+price;
	}
	
}
