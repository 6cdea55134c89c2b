package id.co.ai.awo.dev1.service.bean;

/**
 * Plain public fields with no defaults, so any field not filled stays null. The date is kept as a
 * string.
 */
public class MyBooking {
	public String serviceOrderNo;
	/**
	 * Lokasi kabupaten
	 */
	public String area;
	/**
	 * Email
	 */
	public String email;
	/**
	 * Tipe service
	 */
	public String serviceType;
	/**
	 * Tanggal Booking Service
	 */
	public String serviceDate;
	/**
	 * Lokasi Tanggal Booking Service
	 */
	public String address;
	/**
	 * STNK cars Number
	 */
	public String stnkNo;
	/**
	 * Branch Name
	 */
	public String branchName;

	public String description;
	
	public String status;
	
}
