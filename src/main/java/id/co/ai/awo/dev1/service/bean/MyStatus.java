/*
 * Plain holder for the current status of one service job, with the same fields as MyHistory; all
 * values are strings, and the operation and material lists are null until a caller assigns them.
 */
package id.co.ai.awo.dev1.service.bean;

import java.util.ArrayList;

public class MyStatus {
	public String pkbId;
	public String vin;
	public String serviceNo;
	public String kilometer;
	public String notes;
	public String serviceDate;
	public String branchName;
	public String serviceAdvisorName;
	public String serviceStatus;
	public String colorSign;
	public String serviceDeliveryTime;
	public String totalAmount;
	public String lastModifiedDate;
	
	public ArrayList<String> pkbOperationId;
	public ArrayList<String> operationDesc;
	public ArrayList<String> operationAmount;
	public ArrayList<String> pkbMaterialId;
	public ArrayList<String> materialDesc;
	public ArrayList<String> materialAmount;
}
