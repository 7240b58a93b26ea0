package com.telrolio.activities;

import android.app.Activity;
import android.content.Intent;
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
        String[] names = {"Alice Mae Hartley", "Margaret Ann Hartley", "Thomas Hartley", "Walter James Hartley"};
        assertEquals(names.length, view.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = view.getAdapter().getView(i, null, view).findViewById(R.id.cem_name);
            assertEquals(names[i], name.getText().toString());
        }
        shadowOf(view).performItemClick(0);
        Intent person = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(1008, person.getIntExtra("PersonDataExtra", 0));
    }

    @Test
    public void oneResultOpensThePerson() throws Exception {
        Intent person = search(SearchActivity.newIntent(RuntimeEnvironment.getApplication()), "Beatrice", "");
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(1006, person.getIntExtra("PersonDataExtra", 0));
    }

    @Test
    public void noResultOrNoTermShowsAMessage() throws Exception {
        assertNull(search(SearchActivity.newIntent(RuntimeEnvironment.getApplication()), "Nobody", ""));
        assertEquals("No results found!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(search(SearchActivity.newIntent(RuntimeEnvironment.getApplication()), " ", ""));
        assertEquals("Please enter a search term", ShadowToast.getTextOfLatestToast());
    }

    /** Job 23: in flower mode a tapped result opens the graveside flower order for that person. */
    @Test
    public void flowerSearchOpensTheGravesideOrder() throws Exception {
        Intent results = search(SearchActivity.newIntentForFlowerPurchase(RuntimeEnvironment.getApplication()), "", "Hartley");
        Activity list = Robolectric.buildActivity(SearchResultsActivity.class, results).setup().get();
        shadowOf((ListView) list.findViewById(R.id.search_results)).performItemClick(3);
        Intent order = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertEquals("graveside", order.getData().getQueryParameter("type"));
        assertEquals("1001", order.getData().getQueryParameter("deceasedId"));
    }
}
