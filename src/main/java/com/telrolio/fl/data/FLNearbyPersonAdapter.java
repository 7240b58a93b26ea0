/*
 * Binds Person records to rows of row_nearby_sale_person using a view holder. A new row is
 * inflated, and its three text views are cached in a NearbyViewHolder stored as the row's tag;
 * recycled rows reuse that holder instead of searching for the views again. Each row shows the
 * person's location and distance text, and rows alternate between two backgrounds by position.
 */
package com.telrolio.fl.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.data.Person;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class FLNearbyPersonAdapter extends ArrayAdapter<Person> {

    private ArrayList<Person> people;

    private Typeface tfLight;

    public FLNearbyPersonAdapter(Context context, int textViewResourceId, ArrayList<Person> people, int referID) {
        super(context, textViewResourceId, people);
        this.people = people;
        this.tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
    }  

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearbyViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing the parent with attachToRoot false resolves the row root's layout parameters
            // against the list without adding the view, since the list adds it itself.
            convertView = vi.inflate(R.layout.row_nearby_sale_person, parent, false);

            holder = new NearbyViewHolder();

            holder.nearbyName = (TextView) convertView.findViewById(R.id.cem_name);
            holder.nearbyGetFeet = (TextView) convertView.findViewById(R.id.textFeetFrom);
            holder.nearbyMeasure = (TextView) convertView.findViewById(R.id.textMeasure);

            convertView.setTag(holder);
        }
        else {
            holder = (NearbyViewHolder) convertView.getTag();
        }

        Person person = people.get(position);

        if (person != null) {

            // The location fills the name view, and the distance value and its unit go to separate
            // views.
            holder.nearbyName.setText(person.getLoc());
            holder.nearbyGetFeet.setText(person.getDistancePref());
            holder.nearbyMeasure.setText(person.getDistanceMeasure());
            holder.nearbyName.setTypeface(tfLight);

        }

    	// The background is set outside the null check, so striping follows position for every
    	// row.
    	if(position % 2 == 0) {
    		convertView.setBackgroundResource(R.drawable.selectable_list_item1);
    	} else {
    		convertView.setBackgroundResource(R.drawable.selectable_list_item2);
    	}

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; its fields are assigned once, when the row
     * is inflated.
     */
    static class NearbyViewHolder {
        TextView nearbyName;
        TextView nearbyGetFeet;
        TextView nearbyMeasure;
    }
}
