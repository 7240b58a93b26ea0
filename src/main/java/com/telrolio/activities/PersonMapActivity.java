/*
 * Displays a single grave on a Google map. onCreate reads the location and label from the intent,
 * either from a serialized Person with an optional owner string or from separate latitude,
 * longitude and name extras. It stores them in fields, sets the header and asks the map fragment
 * for its map. onMapReady runs later and uses those fields to place a marker and move the camera.
 */
package com.telrolio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telrolio.data.Person;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

/**
 * Shows one grave on a Google map: a marker titled with the person's name, with the camera on it.
 * Takes a Person (with "owner") or "latitude"/"longitude"/"name" extras.
 */
public class PersonMapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * These fields are filled in onCreate before getMapAsync, so they are set by the time
     * onMapReady reads them.
     */
    private double latitude;
    private double longitude;
    private String name;
    private String owner;

    /**
     * Writes only the separate extras, so an intent built here takes the else branch in onCreate
     * and owner stays null.
     */
    public static Intent newIntent(Context context, SearchResult person) {
        Intent intent = new Intent(context, PersonMapActivity.class);
        intent.putExtra("latitude", person.getLatitude());
        intent.putExtra("longitude", person.getLongitude());
        intent.putExtra("name", person.getFullName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_person_map);

        Person person = (Person) getIntent().getSerializableExtra("person");
        if (person != null) {
            latitude = person.getLatitude();
            longitude = person.getLongitude();
            name = person.getFullName();
            owner = getIntent().getStringExtra("owner");
        } else {
            // Missing coordinates default to 0.0, which puts the marker at latitude 0, longitude
            // 0.
            latitude = getIntent().getDoubleExtra("latitude", 0.0);
            longitude = getIntent().getDoubleExtra("longitude", 0.0);
            name = getIntent().getStringExtra("name");
        }

        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(tfTitle);
        textTitle.setText(name);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.person_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng point = new LatLng(latitude, longitude);
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.getUiSettings().setZoomControlsEnabled(true);
        // owner is null on the extras path, which gives a marker with no snippet.
        map.addMarker(new MarkerOptions().position(point).title(name).snippet(owner));
        // Zoom 19 is a close view; the camera animates to the point instead of jumping.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 19));
    }
}
