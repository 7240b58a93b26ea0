/*
 * Drives the search screen under cemetery 101 and follows where a search leads: a sorted results
 * list for several matches, the person screen for one, a toast for no match or a blank term, and a
 * flower-order link in flower mode. search fills both name fields and taps search. It then polls
 * until an activity is started or a toast appears, and returns the started intent or null. One
 * test restarts the server with edited data before searching.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.telrolio.TestSupport.cemetery;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        server();
        cemetery(101);
    }

    private static Intent search(Intent start, String first, String last) throws Exception {
        final Activity activity = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
        ((TextView) activity.findViewById(R.id.search_query_first_name)).setText(first);
        ((TextView) activity.findViewById(R.id.search_query_last_name)).setText(last);
        activity.findViewById(R.id.search_results_button).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it as it reads it.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return next[0];
    }

    /** Several results (of this cemetery only) are listed by name; a tap opens that person. */
    @Test
    public void severalResultsOpenASortedList() throws Exception {
        Intent results = search(SearchActivity.newIntent(RuntimeEnvironment.getApplication()), "", "hartley");
        Activity list = Robolectric.buildActivity(SearchResultsActivity.class, results).setup().get();
        ListView view = list.findViewById(R.id.search_results);
        // Expected rows, sorted by full name.
        String[] names = {"Alice Mae Hartley", "Margaret Ann Hartley", "Thomas Hartley", "Walter James Hartley"};
        assertEquals(names.length, view.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = view.getAdapter().getView(i, null, view).findViewById(R.id.cem_name);
            assertEquals(names[i], name.getText().toString());
        }
        shadowOf(view).performItemClick(0);
        Intent person = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        // The first row is person 1008.
        assertEquals(1008, person.getIntExtra("PersonDataExtra", 0));
    }

    /** A row reused for a person without a burial date shows none, not the previous person's. */
    @Test
    public void reusedRowShowsNoBurialDateWhereNoneIsKnown() throws Exception {
        // The stub.data system property gives the directory of the stub's JSON files.
        String deceased = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), "deceased.json")), StandardCharsets.UTF_8);
        // The removed text must match the file exactly, including the trailing comma and space;
        // otherwise replace changes nothing and the date stays.
        server("deceased.json", deceased.replace("\"dateOfBurial\": \"2004-02-06T00:00:00\", ", ""));
        Intent results = search(SearchActivity.newIntent(RuntimeEnvironment.getApplication()), "", "hartley");
        ListView view = Robolectric.buildActivity(SearchResultsActivity.class, results).setup().get().findViewById(R.id.search_results);
        View row = view.getAdapter().getView(0, null, view);
        TextView burial = row.findViewById(R.id.person_burial_date);
        // The first row shows its burial date.
        assertEquals("2020-12-27T00:00:00", burial.getText().toString());
        // Binding row 1 into the same view reuses it rather than making a new one.
        assertEquals(row, view.getAdapter().getView(1, row, view));
        // Row 1 has no date, so the reused label must be cleared to empty.
        assertEquals("", burial.getText().toString());
    }

    @Test
    public void oneResultOpensThePerson() throws Exception {
        Intent person = search(SearchActivity.newIntent(RuntimeEnvironment.getApplication()), "Beatrice", "");
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(1006, person.getIntExtra("PersonDataExtra", 0));
    }

    @Test
    public void noResultOrNoTermShowsAMessage() throws Exception {
        // A name with no match starts nothing and shows a toast.
        assertNull(search(SearchActivity.newIntent(RuntimeEnvironment.getApplication()), "Nobody", ""));
        assertEquals("No results found!", ShadowToast.getTextOfLatestToast());
        // Reset is needed because search stops waiting at any toast, so the earlier toast would
        // end the next wait at once.
        ShadowToast.reset();
        // A term of only spaces counts as no term.
        assertNull(search(SearchActivity.newIntent(RuntimeEnvironment.getApplication()), " ", ""));
        assertEquals("Please enter a search term", ShadowToast.getTextOfLatestToast());
    }

    /** Job 23: in flower mode a tapped result opens the graveside flower order for that person. */
    @Test
    public void flowerSearchOpensTheGravesideOrder() throws Exception {
        Intent results = search(SearchActivity.newIntentForFlowerPurchase(RuntimeEnvironment.getApplication()), "", "Hartley");
        Activity list = Robolectric.buildActivity(SearchResultsActivity.class, results).setup().get();
        // Position 3 is the fourth sorted row, which the assertions show is person 1001.
        shadowOf((ListView) list.findViewById(R.id.search_results)).performItemClick(3);
        Intent order = shadowOf(list).getNextStartedActivity();
        // The order is a VIEW intent whose URI carries the order type and the person as query
        // parameters.
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertEquals("graveside", order.getData().getQueryParameter("type"));
        assertEquals("1001", order.getData().getQueryParameter("deceasedId"));
    }
}
