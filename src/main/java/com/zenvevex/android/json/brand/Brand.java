/*
 * Serializable holder for one brand's id, name, image URL and two availability flags, all kept as
 * strings; toString returns the name, so a list of brands shows by name.
 */
package com.zenvevex.android.json.brand;

import java.io.Serializable;

public class Brand  implements Serializable{
	  
	private static final long serialVersionUID = 1L;
	
	/**
	 * A null src throws NullPointerException; the copy shares the same String references as src.
	 */
	public static Brand copyFrom(Brand src) {
		return new Brand(src.brandId, src.brandName, src.imageUrl, src.isServiceAvailable, src.isShowInCatalogue);
	}
	
	public String brandId;
	public String brandName;
	public String imageUrl;
	public String isServiceAvailable;
	public String isShowInCatalogue;
	

	public Brand(String brandId, String brandName, String imageUrl,	String isServiceAvailable, String isShowInCatalogue) {
		this.brandId = brandId;
		this.brandName = brandName;
		this.imageUrl = imageUrl;
		this.isServiceAvailable = isServiceAvailable;
		this.isShowInCatalogue = isShowInCatalogue;
	}
	
	@Override
	public String toString() {
		return brandName;
	}

}
