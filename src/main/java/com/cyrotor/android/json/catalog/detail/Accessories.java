/*
 * Serializable value object for one accessory, holding five public String fields set by the
 * constructor. copyFrom builds a new instance from an existing one, and the COL_ constants hold
 * column or key names for these values.
 */
package com.cyrotor.android.json.catalog.detail;

import java.io.Serializable;

public class Accessories implements Serializable {
	   
	/**
	 * Passes all five fields of in to the constructor, so the copy shares the same String objects;
	 * a null argument throws NullPointerException.
	 */
	public static Accessories copyFrom(Accessories in){
       return new Accessories(in.accessoriesId, in.name, in.imageUrl, in.imageThumbnailUrl, in.partNumber);
   }
   
   /** CONST **/
   public static final String COL_ACCESSORIESID 		= "accessoriesId";
   public static final String COL_NAME 					= "name";
   public static final String COL_IMAGEURL				= "imageUrl";
   public static final String COL_IMAGETHUMB			= "imageThumbnailUrl";
   public static final String COL_MODELID 				= "modelId";
 
   /** fields **/
   public String accessoriesId,name,imageUrl,imageThumbnailUrl,partNumber;
   
   /** Constructor **/
   public Accessories(String accessoriesId,String name,String imageUrl,String imageThumbnailUrl,String partNumber){
       this.accessoriesId 		= accessoriesId;
       this.name 				= name;
       this.imageUrl 			= imageUrl;
       this.imageThumbnailUrl 	= imageThumbnailUrl;
       this.partNumber 			= partNumber;
   }

	@Override
	public String toString() {
		return "Accessories [accessoriesId=" + accessoriesId + ", name="
				+ name + ", imageUrl=" + imageUrl + ", imageThumbnailUrl="
				+ imageThumbnailUrl + ", partNumber=" + partNumber + "]";
	}
}
