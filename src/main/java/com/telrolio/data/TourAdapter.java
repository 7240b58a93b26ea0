/*
 * Binds Tour objects to rows of the row_tour layout, reusing recycled rows and giving the title
 * and description a light typeface.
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

import java.util.List;

public class TourAdapter extends ArrayAdapter<Tour> {

	private List<Tour> tours;
	private Typeface tfLight;
	
	public TourAdapter(Context context, int textViewResourceId, List<Tour> data) {
		super(context, textViewResourceId, data);
		// Kept so getView can look up each position's Tour directly.
		this.tours = data;

		tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_tour, null);
		}
		
		Tour t = tours.get(position);
		if (t != null) {
			TextView tourTitle = (TextView) v.findViewById(R.id.tour_title);
			TextView tourDescription = (TextView) v.findViewById(R.id.tour_description);

			tourTitle.setTypeface(tfLight);
			tourDescription.setTypeface(tfLight);
			
			if (tourTitle != null) {
				tourTitle.setText(t.getTitle());
			}
			
			// A null description clears the text and collapses the view, so a recycled row never
			// shows the previous tour's description. An empty but non-null description stays
			// visible.
			if (tourDescription != null) {
				if (t.getDescription() != null) {
					tourDescription.setText(t.getDescription());
					tourDescription.setVisibility(View.VISIBLE);
				} else {
					tourDescription.setText("");
					tourDescription.setVisibility(View.GONE);
				}
			}
		}
		
		return v;
		
	}

}
