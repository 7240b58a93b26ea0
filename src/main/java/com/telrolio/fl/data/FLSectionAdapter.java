package com.telrolio.fl.data;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner entries for FLSection items, showing each title.
 */
public class FLSectionAdapter extends ArrayAdapter<FLSection> {

	public FLSectionAdapter(Context context, int textViewResourceId, FLSection[] sections) {
		super(context, textViewResourceId, sections);
	}
}
