/*
 * Checks the nearby-lots sale screen. Given a device position or a fixed point, it lists the
 * spaces within a radius in feet, marks them on a map, shows a price when a marker is tapped, and
 * opens the lot screen from the info window or the lot info button. Before each test, fine
 * location permission is granted and the server is started. The map helper pulls the map out of
 * the fragment. Tests feed positions through fix and then wait on the count text to know that the
 * search has finished. The other tests cover widening the radius, taps made before data arrives,
 * and following the device again after the screen comes back.
 */
package com.telrolio.fl.activities;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.telrolio.TestSupport.fix;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static com.telrolio.fl.activities.FLLotActivityTest.text;
import static com.telrolio.fl.activities.FLSearchNameActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FLSaleActivityTest {

    @Before
    public void located() throws Exception {
        // Granted up front so the screen can ask for location updates without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server();
    }

    static GoogleMap map(FragmentActivity activity) {
        // This returns a map rather than null only if getMapAsync calls back before it returns.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_nearby_map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    @Test
    public void lotsNearTheDeviceShowOnTheMapAndListAndOpen() throws Exception {
        FLSearchActivity hub = Robolectric.buildActivity(FLSearchActivity.class).setup().get();
        hub.findViewById(R.id.btn_search_nearby).performClick();
        final FLSaleActivity sale = open(nextStarted(hub));
        // Feeds the device position; the count is waited on afterwards because the search uses
        // this position.
        fix(sale, 37.76, -122.45);
        waitFor(() -> text(sale, R.id.txtCount).equals("3 spaces within 100 feet"));
        // The position is also stored on the application object, which is read back here.
        assertEquals(37.76, ((WLHApplication) sale.getApplication()).getLatitude(), 0);
        ListView list = sale.findViewById(R.id.nearby_list);
        assertEquals(3, list.getCount());
        // Row 0 is the nearest space, 27 feet away; its name, distance and unit are read as three
        // separate cells.
        assertEquals("Section: A Lot: 12 Grave: 4 27 feet", row(list, 0, R.id.cem_name) + " "
                + row(list, 0, R.id.textFeetFrom) + " " + row(list, 0, R.id.textMeasure));
        GoogleMap map = map(sale);
        Marker nearest = map.getMarkers().get(0);
        // The marker snippet holds the lot's hmisid, and the info window click passes it on as the
        // hmisid extra.
        assertEquals("3001", nearest.getSnippet());
        assertEquals("A Space: 12 Space: 4", nearest.getTitle());
        map.clickMarker(nearest);
        // The info panel appears after the tapped marker's lot details have loaded.
        waitFor(() -> sale.findViewById(R.id.viewinfo).getVisibility() == View.VISIBLE);
        assertEquals("$4500.00", text(sale, R.id.textPrice));
        map.clickInfoWindow(nearest);
        Intent lot = nextStarted(sale);
        assertEquals("3001", lot.getStringExtra("hmisid"));
        // Opening a lot finishes the sale screen.
        assertTrue(sale.isFinishing());
    }

    @Test
    public void aWiderRadiusAroundAGivenPointFindsMoreAndIsKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FLSaleActivity.class)
                .putExtra("latitude", "37.76").putExtra("longitude", "-122.45").putExtra("staticLocation", true);
        final FLSaleActivity sale = open(intent);
        waitFor(() -> text(sale, R.id.txtCount).startsWith("3 spaces"));
        SeekBar bar = sale.findViewById(R.id.seekBarFeet);
        // setProgress alone does not search. The new radius is applied when tracking stops, which
        // the test calls directly because setProgress does not fire it.
        bar.setProgress(300);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> text(sale, R.id.txtCount).equals("5 spaces within 300 feet"));
        // A new screen opened with the same intent starts at 300 feet, so the chosen radius is
        // kept between screens.
        FLSaleActivity again = open(intent);
        assertEquals("300 feet", ((TextView) again.findViewById(R.id.txtFeet)).getText().toString());
    }

    @Test
    public void tapsBeforeTheFixOrTheLotArriveDoNotCrash() throws Exception {
        FLSearchActivity hub = Robolectric.buildActivity(FLSearchActivity.class).setup().get();
        hub.findViewById(R.id.btn_search_nearby).performClick();
        final FLSaleActivity sale = open(nextStarted(hub));
        // Refresh is tapped before any position exists, and the screen must not crash.
        sale.findViewById(R.id.btnRefresh).performClick();
        fix(sale, 37.76, -122.45);
        waitFor(() -> text(sale, R.id.txtCount).equals("3 spaces within 100 feet"));
        Marker nearest = map(sale).getMarkers().get(0);
        map(sale).clickMarker(nearest);
        // The lot info button is pressed right after the marker tap, possibly before the lot's
        // details have loaded, and it still opens that lot.
        sale.findViewById(R.id.btnlotinfo).performClick();
        assertEquals("3001", nextStarted(sale).getStringExtra("hmisid"));
    }

    @Test
    public void backOnTheScreenTheDeviceIsFollowedAgain() throws Exception {
        FLSearchActivity hub = Robolectric.buildActivity(FLSearchActivity.class).setup().get();
        hub.findViewById(R.id.btn_search_nearby).performClick();
        ActivityController<FLSaleActivity> screen = Robolectric.buildActivity(FLSaleActivity.class, nextStarted(hub)).setup();
        final FLSaleActivity sale = screen.get();
        fix(sale, 37.76, -122.45);
        waitFor(() -> text(sale, R.id.txtCount).equals("3 spaces within 100 feet"));
        // Runs the lifecycle as if the user left and came back; the screen must take location
        // updates again after resume.
        screen.pause().stop().restart().start().resume();
        fix(sale, 37.7701, -122.4601);
        // A second, different position; seeing the stored latitude change shows it was received
        // after the screen came back.
        waitFor(() -> ((WLHApplication) sale.getApplication()).getLatitude() == 37.7701);
        sale.findViewById(R.id.btnRefresh).performClick();
        // Refresh searches around the new position, where only one space lies within 100 feet.
        waitFor(() -> text(sale, R.id.txtCount).equals("1 spaces within 100 feet"));
    }
}
