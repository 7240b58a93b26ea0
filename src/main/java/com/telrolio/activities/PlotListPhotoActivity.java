package com.telrolio.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.telrolio.app.WLHApplication;
import com.telrolio.data.Person;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

import java.io.File;

/**
 * Takes a photo of the selected plots with the device's camera and hands it, with the last fix and
 * the compass heading, to PlotListPreviewActivity.
 */
public class PlotListPhotoActivity extends Activity implements SensorEventListener {

    private static final int REQUEST_PHOTO = 1;
    private SearchResult person;
    private String peopleId;
    private File image;
    private SensorManager sensorManager;
    private float direction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_photo);

        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(tfTitle);
        textTitle.setText(((WLHApplication) getApplication()).getAppTitle());

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        person = getIntent().getParcelableExtra("person");
        peopleId = getIntent().getStringExtra("peopleId");

        // The heading keeps updating while the camera is in front, so it is current when the
        // photo comes back.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientation != null) {
            sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_NORMAL);
        }

        image = new File(getExternalFilesDir(null), "plot_photo.jpg");
        if (savedInstanceState == null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
            startActivityForResult(camera, REQUEST_PHOTO);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        direction = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            Location fix = lastFix();
            double latitude = fix != null ? fix.getLatitude() : 0;
            double longitude = fix != null ? fix.getLongitude() : 0;
            Person plotPerson = new Person(this);
            plotPerson.setId(person.getId());
            plotPerson.setFirstName(person.getFirstName());
            plotPerson.setLastName(person.getLastName() != null ? person.getLastName() : "");
            startActivity(PlotListPreviewActivity.newIntent(this, plotPerson, peopleId, image.getAbsolutePath(),
                    String.valueOf(latitude), String.valueOf(longitude), String.valueOf((int) direction)));
        }
        finish();
    }

    private Location lastFix() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return fix != null ? fix : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
