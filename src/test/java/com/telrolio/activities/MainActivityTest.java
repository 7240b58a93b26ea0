/*
 * Robolectric tests drive the home screen against stub server data and check which screen it leads
 * to. The outcome depends on the cemetery list served: several mobile cemeteries hand off to the
 * picker, and a single mobile one shows the welcome. Special ids in that single entry (-1 and 0)
 * lead to the registration view and the disabled-device notice. The helpers one and home give each
 * test a one-cemetery answer and a started screen. Started screens are checked through
 * Robolectric's queue of started intents.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.telrolio.app.Installation;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.telrolio.TestSupport.contextMenu;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.runFor;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Organization 477 with one mobile cemetery of the given id. */
    static String one(int id) {
        // Only the id varies between tests. Every flag a single-cemetery welcome needs is on,
        // including isMobileEnabled and the 360 flag, so tests can expect both link buttons and
        // the two URLs asserted in the button test.
        return "[{\"id\":" + id + ",\"organizationId\":477,\"name\":\"Oak Hill\",\"shortName\":\"\","
                + "\"websiteUrl\":\"http://www.memorial-park.example/\",\"cemetery360Url\":\"https://apps.cemetery.example/360/101\","
                + "\"products\":{\"isMobileEnabled\":true,\"isCemetery360Enabled\":true,\"isMemorialsEnabled\":false,"
                + "\"isGraveNumberEnabled\":false}}]";
    }

    /** Starts the home screen and waits until the cemetery list has been handled. */
    static MainActivity home() throws Exception {
        // setup() runs create, start and resume, so the screen has begun its cemetery request
        // before the wait below.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loading view stays visible while the list is fetched. The finishing check ends the
        // wait when the screen hands off to the picker without ever hiding it.
        waitFor(() -> activity.findViewById(R.id.main_layout_loading).getVisibility() != View.VISIBLE
                || activity.isFinishing());
        return activity;
    }

    private static Intent next(android.app.Activity activity) {
        // Each call takes the oldest started intent off Robolectric's queue. A second call
        // therefore returns the next screen opened, not the same one again.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void severalCemeteriesOpenThePickerWithTheMobileOnes() throws Exception {
        // With no arguments the default stub list is served. It holds several cemeteries, and Long
        // Beach is among them but is expected to be left out of the picker.
        server();
        MainActivity activity = home();
        Intent picker = next(activity);
        assertEquals(MultiCemActivity.class.getName(), picker.getComponent().getClassName());
        // The picker receives the cemetery list as a string extra, so the test checks its content
        // by name.
        String list = picker.getStringExtra("cemeteries_data");
        assertTrue(list.contains("Glendale") && list.contains("Hollywood Hills"));
        assertFalse(list.contains("Long Beach"));
        // The home screen closes itself once the picker is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneCemeteryShowsTheWelcome() throws Exception {
        server("cemeteries.json", one(101));
        MainActivity activity = home();
        // The expected text has two spaces after the first full stop, so it must match exactly.
        assertEquals("Welcome to Oak Hill.  Choose an option below to begin.",
                ((TextView) activity.findViewById(R.id.text_view_welcome)).getText().toString());
        assertEquals("Oak Hill", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cem360_button).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** Flags the JSON leaves out read as off: without products a cemetery is not mobile, without the 360 flag no 360 button. */
    @Test
    public void flagsLeftOutReadAsOff() throws Exception {
        // Only Oak Hill has a products object, so Pine Rest counts as not mobile. With one mobile
        // cemetery left, the welcome opens directly instead of the picker.
        server("cemeteries.json", "[{\"id\":101,\"organizationId\":477,\"name\":\"Oak Hill\",\"products\":{\"isMobileEnabled\":true}},"
                + "{\"id\":102,\"organizationId\":477,\"name\":\"Pine Rest\"}]");
        MainActivity activity = home();
        assertEquals("Oak Hill", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        // isShown also requires visible parents, so it fails whether the button or a container
        // around it is hidden.
        assertFalse(activity.findViewById(R.id.cem360_button).isShown());
    }

    @Test
    public void unregisteredDeviceShowsItsInstallationId() throws Exception {
        // Id -1 puts the screen into registration mode, which shows the device's installation id
        // as the code to pass on.
        server("cemeteries.json", one(-1));
        MainActivity activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewRegister).getVisibility());
        assertEquals(Installation.id(activity),
                ((TextView) activity.findViewById(R.id.txtActivationCode)).getText().toString());
        activity.findViewById(R.id.btnActivationContinue).performClick();
        // Continue from the registration view closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disabledDeviceShowsANoticeThatOnlyOkCloses() throws Exception {
        // Id 0 marks the device as disabled.
        server("cemeteries.json", one(0));
        MainActivity activity = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This device has been disabled", shadowOf(dialog).getTitle().toString());
        assertEquals("Please contact the cemetery office.", shadowOf(dialog).getMessage().toString());
        // Because the dialog can't be cancelled, back or an outside touch leaves it open and only
        // the positive button proceeds.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may be posted rather than done inside the click, so the test waits for it.
        waitFor(activity::isFinishing);
    }

    /** Left before its welcome steps (GPS off) or its cemetery answer, the screen shows no dialog after. */
    @Test
    public void aScreenLeftEarlyShowsNoDialogAfterwards() throws Exception {
        server("cemeteries.json", one(101));
        // With GPS off, the welcome steps would want to raise a dialog once they run.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> welcome = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> welcome.get().findViewById(R.id.main_layout_loading).getVisibility() != View.VISIBLE);
        welcome.get().finish();
        welcome.pause().stop().destroy();
        // Virtual time is advanced far enough for any delayed welcome step to fire after the
        // screen is gone.
        runFor(4000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Id 0 would normally show the disabled notice once the answer arrives.
        server("cemeteries.json", one(0));
        TestScheduler io = new TestScheduler();
        // Every io() task now waits on this scheduler, which keeps the cemetery answer queued
        // until after the screen is destroyed.
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            ActivityController<MainActivity> loading = Robolectric.buildActivity(MainActivity.class).setup();
            loading.get().finish();
            loading.pause().stop().destroy();
            // Runs the queued request only now, so its answer reaches a destroyed screen.
            io.triggerActions();
        } finally {
            // Resetting in finally keeps later tests on the normal io scheduler even if setup
            // throws.
            RxJavaHooks.reset();
        }
        runFor(100);
        // The latest-dialog record is shared across the whole test, so this also proves that the
        // first half raised nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheBrowser() throws Exception {
        server("cemeteries.json", one(101));
        MainActivity activity = home();
        activity.findViewById(R.id.web_button).performClick();
        Intent web = next(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.memorial-park.example/", web.getDataString());
        activity.findViewById(R.id.cem360_button).performClick();
        Intent cem360 = next(activity);
        assertEquals(Intent.ACTION_VIEW, cem360.getAction());
        assertEquals("https://apps.cemetery.example/360/101", cem360.getDataString());
        // The two arrays are paired by index: clicking buttons[i] must start screens[i].
        int[] buttons = {R.id.search_button, R.id.tours_button, R.id.nearby_button, R.id.sign_in};
        Class<?>[] screens = {SearchActivity.class, ToursActivity.class, NearbyActivity.class, LoginRegActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(activity).getComponent().getClassName());
        }
    }

    @Test
    public void contextMenuOpensOptionsAndAbout() throws Exception {
        server("cemeteries.json", one(101));
        MainActivity activity = home();
        contextMenu(activity, "Options");
        assertEquals(PreferencesActivity.class.getName(), next(activity).getComponent().getClassName());
        // The dialog the test reads here lists two entries. In the multi-cemetery flow it lists
        // three.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
        contextMenu(activity, "About");
        // open starts the About screen from its intent so its version label can be read.
        assertEquals("Version 1.6", ((TextView) open(next(activity)).findViewById(R.id.txtVersion)).getText().toString());
    }
}
