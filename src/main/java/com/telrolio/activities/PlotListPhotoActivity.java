/*
 * Reuses PhotoActivity's capture but replaces its result handling. Instead of uploading, it
 * collects the last GPS fix and the compass heading and passes them to the preview screen,
 * together with the photo path, the person id and a people id string. The orientation sensor
 * listener runs from onCreate to onDestroy, so direction holds the latest heading.
 */
package com.telrolio.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.telrolio.data.Person;

/**
 * Takes a photo of the selected plots as PhotoActivity does and hands it, with the last fix and
 * the compass heading, to PlotListPreviewActivity.
 */
public class PlotListPhotoActivity extends PhotoActivity implements SensorEventListener {

    private String peopleId;
    private SensorManager sensorManager;
    /**
     * Azimuth in degrees from the orientation sensor; it stays 0 if the device has no such sensor.
     */
    private float direction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peopleId = getIntent().getStringExtra("peopleId");

        // The heading keeps updating while the camera is in front, so it is current when the
        // photo comes back.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientation != null) {
            sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION, values[0] is the azimuth, from 0 to 360 degrees.
        direction = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so PhotoActivity's upload never runs here. Without a fix, latitude
        // and longitude are sent as "0.0". The heading is truncated, so 271.8 is sent as "271".
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            Location fix = lastFix();
            double latitude = fix != null ? fix.getLatitude() : 0;
            double longitude = fix != null ? fix.getLongitude() : 0;
            Person plotPerson = new Person(this);
            plotPerson.setId(person.getId());
            startActivity(PlotListPreviewActivity.newIntent(this, plotPerson, peopleId, image.getAbsolutePath(),
                    String.valueOf(latitude), String.valueOf(longitude), String.valueOf((int) direction)));
        }
        // The screen closes for every result, including a cancelled capture.
        finish();
    }

    private Location lastFix() {
        // Without the fine-location permission no fix is read, and the caller falls back to 0.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
