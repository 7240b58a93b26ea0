/*
 * Shows the stops of one tour both as numbered map markers and as a list, and opens a detail
 * screen for the stop the user picks. The tour id and name arrive as intent extras set by
 * newIntent. The stop list is fetched through the Swagger service and zipped with readySubject, a
 * signal sent once the map fragment is ready. Because of this the markers are never drawn before
 * the map exists. Tapping a list row or a marker's info window goes through viewStop, which
 * chooses a screen based on the stop type. The map switches to satellite-hybrid imagery when
 * zoomed in past a set level.
 */
package com.telrolio.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.TourStop;
import com.telrolio.data.TourStopAdapter;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.PersonDetails;
import com.telrolio.swagger.service.SwaggerService;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class TourStopsActivity extends FragmentActivity{

    /**
     * Key names shared by newIntent and onCreate; an intent built any other way must use these
     * same keys.
     */
    private static final String EXTRA_TOUR_ID = "tourId";
    private static final String EXTRA_TOURNAME = "tourname";
    private static final String TAG = TourStopsActivity.class.getSimpleName();
    /**
     * MENU_CONTEXT and MENU_ITEM_OPTIONS are both 0 but belong to different spaces: menu mode and
     * menu item id.
     */
    private final int MENU_CONTEXT = 0;
    private final int MENU_ITEM_OPTIONS = 0;
    private final int MENU_ITEM_ABOUT = 1;
    private ListView tourStopList;
    private int tourId;
    private TourStopAdapter dataSource;
    private String tourName;
    private String tourDesc;
    private int intMenu = 0;
    private GoogleMap map;
    private RelativeLayout rlMapCont;
    private LocationManager locationManager;
    private Location currentLocation;
    /**
     * A BehaviorSubject keeps its last value, so a subscriber that arrives after the map is ready
     * still gets the signal right away.
     */
    private Subject<Void, Void> readySubject = BehaviorSubject.create();


    /**
     * This method converts a value in density independent pixels to device specific pixels.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi/160; for example, at 480 dpi the factor is 3, so 100 dp becomes 300
        // px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);

        setContentView(R.layout.activity_tour_stops);
        makeNav();

        // Get a reference to the TourStopList widget
        tourStopList = (ListView) findViewById(R.id.tour_stop_list);

        Typeface tfTitle  = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        Typeface tfLight  = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");

        //Format view
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        TextView textTourTitle = (TextView) findViewById(R.id.txtTourTitle);
        textTourTitle.setTypeface(tfLight);
        textTitle.setTypeface(tfTitle);

        // The full-screen loading view stays up until displayTourStops or the load error handler
        // hides it.
        findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
        findViewById(R.id.loadingTourStop).setVisibility(View.GONE);

        String downloadedTitle = ((WLHApplication)getApplication()).getAppTitle();
        textTitle.setText(WLHApplication.getMainCemeteryNameFromMultiCemSite(downloadedTitle));

        try{
            // Errors are caught and only printed, so the activity still starts if map setup fails
            // here.
            MapsInitializer.initialize(getBaseContext());
        }catch(Exception e){
            e.printStackTrace();
        }

        rlMapCont = (RelativeLayout) findViewById(R.id.tours_map_cont);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.view_tour_stop_map);

        // The map loads asynchronously, so everything that needs map goes through readySubject and
        // never runs directly from onCreate.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setZoomControlsEnabled(false);
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition pos) {

                        // Above zoom 13 the map shows hybrid imagery; at 13 or less it shows the
                        // normal map. For example, zoom 15 gives hybrid and zoom 13 gives normal.
                        // The type check skips setting a type the map already has.
                        if(pos.zoom > 13){
                            if(map.getMapType() != GoogleMap.MAP_TYPE_HYBRID){
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            }
                        } else {
                            if(map.getMapType() != GoogleMap.MAP_TYPE_NORMAL){
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            }
                        }
                    }
                });
                // Sends the ready signal that both subscriptions in loadMap wait for.
                readySubject.onNext(null);
            }
        });

        observeUserLocation();


        // Make sure we were passed extras
        Bundle extras = getIntent().getExtras();
        // With no extras, or a tour id of 0, no load starts, so the loading view stays visible and
        // the tour title is never set.
        if (extras != null) {
            // Save the tour Id and name
            tourId = extras.getInt(EXTRA_TOUR_ID);
            tourName = extras.getString(EXTRA_TOURNAME);

            // Look up details of this Tour and show the results

            if (tourId != 0) {
                loadMap();
            }
        }
    }

    /**
     * Called only from onCreate with a non-zero tour id, so the two readySubject subscriptions are
     * made once per activity instance.
     */
    private void loadMap(){

        // Reads the id again from the intent; this local value hides the field of the same name.
        int tourId = getIntent().getIntExtra(EXTRA_TOUR_ID, 0);
        // zip holds the fetched stops until the map-ready signal also arrives, then passes on just
        // the list. So displayTourStops can use map no matter which of the two finishes first.
        Observable.zip(WLHApplication.getSwaggerService().getTourStops(tourId).toObservable(),
            readySubject,  new Func2<List<TourStop>, Void, List<TourStop>>() {
                @Override
                public List<TourStop> call(List<TourStop> tourStops, Void aVoid) {
                    return tourStops;
                }
        }).toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TourStop>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the loading view is hidden; no markers or list are
                        // shown.
                        findViewById(R.id.viewLoading).setVisibility(View.GONE);
                        Toast.makeText(TourStopsActivity.this, "Error loading details", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(List<TourStop> tourStops) {
                        displayTourStops(tourStops);
                    }
                });

        // Runs once the map is ready. The blue my-location dot is turned on only when fine or
        // coarse location permission is granted, and the built-in button to jump to that location
        // stays hidden.
        readySubject.subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (ActivityCompat.checkSelfPermission(TourStopsActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(TourStopsActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }
        });
    }

    /**
     * Asks for the last known location only when fine or coarse permission is granted. The network
     * provider is read first and GPS second, so when both are enabled the GPS reading replaces the
     * network one in currentLocation.
     */
    private void getLocation(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            PackageManager packageManager = getPackageManager();
            Boolean locationAvailable = false;
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationAvailable = true;
                    // getLastKnownLocation can return null, so currentLocation may still be null
                    // after this.
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationAvailable = true;
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
            if (!locationAvailable) {
            }
        }
    }

    /**
     * Called from both onCreate and onStart, so the last known location is read again each time
     * the activity becomes visible.
     */
    private void observeUserLocation(){
        getLocation();
        if(currentLocation == null){
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        observeUserLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the stop spinner that viewStop shows before it opens another screen, so it is
        // gone when the user comes back.
        findViewById(R.id.loadingTourStop).setVisibility(View.GONE);
    }

    private void showLoadingTourStop(){
        findViewById(R.id.loadingTourStop).setVisibility(View.VISIBLE);
    }


    /**
     * Chooses the next screen by comparing the stop type without regard to case. "tour" opens
     * another copy of this activity, using the stop's resource id as the tour id. "deceased"
     * fetches person details before opening PersonActivity. "landmark" and "tree" both open the
     * landmark screen. Any other type does nothing. getStopType must not be null.
     */
    private void viewStop(final TourStop tourstop) {

        SwaggerService service = WLHApplication.getSwaggerService();
        if(tourstop.getStopType().compareToIgnoreCase("tour") == 0){
            startActivity(TourStopsActivity.newIntent(this,
                    tourstop.getResourceId(), tourstop.getTitle()));
        }else if(tourstop.getStopType().equalsIgnoreCase("deceased")) {
            showLoadingTourStop();
            // The spinner shown above stays up until the details arrive or the request fails.
            service.getDeceasedDetails(tourstop.getResourceId(), "API_KEY_PLACEHOLDER")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PersonDetails>() {
                        @Override
                        public void call(PersonDetails personDetails) {
                            // The media links come from the tour stop, not the fetched details.
                            // The 360 URL is copied only when it is non-empty, so an empty stop
                            // value never replaces one the service sent.
                            personDetails.setYoutubeLink(tourstop.getYoutubeLink());
                            personDetails.setAudioUrl(tourstop.getAudioUrl());
                            if (!TextUtils.isEmpty(tourstop.getCemetery360Url())) {
                                personDetails.setCemetery360Url(tourstop.getCemetery360Url());
                            }
                            startActivity(PersonActivity.newTourStopIntent(TourStopsActivity.this,
                                    personDetails,
                                    tourstop.getDescription(),
                                    tourstop.getStopType()));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.loadingTourStop).setVisibility(View.GONE);
                            Toast.makeText(TourStopsActivity.this, "Error loading details", Toast.LENGTH_SHORT).show();

                        }
                    });
        } else if(tourstop.getStopType().compareToIgnoreCase("landmark") == 0){
            showLoadingTourStop();
            startActivity(PersonActivity.newLandmarkIntent(this, tourstop, tourstop.getDescription()));
        } else if(tourstop.getStopType().compareToIgnoreCase("tree") == 0) {
            showLoadingTourStop();
            startActivity(PersonActivity.newLandmarkIntent(this, tourstop, tourstop.getDescription()));
        }
    }

    /**
     * Same conversion as the static version, but using this activity's resources.
     */
    public float convertDpToPixel(float dp){
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }


    private void displayTourStops(List<TourStop> tourStops) {
        // Rounds dp to px for the 44x56 dp marker bitmap; at density 3.0, 44*3+0.5 = 132.5, which
        // truncates to 132 px.
        int circle44 = (int) (44*this.getResources().getDisplayMetrics().density + 0.5f);
        int circle56 = (int) (56*this.getResources().getDisplayMetrics().density + 0.5f);

        View viewLoading = findViewById(R.id.viewLoading);
        viewLoading.setVisibility(View.GONE);

        // For a null or empty list, only the loading view is hidden and the tour name is set. No
        // markers, adapter or click handlers are created.
        if(tourStops != null) {
            if (!tourStops.isEmpty()) {
                int markerType = R.drawable.marker_map_tours_number;

                int color = 0;
                float curColor = 240.0f;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                color = android.graphics.Color.HSVToColor(240, new float[]{curColor, 0.9f, 0.9f});
                for (int index = 0; index < tourStops.size(); index++) {
                    TourStop tourStop = tourStops.get(index);
                    LatLng point = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
                    // Every stop's point goes into the bounds, so the camera move later frames all
                    // markers.
                    builder.include(point);
                    String strSnippet = tourStop.getDescription();

                    // Draw the marker image tinted with the tour color
                    color = android.graphics.Color.HSVToColor(255, new float[]{240.0f, 0.9f, 0.9f});
                    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                    // A new bitmap is made for each stop, because each marker carries its own
                    // number.
                    Bitmap bmp = Bitmap.createBitmap(circle44, circle56, conf);
                    Canvas canvas1 = new Canvas(bmp);
                    Paint colorPaint = new Paint();
                    colorPaint.setColor(color);
                    Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), markerType);
                    canvas1.drawBitmap(bmp1, 0, 0, colorPaint);

                    // Add the stop number as a text label to the Bitmap and set it as the map icon
                    Paint textColorPaint = new Paint();
                    textColorPaint.setColor(android.graphics.Color.WHITE);
                    textColorPaint.setStyle(Paint.Style.FILL);
                    textColorPaint.setTextSize(convertDpToPixel(22));
                    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/robotobold.ttf");
                    textColorPaint.setTypeface(tf);
                    textColorPaint.setAntiAlias(true);
                    textColorPaint.setTextAlign(Paint.Align.CENTER);
                    // Both text coordinates come from the bitmap width. At 132 px wide, the label
                    // is centred at x 66 with its baseline at y (int)(132*.675) = 89.
                    int xPos = (int) (bmp.getScaledWidth(canvas1) * .5);
                    int yPos = (int) (bmp.getScaledWidth(canvas1) * .675);
                    // Labels count from 1 in list order, so the first stop shows "1".
                    canvas1.drawText(Integer.toString(index + 1), xPos, yPos, textColorPaint);

                    map.addMarker(new MarkerOptions().position(point)
                                    .title(tourStop.getTitle())
                                    .snippet(strSnippet)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                    );


                }

                // The list and map container get weights of 4 and 6 here; setMapHeight later
                // replaces the container's params with a fixed height.
                TableLayout.LayoutParams layoutParams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 4);
                tourStopList.setLayoutParams(layoutParams1);

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 6);
                rlMapCont.setLayoutParams(layoutParams2);


                TourStop[] tourstops = tourStops.toArray(new TourStop[0]);
                // Set the data for this ListView
                dataSource = new TourStopAdapter(this, R.layout.row_tour_stop, tourstops);

                tourStopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                        TourStop tourStop = dataSource.getItem(position);
                        viewStop(tourStop);
                    }
                });

                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Finds a stop by comparing its title with the marker title. viewStop runs
                        // for each stop whose title matches exactly, so stops that share a title
                        // all open.
                        for (int x = 0; x < dataSource.getCount(); x++) {
                            TourStop stop = dataSource.getItem(x);

                            if (stop.getTitle().compareTo(marker.getTitle()) == 0) {
                                viewStop(stop);
                            }
                        }
                    }
                });

                tourStopList.setAdapter(dataSource);

                // The bounds hold at least one point here because the list is not empty. The
                // camera fits them with 100 dp of padding.
                LatLngBounds bounds = builder.build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) convertDpToPixel(100, this)));
                setMapHeight();
            }
        }
        TextView textTourTitle = (TextView) findViewById(R.id.txtTourTitle);
        textTourTitle.setText(tourName);
    }

    /**
     * Sets the map container to full width and half of the display height minus 64 px. For
     * example, a 1920 px display gives (1920-64)/2 = 928 px.
     */
    private void setMapHeight(){
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int intContHeight = (display.getHeight() - 64) / 2;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, intContHeight);
        rlMapCont.setLayoutParams(layoutParams2);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // intMenu is set to MENU_CONTEXT just before the menu opens, so this branch adds the
        // Options and About items.
        if (intMenu == MENU_CONTEXT) {
            menu.add(Menu.NONE, MENU_ITEM_OPTIONS, Menu.NONE, getResources().getString(R.string.lbl_options));

            menu.add(Menu.NONE, MENU_ITEM_ABOUT, Menu.NONE, getResources().getString(R.string.lbl_about));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Switch on the ID of the item, to get what the user selected.
        switch (item.getItemId()) {
            case MENU_ITEM_OPTIONS: {
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            }

            case MENU_ITEM_ABOUT: {
                startActivity(new Intent(this, AboutActivity.class));
                break;
            }
        }
        // Returns true even for an id that matches no case.
        return true; /* true means: "we handled the event". */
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

        // Registers the button only for as long as the menu is open, so a long press on it does
        // nothing at other times.
        View.OnClickListener clickContext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Builds the intent with the extra keys that onCreate reads. A tourId of 0 means the screen
     * will not load any stops.
     */
    public static Intent newIntent(Context context, int tourId, String tourName) {
        Intent intent = new Intent(context, TourStopsActivity.class);
        intent.putExtra(EXTRA_TOUR_ID, tourId);
        intent.putExtra(EXTRA_TOURNAME, tourName);
        return intent;
    }

}
