/*
 * Plain holder of one deleted area credit id and two string lists of area credit ids and names.
 */
package id.co.ai.awo.dev1.creditsim;

import java.util.ArrayList;

public class Cal_AreaCreditInfo {

	public String deletedAreaCreditId;
	public ArrayList<String> areaCredit_areaCreditId;
	public ArrayList<String> areaCredit_areaCreditName;
}
