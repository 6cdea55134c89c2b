/*
 * Serializable holder for an image URL and a cache-ready string, with column-name constants for
 * its table.
 */
package com.cyrotor.android.json.catalog.detail;

import java.io.Serializable;

public class Model360 implements Serializable{
	public static final String COL_MODELID = "modelId";
	public static final String COL_IMAGEURL = "modelImageRotation";
	public static final String COL_CACHEREADY = "cacheReady";
	
	public String imageUrl, cacheReady;
	
	/**
	 * Copies only imageUrl, so the copy's cacheReady is reset to "".
	 */
	public static Model360 copyFrom(Model360 src){
		return new Model360(src.imageUrl);
	}
	
	public Model360(String imageUrl){
		this(imageUrl, "");
	}
	public Model360(String imageUrl, String cacheReady){
		this.imageUrl = imageUrl;
		this.cacheReady = cacheReady;
	}
	
	public String toString(){
		return "imageUrl="+imageUrl + ";cacheReady="+cacheReady; 
	}
}
