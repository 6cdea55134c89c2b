/*
 * Plain holder of five brand attributes, the two flags included, all kept as strings.
 */
package id.co.ai.awo.dev1.creditsim;

public class Cal_Brand {

	public String brandId, brandName, imageUrl, isServiceAvailable, isShowInCatalogue;
}
