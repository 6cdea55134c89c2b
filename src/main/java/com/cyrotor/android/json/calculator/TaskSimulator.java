package com.cyrotor.android.json.calculator;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import id.co.ai.awo.dev1.creditsim.activity.CalculatorEdit;

/**
 * Computes the credit simulation (installment and first payment) in the background
 * */
public class TaskSimulator extends AsyncTask<Void, Void, String> {

	/** progress dialog and flags **/
	protected  ProgressDialog 				dialog;
	private final boolean					ISDEBUG 			= true; 	//on debug 
	private final boolean					ISDEMO 				= false;  	//on demo
	
	/** user interface **/
	protected CalculatorEdit 			activity;
		
	/** list of variable **/
	private String 							store_acp, store_acpRate, store_vehicle_price, store_dp_normal, store_tenure,
											store_depreciationRateI, store_depreciationRateII, store_depreciationRateIII, store_depreciationRateIV,
											store_insuranceRate, store_tjhIIIFee, store_administrationFee, store_insuranceFee, store_publishRate;
	private boolean 						saveNow;
	
	/* variable default */
	private boolean							acp 		= false;
	private double 							acp_rate 	= 1.75 / 100;
	private	double 							vehicle_price 	= 160000000.0;
	private	double 							dp_normal 	= 48000000.0;
	private	int 							tenure 		= 36;
	/**
	 * Integer division: 100 / 100 is exactly 1, widened to 1.0. The other defaults divide by
	 * 100.0. All of these are overwritten when isConvertToCal succeeds.
	 */
	private	double 							depretiation1			= 100 / 100;
	private	double 							depretiation2 			= 80 / 100.0;
	private	double 							depretiation3 			= 80 / 100.0;
	private	double 							depretiation4 			= 80 / 100.0;
	private	double 							insurance_rate 			= 0.0315;
	private	double 							tjhIIIFee 				= 300000.0;
	private	double 							prepaid 				= 0;
	private	double 							onloan 					= 0;
	private	double 							publish_rate 			= 2 / 100.0;
	private	double 							principal 				= 0;
	private	double 							annual_publish_rate 	= 0;
	private	double 							amount_receivable 		= 0;
	private	double 							installment 			= 0;
	private	double 							acp_normal 				= 0;
	private	double 							principal_acp 			= 0;
	private	double 							amount_receivable_acp 	= 0;
	private	double 							installment_acp 		= 0;
	private	double 							administration_fee 		= 700000.0;
	private	double 							insurance_fee 			= 50000.0;
	private	double 							total 					= 0;
	private	double 							total_acp 				= 0;
	
	/**
	 * With this constructor every store_ field is null, so isConvertToCal fails, no calculation
	 * runs, and the task is cancelled without reporting a result.
	 */
	public  TaskSimulator(CalculatorEdit actx) {
		this.activity 	= actx;
	}
	
	public  TaskSimulator(CalculatorEdit actx,boolean saveNow,
			String store_acp,String store_acpRate,String store_vehicle_price,String store_dp_normal,
			String store_tenure,String store_depreciationRateI,String store_depreciationRateII,String store_depreciationRateIII,
			String store_depreciationRateIV,String store_insuranceRate,String store_tjhIIIFee,
			String store_administrationFee,String store_insuranceFee,String store_publishRate) {
		this.activity 	= actx;
		this.saveNow	= saveNow;
		this.store_acp = store_acp;
		this.store_acpRate = store_acpRate;
		this.store_vehicle_price = store_vehicle_price;
		this.store_dp_normal = store_dp_normal;
		this.store_tenure = store_tenure;
		this.store_depreciationRateI = store_depreciationRateI;
		this.store_depreciationRateII = store_depreciationRateII;
		this.store_depreciationRateIII = store_depreciationRateIII;
		this.store_depreciationRateIV = store_depreciationRateIV;
		this.store_insuranceRate = store_insuranceRate;
		this.store_tjhIIIFee = store_tjhIIIFee;
		this.store_administrationFee = store_administrationFee;
		this.store_insuranceFee = store_insuranceFee;
		this.store_publishRate = store_publishRate;
	}

	@Override
	protected void onCancelled() {
		dialog.dismiss();
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only one of the two result pairs reaches the activity, chosen by the acp flag parsed
		// from store_acp.
		if(acp){
			activity.setCalReselt(installment_acp,total_acp,saveNow);
		}
		else {
			activity.setCalReselt(installment,total,saveNow);
		}
		dialog.dismiss();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
        dialog.setMessage("please wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// When any input fails to parse, the task is cancelled: onCancelled closes the
			// dialog, and no result reaches the activity or is saved.
			if(isConvertToCal()){
				startCalculation();
	        } else cancel(false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * convert All STRING From User interface to Double
	 * String not mixing with double !!!
	 * */
	private boolean isConvertToCal(){
		boolean rtn = true;
		
		try{
			//convert data to double
			acp 			= store_acp.contains("Non") ? false:true;
			acp_rate 		= Double.valueOf(store_acpRate) / 100;
			// Dots are thousands separators here: "160.000.000" becomes 160000000.0.
			vehicle_price 	= Double.valueOf(store_vehicle_price.replaceAll("\\.",""));
			dp_normal 		= Double.valueOf(store_dp_normal.replaceAll("\\.",""));
			// Tenure is in months and must be a whole number. "36.0" throws, so the method returns
			// false.
			tenure 			= Integer.valueOf(store_tenure);
			depretiation1 	= Double.valueOf(store_depreciationRateI) / 100;
			depretiation2	= Double.valueOf(store_depreciationRateII) / 100;
			depretiation3	= Double.valueOf(store_depreciationRateIII) / 100;
			depretiation4	= Double.valueOf(store_depreciationRateIV) / 100;
			insurance_rate 	= Double.valueOf(store_insuranceRate) / 100;
			// Commas are thousands separators for the fees: "300,000" becomes 300000.0.
			tjhIIIFee 		= Double.valueOf(store_tjhIIIFee.replaceAll("\\,",""));
			administration_fee = Double.valueOf(store_administrationFee.replaceAll("\\,",""));
			insurance_fee = Double.valueOf(store_insuranceFee.replaceAll("\\,",""));
			// For the publish rate, a comma is the decimal separator: "2,5" becomes 0.025.
			publish_rate	= Double.valueOf(store_publishRate.replaceAll("\\,",".")) / 100;
		}
		catch (Exception e) {
			e.printStackTrace();
			rtn = false;
		}
		
		return rtn;
	}
	
	private void startCalculation(){
		
		if (ISDEBUG)logCat("startCalculation");
		//CALCULATION ALGORITHM
		calVehicleInsurance();
		calInstallmentFormula();
		calTotallFirstPaymentFormula();
		
		if (ISDEBUG)printValue();
		
	}

	/**
	 * Yearly insurance premium: the first year is prepaid, the following years go on loan
	 * */
	private void calVehicleInsurance(){
		
		// Whole years only, so 36 gives 3 and 30 gives 2. The remaining months get no premium.
		int year = tenure / 12;
		
		for(int i = 0; i < year; i++){
			double depretiation = 0;
			// Only four depreciation rates exist. From the fifth year on, depreciation stays 0 and
			// only tjhIIIFee is added.
			switch(i){
				case 0:
					depretiation = depretiation1;
				    break;
				case 1:
					depretiation = depretiation2;
				    break;
				case 2:
					depretiation = depretiation3; 
				    break;
				case 3:
					depretiation = depretiation4;
				    break; 
			}
			// Defaults, year 0: 1.0 * 160,000,000 * 0.0315 + 300,000 = 5,340,000. Years 1 and 2
			// each give 4,332,000.
			double tsi = depretiation * vehicle_price;
			double bip = tsi * insurance_rate;
			double tip = bip + tjhIIIFee;
			
			if(i == 0)
				prepaid = tip;
			else{
				// Starts from 0 because an AsyncTask instance executes only once. With the
				// defaults onloan is 8,664,000.
				onloan += tip;
			}
		}
		
	}
	
	/**
	 * Installment = (VP - DP + OL + PR) / T
	 * 
	 * Legend : VP = vehicle Price
	 * DP = Down Payment
	 * OL = Insurance on loan,
	 * PR = Publish rate interest over the tenor,
	 * T = Tenor
	 * */
	private void calInstallmentFormula(){
		// Defaults: 160,000,000 - 48,000,000 + 8,664,000 = 120,664,000.
		principal = (vehicle_price - dp_normal) + onloan;
		
		// Flat interest over the whole tenure, despite the name. tenure / 12 is evaluated in
		// double here, so 30 months counts as 2.5 years. Defaults give 7,239,840.
		annual_publish_rate = (publish_rate * principal * tenure / 12);
		amount_receivable = principal + annual_publish_rate;
		// Defaults: 127,903,840 / 36 = 3,552,884.44, left unrounded.
		installment = amount_receivable / tenure;
		
		//**This is for ACP
		acp_normal = amount_receivable * acp_rate; 
		principal_acp = principal + acp_normal;
		// Here tenure / 12.0 is evaluated in double, so 30 months counts as 2.5 years.
		amount_receivable_acp = principal_acp + (principal_acp * publish_rate * (tenure / 12.0));
		// Math.round gives a whole-unit installment, unlike the non-ACP one.
		installment_acp = Math.round(amount_receivable_acp/tenure);
	}
	
	/**
	 * Total = ( BA + BI + DP + TIP + TIOL )
	 * 
	 * Legend : BA = Administration Fee
	 * BI = Biaya Insurance
	 * DP = Down Payment
	 * TIP = Prepaid Insurance (TJHIII & Insurance Premium of the first year)
	 * TIOL = Installment Prepaid
	 * */
	private void calTotallFirstPaymentFormula(){
		// The first installment is paid up front. Defaults give 700,000 + 50,000 + 48,000,000 +
		// 5,340,000 + 3,552,884.44 = 57,642,884.44.
		total  = administration_fee + insurance_fee + dp_normal + prepaid + installment;
		total_acp = administration_fee + insurance_fee + dp_normal + prepaid + installment_acp;

	}
	
	
	private void printValue(){

		logCat("acp: " + acp);
		logCat("acp_rate: " + acp_rate);
		logCat("vehicle_price: " + vehicle_price);
		logCat("dp_normal: " + dp_normal);
		logCat("tenure: " + tenure);
		logCat("depretiation1: " + depretiation1);
		logCat("depretiation2: " + depretiation2);
		logCat("depretiation3: " + depretiation3);
		logCat("depretiation4: " + depretiation4);
		logCat("insurance_rate: " + insurance_rate);
		logCat("tjhIIIFee: " + tjhIIIFee);
		logCat("administration_fee: " + administration_fee);
		logCat("insurance_fee: " + insurance_fee);

		logCat("Installment prepaid: " + String.format("%.1f", installment));
		logCat("Total: " + String.format("%.1f", total));
		
		logCat("Installment prepaid ACP: " + String.format("%.1f", installment_acp));
		logCat("Total ACP: " + String.format("%.1f", total_acp));
		
	}
	
	
	private void logCat(String logContent){
		Log.i(this.getClass().getName(), this.getClass().getName() + ". "+ logContent);
	}
	
	
}
