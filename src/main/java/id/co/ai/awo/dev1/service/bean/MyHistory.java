/*
 * Plain holder for one past service record, filled by direct field access: dates, kilometer and
 * amounts are all kept as strings, and the operation and material list fields stay null until
 * assigned.
 */
package id.co.ai.awo.dev1.service.bean;

import java.util.ArrayList;

public class MyHistory {
	public String vin;
	public String serviceDeliveryTime;
	public String serviceNo;
	public String serviceDate;
	public String branchName;
	public String kilometer;
	public String notes;
	public String serviceAdvisorName;
	public String pkbId;
	public String serviceStatus;
	public String colorSign;
	public String totalAmount;
	public String lastModifiedDate;
	public ArrayList<String> pkbOperationId;
	public ArrayList<String> operationDesc;
	public ArrayList<String> operationAmount;
	public ArrayList<String> pkbMaterialId;
	public ArrayList<String> materialDesc;
	public ArrayList<String> materialAmount;
}
