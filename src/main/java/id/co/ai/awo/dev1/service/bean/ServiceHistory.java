/*
 * Bean for one service history entry whose setters store server text unchanged while two getters
 * reformat dates through Utility.changeDatePattern on every read. The raw date values must follow
 * the yyyy-MM-dd HH:mm:ss pattern those getters parse; all other properties pass through
 * untouched.
 */
package id.co.ai.awo.dev1.service.bean;

import com.cyrotor.android.lib.Utility;

public class ServiceHistory {

	private String brand;
	private String pkbId;
	private String serviceNo;
	private String serviceDate;
	private String branchName;
	private String kilometer;
	private String notes;
	private String serviceAdvisorName;
	private String serviceStatus;
	private String serviceDeliveryTime;
	private String lastUpdateStatusInfo;
	
	private String colorSign;
	
	/**
	 * Returns the delivery time with the date reordered and the time kept: a stored yyyy-MM-dd
	 * HH:mm:ss value comes back as dd.MM.yyyy HH:mm:ss, converted again on each call.
	 */
	public String getServiceDeliveryTime() {
		return Utility.changeDatePattern(serviceDeliveryTime, "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy HH:mm:ss");
	}
	/**
	 * Stores the raw value; feeding a getter result back in here would give the next read a
	 * dd.MM.yyyy string instead of the pattern it parses.
	 */
	public void setServiceDeliveryTime(String serviceDeliveryTime) {
		this.serviceDeliveryTime = serviceDeliveryTime;
	}
	public String getPkbId() {
		return pkbId;
	}
	public void setPkbId(String pkbId) {
		this.pkbId = pkbId;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getServiceNo() {
		return serviceNo;
	}
	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}
	/**
	 * Unlike the delivery time, drops the time part: the stored yyyy-MM-dd HH:mm:ss text is
	 * returned as dd.MM.yyyy only.
	 */
	public String getServiceDate() {
		return Utility.changeDatePattern(serviceDate, "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy");
	}
	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}
	public String getBranchName() {
		return branchName;
	}
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	public String getKilometer() {
		return kilometer;
	}
	public void setKilometer(String kilometer) {
		this.kilometer = kilometer;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getServiceAdvisorName() {
		return serviceAdvisorName;
	}
	public void setServiceAdvisorName(String serviceAdvisorName) {
		this.serviceAdvisorName = serviceAdvisorName;
	}
	public String getServiceStatus() {
		return serviceStatus;
	}
	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}
	public String getColorSign() {
		return colorSign;
	}
	public void setColorSign(String colorSign) {
		this.colorSign = colorSign;
	}
	/**
	 * @return the lastUpdateStatusInfo
	 */
	public String getLastUpdateStatusInfo() {
		return lastUpdateStatusInfo;
	}
	/**
	 * @param lastUpdateStatusInfo the lastUpdateStatusInfo to set
	 */
	public void setLastUpdateStatusInfo(String lastUpdateStatusInfo) {
		this.lastUpdateStatusInfo = lastUpdateStatusInfo;
	}
	
	
}
