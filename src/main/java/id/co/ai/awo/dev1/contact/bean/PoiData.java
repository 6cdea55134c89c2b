/*
 * Holds one point of interest, with a getter and setter per field. Every field is a String, the
 * coordinates included, so any numeric use needs parsing first. No field has a default, so a field
 * that was never set reads as null.
 */
package id.co.ai.awo.dev1.contact.bean;

/**
 * Holds one point of interest as the map and PoiInfo queries read it from t_poi, its city
 * (poiArea) and its t_poi_submaster type (name, and image URL as poiIcon).
 */
public class PoiData {
	
	/**
	 * Coordinates stay as the text they were read as; a null or empty value fails
	 * Double.parseDouble.
	 */
	private String poiLatitude;
	private String poiLongitude;
	private String poiName;
	private String poiAddress;
	private String poiPhone;
	private String poiArea;
	private String poiSubMasterName;
	private String poiIcon;
	
	public String getPoiLatitude() {
		return poiLatitude;
	}
	public void setPoiLatitude(String poiLatitude) {
		this.poiLatitude = poiLatitude;
	}
	public String getPoiLongitude() {
		return poiLongitude;
	}
	public void setPoiLongitude(String poiLongitude) {
		this.poiLongitude = poiLongitude;
	}
	public String getPoiName() {
		return poiName;
	}
	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
	public String getPoiAddress() {
		return poiAddress;
	}
	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
	}
	public String getPoiPhone() {
		return poiPhone;
	}
	public void setPoiPhone(String poiPhone) {
		this.poiPhone = poiPhone;
	}
	public String getPoiArea() {
		return poiArea;
	}
	public void setPoiArea(String poiArea) {
		this.poiArea = poiArea;
	}
	public String getPoiSubMasterName() {
		return poiSubMasterName;
	}
	public void setPoiSubMasterName(String poiSubMasterName) {
		this.poiSubMasterName = poiSubMasterName;
	}
	/**
	 * poiIcon holds an image URL, not a loaded image, so showing it means fetching it first.
	 */
	public String getPoiIcon() {
		return poiIcon;
	}
	public void setPoiIcon(String poiIcon) {
		this.poiIcon = poiIcon;
	}
}
