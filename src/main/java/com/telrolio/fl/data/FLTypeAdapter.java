package com.telrolio.fl.data;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner entries for FLType items, showing each title.
 */
public class FLTypeAdapter extends ArrayAdapter<FLType> {

	public FLTypeAdapter(Context context, int textViewResourceId, FLType[] types) {
		super(context, textViewResourceId, types);
	}
}
