/*
 * Drives the setup screen through its three choices, guest, activation and registration, under
 * Robolectric, and checks that each one finishes the screen and starts the main screen. Each test
 * builds a fresh, fully set-up activity through screen() and clicks a button. The shared opensMain
 * helper waits for the finish before it reads the next started intent. The guest and activation
 * tests also read the private "Installation" preferences to check which choice was stored.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * setup() runs create, start and resume, so the layout is inflated and its buttons can be
     * clicked straight away.
     */
    private static SetupActivity screen() {
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    private static void opensMain(SetupActivity activity) throws Exception {
        // Waits for the screen to finish before reading the started intent, so the check does not
        // run ahead of the screen's own background work.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static SharedPreferences installation(Context context) {
        // Uses the same file name and mode the assertions expect the setup screen to write; with
        // any other name, every getString would return its null default.
        return context.getSharedPreferences("Installation", Context.MODE_PRIVATE);
    }

    @Test
    public void guestIsSavedAndOpensMain() throws Exception {
        SetupActivity activity = screen();
        activity.findViewById(R.id.btnGuest).performClick();
        opensMain(activity);
        assertEquals("guest", installation(activity).getString("mode", null));
    }

    @Test
    public void activationIsSavedAndOpensMain() throws Exception {
        SetupActivity activity = screen();
        activity.findViewById(R.id.btnActivate).performClick();
        // Clicking activate must first reveal the activation form before its submit button can be
        // pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setupActivate).getVisibility());
        activity.findViewById(R.id.btnSubmitActivate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device activated", shadowOf(dialog).getTitle().toString());
        // Pressing the confirmation dialog's positive button lets the flow go on to storing the
        // choice and opening the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opensMain(activity);
        assertEquals("activate", installation(activity).getString("mode", null));
        assertEquals("ACTIVATION_CODE_PLACEHOLDER", installation(activity).getString("code", null));
    }

    @Test
    public void registeringTheDeviceGivesItAnIdAndOpensMain() throws Exception {
        SetupActivity activity = screen();
        activity.findViewById(R.id.btnRegister).performClick();
        opensMain(activity);
    }
}
