/*
 * Shows plots for sale within a chosen radius of a latitude and longitude passed in the launching
 * intent, as a count line, a list and azure map markers. onCreate wires the views through
 * drawForm, asks for the map asynchronously and starts the first download with refreshResults; the
 * seek bar, the refresh button and the refresh menu item start later ones. Each PlotDownloader is
 * given this activity as its listener, and onNetworkCallComplete sends the results to displayPlots
 * to fill the list and map, or to the no-argument displayPlots to empty them. The refreshing flag
 * and the downloader field are shared by these paths so that one download runs at a time.
 */
package com.telrolio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telrolio.app.Installation;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.data.Plot;
import com.telrolio.data.PlotAdapter;
import com.telrolio.data.PlotDownloader;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class ForSaleActivity  extends FragmentActivity implements NetworkCallListener {
	private ProgressDialog progressDialog;	
	/**
	 * Radius in feet. The value here is replaced in drawForm by the stored one, or by 20 when none
	 * is stored, and it is the figure shown in the count text.
	 */
	private int currentProgress = 10;
	private int newProgressValue;
	/**
	 * Key and preference file name under which the last chosen radius is kept between launches.
	 */
	private String Key_PROGRESS = "key_progress";
	private String PREFERENCE_PROGRESS = "preference_progress";
	private Typeface tfLight;
	private SeekBar seekBar;
	private SharedPreferences sharedPreferences;
	/**
	 * Null until onMapReady runs; displayPlots checks it before drawing markers.
	 */
	private GoogleMap map;
	private TextView textView;
	/**
	 * Latest download results, also read by onMapReady to draw plots that arrived before the map.
	 */
	private ArrayList<Plot> plots;
	private PlotAdapter dataSource;
	private RelativeLayout rlMapCont;	
	/**
	 * Blocks a second download while one is running. It is set in refreshResults and cleared in
	 * onNetworkCallComplete, or when a new radius drops the running download.
	 */
	private Boolean refreshing = false;
	private PlotDownloader downloader;
	private Animation animation = null;
	private ImageView btnRefresh = null;
	
	/**
	 * Camera settings used when the view is centred on the plots; nothing in this class changes
	 * bearing or tilt from 0, so the camera faces north and looks straight down.
	 */
	private int mapType = GoogleMap.MAP_TYPE_HYBRID;
	private LatLng cameraLatLng;
	private float bearing;
	CameraPosition cameraPosition = null;
	private float tilt = 0;
	/**
	 * Coordinates are kept as the strings from the intent and go straight into the request query;
	 * "0" is used when the intent has no extras.
	 */
	private String latitude = "0";
	private String longitude = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		overridePendingTransition(R.anim.activityfadein,
			          R.anim.activityfadeout);
		setContentView(R.layout.activity_nearby);
		tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");		
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
		// The dialog is indeterminate and cancelable, and onNetworkCallComplete dismisses it when
		// the first results come back.
		progressDialog = ProgressDialog.show(this, "Searching..", "Finding nearby results",
		        true, true);
		// drawForm must run before refreshResults, which uses the btnRefresh and seekBar fields
		// that drawForm looks up.
		drawForm();
		
		try {
			// A failure here is only logged; the map fragment is still asked for its map below.
			MapsInitializer.initialize(getBaseContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
		        .findFragmentById(R.id.view_nearby_map);
		// The map arrives asynchronously. Until then map stays null and displayPlots updates only
		// the count text; plots downloaded before it are shown when it arrives.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
		        @Override
		        public void onMapReady(GoogleMap googleMap) {
		        	googleMap.getUiSettings().setCompassEnabled(true);
		    		googleMap.getUiSettings().setZoomControlsEnabled(true);
		    		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		    		map = googleMap;
		    		if (plots != null && plots.size() > 0) {
		    			displayPlots(plots);
		    		}
		        }
		    });

		
		// Read before refreshResults so the first request carries the passed coordinates.
		Bundle extras = getIntent().getExtras();
		  
		if (extras != null) {  
			latitude = extras.getString("latitude");
			longitude = extras.getString("longitude");		   
		}
		
		plots = new ArrayList<Plot>();
		
		refreshResults();
	}
	
	
	@Override
	public void onDestroy() {
	   super.onDestroy();
	   // A download still running must not touch the views of a screen that is gone.
	   if (downloader != null) {
		   downloader.cancel(true);
	   }
	}
	
	public void onNetworkCallCancel() {	
		return;
	}
	
	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    Window window = getWindow();
	    // Gives the window a 32-bit RGBA surface format.
	    window.setFormat(PixelFormat.RGBA_8888);
	}
	
	/**
	 * Returns true when the screen size class is large or extra large, found by masking the size
	 * bits out of the configuration's screenLayout.
	 */
	public boolean isTablet(Context context) {
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	 /**
	  * Wires the count text, the refresh and back buttons and the radius seek bar, and restores
	  * the stored radius into the bar and the feet label.
	  */
	 public void drawForm()
	 {   
		 TextView textCount = (TextView) findViewById(R.id.txtCount);
		 textCount.setTypeface(tfLight);
		 btnRefresh = (ImageView) findViewById(R.id.btnRefresh);	    			   
		 OnClickListener clickRefresh = new OnClickListener() {
	            public void onClick(View v) {
	
	            	refreshResults();
	            }
	        };	        
	    	 
	        btnRefresh.setOnClickListener(clickRefresh);
	        
	    	ImageView btnBack = (ImageView) findViewById(R.id.btnBack);	    			   
		    OnClickListener clickBack = new OnClickListener() {
		            public void onClick(View v) {
		
		            	finish();
		            }
		        };	        
		    	 
		    btnBack.setOnClickListener(clickBack);
	        
	        sharedPreferences = getSharedPreferences(PREFERENCE_PROGRESS, Context.MODE_PRIVATE);	    
	         // Restore preferences
	    	currentProgress = sharedPreferences.getInt(Key_PROGRESS, 20);	        
	        textView = (TextView) findViewById(R.id.txtFeet);   
			seekBar = (SeekBar) findViewById(R.id.seekBarFeet);
			// The change listener is attached only below, so the label is written by hand here.
			seekBar.setProgress(currentProgress);
			textView.setText(String.valueOf(currentProgress) + " feet");
			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {					
					// A drag down to 0 is raised to 1 before it is stored and searched; the label
					// follows through onProgressChanged.
					if (seekBar.getProgress() == 0) {
						seekBar.setProgress(1);
					}
					newProgressValue = seekBar.getProgress();
					currentProgress = newProgressValue;
					
					// We need an Editor object to make preference changes.
	 	            SharedPreferences.Editor editor = sharedPreferences.edit();
	 	            editor.putInt(Key_PROGRESS, newProgressValue);
	 	
	 	            // Commit the edits!
	 	            editor.commit();
	 	            
	 	            // A download still running for the old radius is dropped for this one.
	 	            if (refreshing) {
	 	            	downloader.cancel(true);
	 	            	refreshing = false;
	 	            }
					refreshResults();			    
				}
		
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
		
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					// Only the label changes while dragging; storing and searching wait until the
					// touch ends.
					textView.setText(seekBar.getProgress() + " feet");
				}
			});
	 }
	 
	 
	 /**
	  * Writes the count, then, only when there are plots and the map is ready, rebuilds the list
	  * adapter, replaces all markers, and centres and sizes the map.
	  */
	 private void displayPlots(ArrayList<Plot> plots) {
			TextView nearbyCount = (TextView) findViewById(R.id.txtCount);
			nearbyCount.setText(plots.size() + " spaces within " + currentProgress + " feet");
			if (plots != null && plots.size() > 0 && map != null) {
				ListView plotsList = (ListView) findViewById(R.id.nearby_list);
				rlMapCont = (RelativeLayout)findViewById(R.id.nearby_map_cont);
				
				dataSource = new PlotAdapter(this, R.layout.row_plot, plots);
				plotsList.setAdapter(dataSource);
				
				// Start values lie outside any coordinate range, so the first plot replaces all
				// four bounds.
				double maxLatitude = Integer.MIN_VALUE;
				double minLatitude = Integer.MAX_VALUE;
				double maxLongitude = Integer.MIN_VALUE;
				double minLongitude = Integer.MAX_VALUE;
				
				map.clear();
				for (int i = 0; i < plots.size(); i++) {
					Plot p = plots.get(i);
					LatLng currentLatLng = new LatLng(p.getLatitude(), p.getLongitude());
					double currentLatitude = currentLatLng.latitude; 
					double currentLongitude = currentLatLng.longitude; 
					
					map.addMarker(new MarkerOptions()
	            		.position(currentLatLng)
	            		.title(p.getLoc())
	            		.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
					
        				maxLatitude = Math.max(currentLatitude, maxLatitude);
        				minLatitude = Math.min(currentLatitude, minLatitude);
        				maxLongitude = Math.max(currentLongitude, maxLongitude);
        				minLongitude = Math.min(currentLongitude, minLongitude);
				}
				
				
				LinearLayout.LayoutParams parms;
				
				// List and map share the row by weights 4 and 6; setMapHeight later replaces the
				// map container's parameters with a fixed height.
				parms = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4);			
				plotsList.setLayoutParams(parms); 
				
				parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 6);			
				rlMapCont.setLayoutParams(parms);  		        	         	       	
				
				// The camera targets the middle of the bounding box: plots at latitudes 40.0 and
				// 40.2 and longitudes -73.4 and -73.2 give a centre of 40.1, -73.3.
				cameraLatLng =  new LatLng((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
				
				int zoom = 15;				
		        
		        map.setMapType(mapType);
		        
		        // The my-location layer, the camera moves and the map height are applied only when
		        // one of the location permissions is granted; without it the markers and list
		        // still change but the camera stays put.
		        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		        	map.setMyLocationEnabled(true);
		    		
		    		map.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, zoom));
		    		
		    		cameraPosition = new CameraPosition.Builder()
		            .target(cameraLatLng)		            
		            .zoom(zoom)
		            .bearing(bearing)
		            .tilt(tilt)
		            .build();
		    		
		    		// This second move, carrying bearing and tilt, replaces the zoom-only one
		    		// started above.
		    		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition)); 
		    		
			    	setMapHeight();
		        }
				
		 	}
	 }
	 
	 
	 /**
	  * Gives the map container a fixed height of half of what is left after taking 144 pixels off
	  * the display height; a 1920-pixel display gives (1920 - 144) / 2 = 888.
	  */
	 private void setMapHeight() {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			int dispHeight = display.getHeight();
			int intContHeight = (dispHeight - 144) / 2;			
			LinearLayout.LayoutParams holdLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, intContHeight);
			rlMapCont.setLayoutParams(holdLayout);
		}
	 
	 /**
	  * The empty-result path. It clears any earlier adapter and the markers so rows and markers
	  * from the last search do not stay shown.
	  */
	 private void displayPlots() {
		TextView nearbyCount = (TextView) findViewById(R.id.txtCount);
		nearbyCount.setText("0 spaces within " + currentProgress + " feet");			
		if (dataSource != null) {
			// map is set here, because dataSource is only made once the map has arrived.
			map.clear();
			dataSource.clear();
			dataSource.notifyDataSetChanged();
		}	
	 }
	 
	 
	 /**
	  * Starts a download only when none is running; a call while refreshing is true does nothing,
	  * so repeated taps do not stack requests.
	  */
	 private void refreshResults() {
	    	if (!refreshing) {    		
	    		refreshing = true;
	    		TextView nearbyCount = (TextView) findViewById(R.id.txtCount);	    		
	    		nearbyCount.setText("refreshing results..");
	    		
	    		btnRefresh.startAnimation(animation);
	    		String strURL = Installation.generateURL(this,"https://www.plotfinder.example/private/droid/loc_forsale.aspx?lat=" + latitude + "&lng=" + longitude + "&ft=" + seekBar.getProgress());
	    	    Log.i("ForSaleActivity", strURL);
	    		// The request carries the coordinates and the seek bar's current radius as ft,
	    		// built the same way as the logged string; the activity is passed in as the
	    		// listener for the results.
	    		downloader = new PlotDownloader(this, Installation.generateURL(this,"https://www.plotfinder.example/private/droid/loc_forsale.aspx?lat=" + latitude + "&lng=" + longitude + "&ft=" + seekBar.getProgress()));
	    		downloader.execute();
	    	}
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     MenuInflater inflater = getMenuInflater();
	     inflater.inflate(R.menu.menu, menu);
	     return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     // Handle item selection
	     switch (item.getItemId()) {
	          case R.id.refresh_button:
	        	  refreshResults();
	              return true;
	          default:
	              return super.onOptionsItemSelected(item);
	     }
	 }

	@SuppressWarnings("unchecked")
	@Override
	public void onNetworkCallComplete(ArrayList<?> results) {

		// Clearing the flag first lets the next refresh start, and the refresh icon stops
		// spinning.
		refreshing = false;
		btnRefresh.clearAnimation();
		// The cast assumes the downloader hands back Plot items.
		plots = (ArrayList<Plot>)results;
		if (progressDialog != null && progressDialog.isShowing()) { 
			progressDialog.dismiss();
        }
		
		// A null or empty result takes the clearing path, so the count reads 0.
		if (plots != null && plots.size() > 0) {
			displayPlots(plots);
			// dataSource is still null when the plots came before the map.
			if (dataSource != null) {
				dataSource.notifyDataSetChanged();
			}
		} else {
			displayPlots();
		}	
	}	
	
}
