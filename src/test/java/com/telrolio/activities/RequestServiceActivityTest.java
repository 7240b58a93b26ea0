/*
 * Covers the service request screen for resource 1003 with a signed-in user. On start the screen
 * shows a choice dialog, and the form's views exist only after a button is pressed, so both tests
 * wait for them to appear. An empty message is caught on the device before anything is sent, while
 * a message the server refuses is reported in a dialog.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.signIn;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestServiceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Memorial restoration is chosen; a missing message is refused, then the request is sent. */
    @Test
    public void sendsTheChosenRequest() throws Exception {
        server();
        signIn("mary@example.com", "Grave!Pass1");
        final Activity activity = Robolectric.buildActivity(RequestServiceActivity.class,
                RequestServiceActivity.newIntent(app, "1003")).setup().get();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // request_type exists only after the chosen form has been laid out.
        waitFor(() -> activity.findViewById(R.id.request_type) != null);
        assertEquals(app.getString(R.string.memorial_restoration), ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Headstone cleaning", ((Spinner) activity.findViewById(R.id.request_type)).getSelectedItem().toString());

        // Sending with an empty message sets a field error and shows no new dialog; the latest
        // dialog is still the choice dialog.
        activity.findViewById(R.id.btn_send).performClick();
        EditText query = activity.findViewById(R.id.service_query);
        assertEquals(app.getString(R.string.field_required), query.getError().toString());
        assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());

        query.setText("The headstone has moss on it.");
        activity.findViewById(R.id.btn_send).performClick();
        final String sent = app.getString(R.string.workorder_submit_success);
        // The success dialog is polled for, because the reply arrives asynchronously.
        waitFor(() -> sent.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Pressing the success dialog's positive button is expected to close the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    /** The server refuses a message of only spaces; the user is told and can send again. */
    @Test
    public void aRefusedRequestIsReported() throws Exception {
        server();
        signIn("mary@example.com", "Grave!Pass1");
        final Activity activity = Robolectric.buildActivity(RequestServiceActivity.class,
                RequestServiceActivity.newIntent(app, "1003")).setup().get();
        // The negative button also leads to a form with a message field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.service_query) != null);
        ((EditText) activity.findViewById(R.id.service_query)).setText("   ");
        final View send = activity.findViewById(R.id.btn_send);
        send.performClick();
        // Waiting until send is enabled again waits for the server's reply.
        waitFor(send::isEnabled);
        assertEquals(app.getString(R.string.try_again), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
