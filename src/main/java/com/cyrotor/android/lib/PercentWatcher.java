package com.cyrotor.android.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps a percent field a plain decimal number: a comma becomes the decimal point ("20,5" shows
 * "20.5") and anything else but digits and one point is dropped.
 */
public class PercentWatcher implements TextWatcher {

	private final TextView field;

	public PercentWatcher(TextView field) {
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
		String text = parsePercent(s.toString());
		if (!text.equals(s.toString())) {
			field.removeTextChangedListener(this);
			field.setText(text);
			if (field instanceof EditText)
				((EditText) field).setSelection(text.length());
			field.addTextChangedListener(this);
		}
	}

	/**
	 * The number of a shown percentage: "20,5 %" gives "20.5", "." gives "0.", "" gives "".
	 */
	public static String parsePercent(String text) {
		String s = Utility.sNVL(text).replace(',', '.').replaceAll("[^0-9.]", "");
		if (s.startsWith("."))
			s = "0" + s;
		int dot = s.indexOf('.');
		return dot < 0 ? s : s.substring(0, dot + 1) + s.substring(dot + 1).replace(".", "");
	}
}
