package id.co.ai.awo.dev1.creditsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.cyrotor.android.json.calculator.TaskSimulator;

import id.co.ai.awo.dev1.AppRun;
import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.activity.CalculatorEdit;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The installment rules: TaskSimulator (the Credit calculator tab) on a vehicle of 190.500.000 with 57.150.000 down and
 * the Regular Credit program (ACP 1,75 %, rate 7,5 %, insurance 3,15 %, depreciation 100/80/80/80 %, TJH 300.000,
 * fees 700.000 + 50.000), and ProfileDetail's flat rate (AWO_CreditCalActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CreditFormulaTest {
	private CalculatorEdit e;

	@Before
	public void open() {
		AppRun.server();
		e = Robolectric.buildActivity(CalculatorEdit.class, new Intent().putExtra("ISEDIT", false)).setup().get();
	}

	/** Installment and first payment as the edit screen shows them. */
	private List<String> simulate(String acp, String tenor) throws Exception {
		TextView in = e.findViewById(R.id.tt_in), total = e.findViewById(R.id.tt_tfp);
		in.setText("-");
		new TaskSimulator(e, false, acp, "1.75", "190.500.000", "57.150.000", tenor, "100", "80", "80", "80", "3.15", "300,000", "700,000", "50,000",
				"7,5").execute();
		for (int i = 0; i < 100 && in.getText().toString().equals("-"); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		return List.of(in.getText().toString(), total.getText().toString());
	}

	@Test
	public void acpAddsProtectionOnThePrincipalAndRoundsTheInstallment() throws Exception {
		// 12 months: prepaid insurance 6.000.750 + 300.000; P = 133.350.000, AR = P x 1,075 = 143.351.250;
		// P' = P + AR x 1,75 % = 135.858.646,9; round(P' x 1,075 / 12) = 12.170.670; total 750.000 + 57.150.000 + 6.300.750 + it
		assertEquals(List.of("12.170.670", "76.371.420"), simulate("ACP", "12"));
		// without ACP: 143.351.250 / 12 = 11.945.937,5, shown rounded, total 76.146.687,5
		assertEquals(List.of("11.945.938", "76.146.688"), simulate("Non ACP", "12"));
		// 36 months: insurance on loan 2 x (152.400.000 x 3,15 % + 300.000) = 10.201.200
		assertEquals(List.of("4.989.445", "69.190.195"), simulate("ACP", "36"));
		assertEquals(List.of("4.884.728", "69.085.478"), simulate("Non ACP", "36"));
	}

	@Test
	public void insuranceCountsWholeYearsAndInterestPartYears() throws Exception {
		// 30 months: insurance for 2 years only (5.100.600 on loan); P = 138.450.600; interest over 2,5 years:
		// (P + P x 7,5 % x 2,5) / 30 = 5.480.336,25
		assertEquals(List.of("5.480.336", "69.681.086"), simulate("Non ACP", "30"));
		// ACP interest over 2,5 years too: (P + 164.410.087,5 x 1,75 %) x 1,1875 / 30 = 5.594.224,5
		assertEquals(List.of("5.594.224", "69.794.974"), simulate("ACP", "30"));
	}

	@Test
	public void depreciationEndsAfterTheFourthYear() throws Exception {
		// 72 months: years 2-4 at 80 % (3 x 5.100.600), years 5 and 6 only TJH (2 x 300.000); P = 149.251.800,
		// (P + P x 7,5 % x 6) / 72 = 3.005.765,4
		assertEquals(List.of("3.005.765", "67.206.515"), simulate("Non ACP", "72"));
	}

	@Test
	public void unreadableTenorLeavesTheFiguresAsTheyWere() throws Exception {
		assertEquals("-", simulate("ACP", "").get(0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void creditCalActivityUsesAFlatRateWithFixedInsurance() {
		ProfileDetail d = new ProfileDetail(e);
		// insurance on loan: nothing for 12 months; for 24, 3,15 % of 80 % of the price
		assertEquals(0, d.getInsurance(12, 200000000));
		assertEquals(5040000, d.getInsurance(24, 200000000));
		// 160.000.000 + 10 % for a year = 176.000.000 / 12; ACP (long) (1,75 % x 176.000.000) on the principal
		assertEquals(14666666, d.getInstallment(0.10, 40000000, 12, 200000000));
		assertEquals(14949000, d.getInstallmentACP(0.10, 40000000, 12, 200000000));
		assertEquals(0, d.getInstallment(0.10, 40000000, 0, 200000000));
	}
}
