/*
 * Serializable value object for one vehicle color's image data, held as seven public Strings. Its
 * COL_ constants name the matching columns, and Get360Handler reads the rotation URL and rotation
 * total through two of them from t_model_colors when it generates 360-degree rows.
 */
package com.cyrotor.android.json.catalog.detail;

import java.io.Serializable;

public class ColorImage implements Serializable{
	
	public static ColorImage copyFrom(ColorImage in){
        return new ColorImage(in.colorId, in.colorImageUrl, in.colorImageName, in.colorImageThumbnail, 
        						in.colorLastSyncDate, in.colorRotationImageUrl,in.totalColorRotationImage);
    }
    
    /** CONST **/
    public static final String COL_COLORID 					= "colorId";
    public static final String COL_COLORIMAGEURL 			= "colorImageUrl";
    public static final String COL_COLORIMAGENAME			= "colorImageName";
    public static final String COL_COLORIMAGETHUMBNAIL		= "colorImageThumbnail";
    /**
     * The column name last_sync_date differs in style from the field colorLastSyncDate it pairs
     * with.
     */
    public static final String COL_COLORLASTSYNCDATE 		= "last_sync_date";
    public static final String COL_ROTATIONIMAGEURL 		= "colorRotationImageUrl";
    public static final String COL_TOTALROTATION 			= "totalColorRotationImage";

    /** fields **/
    public String colorId;
    public String colorImageUrl;
    public String colorImageName;
    public String colorImageThumbnail;
    public String colorLastSyncDate;
    public String colorRotationImageUrl;
    /**
     * Holds a count as text; Get360Handler parses it with Integer.parseInt, so a non-numeric value
     * stops rotation rows from being generated.
     */
    public String totalColorRotationImage;
    
    /** Constructor **/
    public ColorImage(String colorId,String colorImageUrl,String colorImageName,String colorImageThumbnail,
    		String colorLastSyncDate,String colorRotationImageUrl,String totalColorRotation){
        this.colorId 				= colorId;
        this.colorImageUrl 			= colorImageUrl;
        this.colorImageName 		= colorImageName;
        this.colorImageThumbnail 	= colorImageThumbnail;
        this.colorLastSyncDate 		= colorLastSyncDate;
        this.colorRotationImageUrl	= colorRotationImageUrl;
        this.totalColorRotationImage= totalColorRotation;
    }

	@Override
	public String toString() {
		// Pairs are joined by semicolons in declaration order.
		return 	COL_COLORID+"="+colorId+";"+
				COL_COLORIMAGEURL+"="+colorImageUrl+";"+
				COL_COLORIMAGENAME+"="+colorImageName+";"+
				COL_COLORIMAGETHUMBNAIL+"="+colorImageThumbnail+";"+
				COL_COLORLASTSYNCDATE+"="+colorLastSyncDate+";"+
				COL_ROTATIONIMAGEURL+"="+colorRotationImageUrl+";"+
				COL_TOTALROTATION+"="+totalColorRotationImage;

	}
}
