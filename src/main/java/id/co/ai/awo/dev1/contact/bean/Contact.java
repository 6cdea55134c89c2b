package id.co.ai.awo.dev1.contact.bean;

/**
 * One row of the contact screens' side lists: an area or branch name, with the branch address
 * ("" for an area).
 */
public class Contact {
	
	private String name;
	private String address;
	
	public Contact(String name, String address) {
		this.name = name;
		this.address = address;
	}
	
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
}
