/*
 * Lists Tenor choices in its own creditrows_tenor_row layout and, unlike the other simple lists,
 * keeps that resource id private.
 */
package id.co.ai.awo.dev1.creditsim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.Tenor;

import java.util.List;

public class SimpleListTenorAdapter extends ArrayAdapter<Tenor>
{
	private static final int RESOURCE = R.layout.creditrows_tenor_row;

	public SimpleListTenorAdapter(Context context_, List<Tenor> mitemTenor)
	{
		super(context_, RESOURCE, mitemTenor);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Tenor _data = getItem(position);
		View v;

		LayoutInflater inflater = LayoutInflater.from(getContext());
		v = inflater.inflate(RESOURCE, parent, false);

		TextView label = (TextView) v.findViewById(R.id.text);
		// The shown text comes from Tenor.getLabel(), so how each tenor reads is decided there,
		// not in this adapter.
		label.setText(_data.getLabel());

		return v;
	}
}
