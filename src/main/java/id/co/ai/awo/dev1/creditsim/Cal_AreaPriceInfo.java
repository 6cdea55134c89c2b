/*
 * Plain holder of one deleted price-variant id and four string lists for ids, variant ids, area
 * credit ids and prices.
 */
package id.co.ai.awo.dev1.creditsim;

import java.util.ArrayList;

public class Cal_AreaPriceInfo {
	
	public String deletedAreaPriceVariantId;
	public ArrayList<String> areaPriceVariant_id;
	public ArrayList<String> areaPriceVariant_variantId;
	
	public ArrayList<String> areaPriceVariant_areaCreditId;

	public ArrayList<String> areaPriceVariant_price;
}
