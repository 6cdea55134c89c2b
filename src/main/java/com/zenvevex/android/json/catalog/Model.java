/*
 * Serializable value holder for one model entry, carrying its id, name, three image URLs and
 * display order as strings.
 */
package com.zenvevex.android.json.catalog;

import java.io.Serializable;

public class Model implements Serializable
{
	/** Variable **/
	public String modelId;
	public String modelName;
	public String imageIconUrl;
	public String mainImageUrl;
	public String imageCoverFlowUrl;
	public String displayOrder;

	/** Constructor **/
	public static Model copyFrom(Model source)
	{
		// Builds a new Model with the same six references; reassigning a field on either object
		// afterwards does not affect the other.
		return new Model(source.modelId, source.modelName, source.imageIconUrl, source.mainImageUrl, source.imageCoverFlowUrl, source.displayOrder);
	}
	
	public Model(String modelId, String modelName, String imageIconUrl, String mainImageUrl, String imageCoverFlowUrl, String displayOrder)
	{
		this.modelId = modelId;
		this.modelName = modelName;
		this.imageIconUrl = imageIconUrl;
		this.mainImageUrl = mainImageUrl;
		this.imageCoverFlowUrl = imageCoverFlowUrl;
		this.displayOrder = displayOrder;
	}

	/** ToString **/
	public String toString()
	{
		// Only the name is returned, so any place that renders a Model as text shows its
		// modelName.
		return modelName;
	}
	
	/** Print var **/
	public void printVar()
	{
		System.out.println("modelId=" + modelId + ";modelName=" + modelName + ";imageIconUrl=" + imageIconUrl + ";mainImageUrl=" + mainImageUrl + ";imageCoverFlowUrl=" + imageCoverFlowUrl + ";displayOrder=" + displayOrder);
	}
}
