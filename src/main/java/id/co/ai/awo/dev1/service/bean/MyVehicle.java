/*
 * Holds one vehicle: its STNK data, its owner's contact details, the account it belongs to and its
 * selling state. Fields are public and also have accessors, so writing through either has the same
 * effect. All fields are Strings except totalNotification, and none has a default, so an unset
 * String is null and the count is 0.
 */
package id.co.ai.awo.dev1.service.bean;

/**
 * One row of t_user_vehicle: a vehicle of the signed-in account.
 */
public class MyVehicle {
	public String imageUrl;
	/**
	 * stnkNo and stnkDate are plain text; no format is checked here.
	 */
	public String stnkNo;
	public String variant;
	public String year;
	public String brand;
	public String vin;
	public String stnkDate;
	public String description;
	/**
	 * awoMemberId and accountEmail name the account, while the owner fields are stored apart from
	 * them, so the owner's details may differ from the account's.
	 */
	public String awoMemberId;
	public String accountEmail;
	public String ownerEmail;
	public String ownerFirstName;
	public String ownerLastName;
	public String ownerAddress;
	public String ownerCity;
	public String ownerPhone1;
	public String ownerPhone2;
	/**
	 * vehicleSellId and statusSell describe the selling state; statusSell has a setter but no
	 * getter, so reading it takes the public field.
	 */
	public String vehicleSellId;
	public String statusSell;
	/**
	 * A primitive int, so it starts at 0, not null.
	 */
	public int totalNotification;

	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public String getStnkNo() { return stnkNo; }
	public void setStnkNo(String stnkNo) { this.stnkNo = stnkNo; }
	public String getVariant() { return variant; }
	public void setVariant(String variant) { this.variant = variant; }
	public String getYear() { return year; }
	public void setYear(String year) { this.year = year; }
	public String getBrand() { return brand; }
	public void setBrand(String brand) { this.brand = brand; }
	public String getVin() { return vin; }
	public void setVin(String vin) { this.vin = vin; }
	public String getStnkDate() { return stnkDate; }
	public void setStnkDate(String stnkDate) { this.stnkDate = stnkDate; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getAwoMemberId() { return awoMemberId; }
	public void setAwoMemberId(String awoMemberId) { this.awoMemberId = awoMemberId; }
	public String getAccountEmail() { return accountEmail; }
	public void setAccountEmail(String accountEmail) { this.accountEmail = accountEmail; }
	public String getOwnerEmail() { return ownerEmail; }
	public void setOwnerEmail(String ownerEmail) { this.ownerEmail = ownerEmail; }
	public String getOwnerFirstName() { return ownerFirstName; }
	public void setOwnerFirstName(String ownerFirstName) { this.ownerFirstName = ownerFirstName; }
	public String getOwnerLastName() { return ownerLastName; }
	public void setOwnerLastName(String ownerLastName) { this.ownerLastName = ownerLastName; }
	public String getOwnerAddress() { return ownerAddress; }
	public void setOwnerAddress(String ownerAddress) { this.ownerAddress = ownerAddress; }
	public String getOwnerCity() { return ownerCity; }
	public void setOwnerCity(String ownerCity) { this.ownerCity = ownerCity; }
	public String getOwnerPhone1() { return ownerPhone1; }
	public void setOwnerPhone1(String ownerPhone1) { this.ownerPhone1 = ownerPhone1; }
	public String getOwnerPhone2() { return ownerPhone2; }
	public void setOwnerPhone2(String ownerPhone2) { this.ownerPhone2 = ownerPhone2; }
	public String getVehicleSellId() { return vehicleSellId; }
	public void setVehicleSellId(String vehicleSellId) { this.vehicleSellId = vehicleSellId; }
	public void setStatusSell(String statusSell) { this.statusSell = statusSell; }
	public int getTotalNotification() { return totalNotification; }
	public void setTotalNotification(int totalNotification) { this.totalNotification = totalNotification; }
}
