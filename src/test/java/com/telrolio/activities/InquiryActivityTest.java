package com.telrolio.activities;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InquiryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The signed-in user's details fill the form; a missing message and reason are refused, then it is sent. */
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
        assertTrue(activity.findViewById(R.id.btn_send).isEnabled());

        query.setText("Please send the price list for plots.");
        ((CheckBox) activity.findViewById(R.id.cb_funeral_home)).setChecked(true);
        activity.findViewById(R.id.btn_send).performClick();
        final String sent = app.getString(R.string.workorder_submit_success);
        waitFor(() -> sent.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }
}
