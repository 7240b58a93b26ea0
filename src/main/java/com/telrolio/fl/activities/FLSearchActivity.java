/*
 * Shows a search screen with three buttons: search by name, search by location, and nearby sale.
 * Each button starts another activity for a result. The nearby-sale button reads the latitude and
 * longitude held in the shared WLHApplication object and sends them along. A back control finishes
 * the screen, and a context control opens an Options/About menu whose contents depend on intMenu.
 * As a LocationListener, observeUserLocation subscribes the activity to one location provider, and
 * onLocationChanged writes each fix into WLHApplication for the nearby-sale click to read.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.activities.AboutActivity;
import com.telrolio.activities.PreferencesActivity;
import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

public class FLSearchActivity extends Activity implements LocationListener {

    /**
     * MENU_CONTEXT is compared with intMenu to choose which menu to build, while the item ids are
     * what onContextItemSelected switches on, so MENU_CONTEXT and MENU_ITEM_OPTIONS can both be 0
     * without clashing.
     */
    private final int MENU_CONTEXT = 0;
    private final int MENU_ITEM_OPTIONS = 0;
    private final int MENU_ITEM_ABOUT = 1;
    private LocationManager locationManager;
    /**
     * Starts at 0, equal to MENU_CONTEXT, so the Options/About menu is selected even before any
     * click sets it.
     */
    private int intMenu = 0;
    private Typeface tfLight;
    private ImageButton nearbySale;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein,R.anim.activityfadeout);
        setContentView(R.layout.activity_fl_search);
        // The light font is loaded from the app's assets and used only for the title text.
        tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        ImageButton btnName = (ImageButton) findViewById(R.id.btn_search_name);
        ImageButton btnLoc = (ImageButton) findViewById(R.id.btn_search_loc);
        ImageButton btnNearbySale = (ImageButton) findViewById(R.id.btn_search_nearby);

        View.OnClickListener clickName = new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // All three buttons use the same request code 123, so a returned result cannot be
                // told apart by its code.
                int REQUEST_CODE = 123;
                Intent intent = new Intent(FLSearchActivity.this, FLSearchNameActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        };
        View.OnClickListener clickLoc = new View.OnClickListener() {
            @Override
            public void onClick (View v){
                int REQUEST_CODE = 123;
                Intent intent = new Intent(FLSearchActivity.this, FLSearchLocActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        };
        View.OnClickListener clickNearbySale = new View.OnClickListener() {
            @Override
            public void onClick (View v){
                int REQUEST_CODE = 123;
                Intent intent = new Intent(FLSearchActivity.this, FLSaleActivity.class);
                // Concatenating with "" turns each double into a String extra, so a stored
                // latitude of 40.7 is sent as "40.7" and the receiver must read it as a string.
                intent.putExtra("latitude", "" + ((WLHApplication) getApplication()).getLatitude());
                intent.putExtra("longitude", "" + ((WLHApplication) getApplication()).getLongitude());
                Log.i("FLSearchActivity", "Intent gets lat: " + ((WLHApplication) getApplication()).getLatitude() + ", long: " + ((WLHApplication) getApplication()).getLongitude());
                startActivityForResult(intent, REQUEST_CODE);
            }
        };
        btnNearbySale.setOnClickListener(clickNearbySale);
        btnName.setOnClickListener(clickName);
        btnLoc.setOnClickListener(clickLoc);
        textTitle.setTypeface(tfLight);
        // This runs after setContentView, because makeNav looks up btnBack and btnContext in the
        // inflated layout.
        makeNav();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void makeNav() {

        View btnBack = findViewById(R.id.btnBack);
        View btnContext = findViewById(R.id.btnContext);

        View.OnClickListener clickBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        View.OnClickListener clickContext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registering only for this one call means a long press never opens the menu.
                // MENU_CONTEXT selects the main menu in onCreateContextMenu.
                intMenu = MENU_CONTEXT;
                registerForContextMenu(v);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        };

        btnBack.setOnClickListener(clickBack);
        btnContext.setOnClickListener(clickContext);

    }

    /**
     * Subscribes this activity to at most one provider. If both network and GPS are present and
     * enabled, the network subscription is dropped and only GPS remains.
     */
    private void observeUserLocation() {

        // Start or use location based services
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        PackageManager pm = getPackageManager();
        Boolean locationAvailable = false;

        // Try using the cellular triangulation method first
        Boolean locationNetwork = false,locationGPS = false;
        if(pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)) {
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Updates come at most every 15000 ms and only after a move of at least 2 metres.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000L, 2.0F, this);
                locationAvailable = true;
                locationNetwork = true;
            }
        }

        // Try the GPS method next
        if(pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)){
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // If we have both enabled, don't listen to both, just GPS
                if(locationNetwork) {
                    // removeUpdates(this) removes every subscription held by this listener, which
                    // here is only the network one, before GPS is requested.
                    locationManager.removeUpdates(this);
                    locationNetwork = false;
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000L, 2.0F, this);
                locationAvailable = true;
                locationGPS = true;
            }
        }

        // If we don't have any location based services, let the user know
        if(!locationAvailable && !locationGPS && !locationNetwork){
            Toast.makeText(
                    this,
                    getResources().getString(R.string.lbl_unable_to_determine_location),
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Any other intMenu value leaves the menu empty.
        if(intMenu == MENU_CONTEXT){
            menu.add(0, MENU_ITEM_OPTIONS, 0, "Options");
            menu.add(0, MENU_ITEM_ABOUT, 0, "About");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Unmatched ids do nothing, yet the method still returns true, so every selection counts
        // as handled.
        switch(item.getItemId()){
            case MENU_ITEM_OPTIONS:
                Intent intent = new Intent(this,PreferencesActivity.class);
                startActivity(intent);
                break;
            case MENU_ITEM_ABOUT:
                Intent intentAbout = new Intent(this,AboutActivity.class);
                startActivity(intentAbout);
                break;
        }
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix makes the button held in nearbySale visible, enabled, fully opaque and free of
        // any colour filter.
        nearbySale.setVisibility(View.VISIBLE);
        nearbySale.setEnabled(true);
        nearbySale.setAlpha(1f);
        nearbySale.getBackground().setColorFilter(null);
        Log.d("FLSearchActivity", "Location Changed Called with: " + location.getProvider() + " accuracy: " + location.getAccuracy());
        ((WLHApplication) getApplication()).setLatitude(location.getLatitude());
        ((WLHApplication) getApplication()).setLongitude(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status and provider changes are ignored, so a disabled provider leaves the last stored
        // coordinates in place.
        return;
    }

    @Override
    public void onProviderEnabled(String provider) {
        return;
    }

    @Override
    public void onProviderDisabled(String provider) {
        return;
    }
}
