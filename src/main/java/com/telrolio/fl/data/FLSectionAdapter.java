package com.telrolio.fl.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner entries for FLSection items, showing each title.
 */
public class FLSectionAdapter extends ArrayAdapter<FLSection> {

	public FLSectionAdapter(Context context, int textViewResourceId, FLSection[] sections) {
		super(context, textViewResourceId, sections);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setText(getItem(position).getTitle());
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		v.setText(getItem(position).getTitle());
		return v;
	}
}
