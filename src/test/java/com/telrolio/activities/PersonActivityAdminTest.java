/*
 * Tests the admin tools on the person page: setting a grave's position to the device location, and
 * tracking the compass heading. The moveHere helper presses the button, confirms, and returns the
 * message of the dialog that follows. Tests check the stored grave position through the same
 * service the app uses. The heading test checks that the sensor listener is registered while the
 * page is open and removed once it is destroyed.
 */
package com.telrolio.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.PersonDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import static com.telrolio.TestSupport.admin;
import static com.telrolio.TestSupport.fix;
import static com.telrolio.TestSupport.person;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Move here (admin) on the person page. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityAdminTest {

    private static String moveHere(PersonActivity page) throws Exception {
        // The button must be visible, which the admin setup at the start of each test provides.
        assertTrue(page.findViewById(R.id.person_move_here_button).isShown());
        page.findViewById(R.id.person_move_here_button).performClick();
        // The first dialog asks for confirmation, and its positive button starts the move.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The result dialog comes later than the click, so the helper waits until a different
        // dialog becomes the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void moveHereSetsTheGraveToTheDevicesFix() throws Exception {
        server();
        Context app = RuntimeEnvironment.getApplication();
        admin(app);
        // The grave should take these exact coordinates.
        fix(app, 37.7605, -122.4511);
        assertEquals("Location has been set", moveHere(person(1001)));
        // Reading back through the service checks the stored position, not only the message shown.
        PersonDetails moved = WLHApplication.getSwaggerService().getDeceasedDetails(1001, "x").toBlocking().value();
        assertEquals(37.7605, moved.getLatitude(), 1e-9);
        assertEquals(-122.4511, moved.getLongitude(), 1e-9);
    }

    @Test
    public void withoutAFixNothingIsMoved() throws Exception {
        server();
        Context app = RuntimeEnvironment.getApplication();
        admin(app);
        // With no location set, the page reports it cannot determine the position.
        assertEquals(app.getString(R.string.current_location_undeterminable), moveHere(person(1001)));
        // The latitude stays at 37.76, the value in the stub data, so nothing was written.
        assertEquals(37.76, WLHApplication.getSwaggerService().getDeceasedDetails(1001, "x").toBlocking().value().getLatitude(), 1e-9);
    }

    /** The compass heading shown to admins stops being observed when the page is closed. */
    @Test
    public void theHeadingIsObservedOnlyWhileThePageLives() throws Exception {
        server();
        Context app = RuntimeEnvironment.getApplication();
        admin(app);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A registered orientation sensor gives the page something to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final ActivityController<PersonActivity> page = Robolectric.buildActivity(PersonActivity.class, PersonActivity.newIntent(app, 1001)).setup();
        // The admin bar appears asynchronously, and once it shows the heading listener is expected
        // to be registered.
        waitFor(() -> page.get().findViewById(R.id.navbar_admin).isShown());
        // Exactly one listener means the page registered once and nothing else listens.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        page.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
