/*
 * Lists T_Model_Variants entries by their type field, reusing the brand row layout.
 */
package id.co.ai.awo.dev1.creditsim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvevex.android.table.T_Model_Variants;

import id.co.ai.awo.dev1.R;

import java.util.List;

public class SimpleListModelVariantsAdapter extends ArrayAdapter<T_Model_Variants>
{
	public static final int RESOURCE = R.layout.creditrows_brand_row;

	public SimpleListModelVariantsAdapter(Context context_, List<T_Model_Variants> mitemBrandList)
	{
		super(context_, RESOURCE, mitemBrandList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;

		v = LayoutInflater.from(getContext()).inflate(RESOURCE, parent, false);

		T_Model_Variants _data = getItem(position);
		TextView label = (TextView) v.findViewById(R.id.text);
		// The type is the only text shown, so two variants with the same type appear identical in
		// the list.
		label.setText(_data.type);

		return v;
	}
}
