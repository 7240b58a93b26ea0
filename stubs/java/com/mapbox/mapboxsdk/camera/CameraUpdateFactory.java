// Stand-in for the Mapbox map SDK's CameraUpdateFactory; bounds are fitted to the map's view with 512 dp Web Mercator tiles.
package com.mapbox.mapboxsdk.camera;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final double zoom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                CameraPosition current = mapboxMap.getCameraPosition();
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                View view = mapboxMap.getView();
                float density = view.getResources().getDisplayMetrics().density;
                double width = Math.max(view.getWidth() - 2 * padding, 1) / density;
                double height = Math.max(view.getHeight() - 2 * padding, 1) / density;
                double x = (bounds.getLonEast() - bounds.getLonWest()) / 360;
                double y = (mercator(bounds.getLatNorth()) - mercator(bounds.getLatSouth())) / (2 * Math.PI);
                double zoom = Math.min(log2(width / 512 / x), log2(height / 512 / y));
                return new CameraPosition(bounds.getCenter(), Math.max(0, Math.min(22, zoom)), 0, 0);
            }
        };
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
