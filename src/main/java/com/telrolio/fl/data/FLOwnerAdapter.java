/*
 * Turns a list of FLOwner records into list rows, reusing a recycled row view when the list passes
 * one in. Each row shows the owner's sort name in a light font, shows the lot-count badge unless
 * the count is exactly "1", and alternates between two backgrounds by position. The adapter reads
 * from the same ArrayList it hands to the superclass.
 */
package com.telrolio.fl.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class FLOwnerAdapter extends ArrayAdapter<FLOwner> {
	
	private ArrayList<FLOwner> owners;
	private Typeface tfLight;
	
    public FLOwnerAdapter(Context context, int textViewResourceId, ArrayList<FLOwner> owners) {
    	
            super(context, textViewResourceId, owners);
            this.owners = owners;
            // Loading the font once here means getView does not read the asset again for every row
            // it draws.
            tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            
    	View v = convertView;
    	
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_fl_owner, null);
            }
            
            FLOwner o = owners.get(position);
            
            if (o != null) {
            	
            	TextView cem_name = (TextView) v.findViewById(R.id.cem_name);

                View lot_count_container = v.findViewById(R.id.lot_count_container);
                TextView text_lot_count = (TextView) v.findViewById(R.id.text_owner_count);
                
                cem_name.setTypeface(tfLight);
                text_lot_count.setText(o.getCountlotspaceid());
                
                if (cem_name != null) {
                	cem_name.setText(o.getPrimarynamesort());
                }
                
                // The count is compared as text, so "1" hides the badge and keeps its space, while
                // "2", "01" or "" leave it visible.
                if(o.getCountlotspaceid().compareTo("1")==0) {
                	lot_count_container.setVisibility(View.INVISIBLE);
                }
                else {
                	lot_count_container.setVisibility(View.VISIBLE);
                }

                // Even positions get the first drawable and odd ones the second, so positions 0,
                // 1, 2 get item1, item2, item1. The background is set every time because a
                // recycled row may still carry the other shade.
                if (position % 2 == 0){
                    v.setBackgroundResource( R.drawable.selectable_list_item1);
                }
                else{
                	v.setBackgroundResource( R.drawable.selectable_list_item2);
                }
            }
            
            return v;
    }
}
