/*
 * Plain holder of model attributes and image URLs, all as public strings.
 */
package id.co.ai.awo.dev1.creditsim;

public class Cal_Model {
	public String modelId, modelName, brandName, imageCoverFlowUrl, mainImageUrl, imageIconUrl, lastSynchDate;

}
