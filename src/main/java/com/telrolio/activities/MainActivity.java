/*
 * Shows the cemetery app's home screen: loads the organization's cemeteries, picks a layout for
 * the current build flavor, plays a timed welcome fade and keeps the device location in the
 * application object. The background cemetery request runs in onCreate, and its result posts one
 * of three message codes to a static CustomHandler, which fills in the title, welcome text and
 * flavor-specific buttons on the main thread. A GoogleApiClient connects in onCreate and onStart,
 * disconnects in onStop, and once connected requests location updates that onLocationChanged
 * writes to WLHApplication, where the nearby button reads them. The back, switch and context-menu
 * actions hand the loaded list to MultiCemActivity.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telrolio.app.Installation;
import com.telrolio.app.WLHApplication;
import com.telrolio.fl.activities.FLSearchActivity;
import com.telrolio.pinelawn.BuildConfig;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SwaggerCemetery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends FragmentActivity implements
        OnClickListener,
        OnConnectionFailedListener,
        LocationListener,
        ConnectionCallbacks {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Message codes sent by onSuccess to the handler; each selects one branch of handleMessage,
     * and any other code is ignored by its switch.
     */
    public static final int MSG_DOWNLOADED = 0;
    public static final int MSG_REGISTER = 1;
    public static final int MSG_DISABLED = 2;
    private ImageView backgroundImage; // Define ImageView
    private TextView textViewWelcome, textTitle; // Define TextView
    /**
     * Context menu mode compared in onCreateContextMenu; intMenu starts at this same value 0, so
     * the check there passes with the shown code.
     */
    private final int MENU_CONTEXT = 0; // Define Context Menu id
    /**
     * Item ids for menus; 0 is shared with MENU_CONTEXT, but one is a mode value and the others
     * are MenuItem ids, so they never meet in one comparison.
     */
    private final int MENU_ITEM_OPTIONS = 0; // Define Menu Context Options Item id
    private final int MENU_ITEM_ABOUT = 1; // Define Menu Context About Item id
    private final int MENU_ITEM_MULTICEM = 2; // Define Menu Context Switch Cemetery Item id
    /**
     * Static so the static CustomHandler can read them without an instance; each onCreate
     * overwrites them from resources.
     */
    private static String LBL_WELCOME_TO; // Define Welcome String
    private static String LBL_WELCOME_TO_END; // Define Welcome_End String
    /**
     * Mobile-enabled cemeteries from the last successful load; null until onSuccess runs.
     */
    private List<SwaggerCemetery> mCemeteries;
    private Subscription mCemeteriesSubscription;

    private int intMenu = 0; // Reference to active menu
    /**
     * Context kept as a field so the nested Runnables in fadeInEverything can load animations
     * without qualifying the outer instance.
     */
    private Context cn = this;
    private View viewWelcome;
    private View viewLoading;
    /**
     * Created during activity construction on the main thread, so messages and delayed Runnables
     * posted to it run on the UI thread.
     */
    private CustomHandler handler = new CustomHandler(this);

    /**
     * Static with a weak reference so queued messages and delayed Runnables do not keep a finished
     * activity reachable; onDestroy also clears the queue.
     */
    static class CustomHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        CustomHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final MainActivity theActivity = mActivity.get();
            // MSG_DOWNLOADED finishes setting up the home screen, MSG_REGISTER shows the
            // activation view, and MSG_DISABLED shows a blocking dialog.
            switch (message.what) {
                case MSG_DOWNLOADED:
                    View cem360Button = theActivity.findViewById(R.id.cem360_button);
                    // See if CEM360 is available
                    if (((WLHApplication) theActivity.getApplication()).isCem360available()
                            && !CYPRESS_LAWN.equals(BuildConfig.FLAVOR)) {
                        cem360Button.setVisibility(View.VISIBLE);
                        cem360Button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                String url = ((WLHApplication) theActivity.getApplication()).getCem360Url();
                                try {
                                    // Opening the URL in an outside browser can fail when no app
                                    // handles the intent; the catch shows the error object that
                                    // externalBrowserError returns instead of crashing.
                                    theActivity.startActivity(Cemetery360Activity.getExternalBrowserIntent(url));
                                } catch (final ActivityNotFoundException e) {
                                    Cemetery360Activity.externalBrowserError(theActivity.getApplicationContext()).show();
                                }
                            }
                        });
                    }
                    String cemeteryname = ((WLHApplication) theActivity.getApplication()).getAppTitle();
                    String cemtitlestring = ((WLHApplication) theActivity.getApplication()).getAppMultiTitle();
                    // Set App Title
                    if (!TextUtils.isEmpty(cemtitlestring)) {
                        cemeteryname = cemtitlestring;
                        ((WLHApplication) theActivity.getApplication()).setAppTitle(cemeteryname);
                    }
                    // Welcome text is built as first label, space, name, period, two spaces,
                    // second label; with labels L1 and L2 and name N it reads "L1 N.  L2".
                    theActivity.textViewWelcome.setText(LBL_WELCOME_TO + " " + cemeteryname + ".  " + LBL_WELCOME_TO_END);

                    // Page Title
                    theActivity.textTitle.setText(WLHApplication.getMainCemeteryNameFromMultiCemSite(cemeteryname));
                    // Setup actionbar styles
                    View actionBar;
                    View actionBarAlt2;
                    View viewSwitch;
                    actionBar = theActivity
                            .findViewById(R.id.actionbar);
                    ((WLHApplication) theActivity.getApplication()).getAppCemID();

                    // forest lawn
                    if ("forestLawn".equals(BuildConfig.FLAVOR)) {

                        actionBar.setVisibility(View.GONE);

                        actionBarAlt2 = theActivity.findViewById(R.id.actionbar_alt2);
                        viewSwitch = theActivity.findViewById(R.id.viewSwitch);

                        // Forest Lawn actionbar
                        actionBarAlt2.setVisibility(View.VISIBLE);
                        viewSwitch.setVisibility(View.VISIBLE);

                        // Setup onclick listeners
                        theActivity.makeSwitchCem();

                        String toTrim = ((WLHApplication) theActivity.getApplication()).getAppMultiTitle();
                        // Strips the fixed prefix literal from the multi-title before passing the
                        // rest to Installation.getFlCemString.
                        String flcemstring = toTrim.replace("Forest Lawn - ", "");
                        Installation.getFlCemString(flcemstring);
                    } else { // Pine Lawns + All others
                        // Setup Alt actionbar styles
                        actionBarAlt2 = theActivity.findViewById(R.id.actionbar_alt2);
                        viewSwitch = theActivity.findViewById(R.id.viewSwitch);
                        actionBarAlt2.setVisibility(View.GONE);
                        viewSwitch.setVisibility(View.GONE);
                    }

                    // Show the Website Button only if a website is set
                    View webbutton = theActivity.findViewById(R.id.web_button);
                    // The website button was hidden in onCreate; it is shown here only for a
                    // non-empty website, and a null website counts as empty.
                    boolean showingWebButton = !TextUtils.isEmpty(((WLHApplication) theActivity.getApplication()).getWebsite());
                    webbutton.setVisibility(showingWebButton ? View.VISIBLE : View.GONE);

                    // Show Back Button if app is multicem
                    if(((WLHApplication) theActivity.getApplication()).isMultiCem()) {
                        View backbutton = theActivity.findViewById(R.id.btnBack);
                        backbutton.setVisibility(View.VISIBLE);
                        backbutton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("Onclick Back", "Clicking Back 2");

                                theActivity.startActivity(MultiCemActivity.newIntent(theActivity, theActivity.mCemeteries));
                                theActivity.finish();
                            }
                        });
                    }

                    // CYPRESS LAWN Entries
                    if (CYPRESS_LAWN.equals(BuildConfig.FLAVOR)) {
                        cem360Button.setVisibility(View.GONE);
                        theActivity.findViewById(R.id.nearby_button)
                                .setVisibility(View.GONE);
                    }

                    // Fade In Everything
                    // Check GPS
                    theActivity.fadeInEverything();
                    break;
                case MSG_REGISTER:
                    final View viewRegister = theActivity
                            .findViewById(R.id.viewRegister);
                    TextView textCode = (TextView) theActivity
                            .findViewById(R.id.txtActivationCode);
                    Button btnContinue = (Button) theActivity
                            .findViewById(R.id.btnActivationContinue);
                    // Shows the value Installation.id returns in the activation view.
                    textCode.setText(Installation.id(theActivity));
                    OnClickListener clickContinue = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Continue only finishes the activity; nothing here retries the load.
                            theActivity.finish();
                        }
                    };
                    btnContinue.setOnClickListener(clickContinue);
                    viewRegister.setVisibility(View.VISIBLE);
                    // The loading view is hidden but the welcome view stays invisible, so the
                    // registration view is the only visible content.
                    theActivity.viewLoading.setVisibility(View.INVISIBLE);
                    break;
                case MSG_DISABLED:
                    theActivity.viewLoading.setVisibility(View.INVISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);
                    // Not cancelable, so back or an outside tap cannot dismiss it; OK is the only
                    // exit and finishes the activity.
                    builder.setTitle(R.string.lbl_this_device_has_been_disabled)
                            .setMessage(R.string.lbl_please_contact_admin)
                            .setCancelable(false)
                            .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    theActivity.finish();
                                }
                            });
                    builder.create().show();
                    break;
            }

        }
    }

    private GoogleApiClient locationclient; // Declare location client
    private LocationRequest locationrequest;

    // Called when the application is started
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the fade pair to the transition into this activity.
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_main);

        // Get view groups
        viewWelcome = findViewById(R.id.main_layout_welcome);
        viewLoading = findViewById(R.id.main_layout_loading);
        // Welcome content stays hidden and the loading view shows until a handler message arrives.
        viewWelcome.setVisibility(View.INVISIBLE);
        viewLoading.setVisibility(View.VISIBLE);

        // Add click listener to main activity buttons
        addClickListeners();

        // Get localizable strings
        LBL_WELCOME_TO = getResources().getString(R.string.lbl_welcome_to);
        LBL_WELCOME_TO_END = getResources().getString(R.string.lbl_welcome_to_end);

        // Setup Background Image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        backgroundImage.setImageResource(R.drawable.background);

        textTitle = (TextView) findViewById(R.id.txtTitle);
        textViewWelcome = (TextView) findViewById(R.id.text_view_welcome);
        TextView textLoading = (TextView) findViewById(R.id.txtLoading);
        View webButton = findViewById(R.id.web_button);
        // Hidden until it is known whether a website is set
        webButton.setVisibility(View.GONE);

        // Set Custom Fonts
        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        textTitle.setTypeface(tfTitle);
        Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");
        textViewWelcome.setTypeface(tfLight);
        textLoading.setTypeface(tfLight);

        // The subscription is kept so onDestroy can unsubscribe and a late result cannot touch a
        // destroyed activity.
        mCemeteriesSubscription = WLHApplication.getSwaggerService().cemeteriesByOrganizationId(BuildConfig.organizationId)
                // Keep only mobile-enabled cemeteries
                .map(new Func1<List<SwaggerCemetery>, List<SwaggerCemetery>>() {
                    @Override
                    public List<SwaggerCemetery> call(List<SwaggerCemetery> swaggerCemeteries) {
                        List<SwaggerCemetery> activeCemeteriesOnly = new ArrayList<SwaggerCemetery>();
                        for (SwaggerCemetery cemetery : swaggerCemeteries) {
                            if (cemetery.isMobileEnabled()) {
                                activeCemeteriesOnly.add(cemetery);
                            }
                        }
                        return activeCemeteriesOnly;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<SwaggerCemetery>>() {

                    @Override
                    public void onSuccess(List<SwaggerCemetery> cemeteries) {
                        // Stays null until this point. The back, switch and context-menu actions
                        // pass it to MultiCemActivity, so before the load finishes they pass null
                        // and the picker fetches the list itself.
                        MainActivity.this.mCemeteries = cemeteries;
                        WLHApplication app = ((WLHApplication) getApplication());
                        // An empty list sends no message, so the loading view stays up.
                        if (!cemeteries.isEmpty()) {
                            // We have only one cem, if it's -1 -show the dialog
                            if (cemeteries.size() == 1) {
                                SwaggerCemetery cemetery = cemeteries.get(0);
                                // A single entry with id -1 means registration is needed, id 0
                                // means the device is disabled, and any other id is taken as the
                                // real cemetery. Example: one cemetery with id 7 stores its admin
                                // flag, sets it on the application and sends MSG_DOWNLOADED.
                                if (cemetery.id() == -1) {
                                    handler.sendEmptyMessage(MSG_REGISTER);
                                } else if (cemetery.id() == 0) {
                                    handler.sendEmptyMessage(MSG_DISABLED);
                                } else {
                                    setIsAdmin(cemetery.isAdmin());
                                    app.setCemetery(cemetery);
                                    handler.sendEmptyMessage(MSG_DOWNLOADED);
                                }
                            } else {
                                // we have multiple cems, only activate if no
                                // cem has already been selected
                                if (app.getAppCemID() == -1) {
                                    startActivity(MultiCemActivity.newIntent(MainActivity.this, cemeteries));
                                    finish();
                                } else {
                                    handler.sendEmptyMessage(MSG_DOWNLOADED);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e(TAG, "Error initializing main activity!", error);
                    }
                });
        // These run right after subscribing, before the load result arrives, so their listeners
        // exist while loading is shown.
        makeNav();
        initLocationClient();
        setupCypressLawnButtons();
        setupSignInButton();
    }

    /**
     * The button opens login or registration, and its text becomes the user's email whenever the
     * application's email observable emits one.
     */
    private void setupSignInButton() {
        findViewById(R.id.sign_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginRegActivity.newIntent(MainActivity.this));
            }
        });

        ((WLHApplication) getApplication()).getUserEmailObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error getting users email!", e);
                    }

                    @Override
                    public void onNext(String usersEmail) {
                        setSignInButtonText(usersEmail);
                    }
                });
    }


    /**
     * The inquiry and flowers buttons get listeners only when CYPRESS_LAWN equals the build flavor.
     * Otherwise both are hidden.
     */
    private void setupCypressLawnButtons() {
        if (TextUtils.equals(CYPRESS_LAWN, BuildConfig.FLAVOR)){
            findViewById(R.id.inquiry).setOnClickListener(cypressLawnButtonsClickListener);
            findViewById(R.id.flowers).setOnClickListener(cypressLawnButtonsClickListener);
        } else {
            findViewById(R.id.inquiry).setVisibility(View.GONE);
            findViewById(R.id.flowers).setVisibility(View.GONE);
        }
    }

    private void initLocationClient() {
        // Registers this activity for both connection callbacks; onConnected uses locationrequest,
        // so the request must be set up by the time the connection succeeds.
        locationclient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        locationrequest = LocationRequest.create();
        locationclient.connect();
        // Set the update interval to 5 seconds
        locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationrequest.setInterval(5000);
        locationrequest.setFastestInterval(1000);
    }

    /**
     * Click listener for the Nearby, Search, Tours and Web buttons.
     */
    @Override
    public void onClick(final View v) {
        final Intent i;
        switch (v.getId()) {
            // The alternate search opens only when the app name, lowercased with Locale.ENGLISH,
            // contains "lawn" and the stored admin flag is true. Example: app name "Green Lawn"
            // with the flag true opens FLSearchActivity, while the flag false opens
            // SearchActivity.
            case R.id.search_button:
                String name = getResources().getString(R.string.app_name).toLowerCase(Locale.ENGLISH);
                if (name.contains("lawn") && isAdmin()) {
                    i = new Intent(this, FLSearchActivity.class);
                } else {
                    i = SearchActivity.newIntent(this);
                }
                break;
            case R.id.tours_button:
                i = new Intent(this, ToursActivity.class);
                break;
            case R.id.nearby_button:
                // Uses the coordinates last stored by onLocationChanged, whatever the application
                // holds if no update has come in yet.
                i = NearbyActivity.newIntent(this, ((WLHApplication) getApplication()).getLatitude(), ((WLHApplication) getApplication()).getLongitude());
                break;
            case R.id.web_button:
                // This button is only visible when the website is non-empty, which MSG_DOWNLOADED
                // decides.
                Uri uriUrl = Uri.parse(((WLHApplication)getApplication()).getWebsite());
                i = new Intent(Intent.ACTION_VIEW, uriUrl);
                break;
            default:
                // Clicks from views not listed above return without starting anything.
                return;
        }
        startActivity(i);
    }

    private void addClickListeners() {

        View nearby = findViewById(R.id.nearby_button);
        nearby.setOnClickListener(this);

        View search = findViewById(R.id.search_button);
        search.setOnClickListener(this);

        View tours = findViewById(R.id.tours_button);
        tours.setOnClickListener(this);

        View web = findViewById(R.id.web_button);
        web.setOnClickListener(this);
    }

    //FL STUFF
    private void setIsAdmin(final Boolean isAdmin) {
        // Written only in the single-cemetery success path of onSuccess; apply writes in the
        // background, and isAdmin reads the same file and key.
        SharedPreferences applicationSettings = getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = applicationSettings.edit();
        prefEditor.putBoolean("isAdmin", isAdmin);
        prefEditor.apply();
    }
    private boolean isAdmin() {
        SharedPreferences applicationSettings = getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
        // Defaults to false, so the alternate search stays off until a single-cemetery load stores
        // true.
        return applicationSettings.getBoolean("isAdmin", false);
    }

    // Called to quit the activity
    public void subQuit() {
        finish(); // This exits the activity
    }

    // Called to show the about activity
    public void showAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    // Handles menu item selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MENU_ITEM_OPTIONS is not handled here, and every selection returns true as handled.
        switch (item.getItemId()) {
            case MENU_ITEM_ABOUT:
                showAbout();
                break;

            case MENU_ITEM_MULTICEM:
                // Switching cemeteries from the options menu only finishes this screen, unlike the
                // context menu, which also opens the picker.
                subQuit();
                break;
        }
        return true;
    }

    // Context menu handler
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        // The cemetery switch item is added only for multi-cemetery apps.
        if (intMenu == MENU_CONTEXT) {
            menu.add(Menu.NONE, MENU_ITEM_OPTIONS, Menu.NONE,
                    getResources().getString(R.string.lbl_options));

            menu.add(Menu.NONE, MENU_ITEM_ABOUT, Menu.NONE, getResources()
                    .getString(R.string.lbl_about));
            if (((WLHApplication) getApplication()).isMultiCem()) {
                menu.add(Menu.NONE, MENU_ITEM_MULTICEM, Menu.NONE,
                        getResources().getString(R.string.lbl_cemswitch));
            }
        }
    }

    // Context item selected handler
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_OPTIONS:
                Intent intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                break;
            case MENU_ITEM_MULTICEM:
                // Passes mCemeteries, which is null if the load has not finished; this screen then
                // finishes.
                Intent multicem = MultiCemActivity.newIntent(this, mCemeteries);
                startActivity(multicem);
                finish();
                break;
            case MENU_ITEM_ABOUT:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;
        }
        return true;
    }

    // Called if the menu button is pressed
    public void showOptions() {
        openOptionsMenu();
    }

    /**
     * Timeline from the call: loading hidden at once; at 3500 ms the GPS check runs and the
     * welcome fade-in starts; 6000 ms later, about 9500 ms in, the fade-out starts.
     */
    private void fadeInEverything() {
        // Fade out loading icon
        viewLoading.setVisibility(View.INVISIBLE);

        // Wait for the fade out of the loading icon to finish
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        // Runs with the delayed fade-in, so any GPS dialog appears while the
                        // welcome animation plays.
                        checkGPS();

                        // Setup and fade in animation
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(cn,
                                R.anim.introfadein);
                        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation anim) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation anim) {
                            }

                            @Override
                            public void onAnimationEnd(Animation anim) {
                                // The welcome view was INVISIBLE since onCreate; it is marked
                                // visible only when the fade-in ends, so it stays shown after the
                                // animation.
                                viewWelcome.setVisibility(View.VISIBLE);
                            }

                        });

                        viewWelcome.startAnimation(fadeInAnimation);

                        // Wait for the fading in of the welcome message to finish
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Fade everything out
                                Animation fadeOutAnimation = AnimationUtils
                                        .loadAnimation(cn,
                                                R.anim.introfadeout);
                                fadeOutAnimation
                                        .setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(
                                                    Animation anim) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animation anim) {
                                            }

                                            @Override
                                            public void onAnimationEnd(
                                                    Animation anim) {
                                                // Hides the welcome view once the fade-out ends so
                                                // it does not pop back after the animation.
                                                viewWelcome.setVisibility(View.INVISIBLE);
                                            }

                                        });
                                viewWelcome.startAnimation(fadeOutAnimation);

                            }
                        }, 6000);
                    }
                }, 3500);
    }

    /**
     * Checks only the GPS provider; network location being on does not stop the dialog.
     */
    private void checkGPS() {
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!gps_enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS Disabled");
            builder.setMessage("GPS is not currently enabled, would you like to enable GPS?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Declining to enable GPS finishes the home screen.
                    finish();
                }
            });
            builder.create().show();
        }
    }

    // Called if a hardware button is pressed on the device. Used to capture the
    // menu key.
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Menu key opens the options menu; if that throws, the error is dropped and the key goes
        // to the default handling.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            try {
                showOptions();
                return true;
            } catch (Exception err) {
                // Do nothing...Letting the event thru
            }
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect the client.
        locationclient.connect();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A finished screen gets no more cemetery answers, messages or welcome steps
        mCemeteriesSubscription.unsubscribe();
        // Null removes every pending message and Runnable, including the delayed welcome steps.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the sign-in text from the email the application already holds when coming back
        // to this screen.
        if (!TextUtils.isEmpty(WLHApplication.getUsersEmail())) {
            setSignInButtonText(WLHApplication.getUsersEmail());
        }
    }

    private void setSignInButtonText(String usersEmail) {
        ((TextView) findViewById(R.id.sign_in)).setText(usersEmail);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores coordinates on the application rather than in this activity, so the nearby button
        // reads them later.
        if (location != null) {
            ((WLHApplication) getApplication()).setLatitude(location.getLatitude());
            ((WLHApplication) getApplication()).setLongitude(location.getLongitude());
        }

    }

    private void makeNav() {
        View btnBack = findViewById(R.id.btnBack);
        // The context button registers the menu, opens it and unregisters it at once, so a long
        // press on the button does not open the menu by itself.
        View btnContext = findViewById(R.id.btnContext);

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Onclick Back", "Clicking Back");

                startActivity(MultiCemActivity.newIntent(MainActivity.this, mCemeteries));
                finish();
            }
        });

        btnContext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intMenu = MENU_CONTEXT;
                registerForContextMenu(v);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        });
    }

    /**
     * Unlike the back button, this opens the picker without finishing, so this screen stays on the
     * back stack.
     */
    private void makeSwitchCem() {
        View btnSwitch = findViewById(R.id.viewSwitch);
        OnClickListener clickSwitch = new OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(MultiCemActivity.newIntent(MainActivity.this, mCemeteries));

            }
        };
        btnSwitch.setOnClickListener(clickSwitch);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Location updates start if either fine or coarse permission is granted; with neither, no
        // request is made and stored coordinates are not updated.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(locationclient, locationrequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    protected void onStop() {
        // Disconnecting the client invalidates it.
        locationclient.disconnect();

        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only failures with a resolution start the resolution screen, using request code
        // CONNECTION_FAILURE_RESOLUTION_REQUEST; others are ignored.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        }
    }

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Compared against BuildConfig.FLAVOR in the handler's 360 check, the button-hiding step and
     * setupCypressLawnButtons.
     */
    public static final String CYPRESS_LAWN = "cypressLawn";
    /**
     * Attached to the inquiry and flowers buttons only in the CYPRESS_LAWN flavor by
     * setupCypressLawnButtons.
     */
    private View.OnClickListener cypressLawnButtonsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.flowers:
                    DialogInterface.OnClickListener serviceListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(PurchaseFlowers.newServiceIntent());
                        }

                    };

                    DialogInterface.OnClickListener gravesideListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(SearchActivity.newIntentForFlowerPurchase(MainActivity.this));
                        }

                    };

                    // The type dialog offers two choices: the service listener opens the service
                    // purchase intent, and the graveside listener opens search in flower-purchase
                    // mode.
                    PurchaseFlowers.showTypeDialog(MainActivity.this, serviceListener, gravesideListener);
                    break;
                case R.id.inquiry:
                    startActivity(InquiryActivity.newIntent(MainActivity.this));
                    break;
            }
        }
    };
    private static final int REQUEST_CODE_MULTI = 1000;
    private static final int RESULT_CODE_MULTI_SUCCESS = 2;


    /**
     * Builds a plain explicit intent with no extras.
     */
    public static Intent newIntent(Context context){
        return new Intent(context, MainActivity.class);
    }
}
