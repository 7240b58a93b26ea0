/*
 * A navigation route between two coordinates is drawn on a Mapbox map and stepped through maneuver
 * by maneuver. The test obtains the map from the view and waits for the route polyline. It then
 * moves forward to arrival and back to the first maneuver, checking the directions text and the
 * camera at each step.
 */
package com.telrolio.activities;

import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapBoxNavigationActivityTest {

    @Test
    public void routeIsDrawnAndSteppedThrough() throws Exception {
        server();
        // The route starts at 37.759, -122.448 and ends at 37.76, -122.45, which the polyline ends
        // are checked against below.
        MapBoxNavigationActivity activity = open(MapBoxNavigationActivity.newIntent(
                RuntimeEnvironment.getApplication(), 37.759, -122.448, 37.76, -122.45, 0.13));
        // A one-element array lets the lambda store the map it is handed.
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // The route arrives asynchronously, so the test waits until exactly one line is drawn.
        waitFor(() -> map[0].getPolylines().size() == 1);
        List<LatLng> points = map[0].getPolylines().get(0).getPoints();
        assertEquals(-122.448, points.get(0).getLongitude(), 1e-6);
        assertEquals(37.76, points.get(points.size() - 1).getLatitude(), 1e-6);

        final TextView text = activity.findViewById(R.id.directions_text);
        waitFor(() -> text.getText().toString().startsWith("Head "));
        activity.findViewById(R.id.next_maneuver).performClick();
        waitFor(() -> text.getText().toString().equals("You have arrived at your destination"));
        CameraPosition camera = map[0].getCameraPosition();
        // At arrival the camera targets the destination latitude with a 60-degree tilt.
        assertEquals(37.76, camera.target.getLatitude(), 1e-6);
        assertEquals(60, camera.tilt, 0);
        // A further next at arrival is pressed before prev, and a single prev is expected to bring
        // back a "Head" instruction.
        activity.findViewById(R.id.next_maneuver).performClick();
        activity.findViewById(R.id.prev_maneuver).performClick();
        waitFor(() -> text.getText().toString().startsWith("Head "));
        // Longitude greater than -122.4485 means the camera has moved back near the start at
        // -122.448, away from the destination at -122.45.
        assertTrue(map[0].getCameraPosition().target.getLongitude() > -122.4485);
    }
}
