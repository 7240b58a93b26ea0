/*
 * Shows deceased people found near a point. It searches within a radius in feet around the
 * coordinates in its intent, lists the results nearest first and pins them on a Google map.
 * onCreate draws the controls, starts the map loading and fires the first search. refreshResults
 * runs the remote search and sorting off the main thread and hands the sorted list to
 * displayPeople on the main thread. Because the map arrives asynchronously, results that come
 * first are parked in waitingForMap and drawn by the map-ready callback. The radius comes from a
 * seek bar whose value is stored in shared preferences, and letting go of the bar starts a new
 * search.
 */
package com.telrolio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.NearbyPersonAdapter;
import com.telrolio.data.Person;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.NearbySearchResult;
import com.telrolio.swagger.data.SearchResult;
import com.telrolio.swagger.data.SearchResults;
import com.telrolio.swagger.data.SearchTerms;
import com.telrolio.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds the search origin, radius, map and list state shared by the lifecycle methods, the search
 * subscriber and the map callbacks. The subscriber runs on the main thread after observeOn, while
 * the distance mapping reads the origin fields on an IO thread.
 */
public class NearbyActivity extends FragmentActivity
{

    /**
     * Intent extra keys for the search origin; refreshResults reads them with a default of 0.0, so
     * an intent from the one-argument newIntent searches around latitude 0, longitude 0.
     */
    private static final String EXTRA_LATITUDE = "nearby_loc_lat";
    private static final String EXTRA_LONGITUDE = "nearby_loc_lon";
    /**
     * Search origin, reloaded from the intent on every refresh; both the distance mapping and the
     * camera target use it.
     */
    private double myLongitude;
    private double myLatitude;
    private SharedPreferences sharedPreferences;
    private SeekBar seekBar;
    private TextView textView;
    private RelativeLayout rlMapCont;
    /**
     * Search radius in feet. drawForm replaces the initial 10 with the saved value, or 20 when
     * none is saved, before the first search reads it.
     */
    private int currentProgress = 10;
    private int newProgressValue;
    /**
     * Preference key and file name under which the radius is kept between visits.
     */
    private String Key_PROGRESS = "key_progress";
    private String PREFERENCE_PROGRESS = "preference_progress";
    private ArrayList<Person> people;
    private NearbyPersonAdapter dataSource;
    /**
     * Allows only one search at a time. Both subscriber callbacks reset it, so a failed search
     * does not block later refreshes. A new radius from the seek bar drops the running search for
     * its own.
     */
    private Boolean refreshing = false;
    /**
     * The latest search, dropped while running when the radius changes or the screen is destroyed.
     */
    private Subscription search;
    private ProgressDialog progressDialog;
    private GoogleMap map;
    /**
     * Results that came back before the map was ready, shown by loadMap's callback.
     */
    private List<NearbySearchResult> waitingForMap;
    /**
     * Stays null until the first non-empty result set is drawn; displayPeople uses that to tell
     * the first drawing from later ones.
     */
    private LatLng cameraLatLng;
    /**
     * Zoom for the next camera move: 21 on the first drawing, then the zoom the user had just
     * before the results were redrawn.
     */
    private float curZoom = 21;
    private CameraPosition cameraPosition = null;
    private float tilt = 0;
    private Animation animation = null;
    private ImageView btnRefresh = null;
    private boolean blnGettingPerson = false;
    private ListView peopleList;

    public static Intent newIntent(Context packageContext)
    {
        return new Intent(packageContext, NearbyActivity.class);
    }

    /**
     * Puts the search origin into the extras that refreshResults reads.
     */
    public static Intent newIntent(Context packageContext, double latitude, double longitude)
    {
        Intent i = newIntent(packageContext);
        i.putExtra(EXTRA_LATITUDE, latitude);
        i.putExtra(EXTRA_LONGITUDE, longitude);
        return i;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_nearby);

        animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
        // Indeterminate, cancelable dialog, dismissed by either search callback.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.lbl_searching), getResources().getString(R.string.lbl_finding_nearby_lots), true, true);
        // drawForm must run before refreshResults: it finds btnRefresh, which refreshResults
        // animates, and loads the saved radius the search uses.
        drawForm();
        loadMap();
        refreshResults();
        // Listen to the back button.
        View btnBack = findViewById(R.id.btnBack);
        View.OnClickListener clickBack = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }

        };
        btnBack.setOnClickListener(clickBack);

    }

    @SuppressWarnings("ResourceType")
    private void loadMap()
    {
        try
        {
            // Failures here are only logged; the fragment still requests its map below.
            MapsInitializer.initialize(getBaseContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.view_nearby_map);

        // This callback may come after the first results. It sets map, wires the camera and
        // location settings, then draws any parked results.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                map = googleMap;
                Log.i("NearbyActivity", "Map value is: " + map);
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {


                    @Override
                    public void onCameraChange(final CameraPosition CP) {
                        // Above zoom 17 the map is hybrid (satellite with roads and labels), at 17
                        // or below plain satellite; for example 18.5 picks hybrid and exactly 17.0
                        // picks satellite.
                        if (CP.zoom > 17.0) {
                            // only set the map type to Hybrid when it is not already set to Hybrid
                            if (map.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            }
                        } else {
                            // only set the map type to Satellite when it is not already set to Satellite
                            if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            }
                        }
                    }
                });

                // check if we have location permission
                if (ActivityCompat.checkSelfPermission(NearbyActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NearbyActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    // With neither fine nor coarse location granted, the my-location layer and its
                    // button stay off; either permission alone enables them.
                    map.setMyLocationEnabled(false);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                }
                else
                {
                    // Enable MyLocation Button in the Map
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                }
                map.getUiSettings().setZoomControlsEnabled(true);
                // Parked results are drawn once and cleared, so a second map-ready callback,
                // registered when displayPeople called loadMap again, finds nothing to draw.
                if (waitingForMap != null) {
                    displayPeople(waitingForMap);
                    waitingForMap = null;
                }
            }
        });
    }




    @Override
    public void onResume()
    {
        super.onResume();
        // Reset to start
        blnGettingPerson = false;
        // drawForm runs again on each resume, reloading the saved radius into the seek bar and
        // label and re-attaching the listeners; it does not start a search.
        drawForm();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A search still running must not touch the views of a screen that is gone.
        if (search != null) {
            search.unsubscribe();
        }
    }


    public void drawForm()
    {
        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        // title font for the result count
        TextView textSubTitle = (TextView) findViewById(R.id.txtCount);
        textSubTitle.setTypeface(tfTitle);

        //custom refresh button
        btnRefresh = (ImageView) findViewById(R.id.btnRefresh);

        View.OnClickListener clickRefresh = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                refreshResults();
            }
        };
        btnRefresh.setOnClickListener(clickRefresh);

        sharedPreferences = getSharedPreferences(PREFERENCE_PROGRESS, Context.MODE_PRIVATE);
        // Default of 20 feet when nothing is saved yet.
        currentProgress = sharedPreferences.getInt(Key_PROGRESS, 20);
        textView = (TextView) findViewById(R.id.txtFeet);
        //customize seekbar
        seekBar = (SeekBar) findViewById(R.id.seekBarFeet);
        seekBar.setProgress(currentProgress);
        textView.setText(String.valueOf(currentProgress) + " " + getResources().getString(R.string.lbl_feet));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A radius of 0 is raised to 1, so the saved and searched radius is at least 1
                // foot.
                if (seekBar.getProgress() == 0)
                    seekBar.setProgress(1);
                newProgressValue = seekBar.getProgress();
                currentProgress = newProgressValue;
                // apply writes in the background; the search below already reads the new value
                // from currentProgress.
                sharedPreferences.edit().putInt(Key_PROGRESS, newProgressValue).apply();
                // A search still running for the old radius is dropped for this one.
                if (refreshing) {
                    search.unsubscribe();
                    // Clearing the flag is what lets refreshResults below start, since the dropped
                    // search's callbacks no longer run after unsubscribe and cannot reset it.
                    refreshing = false;
                }
                refreshResults();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {

            }

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Updates the label while dragging, including the forced step to 1;
                // currentProgress changes only when the touch ends.
                textView.setText(seek.getProgress() + " " + getResources().getString(R.string.lbl_feet));
            }

        });

    }

    private void displayPeople(List<NearbySearchResult> people)
    {
        TextView nearbyCount = (TextView) findViewById(R.id.txtCount);
        // Example: 3 results at a 20 foot radius read 3 decedents within 20, followed by the feet
        // label.
        nearbyCount.setText(people.size() + " decedents within " + currentProgress + " " + getResources().getString(R.string.lbl_feet));
        if (map == null) {
            // The map arrives asynchronously, so these results wait for it.
            waitingForMap = people;
            loadMap();
            return;
        }
        // Zoom read before the markers are cleared, reused below when this is not the first
        // drawing.
        float tempZoom = map.getCameraPosition().zoom;
        if (!people.isEmpty())
        {
            // The item listener and adapter are replaced on every non-empty result set; positions
            // index into the new adapter, so list order is distance order.
            peopleList = (ListView) findViewById(R.id.nearby_list);
            rlMapCont = (RelativeLayout) findViewById(R.id.nearby_map_cont);
            peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchResult person = dataSource.getItem(position).searchResult;
                    startActivity(PersonActivity.newIntent(NearbyActivity.this, person.getId()));
                }
            });
            // Create the adapter to convert the array to views
            dataSource = new NearbyPersonAdapter(this, R.layout.row_nearby_person, people);
            // Attach the adapter to a ListView
            peopleList.setAdapter(dataSource);
            // Bounds start at the int extremes so the first point replaces them; any real
            // coordinate lies within them.
            double minLatitude = Integer.MAX_VALUE;
            double maxLatitude = Integer.MIN_VALUE;
            double minLongitude = Integer.MAX_VALUE;
            double maxLongitude = Integer.MIN_VALUE;
            map.clear();
            // Hue 240 on the library's marker colour wheel, the same for every marker.
            float curColor=240;
            for (int i = 0; i < people.size(); i++) {
                SearchResult person = people.get(i).searchResult;
                LatLng point = new LatLng(person.getLatitude(), person.getLongitude());
                double lat = point.latitude;
                double lon = point.longitude;
                // Title and snippet use whichever parts exist: first Ann, middle null, last Lee
                // gives Ann Lee, and a missing first name leaves a leading space. Dates join as
                // birth - death, birth - alone, or death alone.
                String name = "";
                String birthdeath = "";
                if (person.getFirstName() != null) {
                    name += person.getFirstName();
                }
                if (person.getMiddleName() != null) {
                    name += " " + person.getMiddleName();
                }
                if (person.getLastName() != null) {
                    name += " " + person.getLastName();
                }
                if (person.getDateOfBirth() != null) {
                    birthdeath += person.getDateOfBirth() + " - ";
                }
                if (person.getDateOfDeath() != null) {
                    birthdeath += person.getDateOfDeath();
                }
                map.addMarker(new MarkerOptions()
                        .position(point)
                        .title(name)
                        .snippet(birthdeath)
                        .icon(BitmapDescriptorFactory.defaultMarker(curColor)));

                maxLatitude = Math.max(lat, maxLatitude);
                minLatitude = Math.min(lat, minLatitude);
                maxLongitude = Math.max(lon, maxLongitude);
                minLongitude = Math.min(lon, minLongitude);
            }

            // Markers carry no link to their record, so a click is matched back by rebuilding each
            // adapter row's name exactly as the title was built; with equal names the first row,
            // the nearest, wins.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // find the person whose name matches the marker title
                    for (int x = 0 ; x < dataSource.getCount() ; ++x) {
                        SearchResult person = dataSource.getItem(x).searchResult;
                        String name = "";
						if (person.getFirstName() != null) {
							name += person.getFirstName();
						}
						if (person.getMiddleName() != null) {
							name += " " + person.getMiddleName();
						}
                        if (person.getLastName() != null) {
                            name += " " + person.getLastName();
                        }
                        if (name.compareTo(marker.getTitle()) == 0) {
                            startActivity(PersonActivity.newIntent(NearbyActivity.this, person.getId()));
                            break;
                        }
                    }
                }
            });

            // The list gets a weight of 5; the map container's weight set next is replaced by
            // setMapHeight at the end.
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT,5);
            peopleList.setLayoutParams(params);

            rlMapCont.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                    .WRAP_CONTENT, 5));
            // On the first drawing the midpoint of the results' bounds is computed; on later ones
            // the current target and the earlier zoom are kept.
            if (cameraLatLng == null)
            {
                cameraLatLng = new LatLng((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);

            }
            else
            {
                cameraLatLng = map.getCameraPosition().target;
                curZoom = tempZoom;
            }
            // Whichever branch ran, the camera target ends up at the search origin; the branches
            // above only decide the zoom.
            cameraLatLng = new LatLng(myLatitude, myLongitude);
            cameraPosition = new CameraPosition.Builder().target(cameraLatLng).zoom(curZoom).tilt(tilt).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            setMapHeight();
        }
        else
        {
            // An empty result set goes to the no-argument overload, which zeroes the count and
            // clears earlier markers and rows.
            displayPeople();
        }
    }

    public void displayPeople()
    {
        TextView nearbyCount = (TextView) findViewById(R.id.txtCount);
        nearbyCount.setText("0" + " decedents within " + currentProgress + " " + getResources().getString(R.string.lbl_feet));
        // dataSource is null until a non-empty result set was shown, so there is nothing to clear
        // before that. When reached from displayPeople(List), map is non-null, because that method
        // returns early without a map.
        if (dataSource != null)
        {
            map.clear();
            dataSource.clear();
            dataSource.notifyDataSetChanged();
        }
    }

    private void setMapHeight()
    {
        // The map takes half of the screen height less 300 px
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Example: a 1920 px high display gives (1920 - 300) / 2 = 810 px for the map, with
        // integer division.
        int intContHeight = (display.getHeight() - 300) / 2;
        rlMapCont.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, intContHeight));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.refresh_button:
                // Refresh the results
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.lbl_searching), getResources().getString(R.string.lbl_finding_nearby_lots), true, true);
                refreshResults();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    private void refreshResults()
	{
		// Calls made while a search runs are ignored, except from the seek bar, which clears the
		// flag first.
		if (!refreshing)
		{
            refreshing = true;
            myLatitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0.0);
            myLongitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0.0);

			TextView nearbyCount = (TextView) findViewById(R.id.txtCount);
			nearbyCount.setText(getResources().getString(R.string.lbl_refreshing_results));
			// The icon keeps spinning until either callback clears it.
			btnRefresh.startAnimation(animation);
            // Results are limited to the cemetery id the application holds.
            int cemeteryId = ((WLHApplication) getApplication()).getAppCemID();
            SearchTerms searchTerms = new SearchTerms.Builder()
                    .setLatitude(myLatitude)
                    .setLongitude(myLongitude)
                    .setDistanceInFeet(currentProgress)
                    .addCemeteryId(cemeteryId)
                    .build();
            // The request, mapping and sorting run on the IO scheduler; only the subscriber runs
            // on the main thread, where it can touch views.
            search = WLHApplication.getSwaggerService().searchForDeceasedWithTerms(searchTerms)
                    .map(new Func1<SearchResults, List<NearbySearchResult>>() {
                        @Override
                        public List<NearbySearchResult> call(SearchResults searchResults)
                        {
                            List<NearbySearchResult> nearbyResults = new ArrayList<>();
                            for (SearchResult result : searchResults.results)
                            {
                                // Each result gets its distance in feet from the search origin,
                                // using the origin fields as they are when the mapping runs.
                                nearbyResults.add(new NearbySearchResult(result, LocationUtils.getDistanceInFeet(myLatitude, myLongitude, result.getLatitude(), result.getLongitude())));
                            }
                            return nearbyResults;
                        }
                    })
                    .map(new Func1<List<NearbySearchResult>, List<NearbySearchResult>>() {
                        @Override
                        public List<NearbySearchResult> call(List<NearbySearchResult> nearbySearchResults)
                        {
                            // Nearest first, null entries last; for example distances of 40, 12
                            // and 25 feet come out as 12, 25, 40.
                            Collections.sort(nearbySearchResults, new Comparator<NearbySearchResult>() {
                                @Override
                                public int compare(NearbySearchResult o1, NearbySearchResult o2)
                                {
                                    if (o1 == null)
                                    {
                                        return 1;
                                    }
                                    else if (o2 == null)
                                    {
                                        return -1;
                                    }
                                    else
                                    {
                                        return Double.compare(o1.distanceInFeet, o2.distanceInFeet);
                                    }
                                }
                            });
                            return nearbySearchResults;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<List<NearbySearchResult>>() {
                        @Override
                        public void onSuccess(List<NearbySearchResult> results)
                        {
                            progressDialog.dismiss();
                            refreshing = false;
                            btnRefresh.clearAnimation();
                            // Results arrive already sorted and on the main thread, so they go
                            // straight to the views.
                            displayPeople(results);
                        }

                        @Override
                        public void onError(Throwable error)
                        {
                            progressDialog.dismiss();
                            refreshing = false;
                            btnRefresh.clearAnimation();
                            // Results shown earlier stay on screen; only a short toast reports the
                            // failure.
                            Toast.makeText(NearbyActivity.this, "Error getting results", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

}
