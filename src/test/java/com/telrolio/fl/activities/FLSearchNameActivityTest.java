/*
 * Robolectric tests of the last-name search. search() clicks from FLSearchActivity to the search
 * screen, and each later screen is reached by opening the Intent the screen before it started, so
 * the steps run in screen order. Before each test glendale gives cemeteryMulti one park. The
 * paging test serves its own fl.json body, and the other tests call server() with no arguments.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.fl.data.FLLot;
import com.telrolio.pinelawn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.telrolio.TestSupport.cemeteryMulti;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.runFor;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FLSearchNameActivityTest {

    /**
     * Runs before every test; searchNeedsAParkAName_andSaysWhenNothingIsFound also calls it
     * directly to put this park back after switching to another.
     */
    @Before
    public void glendale() {
        cemeteryMulti("{\"id\":101,\"name\":\"Memorial Park - Glendale\"}");
    }

    /** The hub's name button opens the search, which looks for owners or decedents by last name. */
    static Activity search(boolean owners, String last) throws Exception {
        FLSearchActivity hub = Robolectric.buildActivity(FLSearchActivity.class).setup().get();
        hub.findViewById(R.id.btn_search_name).performClick();
        Activity search = open(nextStarted(hub));
        search.findViewById(owners ? R.id.radioOwner : R.id.radioDec).performClick();
        ((EditText) search.findViewById(R.id.search_query_last_name)).setText(last);
        search.findViewById(R.id.search_results_button).performClick();
        // Returns the search screen, not the results: callers open its next started Intent to get
        // the results, or read its toast and dialog when it refuses to search.
        return search;
    }

    /**
     * Builds the row at the 0-based position through the adapter, with no view to recycle, and
     * reads the TextView id from it, so the row need not be on screen.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void ownersTheirLotsAndTheSalesOffice() throws Exception {
        server();
        Activity owners = open(nextStarted(search(true, "Hartley")));
        ListView list = owners.findViewById(R.id.search_results);
        assertEquals(2, list.getCount());
        assertEquals("Hartley, Robert", row(list, 0, R.id.cem_name));
        assertEquals("2", row(list, 0, R.id.text_owner_count));
        list.performItemClick(null, 0, 0);
        Activity lots = open(nextStarted(owners));
        assertEquals("Hartley, Robert", ((TextView) lots.findViewById(R.id.txtTitle)).getText().toString());
        list = lots.findViewById(R.id.search_results);
        assertEquals("Sec A Lot 12 Space 2", row(list, 1, R.id.person_name));
        lots.findViewById(R.id.btnCallSales).performClick();
        // The sales office button starts an ACTION_VIEW Intent on a tel: URI, which the test reads
        // instead of dialing.
        Intent dial = nextStarted(lots);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:8185550110", dial.getDataString());
        list.performItemClick(null, 1, 0);
        assertEquals("2002", nextStarted(lots).<FLLot>getParcelableExtra("plot").getHmisid());
    }

    @Test
    public void decedentsOpenTheirLot() throws Exception {
        server();
        Activity found = open(nextStarted(search(false, "Morrow")));
        ListView list = found.findViewById(R.id.search_results);
        assertEquals(2, list.getCount());
        assertEquals("Morrow, Henry", row(list, 1, R.id.person_name));
        list.performItemClick(null, 1, 0);
        Activity lot = open(nextStarted(found));
        final TextView decedent = lot.findViewById(R.id.txtDecedent);
        // The lot screen fills txtDecedent only after it opens, so the test waits for text before
        // comparing.
        waitFor(() -> decedent.getText().length() > 0);
        assertEquals("Henry Morrow", decedent.getText().toString());
        assertEquals("Sec A Lot 14 Space 2", ((TextView) lot.findViewById(R.id.txtLotLocation)).getText().toString());
    }

    @Test
    public void ownerPagesLoadAtTheEndOfTheListUntilAShortPage() throws Exception {
        StringBuilder owners = new StringBuilder();
        // 51 owners named Page: i = 0 gives id 8000 and first name F100, and i = 50 gives id 8050
        // and F150, one more than the 50 rows the first page shows.
        for (int i = 0; i < 51; i++) {
            owners.append(i == 0 ? "" : ",").append("{\"id\":\"").append(8000 + i).append("\",\"park\":\"GL\",\"first\":\"F")
                    .append(100 + i).append("\",\"last\":\"Page\"}");
        }
        server("fl.json", "{\"types\":[],\"lots\":[],\"parks\":[{\"code\":\"GL\",\"name\":\"Glendale\",\"salesoffice\":\"1\","
                + "\"recordsoffice\":\"2\",\"sections\":[]}],\"owners\":[" + owners + "]}");
        Activity screen = open(nextStarted(search(true, "Page")));
        final ListView list = screen.findViewById(R.id.search_results);
        assertEquals(50, list.getCount());
        // Selecting row 49, the last one, makes the list fetch the next page, which holds only
        // F150.
        list.setSelection(49);
        waitFor(() -> list.getCount() == 51);
        assertEquals("Page, F150", row(list, 50, R.id.cem_name));
        // The second page was short, so reaching its end again must leave viewfetching hidden;
        // runFor(1000) gives any pending work time to run first.
        list.setSelection(50);
        runFor(1000);
        assertEquals(View.GONE, screen.findViewById(R.id.viewfetching).getVisibility());
    }

    @Test
    public void searchNeedsAParkAName_andSaysWhenNothingIsFound() throws Exception {
        server();
        // With a park other than Glendale the first search stops with a dialog; glendale() then
        // puts Glendale back for the other checks.
        cemeteryMulti("{\"id\":9,\"name\":\"Memorial Park - Elsewhere\"}");
        search(true, "Hartley");
        assertEquals("Please select a location to search.", alertMessage());
        glendale();
        search(true, "");
        assertEquals("Please enter a name to search for.", ShadowToast.getTextOfLatestToast());
        search(false, "Nobody");
        // 'Nobody' matches no one; the dialog appears only after the search returns, so the test
        // waits for it.
        waitFor(() -> "No results found".equals(alertMessage()));
    }

    /**
     * Null when no dialog has been shown yet; otherwise the message of the latest AlertDialog,
     * read through its Robolectric shadow.
     */
    static String alertMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void ownersAndDecedentsListBeforeThePhoneLookupAnswers() throws Exception {
        server();
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        // While the search screen is set up and run, each AsyncTask is kept in held, in queue
        // order, instead of running; the default executor is put back right after.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity search = search(true, "Hartley");
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The owner search answers; the phone lookup, held first, never does.
        held.get(1).run();
        Activity owners = open(nextStarted(search));
        assertEquals(2, ((ListView) owners.findViewById(R.id.search_results)).getCount());
        search.findViewById(R.id.radioDec).performClick();
        search.findViewById(R.id.search_results_button).performClick();
        assertEquals(FLListLotsActivity.class.getName(), nextStarted(search).getComponent().getClassName());
    }
}
