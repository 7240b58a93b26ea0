/*
 * Binds each Plot to a row showing its location text and two buttons: one opens the plot form
 * screen, the other opens the plot's web page. Rows are reused, but child views are looked up
 * again on every bind.
 */
package com.telrolio.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.activities.PlotFormActivity;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class PlotAdapter extends ArrayAdapter<Plot> {

	private ArrayList<Plot> plots;

	public PlotAdapter(Context context, int textViewResourceId,
			ArrayList<Plot> plots) {
		super(context, textViewResourceId, plots);
		this.plots = plots;

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_plot, null);
		}

		final Plot plot = plots.get(position);
		if (plot != null) {

			TextView bottomText = (TextView) v.findViewById(R.id.plot_name);

			if (bottomText != null) {
				bottomText.setText(plot.getLoc());
			}

			View plotForm = v.findViewById(R.id.plot_form_button);
			// The id is stored as a string tag on the button and read back in the click handler,
			// so a recycled row always acts on the plot from its latest bind.
			plotForm.setTag(R.id.plot_id_key, Integer.toString(plot.getId()));
			plotForm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),
							PlotFormActivity.class);
					// The form screen receives the id as a String extra under the key "plotId".
					intent.putExtra("plotId", v.getTag(R.id.plot_id_key).toString());
					v.getContext().startActivity(intent);
				}
			});

			View viewPlot = v.findViewById(R.id.view_plot_button);

			viewPlot.setTag(R.id.plot_id_key, Integer.toString(plot.getId()));
			viewPlot.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hands the plot page address, built from the tagged id, to whichever app
					// handles ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("https://www.memorial-records.example/Private/DroidPlot.asp?Id="
									+ v.getTag(R.id.plot_id_key)));
					v.getContext().startActivity(intent);
				}
			});

		}
		
		// Backgrounds alternate between even and odd positions.
		if(position%2 == 0) {
			v.setBackgroundResource(R.drawable.selectable_list_item1);
		} else {
			v.setBackgroundResource(R.drawable.selectable_list_item2);
		}

		return v;
	}

}
