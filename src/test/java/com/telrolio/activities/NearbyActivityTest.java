/*
 * Tests the nearby-decedents screen: its search radius, its result list and its map markers. A
 * search is started from the home button or from an intent with coordinates, and its radius comes
 * from a saved preference or the seek bar. The local helper open waits until the count label shows
 * the expected text, which stands for a finished search. assertRows and map then read the list
 * rows and the Google map markers. The last test holds io work on a TestScheduler to control when
 * a search answer arrives relative to a radius change or the screen closing.
 */
package com.telrolio.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;
import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.telrolio.TestSupport.cemetery;
import static com.telrolio.TestSupport.fix;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {
    /**
     * The Robolectric application shared by all tests in this class, used for preferences,
     * permissions and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static Activity open(Intent intent, final String count) throws Exception {
        final Activity activity = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
        // The count label only reads like this once a search has finished, so the wait covers the
        // background search.
        waitFor(() -> count.equals(((TextView) activity.findViewById(R.id.txtCount)).getText().toString()));
        return activity;
    }

    private static void assertRows(Activity activity, String... names) {
        ListView list = activity.findViewById(R.id.nearby_list);
        // Passing no names asserts an empty list.
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // getView with no recycled view builds each row afresh, so its name field reflects the
            // adapter's data at index i.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.cem_name);
            assertEquals(names[i], name.getText().toString());
        }
    }

    private static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.view_nearby_map)).getMapAsync(m -> map[0] = m);
        // This is null unless the callback ran during getMapAsync.
        return map[0];
    }

    /** Home button: searches around the device's fix within the default 20 feet, nearest first. */
    @Test
    public void homeButtonSearchesAroundTheDevicesFix() throws Exception {
        // The stub.data system property names the stub directory, and the first cemetery in its
        // cemeteries.json is read there.
        String all = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), "cemeteries.json")), "UTF-8");
        // Serving only that first entry lets the home screen go straight to its welcome instead of
        // the picker.
        server("cemeteries.json", "[" + JsonParser.parseString(all).getAsJsonArray().get(0) + "]");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((TextView) main.findViewById(R.id.text_view_welcome)).getText().toString().contains("Memorial Park - Glendale"));
        fix(app, 37.76, -122.4499444);
        // The search uses the location stored in the application, so the test waits until its
        // latitude is set before clicking.
        waitFor(() -> ((WLHApplication) app).getLatitude() != 0);
        main.findViewById(R.id.nearby_button).performClick();

        // With no saved radius the search uses the default of 20 feet.
        Activity activity = open(shadowOf(main).getNextStartedActivity(), "3 decedents within 20 feet");
        assertRows(activity, "Thomas Hartley", "Margaret Ann Hartley", "Walter James Hartley");
        assertEquals(3, map(activity).getMarkers().size());
        shadowOf((ListView) activity.findViewById(R.id.nearby_list)).performItemClick(0);
        // The first row, the nearest person, opens the person screen with id 1003.
        assertEquals(1003, shadowOf(activity).getNextStartedActivity().getIntExtra("PersonDataExtra", 0));
    }

    /** The saved radius widens the search; a marker's info window opens its person; a 0 radius becomes 1. */
    @Test
    public void radiusFromPreferenceAndSeekBar() throws Exception {
        server();
        cemetery(101);
        // A saved progress of 100 sets the first search to 100 feet.
        app.getSharedPreferences("preference_progress", Context.MODE_PRIVATE).edit().putInt("key_progress", 100).commit();
        Activity activity = open(NearbyActivity.newIntent(app, 37.76, -122.4499444), "5 decedents within 100 feet");
        assertRows(activity, "Thomas Hartley", "Margaret Ann Hartley", "Walter James Hartley", "Henry Morrow", "Eleanor Rose Morrow");
        GoogleMap map = map(activity);
        // Markers follow row order, so index 4 is the fifth row, Eleanor Rose Morrow.
        Marker eleanor = map.getMarkers().get(4);
        assertEquals("Eleanor Rose Morrow", eleanor.getTitle());
        map.clickInfoWindow(eleanor);
        assertEquals(1004, shadowOf(activity).getNextStartedActivity().getIntExtra("PersonDataExtra", 0));

        SeekBar seekBar = activity.findViewById(R.id.seekBarFeet);
        seekBar.setProgress(0);
        // The search reruns when the touch on the seek bar ends, so the test calls that listener
        // directly after setting the progress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        final TextView count = activity.findViewById(R.id.txtCount);
        // Progress 0 becomes a radius of 1 foot, and within 1 foot only the nearest person
        // remains.
        waitFor(() -> count.getText().toString().equals("1 decedents within 1 feet"));
        assertRows(activity, "Thomas Hartley");
        // The radius stored back is 1, not the 0 set on the bar.
        assertEquals(1, app.getSharedPreferences("preference_progress", Context.MODE_PRIVATE).getInt("key_progress", 0));
    }

    /** A search that finds nobody empties the list and the markers of the search before. */
    @Test
    public void aSearchThatFindsNobodyEmptiesTheListAndMarkers() throws Exception {
        server();
        cemetery(101);
        // This longitude differs from the other tests, so at 1 foot nobody is in range while 20
        // feet still finds three.
        Activity activity = open(NearbyActivity.newIntent(app, 37.76, -122.4499583), "3 decedents within 20 feet");
        assertEquals(3, map(activity).getMarkers().size());
        SeekBar seekBar = activity.findViewById(R.id.seekBarFeet);
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        final TextView count = activity.findViewById(R.id.txtCount);
        waitFor(() -> count.getText().toString().equals("0 decedents within 1 feet"));
        assertRows(activity);
        // Markers from the earlier search are removed as well, not only the rows.
        assertEquals(0, map(activity).getMarkers().size());
    }

    /** A new radius drops the search still running for the old one; closing the screen drops the one then running. */
    @Test
    public void aNewRadiusOrClosingDropsTheRunningSearch() throws Exception {
        server();
        cemetery(101);
        final TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            // The search this setup starts waits on the test scheduler until triggered.
            ActivityController<NearbyActivity> screen = Robolectric.buildActivity(NearbyActivity.class, NearbyActivity.newIntent(app, 37.76, -122.4499444)).setup();
            SeekBar seekBar = screen.get().findViewById(R.id.seekBarFeet);
            TextView count = screen.get().findViewById(R.id.txtCount);
            seekBar.setProgress(0);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            // Both the setup search and the 1-foot search run here. The count shows 1 foot, so the
            // answer for the older radius didn't overwrite it.
            io.triggerActions();
            ShadowLooper.idleMainLooper();
            assertEquals("1 decedents within 1 feet", count.getText().toString());

            seekBar.setProgress(100);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            // The screen is destroyed while the 100-foot search is still queued.
            screen.pause().stop().destroy();
            io.triggerActions();
            ShadowLooper.idleMainLooper();
            // The label still reads refreshing, so the 100-foot answer never reached the destroyed
            // screen.
            assertEquals(app.getString(R.string.lbl_refreshing_results), count.getText().toString());
        } finally {
            // Clearing the hook in finally restores the normal io scheduler for later tests.
            RxJavaHooks.setOnIOScheduler(null);
        }
    }
}
