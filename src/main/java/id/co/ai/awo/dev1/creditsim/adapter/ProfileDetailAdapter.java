/*
 * Shows a credit profile as a fixed, read-only list of 21 text rows. The constructor fills a
 * string array once from a Cal_CreditProfile and string resources, and getView only binds those
 * strings to recycled rows. Even positions carry values and odd positions carry the label for the
 * value that follows them, with position 0 holding the profile name without a label.
 * formatTextDisplay picks colour and weight from the same even/odd rule, so the array layout and
 * the styling have to change together.
 */
package id.co.ai.awo.dev1.creditsim.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.Cal_CreditProfile;

public class ProfileDetailAdapter extends BaseAdapter
{
	/**
	 * Indices 0 to 20 give 11 value rows (even) and 10 label rows (odd); changing the count means
	 * extending the index chains in initItems to match.
	 */
	private static final int LIST_COUNT = 21;

	private ListView listView;
	private String[] items = new String[LIST_COUNT];
	/**
	 * Colour for the profile name and the labels, while colorValue is for the other value rows;
	 * both are read once in the constructor.
	 */
	private int colorProfile;
	private int colorValue;
	private Cal_CreditProfile profile;

	

	/**
	 * Together with isEnabled returning false for every position, this makes the rows neither
	 * clickable nor selectable.
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	public ProfileDetailAdapter(ListView listView_, Cal_CreditProfile profile_)
	{
		listView = listView_;
		profile = profile_;
		Context context = listView.getContext().getApplicationContext();

		// Runs after profile is assigned, so the value rows can be filled; a null profile leaves
		// every value row as "...".
		initItems(context);

		colorProfile = context.getResources().getColor(R.color.black);
		colorValue = context.getResources().getColor(R.color.calculator_dark_text);
	}

	@Override
	public int getCount()
	{
		return items.length;
	}

	@Override
	public String getItem(int position)
	{
		return items[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			Context context = listView.getContext().getApplicationContext();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.profile_detail_row, container, false);

			holder = new ViewHolder();
			// The holder is stored in the row's tag so that a recycled row skips findViewById.
			holder.setTextView((TextView) convertView.findViewById(R.id.tv_profile_detail));

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Styling is reapplied on every bind because a recycled row may last have shown a label
		// where this position holds a value, or the reverse.
		formatTextDisplay(holder.getTextView(), position);
		holder.getTextView().setText(getItem(position));

		return convertView;
	}

	// Even rows hold values, odd rows hold labels
	private boolean isFieldValue(int position_)
	{
		boolean result = false;

		result = (position_ % 2 == 0);

		return result;
	}

	

	private void initItems(Context context_)
	{
		int length = items.length;

		for (int index = 0; index < length; index++)
		{
			// Placeholder that stays when the profile is null.
			String text = "...";

			if (isFieldValue(index))
			{
				// Value rows copy profile fields as they stand. At index 12, a downPayment of 5000
				// with a dp_percent of 20 becomes "5000 (20%)".
				if (profile != null)
				{
					// Each value index is one past its label, e.g. the vehicle price label at 5 is
					// followed by vehiclePrice at 6.
					if (index == 0)
						text = profile.profileName;
					else
						if (index == 2)
							text = profile.modelName;
						else
							if (index == 4)
								text = profile.creditProgramName;
							else
								if (index == 6)
									text = profile.vehiclePrice;
								else
									if (index == 8)
										text = profile.city;
									else
										if (index == 10)
											text = profile.acp;
										else
											if (index == 12)
												text = String.valueOf(profile.downPayment) + " (" + profile.dp_percent + "%)";
											else
												if (index == 14)
													text = profile.timeInstallment;
												else
													if (index == 16)
														text = profile.installment;
													else
														if (index == 18)
															text = profile.rate;
														else
															if (index == 20)
																text = profile.totalFirstPayment;
				}
			}
			else
			{
				if (index == 1)
					text = context_.getString(R.string.label_calculator_cartype);
				else
					if (index == 3)
						text = context_.getString(R.string.label_calculator_creditprogram);
					else
						if (index == 5)
							text = context_.getString(R.string.label_calculator_vp);
						else
							if (index == 7)
								text = context_.getString(R.string.label_calculator_city);
							else
								if (index == 9)
									text = context_.getString(R.string.label_calculator_acp);
								else
									if (index == 11)
										text = context_.getString(R.string.label_calculator_dp);
									else
										if (index == 13)
											text = context_.getString(R.string.label_calculator_ti);
										else
											if (index == 15)
												text = context_.getString(R.string.label_calculator_installment);
											else
												if (index == 17)
													text = context_.getString(R.string.label_calculator_rate);
												else
													if (index == 19)
														text = context_.getString(R.string.label_calculator_tfp);
			}

			items[index] = text;
		}
	}

	private void formatTextDisplay(TextView textView_, int position)
	{
		// Position 0 is even but gets colorProfile, so the profile name stands apart from the
		// value rows; all rows use text size 11, bold for values and normal for labels.
		if (position == 0)
		{
			textView_.setTextColor(colorProfile);
			textView_.setTextSize(11);
			textView_.setTypeface(null, Typeface.BOLD);
		}
		else
			if (isFieldValue(position))
			{
				textView_.setTextColor(colorValue);
				textView_.setTextSize(11);
				textView_.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				textView_.setTextColor(colorProfile);
				textView_.setTextSize(11);
				textView_.setTypeface(null, Typeface.NORMAL);
			}
	}

	

	private static class ViewHolder
	{
		private TextView textView;

		public TextView getTextView()
		{
			return textView;
		}

		public void setTextView(TextView textView)
		{
			this.textView = textView;
		}
	}
}
