/*
 * Binds each Person in the list to a row showing name, location and a checkbox, reusing inflated
 * rows through a view holder kept in the row's tag. Checkbox changes write straight back to each
 * person's selection flag, so the caller's list carries the user's choices.
 */
package com.telrolio.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class PersonPlotListAdapter extends ArrayAdapter<Person> {

	/**
	 * The same list is given to the superclass, so this field and the adapter read identical
	 * contents.
	 */
	private ArrayList<Person> people;
	private Typeface tfLight;

	public PersonPlotListAdapter(Context context, int textViewResourceId,
			ArrayList<Person> people) {
		super(context, textViewResourceId, people);
		this.people = people;
		tfLight = Typeface
				.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		final PlotViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_plot_list, null);
			holder = new PlotViewHolder();
			holder.personName = (TextView) v.findViewById(R.id.cem_name);
			holder.personLocation = (TextView) v
					.findViewById(R.id.person_location);
			holder.checkbox = (CheckBox) v.findViewById(R.id.plotCheck);
			v.setTag(holder);
		} else {
			holder = (PlotViewHolder) v.getTag();
		}

		final Person person = people.get(position);
		if (person != null) {

			// Parts are joined with single spaces, so an empty middle name leaves two spaces
			// between first and last.
			holder.personName.setText(person.getFirstName() + " "
					+ person.getMiddleName() + " " + person.getLastName());
			holder.personName.setTypeface(tfLight);

			holder.personLocation.setText(person.getLocation());
			holder.personLocation.setTypeface(tfLight);

			// Attaching this position's listener before setChecked means the recycled box fires it
			// and writes back the same value. Reversing the order would let the previous row's
			// listener overwrite another person's flag.
			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							people.get(position).setChecked(isChecked);
						}
					});
			holder.checkbox.setChecked(person.isChecked());
		}
		
		// Backgrounds alternate between even and odd positions.
		if(position%2 == 0) {
			v.setBackgroundResource(R.drawable.selectable_list_item1);
		} else {
			v.setBackgroundResource(R.drawable.selectable_list_item2);
		}

		return v;
	}

	static class PlotViewHolder {
		TextView personName;
		TextView personLocation;
		CheckBox checkbox;
	}

}
