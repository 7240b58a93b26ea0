package com.telrolio.fl.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner entries for FLMapNumber items, showing each title.
 */
public class FLMapNumberAdapter extends ArrayAdapter<FLMapNumber> {

	public FLMapNumberAdapter(Context context, int textViewResourceId, FLMapNumber[] mapNumbers) {
		super(context, textViewResourceId, mapNumbers);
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
