package com.telrolio;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.telrolio.app.WLHApplication;
import com.telrolio.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the local server, waiting for the app's threads, and the device. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Serves the shipped data set afresh. */
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Serves a copy of the shipped data set with one file replaced. */
    public static void server(String file, String json) throws Exception {
        Path dir = Files.createTempDirectory("stub-data");
        dir.toFile().deleteOnExit();
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("stub.data")))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    Files.copy(p, dir.resolve(p.getFileName())).toFile().deleteOnExit();
                }
            }
        }
        Files.write(dir.resolve(file), json.getBytes(StandardCharsets.UTF_8));
        StubServer.start(dir);
    }

    /** Runs the main looper, with the app's background threads going on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the main looper's clock run on, e.g. through a screen's delayed steps. */
    public static void runFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The admin gate is a saved preference; tests begin behind it. */
    public static void admin(Context context) {
        context.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("isAdmin", true).commit();
    }

    /** Gives the device a fix, as its GPS would. */
    public static Location fix(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(5);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        return location;
    }

    /** Makes the server's cemetery id the current one, as the welcome screen does. */
    public static void cemetery(int id) {
        ((WLHApplication) RuntimeEnvironment.getApplication()).setCemetery(
                WLHApplication.getSwaggerService().cemeteryByCemeteryId(id).toBlocking().value());
    }

    /** Signs in as LoginRegActivity leaves it: saved credentials, the user's details, the email. */
    public static void signIn(String email, String password) {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("auth_creds_email", email).putString("auth_creds_pass", password).commit();
        WLHApplication.getSwaggerService().getMyUser().toBlocking().value().saveMyData(prefs);
        WLHApplication.setUsersEmail(email);
    }

    /** Makes this cemetery (its JSON) the current one of several, as the cemetery picker does. */
    public static void cemeteryMulti(String json) {
        ((WLHApplication) RuntimeEnvironment.getApplication()).setCemeteryMulti(
                new com.google.gson.Gson().fromJson(json, com.telrolio.swagger.data.SwaggerCemetery.class));
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    public static android.content.Intent nextStarted(final Activity activity) throws Exception {
        final android.content.Intent[] next = new android.content.Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen an intent names, as the system does when a screen starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(android.content.Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a person's page by id, location permission held (so no permission screen), and waits until shown. */
    public static com.telrolio.activities.PersonActivity person(int id) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        final Activity page = open(com.telrolio.activities.PersonActivity.newIntent(RuntimeEnvironment.getApplication(), id));
        final android.widget.TextView name = page.findViewById(com.telrolio.pinelawn.R.id.person_view_name);
        waitFor(() -> name.getText().length() > 0);
        return (com.telrolio.activities.PersonActivity) page;
    }

    /** Opens a screen's context menu with its btnContext button and picks the item with that title. */
    public static void contextMenu(Activity activity, String item) {
        activity.findViewById(com.telrolio.pinelawn.R.id.btnContext).performClick();
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(item + " not in the menu");
    }

    /** Plays the camera for the screen's capture request: writes a small JPEG where asked, returns RESULT_OK. */
    public static byte[] photograph(Activity activity) throws Exception {
        android.content.Intent camera = shadowOf(activity).getNextStartedActivity();
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Files.write(Paths.get(out.getPath()), jpeg.toByteArray());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return jpeg.toByteArray();
    }
}
