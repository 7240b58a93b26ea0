/*
 * Shows TourStop objects in rows of the row_tour_stop layout, numbering each row by its position.
 * Each row's child views are cached in a TourStopViewHolder stored as the row's tag, and getView
 * rebinds the row on every call.
 */
package com.telrolio.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TourStopAdapter extends ArrayAdapter<TourStop> {
	private ArrayList<TourStop> tourStops;
	private Typeface tfLight;

	/**
	 * Delegates to the three-argument constructor with the row_tour_stop layout.
	 */
	public TourStopAdapter(Context context, TourStop[] ts) {
		this(context, R.layout.row_tour_stop, ts);
		tourStops = new ArrayList<TourStop>(Arrays.asList(ts));
		tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
	}

	public TourStopAdapter(Context context, int listItemLayoutResourceId, TourStop[] ts) {
		super(context, listItemLayoutResourceId, ts);
		tourStops = new ArrayList<TourStop>(Arrays.asList(ts));
		tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		TourStopViewHolder viewHolder;
		if (v == null) {
			// Inflated against the parent but not attached, so the list attaches it itself.
			v = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_tour_stop, parent, false);
			viewHolder = new TourStopViewHolder();


			viewHolder.tourstopDescription = (TextView)v.findViewById(R.id.tour_stop_description);
			viewHolder.tourstopTitle = (TextView)v.findViewById(R.id.tour_stop_title);

			viewHolder.tourstopFeet = (TextView)v.findViewById(R.id.textFeetFrom);
			viewHolder.colorcircle = (ImageView)v.findViewById(R.id.imageCircle);
			viewHolder.tourstopNumber = (TextView)v.findViewById(R.id.sortOrder);
			viewHolder.distanceview = v.findViewById(R.id.viewDistance);

			// The holder is stored on the row, so recycled rows skip the findViewById lookups.
			v.setTag(viewHolder);
		} else {
			viewHolder = (TourStopViewHolder)v.getTag();
		}
		// Items come from the adapter's own list copied from the array.
		final TourStop tourstop = tourStops.get(position);
		if (tourstop != null) {
			viewHolder.tourstopTitle.setText(tourstop.getTitle());
			// The distance view is hidden on every bind, whatever the stop's coordinates.
			viewHolder.distanceview.setVisibility(View.GONE);
			// Numbers are one-based, so position 0 shows 1.
			viewHolder.tourstopNumber.setText(Integer.toString(position + 1));

			viewHolder.tourstopTitle.setTypeface(tfLight);
			viewHolder.tourstopDescription.setTypeface(tfLight);
			viewHolder.tourstopFeet.setTypeface(tfLight);
		}

		return v;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	static class TourStopViewHolder {
		TextView tourstopDescription;
		TextView tourstopTitle;
		TextView tourstopFeet;
		ImageView colorcircle;
		TextView tourstopNumber;
		View distanceview;
	}
}
