package id.co.ai.awo.dev1.splash;

/**
 * Label and thumbnail name for a brand tile. SplashAWO passes asset file names such as
 * logo_awo.png here.
 */
public class BrandThumb {
	private String label = "";
	private String thumbUrl = "";
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return the thumbUrl
	 */
	public String getThumbUrl() {
		return thumbUrl;
	}
	/**
	 * @param thumbUrl the thumbUrl to set
	 */
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public BrandThumb(String label, String thumbUrl) {
		super();
		this.label = label;
		this.thumbUrl = thumbUrl;
	}
	
	
}
