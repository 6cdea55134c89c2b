/*
 * Holds a label and thumbnail URL for one feature entry; the empty-string defaults are overwritten
 * by the constructor's arguments, null included.
 */
package id.co.ai.awo.dev1.service.bean;

public class BSFeatureAuto2000 {
	private String label = "";
	private String thumbUrl = "";

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public BSFeatureAuto2000(String label, String thumbUrl) {
		super();
		this.label = label;
		this.thumbUrl = thumbUrl;
	}

}
