/*
 * Account record with a getter and setter per field. Fields start as empty strings, so a getter
 * returns "" rather than null until set, though a setter can still store null.
 */
package id.co.ai.awo.dev1.service.bean;

/**
 * The signed-in account as stored in t_user.
 */
public class User {
	private String email = "";
	private String firstName = "";
	private String lastName = "";
	/**
	 * dob is plain text; no date format is enforced here.
	 */
	private String dob = "";
	private String address = "";
	private String city = "";
	private String phone1 = "";
	private String phone2 = "";

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getDob() { return dob; }
	public void setDob(String dob) { this.dob = dob; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getPhone1() { return phone1; }
	public void setPhone1(String phone1) { this.phone1 = phone1; }
	public String getPhone2() { return phone2; }
	public void setPhone2(String phone2) { this.phone2 = phone2; }
}
