/*
 * Drives PersonActivity under Robolectric against the stub server and checks what the person
 * screen shows and what its buttons start. Each test builds an intent from one of PersonActivity's
 * factory methods and opens it with open, which waits until the name field is filled so later
 * reads see loaded data. Views are then read with text, or tapped with click, which returns the
 * intent the tap started. setUp selects cemetery 101 before every test, and a test that needs
 * cemetery 102 selects it again before opening. Tests that depend on location grant the
 * fine-location permission and set a fix before the screen is opened.
 */
package com.telrolio.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.telrolio.TestSupport;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.Favorite;
import com.telrolio.data.TourStop;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.PersonDetails;
import com.telrolio.swagger.service.SwaggerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static com.telrolio.TestSupport.cemetery;
import static com.telrolio.TestSupport.fix;
import static com.telrolio.TestSupport.runFor;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.signIn;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    /**
     * Application context used by the intent factories and for string lookups in assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Both steps run before every test, so the stub server is up and cemetery 101 is current;
        // a later cemetery call in a test replaces it.
        server();
        cemetery(101);
    }

    private static Activity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before the wait begins.
        final Activity activity = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        // The name is set only once the person has loaded, so waiting for non-empty text keeps
        // tests from reading blank views.
        waitFor(() -> text(activity, R.id.person_view_name).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the tap started nothing. getNextStartedActivity removes the intent it
        // returns, so two clicks read two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String dialogMessage() {
        // Reads the most recent AlertDialog, so call it right after the action that shows the
        // dialog and before any other dialog appears.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsThePersonFetchedById() throws Exception {
        Activity activity = open(PersonActivity.newIntent(app, 1001));
        // Dates and location are compared as display strings, so a change of format or wording
        // fails this test.
        assertEquals("Walter James Hartley", text(activity, R.id.person_view_name));
        assertEquals("04/02/1921", text(activity, R.id.person_view_dob));
        assertEquals("11/20/1998", text(activity, R.id.person_view_dod));
        assertTrue(text(activity, R.id.person_bio).startsWith("Walter James Hartley lived a full life"));
        assertEquals("Section A, Lot 12, Space 1-1", text(activity, R.id.person_view_location));
        // The portrait is the first child of the image container, not the container itself.
        final ImageView portrait = (ImageView) ((ViewGroup) activity.findViewById(R.id.person_view_image)).getChildAt(0);
        // The image arrives after the text, so the drawable is polled until it holds a bitmap; a
        // drawable other than BitmapDrawable throws on the cast.
        waitFor(() -> portrait.getDrawable() != null && ((BitmapDrawable) portrait.getDrawable()).getBitmap() != null);
        // This test does not sign in and expects the favourite button to be gone; the favourite
        // test signs in first.
        assertEquals(View.GONE, activity.findViewById(R.id.btnFavorite).getVisibility());
    }

    @Test
    public void tourStopAndLandmarkIntentsShowTheStop() throws Exception {
        SwaggerService service = WLHApplication.getSwaggerService();
        // The details are fetched synchronously from the same service the app uses, so the
        // tour-stop intent carries server data.
        PersonDetails details = service.getDeceasedDetails(1006, "YOUR_API_KEY").toBlocking().value();
        Activity stop = open(PersonActivity.newTourStopIntent(app, details, "Teacher and poet.", "deceased"));
        assertEquals("Beatrice Louise Quennell", text(stop, R.id.person_view_name));
        // The bio begins with the description passed in the intent, not with a bio from the
        // server.
        assertTrue(text(stop, R.id.person_bio).startsWith("Teacher and poet."));

        // Index 1 is the second stop of tour 301.
        TourStop landmark = service.getTourStops(301).toBlocking().value().get(1);
        Activity activity = open(PersonActivity.newLandmarkIntent(app, landmark, landmark.getDescription()));
        assertEquals("The Chapel", text(activity, R.id.person_view_name));
        assertEquals("The chapel, built in 1905.", text(activity, R.id.person_bio));
        // A landmark has no birth or death dates, so the whole dates row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.dob_and_dod).getVisibility());
    }

    @Test
    public void favoriteIsAddedForTheSignedInUser() throws Exception {
        // Signing in before opening is what this test relies on for the favourite button to act.
        signIn("mary@example.com", "Grave!Pass1");
        Activity activity = open(PersonActivity.newIntent(app, 1003));
        activity.findViewById(R.id.btnFavorite).performClick();
        assertEquals(app.getString(R.string.favorite_add_successful), dialogMessage());
        final SwaggerService service = WLHApplication.getSwaggerService();
        // The user's guid keys the favourites lookup that follows.
        final String user = service.getMyUser().toBlocking().value().guid;
        // Polls because the favourite may reach the server after the dialog; the loop returns true
        // once resource 1003 is listed, and false keeps waitFor polling.
        waitFor(() -> {
            for (Favorite favorite : service.getFavorites(user).toBlocking().value()) {
                if (favorite.resourceId == 1003) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Cemetery 101 uses Mapbox: its map screen and turn-by-turn navigation from the device's fix. */
    @Test
    public void mapAndDirectionsUseMapboxWhenTheCemeteryDoes() throws Exception {
        // The permission is granted and the fix set before the screen opens, so the screen starts
        // with a known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(app, 37.7601, -122.4502);
        Activity activity = open(PersonActivity.newIntent(app, 1001));
        // Opens the intent the map button started; assigning it to PersonMapBoxActivity fails if
        // the Google map screen was chosen instead.
        PersonMapBoxActivity mapBox = TestSupport.open(click(activity, R.id.person_view_map_button));
        // A one-element array lets the callback store the map, because a lambda can only capture
        // effectively final locals.
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) mapBox.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Waits until the map is ready and holds exactly one marker, the person's.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals("Walter James Hartley", map[0].getMarkers().get(0).getTitle());
        assertEquals(37.76, map[0].getMarkers().get(0).getPosition().getLatitude(), 1e-9);
        Intent navigation = click(activity, R.id.person_view_directions_button);
        assertEquals(MapBoxNavigationActivity.class.getName(), navigation.getComponent().getClassName());
        // Origin first, then destination, as latitude-longitude pairs: the fix (37.7601,
        // -122.4502) followed by the grave (37.76, -122.45).
        assertArrayEquals(new double[]{37.7601, -122.4502, 37.76, -122.45}, navigation.getDoubleArrayExtra("latsAndLons"), 1e-9);
    }

    /** Cemetery 102 does not: the Google map screen and a walking navigation intent; no fix, no directions. */
    @Test
    public void mapAndDirectionsUseGoogleOtherwise() throws Exception {
        // Replaces cemetery 101 from setUp, which selects the Google path.
        cemetery(102);
        Activity noFix = open(PersonActivity.newIntent(app, 1009));
        noFix.findViewById(R.id.person_view_directions_button).performClick();
        // With no permission and no fix, tapping directions shows this dialog and starts nothing.
        assertEquals(app.getString(R.string.current_location_undeterminable), dialogMessage());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(app, 37.7601, -122.4502);
        // A new screen is opened after the fix is set, so it starts with the location.
        Activity activity = open(PersonActivity.newIntent(app, 1009));
        PersonMapActivity googleMap = TestSupport.open(click(activity, R.id.person_view_map_button));
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) googleMap.getSupportFragmentManager().findFragmentById(R.id.person_map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals("George Ellison", map[0].getMarkers().get(0).getTitle());
        Intent navigation = click(activity, R.id.person_view_directions_button);
        // The navigation URI holds only the destination at full stored precision, plus mode=w for
        // walking.
        assertEquals("google.navigation:q=37.7609615,-122.4510417&mode=w", navigation.getDataString());
        // Setting the package makes the intent resolve to the Google Maps app alone, with no
        // chooser.
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    /** Settings or products the cemetery's JSON leaves out read as off: no memorials link, no grave number, the Google map. */
    @Test
    public void flagsLeftOutReadAsOff() throws Exception {
        // Two payloads: one with empty settings and products objects, and one with neither key.
        // Both must behave as if every flag is off.
        for (String cemetery : new String[]{"{\"id\":102,\"settings\":{},\"products\":{}}", "{\"id\":102}"}) {
            // Each pass loads its payload before opening, so the screen reads that cemetery's
            // flags.
            TestSupport.cemeteryMulti(cemetery);
            Activity activity = open(PersonActivity.newIntent(app, 1009));
            assertEquals(View.GONE, activity.findViewById(R.id.person_www_button).getVisibility());
            // The location ends at "Space 1" with no grave number; compare "Space 1-1" under
            // cemetery 101.
            assertEquals("Section D, Lot 1, Space 1", text(activity, R.id.person_view_location));
            // Without the Mapbox flag the map button opens the Google map screen.
            assertEquals(PersonMapActivity.class.getName(), click(activity, R.id.person_view_map_button).getComponent().getClassName());
        }
    }

    @Test
    public void videoWebCem360AudioAndNearbyButtons() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each MediaPlayer the screen creates so that its state can be
        // checked.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        String audio = "https://apps.cemetery.example/media/story.wav";
        // MediaInfo(1000, 0) means a 1000 ms clip with no preparation delay, so the player is
        // ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = open(PersonActivity.newIntent(app, 1001));
        assertEquals("https://www.youtube.com/watch?v=stub1001", click(activity, R.id.person_view_video_button).getDataString());
        assertEquals("https://memorials.example/memorials/default.asp?id=1001", click(activity, R.id.person_www_button).getDataString());
        assertEquals("https://apps.cemetery.example/360/1001", click(activity, R.id.person_view_cem360_button).getDataString());
        activity.findViewById(R.id.btn_audio).performClick();
        // Runs the queued main-looper work, which includes the player's prepare and start
        // callbacks.
        ShadowLooper.idleMainLooper();
        // players.get(0) assumes that the audio tap created the first player in this test.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(audio), players.get(0).getDataSource());
        Intent nearby = click(activity, R.id.person_view_nearby_button);
        assertEquals(NearbyActivity.class.getName(), nearby.getComponent().getClassName());
        // Nearby search is centred on the grave's stored coordinates, and the zero tolerance makes
        // the check exact.
        assertEquals(37.76, nearby.getDoubleExtra("nearby_loc_lat", 0), 0);
        assertEquals(-122.45, nearby.getDoubleExtra("nearby_loc_lon", 0), 0);
    }

    /** A slow audio stream is prepared while the screen goes on, and plays once ready. */
    @Test
    public void audioPreparesWithoutHoldingTheScreen() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        String audio = "https://apps.cemetery.example/media/story.wav";
        // A 5000 ms preparation delay makes this stream slow to become ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 5000));
        Activity activity = open(PersonActivity.newIntent(app, 1001));
        long tapped = SystemClock.uptimeMillis();
        activity.findViewById(R.id.btn_audio).performClick();
        // An unchanged uptime clock shows that the click returned without spending the 5000 ms
        // delay.
        assertEquals(tapped, SystemClock.uptimeMillis());
        // Advancing the clock by the full delay lets the asynchronous preparation finish and
        // playback start.
        runFor(5000);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    /** With the location permission denied, no fix is read and the directions button goes. */
    @Test
    public void aDeniedLocationPermissionReadsNoFix() throws Exception {
        // A fix is set, but the permission is never granted.
        fix(app, 37.7601, -122.4502);
        Activity activity = open(PersonActivity.newIntent(app, 1001));
        // Takes the request the screen made on start and answers it with its own code and
        // permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One DENIED entry for each of the two permissions the test expects the screen to request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, activity.findViewById(R.id.person_view_directions_button).getVisibility());
    }
}
