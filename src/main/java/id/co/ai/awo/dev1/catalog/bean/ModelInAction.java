/*
 * Plain data holder for one model image record: its ids, thumbnail and full-size image URLs and a
 * last sync date, all strings that default to empty rather than null.
 */
package id.co.ai.awo.dev1.catalog.bean;

public class ModelInAction {
	public String id = "";
	public String modelId = "";
	public String maImageId = "";
	public String urlThumbnail = "";
	public String urlOriginalImage = "";
	public String lastSyncDate = "";
	
	public ModelInAction() { }
	
	public ModelInAction(String id, String modelId, String maImageId, String urlThumbnail,
			String urlOriginalImage, String lastSyncDate) {
		this.id = id;
		this.modelId = modelId;
		this.maImageId = maImageId;
		this.urlThumbnail = urlThumbnail;
		this.urlOriginalImage = urlOriginalImage;
		this.lastSyncDate = lastSyncDate;
	}
}
