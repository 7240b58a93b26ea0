package com.telrolio.fl.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner entries for FLType items, showing each title.
 */
public class FLTypeAdapter extends ArrayAdapter<FLType> {

	public FLTypeAdapter(Context context, int textViewResourceId, FLType[] types) {
		super(context, textViewResourceId, types);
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
