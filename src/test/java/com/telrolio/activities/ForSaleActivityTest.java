/*
 * Checks the for-sale button on a person's page, with the admin flag saved first. By default the
 * button opens the nearby plots screen, whose count text, list, map markers and row buttons are
 * checked. There the view button opens a web page for plot 702, and the form button opens the plot
 * form with that id as a string. With a cemetery whose id is 223 made current, the button opens
 * the FL sale screen instead and passes the latitude as text.
 */
package com.telrolio.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrolio.fl.activities.FLSaleActivity;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import static com.telrolio.TestSupport.admin;
import static com.telrolio.TestSupport.cemeteryMulti;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.person;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForSaleActivityTest {

    @Test
    public void plotsForSaleNearTheGrave() throws Exception {
        server();
        admin(RuntimeEnvironment.getApplication());
        PersonActivity page = person(1001);
        page.findViewById(R.id.person_for_sale_button).performClick();
        ForSaleActivity activity = open(nextStarted(page));
        final TextView count = activity.findViewById(R.id.txtCount);
        // Waiting on the count text gives the plots time to load before the list and the map are
        // read.
        waitFor(() -> count.getText().toString().equals("2 spaces within 20 feet"));
        ListView list = activity.findViewById(R.id.nearby_list);
        assertEquals(2, list.getCount());
        // No wait follows getMapAsync, so the marker check below needs the callback to have run by
        // then.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_nearby_map))
                .getMapAsync(m -> map[0] = m);
        // The same title is checked at index 1 on the map and in the list.
        assertEquals("Section A, Lot 21", map[0].getMarkers().get(1).getTitle());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Section A, Lot 21", ((TextView) row.findViewById(R.id.plot_name)).getText().toString());
        row.findViewById(R.id.view_plot_button).performClick();
        assertEquals("https://www.memorial-records.example/Private/DroidPlot.asp?Id=702",
                nextStarted(activity).getDataString());
        row.findViewById(R.id.plot_form_button).performClick();
        Intent form = nextStarted(activity);
        assertEquals(PlotFormActivity.class.getName(), form.getComponent().getClassName());
        // The form gets the plot id as a string extra, here "702", not as an int.
        assertEquals("702", form.getStringExtra("plotId"));
    }

    /** With cemetery 223 current, the person's for-sale button opens the FL lots for sale near the grave. */
    @Test
    public void cemetery223OpensTheFlLotsForSale() throws Exception {
        server();
        // Takes the second cemetery from the shipped cemeteries.json and changes only its id to
        // 223, so its other fields stay as the data set has them.
        JsonObject fl = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), "cemeteries.json")), "UTF-8")).getAsJsonArray().get(1).getAsJsonObject();
        fl.addProperty("id", 223);
        cemeteryMulti(fl.toString());
        admin(RuntimeEnvironment.getApplication());
        PersonActivity page = person(1001);
        page.findViewById(R.id.person_for_sale_button).performClick();
        Intent sale = nextStarted(page);
        assertEquals(FLSaleActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("37.76", sale.getStringExtra("latitude"));
    }
}
