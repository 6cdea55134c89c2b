/*
 * Lists T_Profile_CreditSim entries by their title in the brand row layout, looking up the
 * inflater through the context's system service.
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

public class SimpleListProfileAdapter extends ArrayAdapter<T_Profile_CreditSim>{
    public static final int RESOURCE = R.layout.creditrows_brand_row;  
    
    public SimpleListProfileAdapter(Context context_,List<T_Profile_CreditSim> mitemProfileList) {
        super(context_, RESOURCE, mitemProfileList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v;
        LayoutInflater vi;
        vi = (LayoutInflater)getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the row's root gets no layout params from the list at this
        // point; a new row is built for each position.
        v = vi.inflate(RESOURCE, null);
        
        T_Profile_CreditSim _data = getItem(position);
        TextView label = (TextView)v.findViewById(R.id.text);
        label.setText(_data.title);
        
        return v;
    }
}
