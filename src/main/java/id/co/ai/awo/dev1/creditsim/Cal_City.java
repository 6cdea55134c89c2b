/*
 * Plain holder pairing an area credit id with its name, both as strings.
 */
package id.co.ai.awo.dev1.creditsim;

public class Cal_City {
	public String areaCreditId, areaCreditName;
}
