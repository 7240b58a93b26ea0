/*
 * Binds SearchResult items to rows of the row_person layout, reusing recycled rows and applying a
 * light typeface. getView fills the name, burial date, a birth/death line, a map icon and a
 * location line built by getLocationLine, then alternates row backgrounds by position.
 */
package com.telrolio.data;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter<SearchResult> {
	private  ArrayList<SearchResult> people;
	private  Typeface tfLight;
	/**
	 * When 0, getView shows or hides the map icon by coordinates; any other value leaves the icon
	 * as the layout or recycled row had it.
	 */
	private  int referid =0;
	private   Context context;
	/**
	 * Decides whether the location line ends with the grave number.
	 */
	private final boolean supportsGraveNumber;

	public SearchResultAdapter(Context context, int textViewResourceId, ArrayList<SearchResult> data, int referID, boolean supportsGraveNumber) {
		super(context, textViewResourceId,data);
		people = data;
		referid = referID;
		tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
		this.context = context;
		this.supportsGraveNumber = supportsGraveNumber;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Inflates only when there is no recycled row; a recycled row still carries the previous
		// item's text and visibility, so the steps below set them again.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_person, null);
		}

		SearchResult person = people.get(position);

		if (person != null){

			TextView personName = (TextView) v.findViewById(R.id.cem_name);
			personName.setTypeface(tfLight);
			if (personName != null) {
				personName.setText(person.getFullName());
			}

			TextView personEndowment = (TextView) v.findViewById(R.id.person_endowment);
			personEndowment.setTypeface(tfLight);

			TextView personBurialDate = (TextView) v.findViewById(R.id.person_burial_date);
			personBurialDate.setTypeface(tfLight);
			if (personBurialDate != null) {
				personBurialDate.setText(person.getDateOfBurial());
			}

			TextView personLifespan = (TextView) v.findViewById(R.id.person_born_date);
			personLifespan.setTypeface(tfLight);
			// The line is hidden only when both raw dates are empty; otherwise the formatted
			// MMDDYYYY values decide the text.
			if (TextUtils.isEmpty(person.getDateOfBirth()) && TextUtils.isEmpty(person.getDateOfDeath())) {
				personLifespan.setVisibility(View.GONE);
			} else {
				personLifespan.setVisibility(View.VISIBLE);
				String dob = person.getDateOfBirthMMDDYYYY();
				String dod = person.getDateOfDeathMMDDYYYY();

				// With the death date null the line uses the born string, and with the birth date
				// null the died string. With both present, the two values are joined by " - ".
				if (dod == null) {
					personLifespan.setText(context.getString(R.string.born, dob));
				} else if (dob == null) {
					personLifespan.setText(context.getString(R.string.died, dod));
				} else {
					personLifespan.setText(String.format("%s - %s", dob, dod));
				}
			}

			View videoIcon = v.findViewById(R.id.person_video_icon);
			videoIcon.setVisibility(View.INVISIBLE);
			if(referid ==0){
				View mapIcon = v.findViewById(R.id.person_map_icon);
				// The icon shows only when both latitude and longitude are nonzero.
				if (person.getLatitude() != 0 && person.getLongitude()!=0) {
					mapIcon.setVisibility(View.VISIBLE);
				} else {
					mapIcon.setVisibility(View.INVISIBLE);
				}
			}

			TextView personLocation = (TextView) v.findViewById(R.id.person_location);
			personLocation.setTypeface(tfLight);
			String location = getLocationLine(person);
			personLocation.setText(location);

			TextView personCemetery = (TextView) v.findViewById(R.id.person_cemetery);
			personCemetery.setTypeface(tfLight);

		}

		// Even positions use the first background and odd positions the second, so rows 0 and 2
		// match and row 1 differs.
		if (position%2 ==0) {
			v.setBackgroundResource(R.drawable.selectable_list_item1);
		} else {
			v.setBackgroundResource(R.drawable.selectable_list_item2);
		}

		return v;

	}

	private String getLocationLine(SearchResult person) {
		// With grave numbers supported, a location description of "A 12" and grave number 5 give
		// "A 12-5"; otherwise the line is just the location description.
		return person.getLocationDescription() + (supportsGraveNumber ? ("-" + person.graveNumber) : "");
	}
}
