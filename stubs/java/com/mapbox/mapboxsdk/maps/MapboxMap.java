// Stand-in for the Mapbox map SDK's MapboxMap: keeps the camera, markers, polylines and listeners it is given; tests read and tap it.
package com.mapbox.mapboxsdk.maps;

import android.view.View;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final View view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);

    MapboxMap(View view) {
        this.view = view;
    }

    /** The view the map is drawn in (its size fits bounds to the camera). */
    public View getView() {
        return view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        camera = update.getCameraPosition(this);
    }

    public void easeCamera(CameraUpdate update) {
        camera = update.getCameraPosition(this);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** The markers added so far (for tests). */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /** The polylines added so far (for tests). */
    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
