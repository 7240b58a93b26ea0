// Stand-in for Google Play services' CameraUpdateFactory; bounds are fitted to the view with 256 dp Web Mercator tiles.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                float density = view.getResources().getDisplayMetrics().density;
                // A view not yet laid out counts as 1 px here, whereas Play services'
                // newLatLngBounds throws IllegalStateException for a map of size 0.
                double width = Math.max(view.getWidth() - 2 * padding, 1) / density;
                double height = Math.max(view.getHeight() - 2 * padding, 1) / density;
                double x = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double y = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoom = Math.min(log2(width / 256 / x), log2(height / 256 / y));
                return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)), 0, 0);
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
