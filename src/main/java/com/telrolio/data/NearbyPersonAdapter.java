/*
 * Fills list rows with people found near the user: the name, then either lot and section or a
 * location description, and the distance in whole feet. Each row's child views are looked up once,
 * when the row is inflated, and cached in a holder stored as the view's tag, so recycled rows skip
 * the lookups. Label strings and the light font are read once in the constructor and shared by all
 * rows.
 */
package com.telrolio.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.NearbySearchResult;
import com.telrolio.swagger.data.SearchResult;

import java.text.DecimalFormat;
import java.util.List;

public class NearbyPersonAdapter extends ArrayAdapter<NearbySearchResult> {

    /**
     * Pattern "#" shows no fraction and rounds to a whole number, so 12.7 feet shows as "13".
     */
    DecimalFormat feetDf = new DecimalFormat("#");
    /**
     * Same list given to the superclass, so getView's positions index it directly.
     */
    private List<NearbySearchResult> people;
    private Typeface tfLight;
    private final String milesString;
    private final String feetString;
    private Context context;

    public NearbyPersonAdapter(Context context, int textViewResourceId,
                               List<NearbySearchResult> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        people = objects;
        tfLight =
                Typeface.createFromAsset(context.getAssets(),
                        "fonts/robotolight.ttf");
        
        milesString = context.getString(R.string.lbl_miles);
        feetString = context.getString(R.string.lbl_feet);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
    	
    	NearbyViewHolder viewHolder;
    	
        if (v == null) {
            LayoutInflater vi =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false lets the row's layout params apply without
            // adding the row to the list here.
            v = vi.inflate(R.layout.row_nearby_person, parent, false);
            
            viewHolder = new NearbyViewHolder();
            
            viewHolder.nearbyName = (TextView) v.findViewById(R.id.cem_name);
            viewHolder.nearbyGetFeet = (TextView) v.findViewById(R.id.textFeetFrom);
            viewHolder.nearbyMeasure = (TextView) v.findViewById(R.id.textMeasure);
            viewHolder.nearbySection = (TextView) v.findViewById(R.id.person_nearby_section);
            viewHolder.nearbyPlot = (TextView) v.findViewById(R.id.person_nearby_plot);

            // Stored so that a recycled view returns the same holder in the else branch instead of
            // searching its children again.
            v.setTag(viewHolder);
            
        } else {
            viewHolder = (NearbyViewHolder) v.getTag();
        }


        NearbySearchResult nearbyPerson = people.get(position);
        SearchResult s = people.get(position).searchResult;
        
        if(nearbyPerson != null && s != null) {

            viewHolder.nearbyName.setText(s.getFullName());
            
            // A plot id of 0 is taken as having no plot: the row shows the location description
            // instead and clears the lot text, which a recycled row may still hold. Otherwise plot
            // id 57 shows as the lot label followed by ": 57".
            if(s.getPlotId()!=0){

            	viewHolder.nearbyPlot.setText(context.getResources().getString(R.string.lbl_lot) + ": " + s.getPlotId());
            	viewHolder.nearbySection.setText(context.getResources().getString(R.string.lbl_section) + ": " + s.getSection());
            }
            else{
            	
            	viewHolder.nearbySection.setText(s.getLocationDescription());
              viewHolder.nearbyPlot.setText("");
            }

            //defaults to displaying feet
            String feet = feetDf.format(nearbyPerson.distanceInFeet);
            
            viewHolder.nearbyGetFeet.setText(feet);
            viewHolder.nearbyMeasure.setText(feetString);

            viewHolder.nearbyName.setTypeface(tfLight);
            viewHolder.nearbyPlot.setTypeface(tfLight);
            viewHolder.nearbySection.setTypeface(tfLight);

        }
        
        // Set on every call, including skipped entries, so a recycled view takes the stripe of its
        // new position: even rows use the first drawable, odd rows the second.
        if(position%2 == 0){
       	  v.setBackgroundResource(R.drawable.selectable_list_item1);
       	  
       	}
       	else{
       	  v.setBackgroundResource(R.drawable.selectable_list_item2);
       	}
        
        return v;
    }
    
    /**
     * Per-row cache of the child views; it lives in the row's tag and is reused with the row.
     */
    static class NearbyViewHolder {
        TextView nearbyName;
        TextView nearbyGetFeet;
        TextView nearbySection;
        TextView nearbyPlot;
        TextView nearbyMeasure;
    }
    
}
