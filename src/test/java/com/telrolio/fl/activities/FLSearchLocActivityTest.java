/*
 * Checks the search-by-location screen for a cemetery with several parks. The screen loads
 * sections and property types into spinners, and choosing a section fills the map number spinner.
 * A search sends the matching lots to a results list, where a row opens its lot, a question icon
 * shows the lot's section and a button calls the records office. Other tests check that each sales
 * status and the crypt type narrow the results, that a second page loads when the list reaches its
 * end, and that a search made before the spinners load still returns the park's lots. openSearch,
 * count and search are helpers shared by these tests.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.fl.data.FLLot;
import com.telrolio.pinelawn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static com.telrolio.TestSupport.cemeteryMulti;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static com.telrolio.fl.activities.FLSearchNameActivityTest.alertMessage;
import static com.telrolio.fl.activities.FLSearchNameActivityTest.row;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FLSearchLocActivityTest {

    @Before
    public void glendale() {
        // Every test here runs against cemetery 101, set up through this JSON as a multi-park
        // cemetery.
        cemeteryMulti("{\"id\":101,\"name\":\"Forest Lawn - Glendale\"}");
    }

    /** The hub's location button opens the search, which loads its sections and property types. */
    static Activity openSearch() throws Exception {
        FLSearchActivity hub = Robolectric.buildActivity(FLSearchActivity.class).setup().get();
        hub.findViewById(R.id.btn_search_loc).performClick();
        final Activity search = open(nextStarted(hub));
        // Loading counts as done once both spinners hold more than one entry.
        waitFor(() -> count(search, R.id.loc_section_spinner) > 1 && count(search, R.id.loc_type_spinner) > 1);
        return search;
    }

    static int count(Activity activity, int spinner) {
        Spinner s = activity.findViewById(spinner);
        // Returns 0 rather than failing while the spinner has no adapter yet, so it can be polled.
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    static ArrayList<FLLot> search(Activity search) throws Exception {
        search.findViewById(R.id.btnSearchLoc).performClick();
        // Reads the lots straight from the started intent's extra without opening the results
        // screen.
        return nextStarted(search).getParcelableArrayListExtra("searchresults");
    }

    @Test
    public void sectionAndMapNumberFindLotsThatOpen() throws Exception {
        server();
        final Activity search = openSearch();
        Spinner sections = search.findViewById(R.id.loc_section_spinner);
        // Index 2 is the third section, "Graceland", and selecting it fills the map number
        // spinner.
        assertEquals("Graceland", ((TextView) sections.getAdapter().getView(2, null, sections)).getText().toString());
        sections.setSelection(2, false);
        // This section gives three map number entries, and index 2 picks the last one.
        waitFor(() -> count(search, R.id.loc_mapnumber_spinner) == 3);
        ((Spinner) search.findViewById(R.id.loc_mapnumber_spinner)).setSelection(2, false);
        search.findViewById(R.id.btnSearchLoc).performClick();
        Activity results = open(nextStarted(search));
        assertEquals("Location results", ((TextView) results.findViewById(R.id.txtTitle)).getText().toString());
        ListView list = results.findViewById(R.id.search_results);
        assertEquals(2, list.getCount());
        assertEquals("Sec B Lot 8 CR-8 Space 1", row(list, 1, R.id.person_name));
        // The second row's detail text puts type, price and ECF on separate lines.
        assertEquals("Type: Crypt\nPrice: $12,500.00\nECF: $1,250.00", row(list, 1, R.id.person_cemetery));
        list.getAdapter().getView(1, null, list).findViewById(R.id.lot_question_container).performClick();
        // The question icon on a row shows that lot's section name in an alert.
        assertEquals("Graceland", alertMessage());
        results.findViewById(R.id.btnCallRecords).performClick();
        assertEquals("tel:8185550120", nextStarted(results).getDataString());
        // Opening row 1 passes the lot as the "plot" parcel, whose hmisid is 3005.
        list.performItemClick(null, 1, 0);
        Intent lot = nextStarted(results);
        assertEquals("3005", lot.<FLLot>getParcelableExtra("plot").getHmisid());
    }

    @Test
    public void eachStatusLabelAndTheTypeNarrowToTheirLots() throws Exception {
        server();
        Activity search = openSearch();
        Spinner status = search.findViewById(R.id.loc_status_spinner);
        // Expected lot counts for each status position, in spinner order; position 0 covers all 15
        // lots.
        int[] counts = {15, 5, 1, 8, 1};
        for (int i = 0; i < counts.length; i++) {
            status.setSelection(i, false);
            ArrayList<FLLot> lots = search(search);
            assertEquals(counts[i], lots.size());
            // Position 0 spans every status, so it is not compared; each later label must equal
            // the status of the first lot returned.
            if (i > 0) {
                assertEquals(status.getSelectedItem().toString(), lots.get(0).getSalesstatus());
            }
        }
        // Status goes back to the first entry, so only the type limits the next search.
        status.setSelection(0, false);
        Spinner type = search.findViewById(R.id.loc_type_spinner);
        // The crypt type is found by its label rather than by a fixed index.
        for (int i = 0; i < type.getCount(); i++) {
            if (type.getItemAtPosition(i).toString().equals("Crypt")) {
                type.setSelection(i, false);
            }
        }
        ArrayList<FLLot> crypts = search(search);
        assertEquals(2, crypts.size());
        assertEquals("Crypt", crypts.get(0).getPropertytype());
    }

    @Test
    public void theNextPageOfLotsLoadsAtTheEndOfTheList() throws Exception {
        // Builds 51 lots with ids 9000 to 9050 and lot numbers 0 to 50, one more than the 50 rows
        // the results list shows at first.
        StringBuilder lots = new StringBuilder();
        for (int i = 0; i < 51; i++) {
            lots.append(i == 0 ? "" : ",").append("{\"id\":\"").append(9000 + i)
                    .append("\",\"park\":\"GL\",\"section\":\"A\",\"lot\":\"").append(i).append("\",\"space\":\"1\",\"status\":\"S\"}");
        }
        server("fl.json", "{\"types\":[{\"code\":\"G\",\"title\":\"Grave\"}],\"owners\":[],\"parks\":[{\"code\":\"GL\","
                + "\"name\":\"Glendale\",\"salesoffice\":\"1\",\"recordsoffice\":\"2\",\"sections\":[{\"code\":\"A\",\"title\":\"A\"}]}],"
                + "\"lots\":[" + lots + "]}");
        Activity search = openSearch();
        search.findViewById(R.id.btnSearchLoc).performClick();
        Activity results = open(nextStarted(search));
        final ListView list = results.findViewById(R.id.search_results);
        // Only the first 50 lots are shown at first.
        assertEquals(50, list.getCount());
        // Scrolling to the last row makes the list fetch the next page.
        list.setSelection(49);
        waitFor(() -> list.getCount() == 51);
        // Row 50 is the 51st lot, lot number 50, which comes from the second page.
        assertEquals("Sec A Lot 50 Space 1", row(list, 50, R.id.person_name));
        // The fetching indicator is hidden again once that page has arrived.
        assertEquals(View.GONE, results.findViewById(R.id.viewfetching).getVisibility());
    }

    @Test
    public void aSearchBeforeSectionsTypesAndPhonesArriveFindsTheParksLots() throws Exception {
        server();
        FLSearchActivity hub = Robolectric.buildActivity(FLSearchActivity.class).setup().get();
        hub.findViewById(R.id.btn_search_loc).performClick();
        // An executor that drops every task keeps the screen's AsyncTask downloads from ever
        // running, so the spinners and phone numbers stay unloaded.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        Activity search = open(nextStarted(hub));
        // Restored right after the screen opens, so tasks started later run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        search.findViewById(R.id.btnSearchLoc).performClick();
        Intent results = nextStarted(search);
        // With no filters loaded, the search returns all 15 of the park's lots.
        assertEquals(15, results.getParcelableArrayListExtra("searchresults").size());
        // The sales phone number was never loaded, so an empty string is passed on.
        assertEquals("", results.getStringExtra("phonesales"));
    }
}
