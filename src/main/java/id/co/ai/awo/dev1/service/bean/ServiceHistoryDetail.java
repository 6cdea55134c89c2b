/*
 * Bean for the line items of one service job: ids and the total are single strings, while
 * operation and material descriptions and amounts are string arrays. Getters hand back the very
 * array the setter stored, so changes a caller makes to it show up here too.
 */
package id.co.ai.awo.dev1.service.bean;

public class ServiceHistoryDetail {
	private String pkbId;
	private String totalAmount;
	private String pkbOperationId;
	private String[] operationAmount;
	private String[] operationDesc;
	private String pkbMaterialId;
	private String[] materialDesc;
	private String[] materialAmount;
	
	public String getPkbId() {
		return pkbId;
	}
	public void setPkbId(String pkbId) {
		this.pkbId = pkbId;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getPkbOperationId() {
		return pkbOperationId;
	}
	public void setPkbOperationId(String pkbOperationId) {
		this.pkbOperationId = pkbOperationId;
	}
	public String getPkbMaterialId() {
		return pkbMaterialId;
	}
	public void setPkbMaterialId(String pkbMaterialId) {
		this.pkbMaterialId = pkbMaterialId;
	}
	/**
	 * Keeps the caller's array reference; none of the array setters check that descriptions and
	 * amounts have matching lengths.
	 */
	public void setOperationAmount(String[] operationAmount) {
		this.operationAmount = operationAmount;
	}
	public String[] getOperationAmount() {
		return operationAmount;
	}
	public void setOperationDesc(String[] operationDesc) {
		this.operationDesc = operationDesc;
	}
	public String[] getOperationDesc() {
		return operationDesc;
	}
	public void setMaterialDesc(String[] materialDesc) {
		this.materialDesc = materialDesc;
	}
	public String[] getMaterialDesc() {
		return materialDesc;
	}
	public void setMaterialAmount(String[] materialAmount) {
		this.materialAmount = materialAmount;
	}
	public String[] getMaterialAmount() {
		return materialAmount;
	}
	

}
