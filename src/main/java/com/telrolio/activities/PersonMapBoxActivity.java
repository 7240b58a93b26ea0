/*
 * Displays a single grave on a Mapbox map from a SearchResult parcelled into the intent. onCreate
 * reads the person, sets the header, and creates the MapView with a satellite-streets style before
 * asking for the map. onMapReady then adds a marker and eases the camera to it. The remaining
 * methods pass each activity lifecycle event on to the MapView, which needs them to load, pause
 * and release its resources.
 */
package com.telrolio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

/**
 * Shows one grave on a Mapbox map: a marker titled with the person's name, with the camera on it.
 */
public class PersonMapBoxActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String EXTRA_PERSON = "person";
    private MapView mapView;
    private SearchResult person;

    public static Intent newIntent(Context context, SearchResult person) {
        Intent intent = new Intent(context, PersonMapBoxActivity.class);
        intent.putExtra(EXTRA_PERSON, person);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_person_map_box);
        // The person extra must be present, since the title uses it right away and onMapReady uses
        // it later; newIntent is the way to put it there.
        person = getIntent().getParcelableExtra(EXTRA_PERSON);

        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(tfTitle);
        textTitle.setText(person.getFullName());

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setStyleUrl("mapbox://styles/mapbox/satellite-streets-v10");
        // MapView.onCreate must receive the saved state and run before getMapAsync so the map can
        // restore and start loading.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        LatLng point = new LatLng(person.getLatitude(), person.getLongitude());
        mapboxMap.addMarker(new MarkerOptions().position(point).title(person.getFullName()));
        // Zoom 18 is one level wider than the Google map screen's 19.
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLngZoom(point, 18));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle override calls super first and then the matching MapView method. Leaving
        // one out would stop the map from following the activity's state.
        mapView.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
