package com.cyrotor.android.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Keeps a money field grouped the Rupiah way: typing or setting "150000000" shows "150.000.000".
 */
public class RupiahWatcher implements TextWatcher {

	private final TextView field;

	public RupiahWatcher(TextView field) {
		this.field = field;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = parseMoney(s.toString());
		String text = digits.length() == 0 ? "" : numberToUang(Double.parseDouble(digits), "Rp");
		if (!text.equals(s.toString())) {
			field.removeTextChangedListener(this);
			field.setText(text);
			if (field instanceof EditText)
				((EditText) field).setSelection(text.length());
			field.addTextChangedListener(this);
		}
	}

	/**
	 * The whole-rupiah digits of a shown amount: "Rp 150.000.000,00" gives "150000000", "" gives "".
	 */
	public static String parseMoney(String text) {
		String s = Utility.sNVL(text);
		int comma = s.indexOf(',');
		return (comma < 0 ? s : s.substring(0, comma)).replaceAll("[^0-9]", "");
	}

	/**
	 * An amount in the given currency's grouping, without the symbol (callers add "Rp. "): only
	 * Rupiah ("Rp") is used, which groups with dots and shows no cents: 150000000 gives "150.000.000".
	 */
	public static String numberToUang(double value, String currency) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator('.');
		symbols.setDecimalSeparator(',');
		return new DecimalFormat("#,##0", symbols).format(value);
	}
}
