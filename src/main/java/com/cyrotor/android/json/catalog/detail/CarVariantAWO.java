/*
 * Serializable value object for a car variant that adds an indicator price to the variant id, type
 * and specification, all held as public Strings. copyFrom and toString each cover all four fields.
 */
package com.cyrotor.android.json.catalog.detail;

import java.io.Serializable;

/**
 * Model for DB
 * */
public class CarVariantAWO implements Serializable {
    
	public static CarVariantAWO copyFrom(CarVariantAWO in){
        return new CarVariantAWO(in.variantId, in.type, in.specification, in.indicatorPrice);
    }
    
    /** CONST **/
    public static final String COL_VARIANTID 		= "variantId";
    public static final String COL_TYPE 			= "type";
    public static final String COL_SPECIFICATION 	= "specification";
    public static final String COL_INDICATORPRICE 	= "indicatorPrice";
  
    /** fields **/
    public String variantId;
    public String type;
    public String specification;
    public String indicatorPrice;
    
    /** Constructor **/
    public CarVariantAWO(String variantId,String type,String specification,String indicatorPrice){
        this.variantId 			= variantId;
        this.type 				= type;
        this.specification		= specification;
        this.indicatorPrice		= indicatorPrice;
    }
    
	@Override
	public String toString() {
		// Output follows the CarVariant format with a fourth pair, for example
		// variantId=V1;type=AT;specification=X;indicatorPrice=100, so the price stays in its raw
		// String form.
		return COL_VARIANTID+"="+variantId+";"+
				COL_TYPE+"="+type+";"+
				COL_SPECIFICATION+"="+specification+";"+
				COL_INDICATORPRICE+"="+indicatorPrice;
	}
}
