/*
 * Plain holder for one POI category's ID, name and image value, mirroring the t_poi_submaster
 * columns that PoiInfo joins for its banner and icon.
 */
package id.co.ai.awo.dev1.contact.bean;

public class PoiSubMaster {
	
	private String subMasterPoiID;
	private String subMasterPoiName;
	private String subMasterPoiImage;	
	
	public String getSubMasterPoiID() {
		return subMasterPoiID;
	}
	public void setSubMasterPoiID(String subMasterPoiID) {
		this.subMasterPoiID = subMasterPoiID;
	}
	public String getSubMasterPoiName() {
		return subMasterPoiName;
	}
	public void setSubMasterPoiName(String subMasterPoiName) {
		this.subMasterPoiName = subMasterPoiName;
	}
	public String getSubMasterPoiImage() {
		return subMasterPoiImage;
	}
	public void setSubMasterPoiImage(String subMasterPoiImage) {
		this.subMasterPoiImage = subMasterPoiImage;
	}
}
