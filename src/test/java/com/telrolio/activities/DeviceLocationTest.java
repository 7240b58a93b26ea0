package com.telrolio.activities;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.telrolio.TestSupport.fix;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: the device's fixes reach the screens (PersonActivity and FLSaleActivity: their own tests). */
@RunWith(RobolectricTestRunner.class)
public class DeviceLocationTest {

    @Test
    public void fixesReachTheWelcomeAndTourScreens() throws Exception {
        server();
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        fix(app, 37.761, -122.451);
        waitFor(() -> ((WLHApplication) app).getLatitude() == 37.761);
        assertEquals(-122.451, ((WLHApplication) app).getLongitude(), 0);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        TourStopsActivity tour = open(TourStopsActivity.newIntent(app, 301, "Historic Walk"));
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tour.getSupportFragmentManager().findFragmentById(R.id.view_tour_stop_map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0].isMyLocationEnabled());
        assertEquals(37.761, ReflectionHelpers.<Location>getField(tour, "currentLocation").getLatitude(), 0);
    }
}
