/*
 * Serializable value object for a car variant with three public String fields; the COL_ constants
 * double as the keys printed by toString.
 */
package com.cyrotor.android.json.catalog.detail;

import java.io.Serializable;

/**
 * Model for DB
 * */
public class CarVariant implements Serializable {
    
	public static CarVariant copyFrom(CarVariant in){
        return new CarVariant(in.variantId, in.type, in.specification);
    }
    
    /** CONST **/
    public static final String COL_VARIANTID 		= "variantId";
    public static final String COL_TYPE 			= "type";
    public static final String COL_SPECIFICATION 	= "specification";
  
    /** fields **/
    public String variantId;
    public String type;
    public String specification;
    
    /** Constructor **/
    public CarVariant(String variantId,String type,String specification){
        this.variantId 		= variantId;
        this.type 			= type;
        this.specification	= specification;
    }

	@Override
	public String toString() {
		// Produces key=value pairs joined by semicolons, for example
		// variantId=V1;type=AT;specification=X, with a null field printed as null.
		return COL_VARIANTID+"="+variantId+";"+
				COL_TYPE+"="+type+";"+
				COL_SPECIFICATION+"="+specification;
	}
}
