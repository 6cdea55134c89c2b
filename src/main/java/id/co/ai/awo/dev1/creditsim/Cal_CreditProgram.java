/*
 * Plain holder of credit program terms: period, rates, fees and four depreciation rates, all as
 * strings.
 */
package id.co.ai.awo.dev1.creditsim;

public class Cal_CreditProgram {

	public String _id, creditProgramName, startPeriod,
	endPeriod, insuranceRate, publishRate, administrationFee, insuranceFee, tjhIIIFee, depreciationRateI, depreciationRateII,
	depreciationRateIII, depreciationRateIV, lastSynchronizeDate, acpRate;
}
