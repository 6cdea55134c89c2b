/*
 * Plain holder for one credit simulation profile, where every value, numbers and the change flag
 * included, is a public String.
 */
package id.co.ai.awo.dev1.creditsim;

public class Cal_CreditProfile {
	public String modelName, modelId, creditProgramId, id, brandId, downPayment, dp_percent, timeInstallment, acp, installment,
	city, variantId, vehiclePrice, rate, totalFirstPayment, maThumbnailImg, creditProgramName, profileName;

	public String isChangedDp;
}
