/*
 * Checks that a GPS fix given before the tour screen opens reaches that screen. With location
 * permission and the GPS feature granted, the test opens the tour for id 301 and takes the map
 * from its fragment. It waits until the map's my-location layer is on, then reads the screen's
 * private currentLocation field.
 */
package com.telrolio.activities;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.telrolio.TestSupport.fix;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: the device's fixes reach the screens (MainActivity, PersonActivity and FLSaleActivity: their own tests). */
@RunWith(RobolectricTestRunner.class)
public class DeviceLocationTest {

    @Test
    public void fixesReachTheTourScreen() throws Exception {
        server();
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(app, 37.761, -122.451);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        TourStopsActivity tour = open(TourStopsActivity.newIntent(app, 301, "Historic Walk"));
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tour.getSupportFragmentManager().findFragmentById(R.id.view_tour_stop_map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0].isMyLocationEnabled());
        // A delta of 0 demands exactly the latitude the fix carried.
        assertEquals(37.761, ReflectionHelpers.<Location>getField(tour, "currentLocation").getLatitude(), 0);
    }
}
