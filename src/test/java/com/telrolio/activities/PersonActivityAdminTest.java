package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.Context;

import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.PersonDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        assertTrue(page.findViewById(R.id.person_move_here_button).isShown());
        page.findViewById(R.id.person_move_here_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void moveHereSetsTheGraveToTheDevicesFix() throws Exception {
        server();
        Context app = RuntimeEnvironment.getApplication();
        admin(app);
        fix(app, 37.7605, -122.4511);
        assertEquals("Location has been set", moveHere(person(1001)));
        PersonDetails moved = WLHApplication.getSwaggerService().getDeceasedDetails(1001, "x").toBlocking().value();
        assertEquals(37.7605, moved.getLatitude(), 1e-9);
        assertEquals(-122.4511, moved.getLongitude(), 1e-9);
    }

    @Test
    public void withoutAFixNothingIsMoved() throws Exception {
        server();
        Context app = RuntimeEnvironment.getApplication();
        admin(app);
        assertEquals(app.getString(R.string.current_location_undeterminable), moveHere(person(1001)));
        assertEquals(37.76, WLHApplication.getSwaggerService().getDeceasedDetails(1001, "x").toBlocking().value().getLatitude(), 1e-9);
    }
}
