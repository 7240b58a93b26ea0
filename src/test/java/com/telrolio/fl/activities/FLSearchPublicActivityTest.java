/*
 * Robolectric tests of FLSearchPublicActivity, built directly rather than through a hub. Each test
 * gives cemeteryMulti the Glendale park, types a last name and opens the results screen from the
 * Intent the search button starts. One test follows a result to PersonActivity. Another drops
 * every AsyncTask started while the search screen is set up and still expects results. The last
 * checks that an empty next page hides the fetching view, and row comes from
 * FLSearchNameActivityTest.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telrolio.activities.PersonActivity;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.telrolio.TestSupport.cemeteryMulti;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static com.telrolio.fl.activities.FLSearchNameActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FLSearchPublicActivityTest {

    @Test
    public void decedentsByNameOpenThePerson() throws Exception {
        server();
        cemeteryMulti("{\"id\":101,\"name\":\"Memorial Park - Glendale\"}");
        Activity search = Robolectric.buildActivity(FLSearchPublicActivity.class).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.radioSex).getVisibility());
        ((EditText) search.findViewById(R.id.search_query_last_name)).setText("Morrow");
        search.findViewById(R.id.search_results_button).performClick();
        Activity results = open(nextStarted(search));
        ListView list = results.findViewById(R.id.search_results);
        assertEquals(2, list.getCount());
        assertEquals("Morrow, Eleanor Rose", row(list, 0, R.id.person_name));
        // Results here hide the sales office button; btnCall stays and starts a tel: Intent.
        assertEquals(View.GONE, results.findViewById(R.id.btnCallSales).getVisibility());
        results.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:8185550120", nextStarted(results).getDataString());
        list.performItemClick(null, 0, 0);
        Intent person = nextStarted(results);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        // The person is passed by int id under 'PersonDataExtra'; 0 is what the test would read if
        // the extra were missing.
        assertEquals(1004, person.getIntExtra("PersonDataExtra", 0));
    }

    @Test
    public void resultsOpenBeforeThePhoneLookupAnswers() throws Exception {
        server();
        cemeteryMulti("{\"id\":101,\"name\":\"Memorial Park - Glendale\"}");
        // Every AsyncTask queued while the screen is built is dropped, so nothing started in setup
        // ever answers; the executor is reset before searching so the search itself runs.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        Activity search = Robolectric.buildActivity(FLSearchPublicActivity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        ((EditText) search.findViewById(R.id.search_query_last_name)).setText("Morrow");
        search.findViewById(R.id.search_results_button).performClick();
        Activity results = open(nextStarted(search));
        assertEquals(2, ((ListView) results.findViewById(R.id.search_results)).getCount());
    }

    @Test
    public void anEmptyNextPageEndsTheFetching() throws Exception {
        StringBuilder lots = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            // Ids alternate between 2004 and 2005 by i % 2 (i = 0 gives 2004, i = 1 gives 2005),
            // making 50 lots, all of which the first page lists.
            lots.append(i == 0 ? "" : ",").append("{\"id\":\"").append(2004 + i % 2).append("\",\"park\":\"GL\"}");
        }
        server("fl.json", "{\"types\":[],\"owners\":[],\"parks\":[{\"code\":\"GL\",\"name\":\"Glendale\","
                + "\"salesoffice\":\"1\",\"recordsoffice\":\"2\",\"sections\":[]}],\"lots\":[" + lots + "]}");
        cemeteryMulti("{\"id\":101,\"name\":\"Memorial Park - Glendale\"}");
        Activity search = Robolectric.buildActivity(FLSearchPublicActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_query_last_name)).setText("Morrow");
        search.findViewById(R.id.search_results_button).performClick();
        Activity results = open(nextStarted(search));
        ListView list = results.findViewById(R.id.search_results);
        assertEquals(50, list.getCount());
        // Calls the scroll listener directly as if 10 rows from row 40 were visible out of 50, so
        // 40 + 10 reaches the end of the list and starts the next page fetch.
        shadowOf(list).getOnScrollListener().onScroll(list, 40, 10, 50);
        final View fetching = results.findViewById(R.id.viewfetching);
        assertEquals(View.VISIBLE, fetching.getVisibility());
        waitFor(() -> fetching.getVisibility() == View.GONE);
    }
}
