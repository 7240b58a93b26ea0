/*
 * Tests the plot list reached from a person screen: ticking people, moving their stored location
 * to the device fix, and photographing the ticked people in one upload. plotList opens the list as
 * admin through person 1001's plot-list button and waits for three rows. box binds a row through
 * the adapter, and can pass an earlier row to test recycled views. latitude reads a stored
 * latitude back from the service to show whether a move happened. Row 0 is person 1001, row 1 is
 * 1002 and row 2 is 1003, as the assertions show.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.telrolio.TestSupport.admin;
import static com.telrolio.TestSupport.fix;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.person;
import static com.telrolio.TestSupport.photograph;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static com.telrolio.activities.PhotoActivityTest.gravePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlotListActivityTest {

    /** The plot list of person 1001, opened from the person page. */
    private static PlotListActivity plotList() throws Exception {
        admin(RuntimeEnvironment.getApplication());
        PersonActivity page = person(1001);
        page.findViewById(R.id.person_plot_list_button).performClick();
        final PlotListActivity activity = open(nextStarted(page));
        final ListView list = activity.findViewById(R.id.nearby_list);
        // Three rows is this plot's fixture size; any other count leaves waitFor polling until it
        // gives up.
        waitFor(() -> list.getCount() == 3);
        return activity;
    }

    /** The tick box of a list row, bound into a recycled row when one is given. */
    private static CheckBox box(PlotListActivity activity, int position, View row) {
        ListView list = activity.findViewById(R.id.nearby_list);
        // Passing a non-null row makes the adapter rebind that view, as a ListView does when it
        // recycles rows.
        return list.getAdapter().getView(position, row, list).findViewById(R.id.plotCheck);
    }

    private static double latitude(int id) {
        // Reads through the app's service synchronously, so the value is what the server has
        // stored.
        return WLHApplication.getSwaggerService().getDeceasedDetails(id, "x").toBlocking().value().getLatitude();
    }

    @Test
    public void tickedPeopleAreMovedHere() throws Exception {
        server();
        // The fix is set before the list opens, so moving can use it.
        fix(RuntimeEnvironment.getApplication(), 37.7606, -122.4512);
        PlotListActivity activity = plotList();
        activity.findViewById(R.id.btnMap).performClick();
        // With nothing ticked, the map button shows a "None selected" dialog instead of moving
        // anyone.
        assertEquals("None selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        box(activity, 0, null).performClick();
        box(activity, 2, null).performClick();
        activity.findViewById(R.id.btnMap).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Location has been set".equals(ShadowToast.getTextOfLatestToast()));
        // Person 1003 (row 2, ticked) now has the fix latitude 37.7606, while 1002 (row 1, not
        // ticked) keeps 37.76.
        assertEquals(37.7606, latitude(1003), 1e-9);
        assertEquals(37.76, latitude(1002), 1e-9);
    }

    @Test
    public void noFixMovesNobody() throws Exception {
        server();
        PlotListActivity activity = plotList();
        box(activity, 0, null).performClick();
        activity.findViewById(R.id.btnMap).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Your current location could not be determined."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(37.76, latitude(1001), 1e-9);
    }

    @Test
    public void buttonsBeforeTheListArrivesSelectNothing() throws Exception {
        server();
        admin(RuntimeEnvironment.getApplication());
        PersonActivity page = person(1001);
        page.findViewById(R.id.person_plot_list_button).performClick();
        // An executor that drops every task means the list download never runs, so the list stays
        // empty.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        PlotListActivity activity = open(nextStarted(page));
        // Cancels the dialog shown during loading so the buttons can be tapped.
        ShadowDialog.getLatestDialog().cancel();
        activity.findViewById(R.id.btnPhoto).performClick();
        // With no rows, the photo button reports none selected rather than starting the camera.
        assertEquals("None selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void tickedPeopleArePhotographedAndUploaded() throws Exception {
        server();
        PlotListActivity activity = plotList();
        CheckBox box = box(activity, 0, null);
        box.performClick();
        // Row 0's view is reused for position 1, and its box must come back unticked rather than
        // carry row 0's tick.
        box = box(activity, 1, box.getRootView());
        assertFalse(box.isChecked());
        box.performClick();
        activity.findViewById(R.id.btnPhoto).performClick();
        Intent photo = nextStarted(activity);
        // The ticked ids joined by commas, in row order.
        assertEquals("1001,1002", photo.getStringExtra("peopleId"));
        PlotListPhotoActivity camera = open(photo);
        byte[] jpeg = photograph(camera);
        PlotListPreviewActivity preview = open(nextStarted(camera));
        preview.findViewById(R.id.submit_button).performClick();
        Intent back = nextStarted(preview);
        assertEquals("Image uploaded", ShadowToast.getTextOfLatestToast());
        // The screen returned to is for the first ticked person, 1001.
        assertEquals(1001, back.getIntExtra("PersonDataExtra", 0));
        // The same JPEG is stored as photo 1 of each ticked person.
        assertArrayEquals(jpeg, gravePhoto(1002, 1));
        assertArrayEquals(jpeg, gravePhoto(1001, 1));
    }
}
