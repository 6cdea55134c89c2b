/*
 * Plain holder of variant attributes, linked to a model through modelId, all as strings.
 */
package id.co.ai.awo.dev1.creditsim;

public class Cal_Variant {

	public String variantId, name, type, specification, indicatorPrice, mainImageUrl, modelId;
}
