/*
 * Checks the tours list in three cases. When the user is signed in, it shows the cemetery's active
 * tours followed by a favorites entry, and each entry opens the right screen. When the cemetery
 * has no tours, a notice dialog appears and its OK button closes the screen. When the screen is
 * destroyed before the tours arrive, nothing is shown. The last test routes RxJava's IO scheduler
 * to a TestScheduler, so the load is held back until after destroy and then released.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.telrolio.data.Tour;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.telrolio.TestSupport.cemetery;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.runFor;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.signIn;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToursActivityTest {

    @Test
    public void activeToursAndFavoritesWhenSignedIn() throws Exception {
        server();
        cemetery(101);
        signIn("mary@example.com", "Grave!Pass1");
        ToursActivity activity = Robolectric.buildActivity(ToursActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.tour_list);
        // The adapter is set once the tours arrive, so its presence marks the end of loading.
        waitFor(() -> list.getAdapter() != null);
        // Each title is followed by a semicolon, so one string comparison checks both order and
        // count; three entries give three separators.
        String titles = "";
        for (int i = 0; i < list.getCount(); i++) {
            titles += ((Tour) list.getItemAtPosition(i)).getTitle() + ";";
        }
        assertEquals("Historic Walk;Garden Trees;My Favorites;", titles);
        // Position 2 is the favorites entry placed after the two tours, and it opens
        // FavoritesActivity instead of a stop list.
        shadowOf(list).performItemClick(2);
        assertEquals(FavoritesActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(list).performItemClick(1);
        Intent stops = nextStarted(activity);
        assertEquals(TourStopsActivity.class.getName(), stops.getComponent().getClassName());
        assertEquals(302, stops.getIntExtra("tourId", 0));
    }

    @Test
    public void noToursShowsNoticeThatCloses() throws Exception {
        server();
        // Cemetery 103 is the one these tests expect to have no tours.
        cemetery(103);
        ToursActivity activity = Robolectric.buildActivity(ToursActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No tours", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void leavingBeforeTheToursArriveShowsNothingOnTheClosedScreen() throws Exception {
        server();
        cemetery(103);
        TestScheduler io = new TestScheduler();
        // Every request for the IO scheduler now gets the test scheduler, so the tour request
        // waits until triggerActions is called.
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            // destroy runs before triggerActions releases the load, so the result reaches a screen
            // that is already closed.
            Robolectric.buildActivity(ToursActivity.class).create().destroy();
            io.triggerActions();
        } finally {
            // Reset in finally, so the hook does not carry over into later tests even if something
            // inside try throws.
            RxJavaHooks.reset();
        }
        // Gives any posted work time to run, so that a late dialog would have appeared before the
        // test asserts that none did.
        runFor(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
