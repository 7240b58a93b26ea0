/*
 * Shows nearby lots for sale as map markers and list rows, searching within a radius in feet
 * picked on a seek bar. The search point comes either from intent extras (static mode) or from
 * fused location fixes filtered by isBetterLocation. refreshResults starts a
 * NearbyPersonDownloader whose reply arrives in onNetworkCallComplete, which adds distances,
 * sorts, and passes the list to displayPeople to draw markers and rows. Tapping a marker runs the
 * inner info window adapter, which records the selected id and marker and starts a lot lookup
 * whose reply fills the price panel. The callbacks share the refreshing flag, currentLocation,
 * selectedid and selectedmarker, and map stays null until onMapReady runs.
 */
package com.telrolio.fl.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.LocationSource.OnLocationChangedListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telrolio.activities.Cemetery360Activity;
import com.telrolio.app.Installation;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.DistanceComparator;
import com.telrolio.data.NearbyPersonDownloader;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.data.Person;
import com.telrolio.fl.data.FLLot;
import com.telrolio.fl.data.FLLotDownloader;
import com.telrolio.fl.data.FLNearbyPersonAdapter;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is its own Play services connection callback, fused location listener, map location
 * source and listener for the nearby search reply.
 */
public class FLSaleActivity extends FragmentActivity implements
        NetworkCallListener,
        LocationSource,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
		 {
	
	/**
	 * Two minutes in milliseconds; isBetterLocation compares fix timestamps against it in both
	 * directions.
	 */
	private static final int TWO_MINUTES = 120000;
	/**
	 * Connected in onCreate and onStart and disconnected in onStop, so location updates stop while
	 * the activity is not visible.
	 */
	private GoogleApiClient locationclient;
	private LocationRequest locationrequest;
    /**
     * Only failures that carry a resolution are acted on, by launching the resolution activity
     * with request code 9000; any other failure is ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Called when there was an error connecting to Google Play Services
        if (connectionResult.hasResolution()) {

            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Updates are requested only when fine or coarse location permission is granted. In static
     * mode currentLocation is already set from the extras, so the search runs here at once;
     * otherwise the first accepted fix starts it.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Called when GoogleApiClient connected
		if( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || 
			ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
        // Fixes from this request are delivered to onLocationChanged on this activity.
        LocationServices.FusedLocationApi.requestLocationUpdates(locationclient, locationrequest, this );

        if (staticLocation)
        {
            refreshResults();
        }
		}
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Called when GoogleApiClient was suspended
    }



	private GoogleMap map;
	private Location currentLocation;   
	/**
	 * Lets only the first accepted fix start a search on its own; later fixes just move the map's
	 * location dot.
	 */
	private boolean firstLocation = true;
	/**
	 * Search radius in feet; drawForm reloads it from preferences with a default of 100, and the
	 * seek bar never saves less than 1.
	 */
	private int currentProgress = 100;
	private int newProgressValue;
	/**
	 * Preference key and file name under which the radius is stored between runs.
	 */
	private String Key_PROGRESS = "key_progress";
	private String PREFERENCE_PROGRESS_FL_NEARBY_SALE = "preference_progress_fl_nearby_sale";
	private TextView textView;
	private SeekBar seekBar;
	private SharedPreferences sharedPreferences;
	/**
	 * Set by the map through activate and cleared by deactivate; fixes passed to it move the
	 * my-location dot.
	 */
	private LocationSource.OnLocationChangedListener listener;
	private ProgressDialog progressDialog;	
	private FLNearbyPersonAdapter dataSource;
	private ArrayList<Person> people;
	/**
	 * True from the start of a nearby search until its reply arrives in onNetworkCallComplete.
	 */
	private Boolean refreshing = false;
	private Animation animation = null;
	private ImageView btnRefresh = null;
	/**
	 * One icon shared by every marker; a map click puts it back on the selected marker.
	 */
	private BitmapDescriptor iconnotselected;
	/**
	 * Coordinates read from the intent extras; used as the static search point and as the 360
	 * button's fallback position.
	 */
	private String latitude = "";
	private String longitude = "";
	/**
	 * Snippet of the last tapped marker, which displayPeople fills with the person's HMIS id;
	 * cleared after each new result set.
	 */
	private String selectedid = "";
	/**
	 * Null until the first marker tap; the lot button and the info window click read its position.
	 */
	private Marker selectedmarker = null;
	private TextView textPrice;
	private TextView textSubInfo;
	private TextView textLotId;
	/**
	 * Last lot reply whose id matched selectedid; read by the 360 button.
	 */
	private FLLot currentlot = null;
	/**
	 * viewGrabbing shows while a lot lookup runs, viewInfo shows its price and id, and
	 * viewLotButton opens FLLotActivity.
	 */
	private View viewGrabbing;
	private View viewInfo;
	private View viewLotButton;
    private boolean staticLocation = false;

	    /**
	     * The activity must be started with extras, since getExtras is used without a null check.
	     * Views are looked up before drawForm and before any listener that uses them is attached.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);

		setContentView(R.layout.activity_forsale);
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
		// Indeterminate, cancelable dialog; it is dismissed when the first search reply arrives.
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.lbl_searching), getResources().getString(R.string.lbl_finding_nearby_lots), true, true);
		iconnotselected = BitmapDescriptorFactory.fromResource(R.drawable.mapmarker);
		textPrice = (TextView) findViewById(R.id.textPrice);
		textLotId = (TextView) findViewById(R.id.textLotID);
		textSubInfo = (TextView) findViewById(R.id.textSubInfo);
		viewGrabbing = findViewById(R.id.viewgrabbing);
		viewInfo = findViewById(R.id.viewinfo);
		viewLotButton = findViewById(R.id.btnlotinfo);

        locationclient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Create the LocationRequest object
        locationrequest = LocationRequest.create();


        locationclient.connect();

        // Use high accuracy
        locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Request updates as fast as possible
        locationrequest.setInterval(0);

		View cem360 = findViewById(R.id.cem360_button);
		// Hidden until a non-empty result set arrives, when displayPeople shows it.
		cem360.setVisibility(View.GONE);

		// Wires the refresh button and seek bar and loads the saved radius; onResume calls it
		// again.
		this.drawForm();


        Bundle extras = getIntent().getExtras();
        latitude = extras.getString("latitude");
        longitude = extras.getString("longitude");

        staticLocation = extras.getBoolean("staticLocation", false);

        // In static mode the extras must hold numeric strings, since parseDouble throws on null or
        // unparseable text. The fix is given the provider name "NONE" and never changes
        // afterwards.
        if (staticLocation)
        {
            Location loc = new Location("NONE");
            loc.setLatitude(Double.parseDouble(latitude));
            loc.setLongitude(Double.parseDouble(longitude));
            currentLocation = loc;

        }

        Log.d("FLSaleActivity", "Got lat/long " + latitude + "," + longitude);
	 
		// A failure here is only logged; map setup continues.
		try {
			MapsInitializer.initialize(this.getBaseContext());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.view_nearby_map);
        // map stays null until this callback runs; every listener below is attached inside it.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap)
            {
		map = googleMap;

		map.setOnCameraChangeListener(new OnCameraChangeListener()
		{
                    @Override
                    public void onCameraChange(CameraPosition pos)
                    {
                        // Zoom above 17 switches to hybrid imagery, so zoom 18 shows hybrid and 17
                        // shows normal. The current type is checked first so the map type is not
                        // set again on every camera move.
                        if (pos.zoom > 17)
                        {
                            if (map.getMapType() != GoogleMap.MAP_TYPE_HYBRID)
                            {
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            }
                        }
                        else
                        {
                            if (map.getMapType() != GoogleMap.MAP_TYPE_NORMAL)
                            {
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            }
                        }

                    }
		});

		// Opens FLLotActivity for the tapped lot and finishes this activity, unlike the lot info
		// button, which keeps it on the back stack.
		map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() 
		{
                    @Override
                    public void onInfoWindowClick(Marker marker) 
                    {
                        Intent intent = new Intent(getApplicationContext(), FLLotActivity.class);
                        // Uses the id and position of the last tapped marker; both are set by the
                        // info window adapter.
                        intent.putExtra("hmisid", selectedid);
                        intent.putExtra("fromnearby", "yes");
                        intent.putExtra("latitude", "" + selectedmarker.getPosition().latitude);
                        intent.putExtra("longitude", "" + selectedmarker.getPosition().longitude);
                        intent.putExtra("phonesales", "");
                        intent.putExtra("phonerecords", "");
					startActivity(intent);
                        finish();
                    }
		});

        // Hides the lot button and restores the plain icon, but selectedid and selectedmarker stay
        // set.
        map.setOnMapClickListener(new OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng point) 
                    {
				viewLotButton.setVisibility(View.GONE);					
				if (selectedmarker != null)
				{
                            selectedmarker.setIcon(iconnotselected);
				}
                    }
		});

		// Registers this activity as the map's location source, so the map calls activate and
		// deactivate with its listener.
		map.setLocationSource(FLSaleActivity.this);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);

        // The my-location layer and the custom info window are set only with location permission;
        // without it a marker tap starts no lot lookup and changes no selection.
        if (ActivityCompat.checkSelfPermission(FLSaleActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(FLSaleActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {

            map.setMyLocationEnabled(true);

            map.setInfoWindowAdapter(new MyInfoWindowAdapter());
        }


		
	    
            }
        });


        // The client built above is replaced here; it is disconnected first so it is not left
        // connected with no one to disconnect it.
        locationclient.disconnect();
        locationclient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Create the LocationRequest object
        locationrequest = LocationRequest.create();


        locationclient.connect();

        // Use high accuracy
        locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Request updates as fast as possible
        locationrequest.setInterval(0);

        View btnBack = findViewById(R.id.btnBack);

        OnClickListener clickBack = new OnClickListener()
	    {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };
		
	    // Keeps this activity open behind FLLotActivity. It relies on selectedmarker being set,
	    // which getInfoWindow does in the same call that makes this button visible.
	    OnClickListener clickLotInfo = new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), FLLotActivity.class);
                intent.putExtra("hmisid", selectedid);
                intent.putExtra("latitude", "" + selectedmarker.getPosition().latitude);
                intent.putExtra("longitude", "" + selectedmarker.getPosition().longitude);
                intent.putExtra("phonesales", "");
                intent.putExtra("phonerecords", "");
		    startActivity(intent);
		}
        };

        btnBack.setOnClickListener(clickBack);
        viewLotButton.setOnClickListener(clickLotInfo);

        // Sends the current lot's location, price and sub-info text to the 360 view, or empty
        // strings when no lot has loaded.
        cem360.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String first360 = "";
                    String last360 = "";
                    String extra360 = "";
                    if (currentlot != null)
                    {
                        if (currentlot.getLocation() != null) {
                            first360 = currentlot.getLocation();
                        } else {
                            first360 = "";
                        }

                        if (currentlot.getPropertyprice() != null) {
                            last360 = currentlot.getPropertyprice();
                        } else {
                            last360 = "";
                        }

                        extra360 = (String) textSubInfo.getText();

                    }

                    String lat360;
                    String long360;
                    // With no marker tapped yet, the coordinates from the intent extras are used
                    // instead.
                    if (selectedmarker == null)
                    {
                        lat360 = latitude;
                        long360 = longitude;
                    }
                    else
                    {
                        lat360 = Double.toString(selectedmarker.getPosition().latitude);
                        long360 = Double.toString(selectedmarker.getPosition().longitude);
                    }

                    Log.i("FLSaleActivity", "Lat: " + lat360 + ", Long: " + long360);

                    Intent intent = Cemetery360Activity.getExternalBrowserIntent(lat360, long360, first360, last360, extra360);

                    // When no activity can handle the intent, an error from Cemetery360Activity is
                    // shown instead.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Cemetery360Activity.externalBrowserError(getApplicationContext()).show();
                    }

                }
            });

	}	
	
	/**
	 * Returns one fixed layout for every marker and puts the real details into the activity's
	 * panel views; it also receives the lot lookup reply.
	 */
	class MyInfoWindowAdapter implements InfoWindowAdapter, NetworkCallListener
	{
        /**
         * Inflated once per adapter and returned for every marker.
         */
        private final View myContentsView = getLayoutInflater().inflate(R.layout.info_marker_forsale, null);

	    @Override
	    public View getInfoWindow(Marker marker) 
	    {
		    // The map calls this on each marker tap, so every tap resets the panel to its loading
		    // state and starts a new lookup.
		    viewLotButton.setVisibility(View.VISIBLE);			  
			    
				  String title = marker.getTitle();

				  // Each pass merges pairs of spaces, so four spaces become two, not one.
				  title = title.replaceAll("  ", " ");

    			  title = title.replaceAll("Grave", "Space");
				  textSubInfo.setText(title);
				  viewInfo.setVisibility(View.GONE);
				  viewGrabbing.setVisibility(View.VISIBLE);
				  
                                    // The snippet holds the HMIS id that displayPeople stored on
                                    // the marker.
                                    selectedid = marker.getSnippet();
				    selectedmarker = marker;
				    

				    // The reply goes to onNetworkCallComplete on this adapter, not to the
				    // activity.
				    new FLLotDownloader(this, "http://apps.lotinquiry.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=lot&lotspace=" + selectedid).execute();

			    return myContentsView;
		}

			/**
			 * Because getInfoWindow returns a view, the map uses that and does not ask here for
			 * contents.
			 */
			@Override
			public View getInfoContents(Marker marker) 
			{
				return null;
			}

			@Override
			public void onNetworkCallCancel() {
				
			}

			@Override
			public void onNetworkCallComplete(ArrayList<?> list) 
			{
				if (list != null)
				{
				try
				{
                                    FLLot lot = (FLLot)list.get(0);

                                    // Lot lookups are started on every marker tap and can finish
                                    // out of order, so a reply is kept and shown only if its id
                                    // still matches the marker most recently tapped; a stale reply
                                    // leaves currentlot and the panel untouched.
                                    if (lot.getHmisid().compareTo(selectedid) == 0)
					{
					currentlot = lot;
					viewInfo.setVisibility(View.VISIBLE);
					viewGrabbing.setVisibility(View.GONE);
                                        textPrice.setText(currentlot.getPropertyprice());
                                        textLotId.setText(currentlot.getLocation());
                                    }
                                }
                                catch(Exception e)
				{
					Log.d("DEVLOG", e.toString());
				}
				}
			}    
	}	
	
	
	
	/**
	 * Adds nothing beyond the superclass; the location client is disconnected in onStop.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	/**
	 * Redraws so the radius and listeners are restored from preferences when the activity returns
	 * to the front.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
	    this.drawForm();
	    
	}
		/**
		 * Loads the title font from assets, binds the refresh button, and restores the saved
		 * radius into the seek bar and its label. It is called on create and on each resume.
		 */
		public void drawForm()
		{
			
			Typeface tfTitle = Typeface.createFromAsset(this.getAssets(), "fonts/title.ttf");
			
			TextView textSubTitle = (TextView)findViewById(R.id.txtCount);
			textSubTitle.setTypeface(tfTitle);
			
			btnRefresh = (ImageView)findViewById(R.id.btnRefresh);
			
			OnClickListener clickRefresh = new OnClickListener() 
					{
				
					    @Override
					    public void onClick(View v) 
					    {
                            refreshResults();
					    }
					};
			
			btnRefresh.setOnClickListener(clickRefresh);
			
			sharedPreferences = this.getSharedPreferences(PREFERENCE_PROGRESS_FL_NEARBY_SALE, Context.MODE_PRIVATE);
			// Falls back to 100 feet when nothing has been saved.
			currentProgress = sharedPreferences.getInt(Key_PROGRESS, 100); //default progress is 100
	 		textView = (TextView) findViewById(R.id.txtFeet);
            seekBar = (SeekBar) findViewById(R.id.seekBarFeet);
            seekBar.setProgress(currentProgress);
	 		textView.setText(String.valueOf(currentProgress) + " " + this.getResources().getString(R.string.lbl_feet));	
	 		
	 		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
			{
					
					public void onStopTrackingTouch(SeekBar seekBar) 
					{
						
						// A radius of 0 is raised to 1 before saving, so a search never runs with
						// zero feet.
						if (seekBar.getProgress() == 0)
							seekBar.setProgress(1);
						
						newProgressValue = seekBar.getProgress();
						currentProgress = newProgressValue;
						
						// The radius is committed synchronously before the search starts. If a
						// search is already running, refreshResults ignores this call, but the new
						// value is still saved.
						Editor editor = sharedPreferences.edit();
						editor.putInt(Key_PROGRESS, newProgressValue);
						editor.commit();
										
						refreshResults();
					}
					
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
					{
						// The label follows the thumb during a drag; a search starts only when the
						// drag ends.
						textView.setText(seekBar.getProgress()  + " " + getResources().getString(R.string.lbl_feet));
										
						}
				});
	 		
		}
		
		/**
		 * Called only with a non-empty list, since the count text reads people.size() before the
		 * null check. It builds a fresh adapter, replaces every marker, fits the camera to all
		 * points and clears the previous selection.
		 */
		private void displayPeople(ArrayList<Person> people)
		{
			TextView nearbyCount = (TextView)findViewById(R.id.txtCount);
			
			nearbyCount.setText(people.size() + " spaces within " + currentProgress + " " + getResources().getString(R.string.lbl_feet));
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
				
			if (people != null && people.size() > 0)
			{
				dataSource = new FLNearbyPersonAdapter(this, R.layout.row_nearby_sale_person, people, 1);
				((ListView) findViewById(R.id.nearby_list)).setAdapter(dataSource);
				map.clear();

				for (int i = 0; i < people.size(); i++)
				{
					Person person = people.get(i); 
					
					LatLng point = new LatLng(person.getLatitude(), person.getLongitude());
				
					// include this point in our visible bounds
					builder.include(point);
					// Shortens the label; for example "Section: 5 Lot: 12" becomes "5 Space: 12".
					String strTitle = person.getLoc().replaceAll("Section: ","");
					strTitle = strTitle.replaceAll("Lot:", "Space:");
					strTitle = strTitle.replaceAll("Grave:", "Space:");
					// The snippet carries the HMIS id that getInfoWindow reads back as selectedid.
					map.addMarker(new MarkerOptions()
					.position(point).title(strTitle).snippet(person.getHMIS_ID())
					.icon(iconnotselected));
				}

				LatLngBounds bounds = builder.build();

				// Fits every marker in view with 200 pixels of padding.
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,200));
				
				// Old markers are gone after map.clear, so the selection and its panel are reset
				// to match.
				selectedid = "";
				viewGrabbing.setVisibility(View.GONE);			  
				viewInfo.setVisibility(View.GONE);
				viewLotButton.setVisibility(View.GONE);	
				findViewById(R.id.cem360_button).setVisibility(View.VISIBLE);
			}
	        else
	        {
	       		View cem360 = findViewById(R.id.cem360_button);
        			cem360.setVisibility(View.GONE);
	        }
		}

		/**
		 * Handles an empty or null result. Map and list are cleared only when an adapter exists,
		 * that is, after an earlier non-empty result.
		 */
		public void displayPeople()
		{
			TextView nearbyCount = (TextView)findViewById(R.id.txtCount);
			
			nearbyCount.setText("0 spaces within " + currentProgress + " " + this.getResources().getString(R.string.lbl_feet));
			findViewById(R.id.cem360_button).setVisibility(View.GONE);

			if (dataSource != null)
			{
				map.clear();
				dataSource.clear();
				dataSource.notifyDataSetChanged();
			}
		}	

	private void refreshResults()
	{
		
		// Guards against overlapping searches; the flag is cleared in the outer
		// onNetworkCallComplete, so taps, seek bar releases and location updates are ignored while
		// a search is in flight, and before the first fix in non-static mode.
		if (!refreshing && currentLocation != null)
		{
			refreshing = true;
			TextView nearbyCount = (TextView)findViewById(R.id.txtCount);
			
			nearbyCount.setText(this.getResources().getString(R.string.lbl_refreshing_results));
			
			btnRefresh.startAnimation(animation);
		
		
		// currentLocation comes from the intent extras in static mode, or from the accepted fix in
		// onLocationChanged otherwise.
		NearbyPersonDownloader downloader = new NearbyPersonDownloader(this, Installation.generateURL(this, "http://www.locator.example/loc_forsale.aspx?lat=" + currentLocation.getLatitude() + "&lng=" + currentLocation.getLongitude() + "&ft=" + currentProgress), this);
		  
		// The reply goes to this activity's onNetworkCallComplete, which clears refreshing.
		downloader.execute();

        Log.d("DEVLOG", "http://www.locator.example/loc_forsale.aspx?lat=" + currentLocation.getLatitude() + "&lng=" + currentLocation.getLongitude() + "&ft=" + currentProgress);

        }
	}
	
	@Override
	 protected void onStart()
	 {
	 super.onStart();
	 // Reconnects after each onStop disconnect, so location updates start again; the first
	 // connect is made in onCreate.
	 locationclient.connect();
	 }

	/**
	 * Disconnecting before super.onStop ends location updates while the activity is hidden.
	 */
	@Override
	 protected void onStop() 
	 {
	 locationclient.disconnect();
	 super.onStop();
	 }
	  

    /**
     * In static mode fixes only move the map dot, and currentLocation keeps the coordinates from
     * the extras. Otherwise a fix is kept only if isBetterLocation accepts it, and it is also
     * stored on the application object.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        if (staticLocation)
        {
            if (this.listener != null)
            {
                this.listener.onLocationChanged(location);
            }
        }
        else {
            if (isBetterLocation(location, currentLocation)) {
                currentLocation = location;

                if (firstLocation) {
                    refreshResults();
                    firstLocation = false;
                }

                if (this.listener != null) {
                    this.listener.onLocationChanged(location);
                }

                Log.i("NearbyActivity", "Location accuracy is: " + location.getAccuracy() + " for provider: " + location.getProvider() + " timestamp: " + location.getTime());

                ((WLHApplication) this.getApplication()).setLatitude(location.getLatitude());
                ((WLHApplication) this.getApplication()).setLongitude(location.getLongitude());
            }
        }
 }

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */

	protected boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		// For example, with the current fix at 10 m accuracy, a fix a minute newer at 25 m from
		// the same provider is accepted (delta 15, not over 20), while one at 35 m is rejected
		// (delta 25). A fix more than two minutes older is always rejected. Because the delta is
		// cast to int, 10.0 against 10.9 gives 0, which counts as neither more nor less accurate.
		boolean isBetter = false;

		if (currentBestLocation == null) 
	    {
	        // A new location is always better than no location
			isBetter = true;
	    }
		else 
		{
		    // Check whether the new location fix is newer or older
		    long timeDelta = location.getTime() - currentBestLocation.getTime();
		    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		    boolean isNewer = timeDelta > 0;

		    // If it's been more than two minutes since the current location, use the new location
		    // because the user has likely moved
		    if (isSignificantlyNewer)
		    {
		    	isBetter = true;
		    }
		    else if (isSignificantlyOlder)
		    {
		    	isBetter = false;
		    }
		    else
		    {
			    // Check whether the new location fix is more or less accurate
			    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			    boolean isLessAccurate = accuracyDelta > 0;
			    boolean isMoreAccurate = accuracyDelta < 0;
			    boolean isSignificantlyLessAccurate = accuracyDelta > 20;
	
			    // Check if the old and new location are from the same provider
			    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
	
			    // Determine location quality using a combination of timeliness and accuracy
			    if (isMoreAccurate)
			    {
			        isBetter = true;
			        Log.i("NearbyActivity", "More Accurate" + accuracyDelta);
			    }
			    else if (isNewer && !isLessAccurate)
			    {
			    	isBetter = true;
			    	Log.i("NearbyActivity", "Newer and NOT less Accurate" + accuracyDelta);
			    }
			    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
			    {
			    	isBetter = true;
			    	Log.i("NearbyActivity", "Newer, Not significatnly less accurate, and from same provider" + accuracyDelta);
			    } 
			}	    
	    }
	    return isBetter;
    }


	  /** Checks whether two providers are the same */

	  private boolean isSameProvider(String provider1, String provider2) 
	  {
	    // Two null providers count as the same; a null and a non-null provider do not.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	  }


    @Override
    public void onNetworkCallCancel() {
		
	}


	/**
	 * Clears refreshing first so a new search can start. Each person gets its distance in metres
	 * from currentLocation, then the list is sorted with DistanceComparator. A null or empty reply
	 * falls through to the empty display.
	 */
	@Override
	public void onNetworkCallComplete(ArrayList<?> list)
	{
		refreshing = false;
		
		btnRefresh.clearAnimation();
		
		people = (ArrayList<Person>)list;

        if(progressDialog != null) if(progressDialog.isShowing()) progressDialog.dismiss();

        if (people != null && people.size() > 0)
        {
            for (int intX = 0; intX < people.size(); intX++)
            {
		Person person = people.get(intX);
                LatLng point = new LatLng(person.getLatitude(), person.getLongitude());

                float[] results = new float[1];
                Location.distanceBetween(Double.valueOf(currentLocation.getLatitude()), Double.valueOf(currentLocation.getLongitude()), point.latitude, point.longitude, results);
                people.get(intX).setDistance(results[0]);
                Log.d("DISTEST", person.getDistance() + "ms");
            }

            Collections.sort(people, new DistanceComparator());

            displayPeople(people);

            // Refreshes the adapter that displayPeople has just created for this list.
            dataSource.notifyDataSetChanged();
        }
        else
        {
            displayPeople();
        }
    }


	/**
	 * The map calls activate when the location layer needs fixes and deactivate when it stops;
	 * onLocationChanged forwards fixes only while listener is set.
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) 
	{
		listener = onLocationChangedListener;
		
	}

	@Override
	public void deactivate() 
	{
		listener = null;
		
	}
}
