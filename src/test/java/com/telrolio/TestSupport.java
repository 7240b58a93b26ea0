package com.telrolio;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.telrolio.stub.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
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
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("stub.data")))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    Files.copy(p, dir.resolve(p.getFileName()));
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
}
