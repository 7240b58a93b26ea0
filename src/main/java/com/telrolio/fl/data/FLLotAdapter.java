/*
 * Binds a list of FLLot records to rows of row_fl_lot for a list view. getView reuses a recycled
 * row when it is given one. It fills the sale details only for lots whose status is "On Sale" and
 * sets the sort name in a light typeface. It alternates two backgrounds by position and shows a
 * question container that opens the section description in a dialog when the lot has one.
 */
package com.telrolio.fl.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FLLotAdapter extends ArrayAdapter<FLLot> {

    /**
     * This is the same list handed to the ArrayAdapter, so getView indexes the list whose size the
     * superclass reports.
     */
    private ArrayList<FLLot> plots;

    private Typeface tfLight;
    private Context context;

    public FLLotAdapter(Context context, int textViewResourceId, ArrayList<FLLot> plots) {
    	
        super(context, textViewResourceId, plots);

        this.context = context;
        this.plots = plots;
        // The font is loaded once per adapter from assets and shared by every row it draws.
        this.tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
    }  

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // Inflating with a null parent means the row root's layout parameters are not resolved
        // against the list.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_fl_lot, null);
        }

        FLLot plot = plots.get(position);

        if (plot != null) {

        	final TextView saleDetails = (TextView) v.findViewById(R.id.person_cemetery);
        	// Example: status "on sale", price "250", ECF "50" and type "Urn" give the three lines
        	// "Type: Urn", "Price: $250.00" and "ECF: $50.00".
        	if((plot.getSalesstatus() != null && plot.getSalesstatus().equalsIgnoreCase("On Sale"))) {
        		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);  
    			String price = "Price: "+currencyFormatter.format(Double.parseDouble(plot.getPropertyprice()));

    			// The ECF line is added only when getEcf is non-null; otherwise the text has just
    			// the type and price lines.
    			String ecf = null;
    			if(plot.getEcf() != null) {
    				ecf = "ECF: "+currencyFormatter.format(Double.parseDouble(plot.getEcf()));
    			}

    			String type = "Type: "+plot.getPropertytype();

    			String forSaleLabelText = type + "\n"+price;
    			if (ecf != null) {
    				forSaleLabelText = forSaleLabelText + "\n"+ecf;
    			}
    				saleDetails.setText(forSaleLabelText);
    			saleDetails.setVisibility(View.VISIBLE);

    		} else {
    			// Rows are recycled, so the text is cleared and the view hidden here; otherwise an
    			// earlier on-sale lot's details would remain.
    			saleDetails.setText("");
    			saleDetails.setVisibility(View.GONE);
    		}

            TextView personName = (TextView) v.findViewById(R.id.person_name);
            
            final View sectionDesc = v.findViewById(R.id.lot_question_container);

            personName.setTypeface(tfLight);
            if (personName != null) {
            		personName.setText(plot.getPrimaryNameSort());
            }

        	// Even positions get the first background and odd positions the second, so adjacent
        	// rows differ.
        	if(position % 2 == 0) {
        		v.setBackgroundResource(R.drawable.selectable_list_item1);
        	} else {
        		v.setBackgroundResource(R.drawable.selectable_list_item2);
        	}
        	
        	// The null check comes after equals, which is still fine because "".equals(null)
        	// returns false.
        	if(!"".equals(plot.getSectiondesc()) && plot.getSectiondesc() != null) {
        		sectionDesc.setVisibility(View.VISIBLE);
        		
        	    // The listener captures this bind's plot and is replaced on every bind, so a
        	    // recycled row opens the description of the lot it now shows.
        	    sectionDesc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// The dialog is built on the adapter's Context. setCancelable(false)
                    	// blocks Back and outside taps, so the OK button, whose empty handler
                    	// still dismisses the dialog, is the way to close it.
                    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(plot.getSectiondesc())
                               .setCancelable(false)
                               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                   }
                               });
                        
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
        	} else {
        		// INVISIBLE rather than GONE keeps the container's space in the row, so rows with
        		// and without a description keep the same layout.
        		sectionDesc.setVisibility(View.INVISIBLE);
        	}

        }

        return v;
    }

}
