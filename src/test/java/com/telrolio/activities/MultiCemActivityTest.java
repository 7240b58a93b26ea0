/*
 * The cemetery picker is tested on its own: how it hands a chosen cemetery to the home screen, how
 * it fetches a list when given none, and how it reports an empty or failed fetch. Home screens
 * come from MainActivityTest.home or from a scheduler held back, and intents are followed from
 * screen to screen through Robolectric's started-activity queue. The IO-hook test resets RxJava in
 * finally so later tests are unaffected.
 */
package com.telrolio.activities;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.telrolio.TestSupport.cemeteryMulti;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static com.telrolio.TestSupport.contextMenu;
import static com.telrolio.activities.MainActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiCemActivityTest {

    @Test
    public void aPickedCemeteryBecomesTheWelcomeAndCanBeSwitched() throws Exception {
        server();
        // home() ends with the picker intent queued, and open starts that picker.
        MultiCemActivity picker = open(shadowOf(home()).getNextStartedActivity());
        ListView list = picker.findViewById(R.id.search_results);
        // Of the default stub cemeteries, two reach the picker list.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).clickFirstItemContainingText("Hollywood Hills");
        // The picker closes once a choice is made and opens the home screen with it.
        assertTrue(picker.isFinishing());
        final MainActivity main = open(shadowOf(picker).getNextStartedActivity());
        final TextView welcome = main.findViewById(R.id.text_view_welcome);
        // The welcome text fills in asynchronously after the chosen cemetery is applied.
        waitFor(() -> welcome.getText().toString().contains("Hollywood Hills"));
        // The title shows Forest Lawn, not the cemetery name that appears in the welcome.
        assertEquals("Forest Lawn", ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
        main.findViewById(R.id.btnBack).performClick();
        // Back from the home screen returns to the picker instead of simply closing.
        assertEquals(MultiCemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        contextMenu(main, "Switch cemetery");
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
        // The intent started by Switch cemetery again carries the full list, including cemeteries
        // other than the one chosen.
        Intent switched = shadowOf(main).getNextStartedActivity();
        assertTrue(switched.getStringExtra("cemeteries_data").contains("Glendale"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAListItFetchesOneOrSaysThereIsNone() throws Exception {
        server();
        // Started without the list extra, the picker requests the list itself. The adapter appears
        // only once that answer arrives.
        final MultiCemActivity picker = Robolectric.buildActivity(MultiCemActivity.class).setup().get();
        final ListView list = picker.findViewById(R.id.search_results);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(shadowOf(list).findIndexOfItemContainingText("Glendale") >= 0);

        // An empty array gives no rows, so the picker reports that nothing was found.
        server("cemeteries.json", "[]");
        Robolectric.buildActivity(MultiCemActivity.class).setup();
        waitFor(() -> "No results found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A fetch the server fails (its answer here a 500) says so instead of leaving an empty screen. */
    @Test
    public void aFailedFetchAsksToTryAgain() throws Exception {
        // organizationId holds an object where the other stubs use a number.
        server("cemeteries.json", "[{\"organizationId\": {}}]");
        Robolectric.buildActivity(MultiCemActivity.class).setup();
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Switch cemetery picked while the home screen still loads its list opens a picker that fetches one. */
    @Test
    public void switchingBeforeTheHomeScreenLoadsFetchesTheList() throws Exception {
        server();
        // cemeteryMulti is given one cemetery entry before the home screen starts.
        cemeteryMulti("{\"id\":101,\"name\":\"Memorial Park - Glendale\"}");
        TestScheduler io = new TestScheduler();
        // The io hook is installed only while the screen is set up. Its list request lands on this
        // scheduler and is never triggered, so the home screen stays loading.
        RxJavaHooks.setOnIOScheduler(s -> io);
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            RxJavaHooks.reset();
        }
        // Switch cemetery is chosen while no list has arrived, so the picker it opens has to fetch
        // one.
        contextMenu(main, "Switch cemetery");
        MultiCemActivity picker = open(shadowOf(main).getNextStartedActivity());
        final ListView list = picker.findViewById(R.id.search_results);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(shadowOf(list).findIndexOfItemContainingText("Glendale") >= 0);
    }
}
