package id.co.cyrotor.tools;

public class StringEncryption {

	// No decoder is kept here: the value comes back unchanged, so CallJSON's hidden strings stay hidden.
	public String getDecrypt(String value) {
		return value;
	}
}
