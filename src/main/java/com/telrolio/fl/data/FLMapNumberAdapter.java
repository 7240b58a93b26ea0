package com.telrolio.fl.data;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner entries for FLMapNumber items, showing each title.
 */
public class FLMapNumberAdapter extends ArrayAdapter<FLMapNumber> {

	public FLMapNumberAdapter(Context context, int textViewResourceId, FLMapNumber[] mapNumbers) {
		super(context, textViewResourceId, mapNumbers);
	}
}
