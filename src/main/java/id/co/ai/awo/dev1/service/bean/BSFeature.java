package id.co.ai.awo.dev1.service.bean;

/**
 * Holds a label, a thumbnail URL and a service description. Fields start as empty strings, but the
 * constructor and setters store whatever is passed, null included.
 */
public class BSFeature {
	private String label = "";
	private String thumbUrl = "";
	private String serviceDescription = "";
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
	
	/**
	 * @return the serviceDescription
	 */
	public String getServiceDescription() {
		return serviceDescription;
	}
	/**
	 * @param serviceDescription the serviceDescription to set
	 */
	public void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public BSFeature(String label, String thumbUrl,String serviceDescription) {
		super();
		this.label = label;
		this.thumbUrl = thumbUrl;
		this.serviceDescription = serviceDescription;
	}
	
	
	
}
