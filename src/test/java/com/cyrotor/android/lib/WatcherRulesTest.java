/*
 * Drives RupiahWatcher and PercentWatcher through real EditText and TextView edits under
 * Robolectric, so each assertion shows what a field holds after the watcher has rewritten its
 * text. Money fields group thousands with dots and drop every other character; percent fields keep
 * digits and one decimal point. parseMoney, numberToUang and parsePercent are also checked on
 * their own, including under several default locales.
 */
package com.cyrotor.android.lib;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatcherRulesTest {

	/**
	 * The watcher is attached before any text goes in, so every edit passes through it.
	 */
	private static EditText field(boolean money) {
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.addTextChangedListener(money ? new RupiahWatcher(et) : new PercentWatcher(et));
		return et;
	}

	/**
	 * Appends one character at a time so the watcher reformats after each keystroke, as typing
	 * would.
	 */
	private static String type(EditText et, String keys) {
		for (char c : keys.toCharArray())
			et.append(String.valueOf(c));
		return et.getText().toString();
	}

	@Test
	public void rupiahFieldGroupsThousandsWhileTypingAndDeleting() {
		EditText price = field(true);
		// "1500" shows as "1.500"; five more zeros make 150000000, shown as "150.000.000", with
		// the cursor left at the end.
		assertEquals("1.500", type(price, "1500"));
		assertEquals("150.000.000", type(price, "00000"));
		assertEquals(price.length(), price.getSelectionStart());
		// Deleting the last digit of "150.000.000" leaves 15000000, regrouped as "15.000.000".
		price.getText().delete(price.length() - 1, price.length());
		assertEquals("15.000.000", price.getText().toString());
		price.getText().delete(0, price.length());
		assertEquals("", price.getText().toString());
		// Letters typed between the digits are dropped.
		assertEquals("1.500", type(field(true), "1x5z00"));
	}

	@Test
	public void rupiahFieldFormatsComputedValuesAndParsesThemBack() {
		EditText install = field(true);
		install.setText(String.valueOf(14666666L));
		assertEquals("14.666.666", install.getText().toString());
		assertEquals("14666666", RupiahWatcher.parseMoney(install.getText().toString()));
		// The currency prefix is dropped and the ",00" after the comma is discarded, not kept as
		// extra digits.
		install.setText("Rp 150.000.000,00");
		assertEquals("150.000.000", install.getText().toString());
		install.setText(null);
		assertEquals("", install.getText().toString());
		assertEquals("", RupiahWatcher.parseMoney(install.getText().toString()));
		// A plain TextView is reformatted on setText too, and parseMoney strips the dots again to
		// give the digits.
		TextView total = new TextView(RuntimeEnvironment.getApplication());
		total.addTextChangedListener(new RupiahWatcher(total));
		total.setText("47000000");
		assertEquals("47000000", RupiahWatcher.parseMoney(total.getText().toString()));
		assertEquals("47.000.000", total.getText().toString());
	}

	@Test
	public void moneyParsingAndFormattingRules() {
		assertEquals("", RupiahWatcher.parseMoney(null));
		assertEquals("", RupiahWatcher.parseMoney(""));
		// Digits after the comma are dropped, not rounded, while numberToUang rounds 1234567.6 up
		// to "1.234.568".
		assertEquals("1234567", RupiahWatcher.parseMoney("Rp. 1.234.567,89"));
		assertEquals("0", RupiahWatcher.numberToUang(0, "Rp"));
		assertEquals("999", RupiahWatcher.numberToUang(999, "Rp"));
		assertEquals("1.000", RupiahWatcher.numberToUang(1000, "Rp"));
		assertEquals("1.234.568", RupiahWatcher.numberToUang(1234567.6, "Rp"));
		Locale saved = Locale.getDefault();
		try {
			// The grouping must be dots under the US, Indonesian and French default locales alike,
			// so it does not follow the device locale.
			for (Locale l : new Locale[] { Locale.US, new Locale("in", "ID"), Locale.FRANCE }) {
				Locale.setDefault(l);
				assertEquals("Rp. 235.500.000", "Rp. " + RupiahWatcher.numberToUang(
						Double.parseDouble(RupiahWatcher.parseMoney("235500000")), "Rp"));
			}
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void percentFieldKeepsOneDecimalPoint() {
		EditText rate = field(false);
		// A typed comma becomes the decimal point, a second point is ignored and "%" is dropped.
		assertEquals("20.5", type(rate, "20,5"));
		assertEquals("20.5", type(rate, "."));
		assertEquals("20.55", type(rate, "%5"));
		// Text set in one go follows the same rules, and text without digits becomes "".
		rate.setText("6,5 %");
		assertEquals("6.5", rate.getText().toString());
		rate.setText("abc");
		assertEquals("", rate.getText().toString());
		rate.setText(null);
		assertEquals("", rate.getText().toString());
		// A leading decimal point gets a 0 in front of it.
		assertEquals("0.5", type(rate, ".5"));
	}

	@Test
	public void parsedPercentIsANumberTheCalculatorCanRead() {
		// ProfileDetail.getDouble: Double.parseDouble(sNVL(get_rate(), "0.0").trim())
		String[] shown = { "", "20", "20,5", "6.5 %", ".", "25,", "\u221e", "NaN" };
		// Each shown text, parsed and then defaulted to "0.0" when empty, must read as the number
		// at the same index; ".", "∞" and "NaN" must all read as 0, so parsePercent must not hand
		// on text that Double.parseDouble would turn into NaN.
		double[] read = { 0, 20, 20.5, 6.5, 0, 25, 0, 0 };
		for (int i = 0; i < shown.length; i++)
			assertEquals(shown[i], read[i], Double.parseDouble(Utility.sNVL(PercentWatcher.parsePercent(shown[i]), "0.0").trim()), 0);
	}
}
