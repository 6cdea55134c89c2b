/*
 * Mutable bean describing a vehicle model by name, brand name, three image URLs, a display order
 * and a last sync date, with one getter and one setter per field. Unlike the other beans here, its
 * fields start as null rather than empty, so callers must check before calling string methods on
 * them. Every value, including the order and the date, is held as a string.
 */
package id.co.ai.awo.dev1.catalog.bean;

public class Models {
	
	private String modelId;
	private String modelName;
	private String imageIconUrl;
	private String mainImageUrl;
	private String imageCoverFlowUrl;
	/**
	 * Held as text, not a number; a text comparison puts "10" before "9", so parse it before
	 * ordering by it.
	 */
	private String displayOrder;
	private String brandName;
	private String lastSynchDate;
	
	
	public String getModelId() {
		return modelId;
	}
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getImageIconUrl() {
		return imageIconUrl;
	}
	public void setImageIconUrl(String imageIconUrl) {
		this.imageIconUrl = imageIconUrl;
	}
	public String getMainImageUrl() {
		return mainImageUrl;
	}
	public void setMainImageUrl(String mainImageUrl) {
		this.mainImageUrl = mainImageUrl;
	}
	public String getImageCoverFlowUrl() {
		return imageCoverFlowUrl;
	}
	public void setImageCoverFlowUrl(String imageCoverFlowUrl) {
		this.imageCoverFlowUrl = imageCoverFlowUrl;
	}
	public String getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getLastSynchDate() {
		return lastSynchDate;
	}
	public void setLastSynchDate(String lastSynchDate) {
		this.lastSynchDate = lastSynchDate;
	}
	

}
