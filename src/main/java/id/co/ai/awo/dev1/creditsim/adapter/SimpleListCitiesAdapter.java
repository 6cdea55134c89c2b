/*
 * Lists plain city strings, writing each one into the text view of the same row layout the brand
 * list uses.
 */
package id.co.ai.awo.dev1.creditsim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;

import java.util.List;

public class SimpleListCitiesAdapter extends ArrayAdapter<String>
{
	public static final int RESOURCE = R.layout.creditrows_brand_row;

	public SimpleListCitiesAdapter(Context context_, List<String> mitemCityList)
	{
		super(context_, RESOURCE, mitemCityList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;

		// Builds a new row for each position, ignoring convertView, with parent used only for its
		// layout params.
		v = LayoutInflater.from(getContext()).inflate(RESOURCE, parent, false);

		String _data = getItem(position);
		TextView label = (TextView) v.findViewById(R.id.text);
		label.setText(_data);

		return v;
	}
}
