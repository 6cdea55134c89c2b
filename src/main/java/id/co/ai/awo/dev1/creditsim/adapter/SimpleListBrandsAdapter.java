/*
 * Lists T_Brand items for a chooser, showing each brand's brandName in the text view of
 * creditrows_brand_row.
 */
package id.co.ai.awo.dev1.creditsim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;

import java.util.List;

public class SimpleListBrandsAdapter extends ArrayAdapter<T_Brand>
{
	public static final int RESOURCE = R.layout.creditrows_brand_row;

	public SimpleListBrandsAdapter(Context context_, List<T_Brand> mitemBrandList)
	{
		super(context_, RESOURCE, mitemBrandList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;

		// A new row is inflated on every call and convertView is not reused; parent only supplies
		// layout params, since attachToRoot is false.
		v = LayoutInflater.from(getContext()).inflate(RESOURCE, parent, false);

		T_Brand _data = getItem(position);
		TextView label = (TextView) v.findViewById(R.id.text);
		label.setText(_data.brandName);

		return v;
	}
}
