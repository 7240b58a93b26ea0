/*
 * Checks the tour stops screen, which loads a tour's stops into a numbered list and into map
 * markers. Each kind of stop opens its own screen: a person's details, a stop detail carrying its
 * type, or a nested tour. The tour helper builds the intent through TourStopsActivity.newIntent
 * with an id and a title, then opens it. Tests wait for the background load before they inspect
 * the list or the map. The last two tests swap in one server response so that loading fails, then
 * check that the loading views are hidden and an error toast is shown.
 */
package com.telrolio.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.PersonDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.telrolio.TestSupport.cemetery;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourStopsActivityTest {

    private static TourStopsActivity tour(int id) throws Exception {
        // The title given here is the one the header is expected to show.
        return open(TourStopsActivity.newIntent(RuntimeEnvironment.getApplication(), id, "Historic Walk"));
    }

    @Test
    public void numberedStopsOnMapAndListEachOpenTheirScreen() throws Exception {
        server();
        cemetery(101);
        TourStopsActivity activity = tour(301);
        final ListView list = activity.findViewById(R.id.tour_stop_list);
        waitFor(() -> list.getCount() == 5);
        assertEquals("Historic Walk", ((TextView) activity.findViewById(R.id.txtTourTitle)).getText().toString());
        // Builds the third row straight from the adapter; index 2 is the stop whose sort-order
        // cell reads "3".
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("3", ((TextView) row.findViewById(R.id.sortOrder)).getText().toString());
        assertEquals("The Old Oak", ((TextView) row.findViewById(R.id.tour_stop_title)).getText().toString());
        // A one-element array lets the lambda hand out the map. The test relies on getMapAsync
        // calling back before it returns, because map[0] is read on the next line.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_tour_stop_map))
                .getMapAsync(m -> map[0] = m);
        List<Marker> markers = map[0].getMarkers();
        // The map holds five markers, one for each of the five stops in the list.
        assertEquals(5, markers.size());
        assertEquals("Walter James Hartley", markers.get(0).getTitle());
        assertEquals(37.7601, markers.get(1).getPosition().latitude, 1e-9);

        // Each click starts one activity, so each nextStarted call reads the intent for the click
        // just made.
        shadowOf(list).performItemClick(0);
        Intent person = nextStarted(activity);
        assertEquals(1001, ((PersonDetails) person.getParcelableExtra("PersonDetailsExtra")).getId());
        map[0].clickInfoWindow(markers.get(1));
        assertEquals("Landmark", nextStarted(activity).getStringExtra("StopTypeExtra"));
        shadowOf(list).performItemClick(2);
        assertEquals("Tree", nextStarted(activity).getStringExtra("StopTypeExtra"));
        // The fifth stop is itself a tour, so it reopens this same screen class with the child
        // tour id 302.
        shadowOf(list).performItemClick(4);
        Intent nested = nextStarted(activity);
        assertEquals(TourStopsActivity.class.getName(), nested.getComponent().getClassName());
        assertEquals(302, nested.getIntExtra("tourId", 0));
    }

    @Test
    public void failedLoadHidesTheLoadingView() throws Exception {
        // The only stop returned has the string id "x", which the test expects to make the load
        // fail.
        server("tourstops.json", "[{\"id\": \"x\", \"tourId\": 301, \"sortOrder\": 1, \"type\": \"tour\"}]");
        final TourStopsActivity activity = tour(301);
        // Waits on the loading view rather than on the list, because a failed load leaves the list
        // empty and a count check would pass at once.
        waitFor(() -> activity.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) activity.findViewById(R.id.tour_stop_list)).getCount());
        assertEquals("Error loading details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStopDetailsHideTheLoadingOverlay() throws Exception {
        server();
        final TourStopsActivity activity = tour(301);
        final ListView list = activity.findViewById(R.id.tour_stop_list);
        waitFor(() -> list.getCount() == 5);
        // The stop list loads with the default data first. Only then is the person lookup swapped
        // for an empty array, so clicking the first stop finds no details.
        server("deceased.json", "[]");
        shadowOf(list).performItemClick(0);
        waitFor(() -> "Error loading details".equals(ShadowToast.getTextOfLatestToast()));
        // After the error, the per-stop overlay must be hidden, not just the list's loading view.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingTourStop).getVisibility());
    }
}
