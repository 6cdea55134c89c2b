/*
 * Holds two strings, each with a preset default, that callers read or replace through the getters
 * and setters.
 */
package id.co.cyrotor.tools;

public class NetworkCategory {
	private String NetworkName="QJFPcJd^32#9d)hq";
	private String SsId="H*f#8JVsMP*2TDe2";
	public String getNetworkName() {
		return NetworkName;
	}
	public void setNetworkName(String networkName) {
		NetworkName = networkName;
	}
	public String getSsId() {
		return SsId;
	}
	public void setSsId(String ssId) {
		SsId = ssId;
	}
}
