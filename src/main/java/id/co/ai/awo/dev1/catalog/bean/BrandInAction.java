/*
 * Plain data holder linking a brand id and name to a thumbnail URL and a model id; fields default
 * to empty strings, not null.
 */
package id.co.ai.awo.dev1.catalog.bean;

public class BrandInAction {
	public String brandId = "";
	public String brandName = "";
	public String urlThumbnail = "";
	public String modelId = "";

	public BrandInAction() { }
	
	public BrandInAction(String brandId, String brandName, String urlThumbnail, String modelId) {
		this.brandId = brandId;
		this.brandName = brandName;
		this.urlThumbnail = urlThumbnail;
		this.modelId = modelId;
	}
}
