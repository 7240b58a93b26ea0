/*
 * Shows one record on one screen, either a person's details or a tour stop, and leads from it to
 * maps, directions, audio, video, links and staff tools. The three static factories build the
 * launching intent; onCreate reads its extras and renders either a parcelled or fetched
 * PersonDetails through showPerson or a SearchResult through showTourStop, and both of these set
 * the shared searchResult and decide which buttons are visible. Buttons wired with this activity
 * as listener go through onClick, which switches on the view id and reads person, searchResult,
 * the destination stored by setupMapButton and the last location fix. That fix comes from a
 * location client connected in onStart and disconnected in onStop, and is read in onConnected or
 * after the permission prompt. One MediaPlayer plays audio and is stopped or reset in onPause,
 * while a heading listener registered in showPerson's admin branch is removed in onDestroy.
 */
package com.telrolio.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.telrolio.app.WLHApplication;
import com.telrolio.components.LoaderImageView;
import com.telrolio.data.TourStop;
import com.telrolio.fl.activities.FLLotActivity;
import com.telrolio.fl.activities.FLSaleActivity;
import com.telrolio.pinelawn.BuildConfig;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.FavoritesRequest;
import com.telrolio.swagger.data.PersonDetails;
import com.telrolio.swagger.data.SearchResult;
import com.telrolio.swagger.data.UserResponse;
import com.telrolio.swagger.service.SwaggerService;
import com.telrolio.utils.LocationUtils;

import java.io.IOException;
import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Activity displaying information about a person.
 */
public class PersonActivity extends FragmentActivity implements
        OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Last fix from the fused location client. It stays null until onConnected or getLocation
     * reads one with a permission held, and the directions button, moveHere and the plot list
     * button all read it.
     */
    private Location mLastLocation;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so it is only connected
     * while the screen is started.
     */
    private GoogleApiClient locationClient;
    /**
     * MENU_CONTEXT is the value intMenu must hold for onCreateContextMenu to add its items, while
     * the two MENU_ITEM values are the item ids that onContextItemSelected switches on.
     */
    private final int MENU_CONTEXT = 0;
    private final int MENU_ITEM_OPTIONS = 0;
    private final int MENU_ITEM_ABOUT = 1;

    private static final String TAG = PersonActivity.class.getSimpleName();
    /**
     * newIntent sets only the person id key, newTourStopIntent the person details key, and
     * newLandmarkIntent the tour stop key; onCreate reads each back under the same constant.
     */
    private static final String KEY_PERSON_ID_EXTRA = "PersonDataExtra";
    private static final String KEY_TOUR_STOP_EXTRA = "TourStopExtra";
    private static final String KEY_PERSON_DETAILS_EXTRA = "PersonDetailsExtra";
    private static final String KEY_STOP_DETAILS_EXTRA = "TourStopDetailsExtra";
    /**
     * The mere presence of this key makes isFromTour true, and its value Tree or Landmark sends
     * onCreate down the SearchResult path.
     */
    private static final String KEY_STOP_TYPE_EXTRA = "StopTypeExtra";

    private static final int REQ_START_STANDALONE_PLAYER = 1;
    /**
     * Set to MENU_CONTEXT by the context button just before the menu opens, and compared by
     * onCreateContextMenu.
     */
    private int intMenu = 0;

    /**
     * Loaded in onCreate before any call to showPerson, which applies them to the name, dates,
     * location and bio views.
     */
    private Typeface tfLight;
    private Typeface tfFancyRegular;
    private Typeface tfFancyBold;

    /**
     * person is set only on the person path and stays null on the tour-stop path. searchResult is
     * set on both, since showPerson stores the PersonDetails in it too, so code shared by both
     * paths reads searchResult.
     */
    private PersonDetails person;
    private SearchResult searchResult;

    private static final int REQUEST_LOCATION_PERMISSION = 17;

    public PersonActivity() {
    }

    /**
     * Latest azimuth in degrees written by the heading listener.
     */
    private float fltDirection;
    /**
     * The heading listener observeDirection registers, unregistered when the screen is destroyed.
     */
    private SensorEventListener magnetlistener;
    /**
     * Directions destination, stored by setupMapButton only when both coordinates are non-zero. A
     * pair of zeros means no destination, and the directions case in onClick then shows the
     * undeterminable-location dialog instead.
     */
    private double mDestLat = 0;
    private double mDestLon = 0;


    /**
     * Launches by person id alone. onCreate fetches the details from the service when the id is
     * non-zero, and with no stop-type extra isFromTour is false.
     */
    public static Intent newIntent(Context context, int id) {
        Intent intent = new Intent(context, PersonActivity.class);
        intent.putExtra(KEY_PERSON_ID_EXTRA, id);
        return intent;
    }

    /**
     * Passes a full PersonDetails, so onCreate shows it without a fetch and attaches the
     * description. Because the stop-type key is always put, isFromTour is true, and onCreate takes
     * the person path unless stopType is Tree or Landmark.
     */
    public static Intent newTourStopIntent(Context context, PersonDetails tourStop, String tourStopDescription, String stopType) {
        Intent intent = new Intent(context, PersonActivity.class);
        intent.putExtra(KEY_PERSON_DETAILS_EXTRA, tourStop);
        intent.putExtra(KEY_STOP_DETAILS_EXTRA, tourStopDescription);
        intent.putExtra(KEY_STOP_TYPE_EXTRA, stopType);
        return intent;
    }

    /**
     * Copies the TourStop's title, coordinates and media links into a SearchResult so showTourStop
     * can render it. The stop type comes from the TourStop and is what sends onCreate down the
     * tour-stop path.
     */
    public static Intent newLandmarkIntent(Context context, TourStop tourstop, String tourStopDescription) {
        Intent intent = new Intent(context, PersonActivity.class);
        SearchResult tourStop = new SearchResult.Builder()
                .setFullName(tourstop.getTitle())
                .setLatitude(tourstop.getLatitude())
                .setLongitude(tourstop.getLongitude())
                .setImageUrl(tourstop.getPicUrl())
                .setAudioUrl(tourstop.getAudioUrl())
                .setYoutubeLink(tourstop.getYoutubeLink())
                .setExternalLink(tourstop.getExternalUrl())
                .setCemetery360Url(tourstop.getCemetery360Url())
                .build();

        intent.putExtra(KEY_TOUR_STOP_EXTRA, tourStop);
        intent.putExtra(KEY_STOP_TYPE_EXTRA, tourstop.getStopType());
        intent.putExtra(KEY_STOP_DETAILS_EXTRA, tourStopDescription);
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous; onConnected runs later and reads the fix then.
        locationClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, getLocation's isConnected check fails, so the cached mLastLocation is kept
        // rather than refreshed.
        locationClient.disconnect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_person);

        // Must be built before requestLocationPermission below, because getLocation, reached when
        // permission is already held, calls locationClient.isConnected.
        locationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Runs after setContentView because it looks up the back, context and favorite buttons in
        // the inflated layout.
        makeNav();


        // Relaxes the main thread's policy before any further work in onCreate runs on it.
        turnOffStrict();
        // If permission is already held, onConnected reads the last fix once onStart has connected
        // the client. Otherwise onRequestPermissionsResult reads it.
        requestLocationPermission();

        // These must exist before showPerson runs, which on the parcelled path happens
        // synchronously a few lines below.
        tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");
        tfFancyRegular = Typeface.createFromAsset(getAssets(), "fonts/fancyregular.ttf");
        tfFancyBold = Typeface.createFromAsset(getAssets(), "fonts/fancybold.ttf");

        Bundle extras = getIntent().getExtras();

        // With no extras at all, only the navigation bar is wired and no record is shown.
        if (extras != null) {
            // A missing stop type becomes an empty string, which selects the person path below;
            // detailsExtra may be null.
            String stopType = extras.getString(KEY_STOP_TYPE_EXTRA, "");
            final String detailsExtra = extras.getString(KEY_STOP_DETAILS_EXTRA);

            if (!(TextUtils.equals("Tree", stopType)) && !(TextUtils.equals("Landmark", stopType))) {
                // getInt returns 0 when the key is absent, which the branch below treats as no id
                // to fetch.
                int personId = extras.getInt(KEY_PERSON_ID_EXTRA);
                person = extras.getParcelable(KEY_PERSON_DETAILS_EXTRA);


                // A parcelled person wins over an id, so no network call is made when both are
                // present.
                if (person != null) {
                    person.setTourStopDescription(detailsExtra);
                    showPerson(person);
                } else if (personId != 0) {
                    // The request runs on the io scheduler and delivers on the main thread, since
                    // showPerson changes views.
                    WLHApplication.getSwaggerService().getDeceasedDetails(personId, "YOUR_API_KEY")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleSubscriber<PersonDetails>() {
                                // Failures are dropped, so the screen stays without person details
                                // and no message is shown.
                                @Override
                                public void onError(Throwable error) {
                                }

                                @Override
                                public void onSuccess(PersonDetails personDetails) {
                                    // The description is attached before display, matching the
                                    // parcelled path.
                                    personDetails.setTourStopDescription(detailsExtra);
                                    showPerson(personDetails);
                                }
                            });
                }
            } else {
                // The tour stop is read from KEY_TOUR_STOP_EXTRA, which newLandmarkIntent sets.
                SearchResult tourStop = getIntent().getParcelableExtra(KEY_TOUR_STOP_EXTRA);
                tourStop.setTourStopDescription(detailsExtra);
                searchResult = tourStop;
                showTourStop(tourStop);
            }
        }
    }

    @Override
    protected void onPause() {
        // The player is created with the activity, so it is never null here. Stopping it keeps
        // audio from continuing after the screen is left, and resetting it drops a preparation
        // still under way, so its audio does not start after the screen is left.
        if (player.isPlaying()) {
            player.stop();
        } else {
            player.reset();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only if observeDirection ran and found an orientation sensor;
        // otherwise there is nothing to unregister.
        if (magnetlistener != null) {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(magnetlistener);
        }
    }

    /**
     * Either fine or coarse location counts as held. When neither is, both are requested and
     * onRequestPermissionsResult continues; when one is, getLocation runs right away.
     */
    private void requestLocationPermission() {
        if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            getLocation();
        }
    }

    /**
     * Renders a tour stop: name, HTML description, audio, video, link, image and map buttons, then
     * hides every person-only view and optionally sets up the 360 button.
     */
    private void showTourStop(final SearchResult tourStop) {
        searchResult = tourStop;
        View personForSaleButton = findViewById(R.id.person_for_sale_button);
        View mapButton = findViewById(R.id.person_view_map_button);
        View directionsButton = findViewById(R.id.person_view_directions_button);
        View picContainer = findViewById(R.id.image_container);
        View audioButton = findViewById(R.id.btn_audio);
        View wwwButton = findViewById(R.id.person_www_button);
        View videoButton = findViewById(R.id.person_view_video_button);
        View cem360Button = findViewById(R.id.person_view_cem360_button);

        TextView personName = (TextView) findViewById(R.id.person_view_name);
        TextView personBio = (TextView) findViewById(R.id.person_bio);
        LoaderImageView personImage = (LoaderImageView) findViewById(R.id.person_view_image);

        // Visibility depends on the tour stop link, while the click in onClick opens
        // getExternalLink from the same searchResult.
        wwwButton.setVisibility(TextUtils.isEmpty(searchResult.getTourStopLink()) ? View.GONE : View.VISIBLE);
        wwwButton.setOnClickListener(this);
        personName.setText(tourStop.getFullName());

        // Without a description the bio view keeps its layout text; with one, the HTML is rendered
        // as styled text.
        if (tourStop.hasTourDesc()) {
            personBio.setText(Html.fromHtml(tourStop.getTourStopDescription()));
        }

        if (TextUtils.isEmpty(tourStop.getAudioUrl())) {
            audioButton.setVisibility(View.GONE);
        } else {
            audioButton.setVisibility(View.VISIBLE);
            audioButton.setOnClickListener(this);
        }
        if (TextUtils.isEmpty(tourStop.getYoutubeLink())) {
            videoButton.setVisibility(View.GONE);
        } else {
            videoButton.setOnClickListener(this);
            videoButton.setVisibility(View.VISIBLE);
        }

        // An empty URL hides both the image and its container.
        setupImage(tourStop.getPortraitImageUrl(), picContainer, personImage);
        // setupMapButton makes the for-sale button visible when coordinates exist, but the loop
        // below hides it again, so this call must stay before the loop.
        setupMapButton(mapButton, directionsButton, personForSaleButton, tourStop.getLatitude(), tourStop.getLongitude());

        // Hide all the views we don't need
        int[] viewsToHide = {
                R.id.dob_and_dod,
                R.id.bottom_bar,
                R.id.bottom_bar_sep,
                R.id.separator_2,
                R.id.separator_3,
                R.id.separator_4,
                R.id.person_view_cem360_button,
                R.id.person_view_location,
                R.id.person_bio_title,
                R.id.person_move_here_button,
                R.id.person_view_work_order_button,
                R.id.person_photo_button,
                R.id.person_view_plot_button,
                R.id.person_for_sale_button,
                R.id.person_view_accuracy_container,
                R.id.navbar_admin,
                R.id.navbar_shadow,
                R.id.btnFavorite
        };

        // Runs after setupMapButton and before the 360 block, so the for-sale button always ends
        // hidden here while the 360 button can be shown again below. Every id in the list must
        // exist in the layout, or findViewById returns null and this throws.
        for (int id : viewsToHide) {
            findViewById(id).setVisibility(View.GONE);
        }
        //CEM360


        final WLHApplication app = (WLHApplication) getApplication();

        // When 360 is unavailable, the button keeps the GONE set by the loop above.
        if (app.isCem360available()) {

            final String cem360 = tourStop.getCem360Url();

            // Shown when there is an explicit URL, or when both coordinates are non-zero so a URL
            // can be built from them.
            if (!TextUtils.isEmpty(cem360)) {
                cem360Button.setVisibility(View.VISIBLE);
            } else if (tourStop.getLatitude() != 0 && tourStop.getLongitude() != 0){
                cem360Button.setVisibility(View.VISIBLE);

            } else {
                cem360Button.setVisibility(View.GONE);
            }

            cem360Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // An explicit 360 URL is opened directly with a view intent; otherwise one is
                    // built from names, location text and coordinates.
                    if (!TextUtils.isEmpty(cem360)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(cem360));
                        startActivity(i);
                    } else {
                        // Null name parts become empty strings. Coordinates are turned into text
                        // with Double.toString, so a latitude of 40.5 becomes "40.5", and a zero
                        // in either coordinate sends both as empty strings.
                        String lat360 = "", long360 = "", first360, last360, extra360;

                        if (tourStop.getFirstName() != null) {
                            first360 = tourStop.getFirstName();
                        } else {
                            first360 = "";
                        }
                        if (tourStop.getLastName() != null) {
                            last360 = tourStop.getLastName();
                        } else {
                            last360 = "";
                        }
                        if (tourStop.getLocationDescription() != null) {
                            extra360 = tourStop.getLocationDescription();
                        } else {
                            extra360 = "";
                        }
                        if (tourStop.getLatitude() != 0 && tourStop.getLongitude() != 0) {
                            lat360 = Double.toString(tourStop.getLatitude());
                            long360 = Double.toString(tourStop.getLongitude());
                        } else {
                            lat360 = "";
                            long360 = "";
                        }

                        Intent i = Cemetery360Activity.getExternalBrowserIntent(lat360, long360, first360,
                                last360, extra360);

                        // When no activity can handle the built intent, the error object from
                        // Cemetery360Activity is shown instead of the screen crashing.
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Cemetery360Activity.externalBrowserError(getApplicationContext()).show();
                        }
                    }
                }
            });
        }

    }

    /**
     * Shows map, directions and for-sale buttons only when both coordinates are non-zero, and then
     * stores them as the directions destination. A point with latitude 0 or longitude 0 counts as
     * having no location, leaving the three buttons hidden and the stored destination unchanged.
     */
    private void setupMapButton(View mapButton, View directionsButton, View personForSaleButton, double latitude, double longitude) {
        if (latitude != 0 && longitude != 0) {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setOnClickListener(this);
            directionsButton.setVisibility(View.VISIBLE);
            directionsButton.setOnClickListener(this);
            mDestLat = latitude;
            mDestLon = longitude;

            personForSaleButton.setVisibility(View.VISIBLE);
            personForSaleButton.setOnClickListener(this);
        } else {
            mapButton.setVisibility(View.GONE);
            directionsButton.setVisibility(View.GONE);
            personForSaleButton.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPerson(PersonDetails person) {
        // Both fields are set so onClick cases that read either one work. A null person leaves the
        // screen unfilled.
        this.person = person;
        searchResult = person;
        if (person != null) {
            View personForSaleButton = findViewById(R.id.person_for_sale_button);
            View navbarAdmin = findViewById(R.id.navbar_admin);
            View navbarAccuracy = findViewById(R.id.person_view_accuracy_container);
            View mapButton = findViewById(R.id.person_view_map_button);
            View directionsButton = findViewById(R.id.person_view_directions_button);
            View videoButton = findViewById(R.id.person_view_video_button);
            View picContainer = findViewById(R.id.image_container);
            View viewNavShadow = findViewById(R.id.navbar_shadow);
            View wwwButton = findViewById(R.id.person_www_button);
            View cem360Button = findViewById(R.id.person_view_cem360_button);

            // Audio add-on
            View audioButton = findViewById(R.id.btn_audio);

            TextView personDob = (TextView) findViewById(R.id.person_view_dob);
            TextView personDod = (TextView) findViewById(R.id.person_view_dod);
            TextView personArrow = (TextView) findViewById(R.id.dobdodarrow);
            TextView personName = (TextView) findViewById(R.id.person_view_name);
            TextView personLocation = (TextView) findViewById(R.id.person_view_location);
            TextView personBioTitle = (TextView) findViewById(R.id.person_bio_title);
            TextView personBio = (TextView) findViewById(R.id.person_bio);
            LoaderImageView personImage = (LoaderImageView) findViewById(R.id.person_view_image);

            personName.setText(person.getFullName());

            // When an audio URL exists the button keeps its layout visibility and plays
            // searchResult's audio, which here is this person's.
            if (TextUtils.isEmpty(person.getAudioUrl())) {
                audioButton.setVisibility(View.GONE);
            } else {
                audioButton.setOnClickListener(this);
            }

            // The bio title stays hidden unless there is tour stop or obituary text to show under
            // it.
            personBioTitle.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(person.getTourStopAndObituary())) {
                personBioTitle.setVisibility(View.VISIBLE);
                personBio.setText(Html.fromHtml(person.getTourStopAndObituary()));
            }

            personName.setTypeface(tfFancyBold);
            personArrow.setTypeface(tfFancyRegular);
            personDob.setTypeface(tfFancyBold);
            personDod.setTypeface(tfFancyBold);
            personLocation.setTypeface(tfLight);
            personBioTitle.setTypeface(tfFancyBold);
            personBio.setTypeface(tfLight);

            // Each date view is shown only when its formatted date is non-empty, and the arrow
            // between them is left as laid out.
            if (!TextUtils.isEmpty(person.getDateOfBirthMMDDYYYY())) {
                personDob.setText(person.getDateOfBirthMMDDYYYY());
                personDob.setVisibility(View.VISIBLE);
            } else {
                personDob.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(person.getDateOfDeathMMDDYYYY())) {
                personDod.setText(person.getDateOfDeathMMDDYYYY());
                personDod.setVisibility(View.VISIBLE);
            } else {
                personDod.setVisibility(View.GONE);
            }

            // The request buttons appear only for one build flavor and only when not launched from
            // a tour.
            if ("cypressLawn".equals(BuildConfig.FLAVOR) && !isFromTour()) {
                findViewById(R.id.request_buttons).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_order_flowers).setOnClickListener(this);
                findViewById(R.id.btn_order_service).setOnClickListener(this);
            }

            // The link button is shown when the cemetery supports memorials or the person has an
            // external link of their own.
            boolean supportsMemorials = ((WLHApplication) getApplication()).cemeterySupportsMemorial();
            wwwButton.setVisibility(supportsMemorials || person.hasExternalLink() ? View.VISIBLE : View.GONE);
            wwwButton.setOnClickListener(this);

            if (getResources().getString(R.string.app_name).compareTo("Lexington City") != 0 &&
                    getResources().getString(R.string.app_name).compareTo("Pinelawn Memorial") != 0 &&
                    getResources().getString(R.string.app_name).compareTo("Calvary Cemetery Winnebago") != 0 &&
                    getResources().getString(R.string.app_name).compareTo("Mount Hebron Cemetery") != 0 &&
                    getResources().getString(R.string.app_name).compareTo("Sunset Memorial Park French") != 0) {
                Log.i("PersonActivity", "Should be hiding Directions Button");
                directionsButton.setVisibility(View.GONE);
            } else {
                directionsButton.setVisibility(View.GONE);
            }

            boolean supportsGraveNumber = ((WLHApplication) getApplication()).cemeterySupportsGraveNumber();
            // With grave numbers supported, a location of "Section A" and grave number 12 shows as
            // "Section A-12"; otherwise the location description is shown alone.
            personLocation.setText(person.getLocationDescription() + (supportsGraveNumber ? "-" + searchResult.graveNumber : ""));

            // Runs after the directions button was hidden above, so with both coordinates non-zero
            // it becomes visible again. The for-sale button's visibility set here is decided again
            // by the admin block below.
            setupMapButton(mapButton, directionsButton, personForSaleButton, person.getLatitude(), person.getLongitude());

            // Set up video button click listener
            if (TextUtils.isEmpty(person.getYoutubeLink())) {
                videoButton.setVisibility(View.GONE);
            } else {
                videoButton.setOnClickListener(this);
                videoButton.setVisibility(View.VISIBLE);
            }

            setupImage(person.getPortraitImageUrl(), picContainer, personImage);

            // These buttons are wired unconditionally; their visibility comes from the layout or
            // from the admin block below.
            View flSaleButton = findViewById(R.id.person_fl_sales);
            flSaleButton.setOnClickListener(this);

            // Set up Plot List Button
            View plotListButton = findViewById(R.id.person_plot_list_button);
            plotListButton.setOnClickListener(this);

            // Editable Extra Buttons for Edit Admin Features
            View moveHereButton = findViewById(R.id.person_move_here_button);
            moveHereButton.setOnClickListener(this);

            View workOrderButton = findViewById(R.id.person_view_work_order_button);
            workOrderButton.setOnClickListener(this);

            View personPhotoButton = findViewById(R.id.person_photo_button);
            personPhotoButton.setOnClickListener(this);

            View plotButton = findViewById(R.id.person_view_plot_button);
            plotButton.setOnClickListener(this);

            // The admin flag is read from the private preferences and defaults to false when never
            // stored.
            SharedPreferences settings = getSharedPreferences("ApplicationPreferences", MODE_PRIVATE);
            boolean isAdmin = settings.getBoolean("isAdmin", false);

            // Non-admins lose all staff tools. Admins of the app whose name string matches one
            // fixed value get the same hidden set, and every other admin sees all tools plus the
            // live heading.
            if (!isAdmin) {
                moveHereButton.setVisibility(View.GONE);
                workOrderButton.setVisibility(View.GONE);
                personPhotoButton.setVisibility(View.GONE);
                plotButton.setVisibility(View.GONE);
                personForSaleButton.setVisibility(View.GONE);
                navbarAccuracy.setVisibility(View.GONE);
                navbarAdmin.setVisibility(View.GONE);
                viewNavShadow.setVisibility(View.GONE);
            } else if (isAdmin && getResources().getString(R.string.app_name).compareTo("Forest Lawn") == 0) {
                moveHereButton.setVisibility(View.GONE);
                workOrderButton.setVisibility(View.GONE);
                personPhotoButton.setVisibility(View.GONE);
                plotButton.setVisibility(View.GONE);
                personForSaleButton.setVisibility(View.GONE);
                navbarAccuracy.setVisibility(View.GONE);
                navbarAdmin.setVisibility(View.GONE);
                viewNavShadow.setVisibility(View.GONE);
            } else {
                moveHereButton.setVisibility(View.VISIBLE);
                workOrderButton.setVisibility(View.VISIBLE);
                personPhotoButton.setVisibility(View.VISIBLE);
                plotButton.setVisibility(View.VISIBLE);
                personForSaleButton.setVisibility(View.VISIBLE);
                navbarAdmin.setVisibility(View.VISIBLE);
                navbarAccuracy.setVisibility(View.VISIBLE);
                // The heading listener is registered only on this branch, so only these admins see
                // the direction text.
                observeDirection();
            }
            // Called for every person, so the bottom call bar's visibility is always set after the
            // admin decision.
            toggleForestLawnCallButtons(isAdmin);

            //CEM360
            Log.i("PersonActivity", "Is 360 Available: " + ((WLHApplication) getApplication()).isCem360available());

            // Same 360 rules as the tour-stop path, with the URL read from searchResult, which
            // holds this person.
            final WLHApplication app = (WLHApplication) getApplication();
            if (app.isCem360available()) {

                final String cem360 = searchResult.getCem360Url();

                if (!TextUtils.isEmpty(cem360)) {
                    cem360Button.setVisibility(View.VISIBLE);
                } else if (person.getLatitude() != 0 && person.getLongitude() != 0){
                    cem360Button.setVisibility(View.VISIBLE);

                } else {
                    cem360Button.setVisibility(View.GONE);
                }



                cem360Button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(cem360)) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(cem360));
                            startActivity(i);
                        } else {
                            String lat360 = "", long360 = "", first360, last360, extra360;

                            if (person.getFirstName() != null) {
                                first360 = person.getFirstName();
                            } else {
                                first360 = "";
                            }
                            if (person.getLastName() != null) {
                                last360 = person.getLastName();
                            } else {
                                last360 = "";
                            }
                            if (person.getLocationDescription() != null) {
                                extra360 = person.getLocationDescription();
                            } else {
                                extra360 = "";
                            }
                            if (person.getLatitude() != 0 && person.getLongitude() != 0) {
                                lat360 = Double.toString(person.getLatitude());
                                long360 = Double.toString(person.getLongitude());
                            } else {
                                lat360 = "";
                                long360 = "";
                            }

                            Intent i = Cemetery360Activity.getExternalBrowserIntent(lat360, long360, first360,
                                    last360, extra360);

                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Cemetery360Activity.externalBrowserError(getApplicationContext()).show();
                            }
                        }
                    }
                });
            } else {
                // Hidden explicitly here because this path, unlike the tour-stop path, has not
                // hidden the button earlier.
                cem360Button.setVisibility(View.GONE);
            }
            //END of CEM360

            if (!isFromTour()) {
                View nearbyButton = findViewById(R.id.person_view_nearby_button);
                if (searchResult.latitude == 0 && searchResult.longitude == 0) {
                    nearbyButton.setVisibility(View.GONE);
                } else {
                    nearbyButton.setVisibility(View.VISIBLE);
                }

                nearbyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(NearbyActivity.newIntent(PersonActivity.this, searchResult.latitude, searchResult.longitude));
                    }
                });
            }

        }
    }

    /**
     * True whenever the stop-type key is present, even if its value is null, so both tour
     * factories count and newIntent does not.
     */
    private boolean isFromTour() {
        return getIntent().hasExtra(KEY_STOP_TYPE_EXTRA);
    }

    /**
     * Loads the image from its URL and shows it together with its container, or hides both when
     * the URL is empty.
     */
    private void setupImage(String imageUrl, View picContainer, LoaderImageView personImage) {
        if (!TextUtils.isEmpty(imageUrl)) {
            personImage.setImageDrawable(imageUrl);
            personImage.setVisibility(View.VISIBLE);
            picContainer.setVisibility(View.VISIBLE);
        } else {
            personImage.setVisibility(View.GONE);
            picContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Admins never see the bottom call bar. Non-admins see it only when the app name string
     * matches one fixed value, and only then is its call button wired.
     */
    private void toggleForestLawnCallButtons(boolean isAdmin) {
        // Use this view for control visiblity of the containing linear view
        View flCallButtonContainer = findViewById(R.id.bottom_bar);
        View flCallButtonSeperator = findViewById(R.id.bottom_bar_sep);

        if (isAdmin) {
            flCallButtonContainer.setVisibility(View.GONE);
            flCallButtonSeperator.setVisibility(View.GONE);
        } else {
            if (getResources().getString(R.string.app_name).compareTo("Forest Lawn") == 0) {
                View flCallButton = findViewById(R.id.btnCallRecords);

                flCallButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent callIntent = new Intent(Intent.ACTION_VIEW);
                        String phone = ((WLHApplication) getApplication()).getFlPhoneRecords();

                        // Dashes are removed from the stored number before dialling, so "1-2-3"
                        // becomes "tel:123".
                        callIntent.setData(Uri.parse("tel:" + phone.replace("-", "")));
                        startActivity(callIntent);
                    }
                });
                flCallButtonContainer.setVisibility(View.VISIBLE);
                flCallButtonSeperator.setVisibility(View.VISIBLE);
            } else {
                flCallButtonContainer.setVisibility(View.GONE);
                flCallButtonSeperator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On API levels above 9, replaces the calling thread's policy with one that permits
     * everything, so StrictMode reports nothing on it, network or disk access included.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void turnOffStrict() {
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Created along with the activity, before onCreate, and shared by playSound and onPause.
     */
    private MediaPlayer player = new MediaPlayer();

    /**
     * Maps a heading in degrees to one of eight compass points, 45 degrees apart and starting at
     * north.
     */
    private String getCardinalFromDeg(int deg) {
        String s = "N";
        try {
            String[] directions = {
                    "N",
                    "NE",
                    "E",
                    "SE",
                    "S",
                    "SW",
                    "W",
                    "NW",
            };
            // Dividing by 45 and rounding picks the sector: 100 gives 2.22, rounded to 2, which is
            // "E". Values from 338 to 359 round to 8, past the array's end, and the catch then
            // returns the initial "N".
            s = directions[(int) Math.round(((deg % 360) / 45.0))];
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Listens to the orientation sensor at normal rate and writes the heading into the direction
     * view. Without such a sensor nothing is registered and magnetlistener stays null.
     */
    public void observeDirection() {
        SensorManager sman = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor magnetfield = sman.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (magnetfield != null) {
            magnetlistener = new SensorEventListener() {

                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

                public void onSensorChanged(SensorEvent event) {

                    if (event.values != null) {
                        // values[0] of the orientation sensor is the azimuth in degrees.
                        fltDirection = event.values[0];
                        int intDir = (int) fltDirection;

                        TextView directionView = (TextView) findViewById(R.id.direction);
                        // An azimuth of 100.7 is cut to 100 and shown as "100°E".
                        directionView.setText("" + intDir + "\u00B0" + getCardinalFromDeg(intDir));

                    }
                }

            };
            sman.registerListener(magnetlistener, magnetfield, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Handles every button wired with this activity as listener. Cases that read person are
     * reachable only from views wired in showPerson, or from the for-sale button, which
     * showTourStop hides.
     */
    @Override
    public void onClick(View v) {
        WLHApplication app = (WLHApplication) getApplication();

        switch (v.getId()) {
            case R.id.btn_order_flowers:
                // Offers a choice between service and graveside flowers; each choice starts the
                // matching purchase screen for this person's id.
                DialogInterface.OnClickListener serviceListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(PurchaseFlowers.newServiceIntent(person.getId()));
                    }
                };
                DialogInterface.OnClickListener gravesideListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(PurchaseFlowers.newGravesideIntent(person.getId()));
                    }
                };
                PurchaseFlowers.showTypeDialog(this, serviceListener, gravesideListener);
                break;
            case R.id.btn_order_service:
                // The request screen receives the person id as a string.
                startActivity(RequestServiceActivity.newIntent(this, String.valueOf(person.getId())));
                break;
            case R.id.btn_audio:
                // The IOException comes only from setting the data source; playback problems after
                // preparation are not reported here.
                try {
                    playSound(searchResult.getAudioUrl());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.person_view_map_button:
                // The cemetery's map setting chooses which map screen receives the shared
                // searchResult.
                if (app.isCemeteryUsingMapbox()) {
                    startActivity(PersonMapBoxActivity.newIntent(this, searchResult));
                } else {
                    startActivity(PersonMapActivity.newIntent(this, searchResult));
                }
                break;
            case R.id.person_view_directions_button:
                // Directions need both a current fix and a destination; a missing fix or a
                // destination of two zeros shows the undeterminable-location dialog instead.
                if (mLastLocation == null || (mDestLat == 0 && mDestLon == 0)) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.current_location_undeterminable)
                            .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Straight-line distance in miles between the current fix and the stored
                    // destination.
                    double distance = LocationUtils.getDistanceInMiles(mLastLocation.getLatitude(), mLastLocation.getLongitude(), mDestLat, mDestLon);
                    if (app.isCemeteryUsingMapbox()) {
                        startActivity(MapBoxNavigationActivity.newIntent(this, mLastLocation.getLatitude(), mLastLocation.getLongitude(), mDestLat, mDestLon, distance));
                    } else {
                        String mode;
                        // Over 1.75 miles uses driving mode, otherwise walking: 2.0 gives "d",
                        // while 1.0 and exactly 1.75 give "w".
                        if (distance > 1.75) {
                            mode = "d";// driving directions
                        } else {
                            mode = "w";// walking directions
                        }
                        // For a destination of 40.1, -73.2 reached on foot this builds
                        // "google.navigation:q=40.1,-73.2&mode=w". Setting the package limits the
                        // intent to the Google Maps app.
                        Uri googleMapsDirections = Uri.parse("google.navigation:q=" + mDestLat + "," + mDestLon + "&mode=" + mode);
                        Intent directionsIntent = new Intent(Intent.ACTION_VIEW, googleMapsDirections);
                        directionsIntent.setPackage("com.google.android.apps.maps");
                        startActivity(directionsIntent);

                    }
                }
                break;
            case R.id.person_view_video_button:
                // Opens the stored video link with whichever app handles a view of that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchResult.getYoutubeLink()));
                startActivity(browserIntent);
                break;
            case R.id.person_www_button:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the external link of the shown record, person or tour stop.
                intent.setData(Uri.parse(searchResult.getExternalLink()));
                startActivity(intent);
                break;
            case R.id.person_fl_sales:
                final int REQUEST_CODE = 123;
                Intent i = new Intent(getApplicationContext(), FLLotActivity.class);
                // The grave id is passed as text, so 42 becomes "42" under the extra "hmisid".
                i.putExtra("hmisid", "" + person.getGraveId());
                startActivityForResult(i, REQUEST_CODE);
                break;
            case R.id.person_move_here_button:
                // Asks for confirmation before moveHere sends the current fix as the new location;
                // cancel does nothing.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.lbl_change_location))
                        .setMessage(getResources().getString(R.string.lbl_use_current_location))
                        .setPositiveButton(getResources().getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveHere();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        })
                        .show();

                break;
            case R.id.person_view_work_order_button:
                startActivity(WorkOrderFormActivity.newIntent(this, person));
                break;
            case R.id.person_photo_button:
                startActivity(PhotoActivity.newIntent(this, person));
                break;
            case R.id.person_for_sale_button:
                int cemId = app.getAppCemID();
                Intent saleIntent;
                // A cemetery id of 223 gets the FL sale screen; every other id gets the general
                // for-sale screen.
                if (cemId == 223) {
                    saleIntent = new Intent(this, FLSaleActivity.class);
                } else {
                    saleIntent = new Intent(this, ForSaleActivity.class);
                }
                // Coordinates are passed as strings made with Double.toString.
                saleIntent.putExtra("latitude", Double.toString(person.getLatitude()));
                saleIntent.putExtra("longitude", Double.toString(person.getLongitude()));
                startActivity(saleIntent);
                break;
            case R.id.person_plot_list_button:
                // The plot list receives the current fix as it stands, which may still be null.
                startActivity(PlotListActivity.newIntent(this, person, mLastLocation));
                break;
            case R.id.person_view_plot_button:
                intent = new Intent(Intent.ACTION_VIEW);
                // Opens the person's plot link with a view intent.
                intent.setData(Uri.parse(person.getPlotLink()));
                startActivity(intent);
                break;
        }
    }

    /**
     * Plays the given URL on the shared player once it is prepared, off the main thread. An
     * IOException from setting the source reaches the caller, which only logs it.
     */
    private void playSound(String audioUrl) throws IOException {

        // reset returns the player to its idle state, the only state in which MediaPlayer accepts
        // setDataSource, so a second tap restarts with the new source.
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDataSource(audioUrl);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // Preparation runs in the background and the listener above starts playback when it
        // finishes; onPause resetting the player stops a pending start.
        player.prepareAsync();
    }

    /**
     * Sends the current fix as the new location for this person. Without a fix it shows the
     * undeterminable-location dialog and makes no request.
     */
    public void moveHere() {
        if (mLastLocation == null) {
            new AlertDialog.Builder(this).setMessage(R.string.current_location_undeterminable).setPositiveButton(R.string.lbl_ok, null).show();
            return;
        }
        // The request runs on the io scheduler and its result dialog is shown on the main thread:
        // a confirmation on success, a try-again message on failure.
        WLHApplication.getPrivateDroidService(this).moveHere(mLastLocation.getLatitude(), mLastLocation.getLongitude(), person.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        new AlertDialog.Builder(PersonActivity.this).setMessage("Location has been set").setPositiveButton(R.string.lbl_ok, null).show();
                    }

                    @Override
                    public void onError(Throwable error) {
                        new AlertDialog.Builder(PersonActivity.this).setMessage(R.string.try_again).setPositiveButton(R.string.lbl_ok, null).show();
                    }
                });
    }

    /**
     * Extracts a video id from several link forms, trying "/v/", "v=", a youtu.be prefix and
     * "embed/" in that order.
     */
    public void startVideo(String vidURL) {
        String vidID = "";
        //link formats:
        //http://www.youtube.com/v/GaJf7oC55SQ?fs=1
        //https://www.youtube.com/watch?v=8Dv_wfU5tDw&t=968s
        if (vidURL.indexOf("/v/") > 0) {
            if (vidURL.indexOf("?") > vidURL.indexOf("/v/")) {
                vidID = vidURL.substring(vidURL.indexOf("/v/") + 3, vidURL.indexOf("?"));
            } else {
                vidID = vidURL.substring(vidURL.indexOf("/v/") + 3);
            }
        } else if (vidURL.indexOf("v=") > 0) {
            if (vidURL.indexOf("?") > vidURL.indexOf("v=")) {
                vidID = vidURL.substring(vidURL.indexOf("v=") + 2, vidURL.indexOf("?"));
            } else {
                vidID = vidURL.substring(vidURL.indexOf("v=") + 2);
            }
        } else if (vidURL.indexOf("http://youtu.be/") == 0) {
            if (vidURL.indexOf("?") > 0) {
                vidID = vidURL.substring(vidURL.indexOf("http://youtu.be/") + 16, vidURL.indexOf("?"));
            } else {
                vidID = vidURL.substring(vidURL.indexOf("http://youtu.be/") + 16);
            }
        } else if (vidURL.indexOf("embed/") > 0) {
            if (vidURL.indexOf("?") > 0) {
                vidID = vidURL.substring(vidURL.indexOf("embed/") + 6, vidURL.indexOf("?"));
            } else {
                vidID = vidURL.substring(vidURL.indexOf("embed/") + 6);
            }
        } else {
            // A link matching no known form is used whole as the id.
            vidID = vidURL;
        }
        Log.d("URL Before", vidURL);
        Log.d("URL After", vidID);
        Intent intent = null;
        if (false) {
            if (canResolveIntent(intent)) {
                startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                startActivity(browserIntent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when at least one activity on the device matches the intent.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs for any request code and whatever was granted. getLocation reads no fix without a
        // permission and hides the directions button if no fix comes back.
        getLocation();
    }

    /**
     * Reads the last known fix from the location client, which gives one only once connected and
     * with a location permission held. The directions button is shown only when a fix is returned.
     */
    private void getLocation() {
        // The client gives a fix only when connected and with a permission held; otherwise the
        // previous mLastLocation is kept as it was.
        if (locationClient.isConnected() && hasLocationPermission()) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        }
        if (mLastLocation == null) {
            findViewById(R.id.person_view_directions_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.person_view_directions_button).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adds options and about items only when intMenu equals MENU_CONTEXT, which the context button
     * sets just before opening the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // "super" is not called here to disable the default context menu
        if (intMenu == MENU_CONTEXT) {
            menu.add(0, MENU_ITEM_OPTIONS, 0, getResources().getString(R.string.lbl_options));
            menu.add(0, MENU_ITEM_ABOUT, 0, getResources().getString(R.string.lbl_about));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_OPTIONS:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case MENU_ITEM_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
        // Reports every item as handled, including ids matched by neither case.
        return true;
    }

    /**
     * Wires the top bar: back finishes the screen, the context button opens the menu, and the
     * favorite button adds the person to the user's favorites.
     */
    private void makeNav() {
        View btnBack = findViewById(R.id.btnBack);
        View btnContext = findViewById(R.id.btnContext);
        View btnFavorites = findViewById(R.id.btnFavorite);

        OnClickListener clickBack = new OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonActivity.this.finish();
            }
        };

        OnClickListener clickContext = new OnClickListener() {
            @Override
            public void onClick(View view) {
                intMenu = MENU_CONTEXT;
                // Registering just before opening and unregistering just after lets a plain click
                // open the menu, without leaving the button registered for a long press.
                registerForContextMenu(view);
                openContextMenu(view);
                unregisterForContextMenu(view);
            }
        };

        OnClickListener clickAddToFavorites = new OnClickListener() {
            @Override
            public void onClick(View view) {
                final SwaggerService service = WLHApplication.getSwaggerService();
                // Looks up the current user first, then adds the favorite under that user's guid
                // with the person id as text, both off the main thread.
                service.getMyUser()
                        .flatMap(new Func1<UserResponse, Single<Void>>() {
                            @Override
                            public Single<Void> call(UserResponse userResponse) {
                                return service.addToFavorites(
                                        userResponse.guid,
                                        FavoritesRequest.fieldMap(String.valueOf(person.id)));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<Void>() {
                            @Override
                            public void onError(Throwable error) {
                                // Do not show error
                            }

                            @Override
                            public void onSuccess(Void value) {
                                Log.d(TAG, "addToFavorites successful");
                            }
                        });

                // The confirmation is shown right away, before the request completes and whatever
                // its outcome, since failures are dropped silently above.
                new AlertDialog.Builder(PersonActivity.this)
                        .setMessage(R.string.favorite_add_successful)
                        .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        };

        btnBack.setOnClickListener(clickBack);
        btnContext.setOnClickListener(clickContext);

        // Without a stored user email the favorite button is hidden and never wired.
        if (TextUtils.isEmpty(WLHApplication.getUsersEmail())) {
            btnFavorites.setVisibility(View.GONE);
        } else {
            btnFavorites.setOnClickListener(clickAddToFavorites);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Refreshes the cached fix once the client connects. It may still be null if the device
        // has no last location or no location permission is held.
        if (hasLocationPermission()) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        }
    }

    /**
     * Either fine or coarse location counts as permission held.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Nothing is done on suspension; the cached fix stays until onConnected reads a new one.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Nothing is done on failure, so mLastLocation keeps whatever it held and directions may
     * report the location as undeterminable.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
