/*
 * Drives the inquiry form against the local server and reads what reached it through
 * StubServer.posted. The test uses that result as a list of submitted field maps for one page and
 * takes entry 0 as the first send.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telrolio.pinelawn.R;
import com.telrolio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.signIn;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InquiryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The signed-in user's details fill the form; a missing message and reason are refused, then it is sent as typed. */
    @Test
    public void sendsTheValidatedInquiry() throws Exception {
        server();
        signIn("mary@example.com", "Grave!Pass1");
        final Activity activity = Robolectric.buildActivity(InquiryActivity.class, InquiryActivity.newIntent(app)).setup().get();
        assertEquals("Mary", ((EditText) activity.findViewById(R.id.service_first_name)).getText().toString());
        assertEquals("555-0111", ((EditText) activity.findViewById(R.id.service_phone_number)).getText().toString());

        activity.findViewById(R.id.btn_send).performClick();
        EditText query = activity.findViewById(R.id.service_query);
        assertEquals(app.getString(R.string.field_required), query.getError().toString());
        assertEquals(app.getString(R.string.no_inquiry_reason_selected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused send leaves the button enabled, so the second click below can go through.
        assertTrue(activity.findViewById(R.id.btn_send).isEnabled());

        // The message holds a newline and the characters +, & and =, all of which form encoding
        // changes; the exact comparisons below check that these, and the phone's + and spaces,
        // arrive decoded as typed.
        query.setText("Please send the price list\nfor plots A+B & C=D.");
        ((EditText) activity.findViewById(R.id.service_phone_number)).setText("+1 415 555 0100");
        ((CheckBox) activity.findViewById(R.id.cb_funeral_home)).setChecked(true);
        activity.findViewById(R.id.btn_send).performClick();
        final String sent = app.getString(R.string.workorder_submit_success);
        // Waits on the message rather than on any new dialog, since the earlier reason dialog
        // stays the latest until the reply arrives.
        waitFor(() -> sent.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Had the refused send posted, entry 0 would hold its empty message and the check below
        // would fail.
        Map<String, String> form = StubServer.posted("app_inquiry.aspx").get(0);
        assertEquals("Please send the price list\nfor plots A+B & C=D.", form.get("Message"));
        assertEquals("+1 415 555 0100", form.get("Phone"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog ends the screen, so the test waits for it to finish.
        waitFor(activity::isFinishing);
    }
}
