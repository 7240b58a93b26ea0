/*
 * Binds a list of cemetery records to list rows, showing only each cemetery's name in a light
 * font. A row view the list hands back is reused, and a new one is inflated from the row layout
 * otherwise. The font is loaded from assets once per adapter and shared by every row.
 */
package com.telrolio.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SwaggerCemetery;

import java.util.List;

public class CemeteryAdapter extends ArrayAdapter<SwaggerCemetery>{

	/**
	 * Same list handed to the superclass, so positions passed to getView index it directly.
	 */
	private List<SwaggerCemetery> cemeteries;
	private Typeface tfLight;
	
	public CemeteryAdapter(Context context, int textViewResourceId,
			List<SwaggerCemetery> objects) {
		super(context, textViewResourceId, objects);
		cemeteries = objects;
		tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_cem, null);
        }
        SwaggerCemetery t = cemeteries.get(position);
        if (t != null) {
        	
        	TextView cemTitle = (TextView) v.findViewById(R.id.cem_name);
        	cemTitle.setTypeface(tfLight);

            if (cemTitle != null) {
            	cemTitle.setText(t.getName());
            }

        }
        return v;
	}
}
