/*
 * Turns FLOwnerLot records into list rows that show the lot location in a light font. Each bound
 * row hides the question container, and backgrounds alternate by position. A recycled row view is
 * reused when one is given; otherwise one is inflated from the lot row layout. The adapter reads
 * from the same list it passes to the superclass.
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

public class FLOwnerLotAdapter extends ArrayAdapter<FLOwnerLot> {
	
	private ArrayList<FLOwnerLot> ownerlots;
	private Typeface tfLight;
	
    public FLOwnerLotAdapter(Context context, int textViewResourceId, ArrayList<FLOwnerLot> ownerlots) {
    	
            super(context, textViewResourceId, ownerlots);
            this.ownerlots = ownerlots;
            tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            
    	View v = convertView;
    	
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_fl_lot, null);
            }
            
            FLOwnerLot o = ownerlots.get(position);
            
            if (o != null) {
            	
            	View lot_question_container = v.findViewById(R.id.lot_question_container);
            	// INVISIBLE rather than GONE, so the row keeps the space this container takes up.
            	lot_question_container.setVisibility(View.INVISIBLE);

                TextView person_name = (TextView) v.findViewById(R.id.person_name);
                
                person_name.setTypeface(tfLight);
                
                if (person_name != null) {
                	// The text shown is the lot location, not the owner name.
                	person_name.setText(o.getLotlocation());
                }

                if (position % 2 == 0){
                    v.setBackgroundResource( R.drawable.selectable_list_item1);
                }
                else{
                	v.setBackgroundResource( R.drawable.selectable_list_item2);
                }
            }
            
            // This runs for every position, including one whose item is null, so such a row still
            // gets its shade; position 3, for example, gets item2.
            if (position % 2 == 0){
                v.setBackgroundResource( R.drawable.selectable_list_item1);
            }
            else{
            	v.setBackgroundResource( R.drawable.selectable_list_item2);
            }
            return v;
    }
}
