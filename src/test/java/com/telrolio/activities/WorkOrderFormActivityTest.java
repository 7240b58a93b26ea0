/*
 * Checks the work order form reached from a person's page in admin mode. The problem choices load
 * into a spinner. Saving sends the order, clears the notes and opens the photo screen with that
 * person and the new order id. When the problems list is empty, saving is refused with a failure
 * toast. Both tests open the person page, click its work order button and open the started intent,
 * so the form receives the extras the page puts on it.
 */
package com.telrolio.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.telrolio.TestSupport.admin;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.person;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderFormActivityTest {

    @Test
    public void orderIsSentThenThePhotoScreenOpens() throws Exception {
        server();
        admin(RuntimeEnvironment.getApplication());
        PersonActivity page = person(1001);
        page.findViewById(R.id.person_view_work_order_button).performClick();
        WorkOrderFormActivity activity = open(nextStarted(page));
        final Spinner problems = activity.findViewById(R.id.problems_spinner);
        // The spinner gets its adapter only once the form's data has loaded; before that, its
        // count would read zero.
        waitFor(() -> problems.getAdapter() != null);
        assertEquals(4, problems.getCount());
        // The first problem is selected by default, so saving without touching the spinner sends
        // that problem.
        assertEquals("Sunken grave", problems.getSelectedItem());
        EditText notes = activity.findViewById(R.id.notes_text);
        notes.setText("Sod has settled");
        activity.findViewById(R.id.save_button).performClick();
        Intent photo = nextStarted(activity);
        assertEquals("Data sent", ShadowToast.getTextOfLatestToast());
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The photo screen receives the person as a SearchResult parcel, not as the PersonDetails
        // used elsewhere.
        assertEquals(1001, ((SearchResult) photo.getParcelableExtra("person")).getId());
        // The work order id arrives as a string extra, so it is compared with "1" and not with an
        // int.
        assertEquals("1", photo.getStringExtra("workOrderId"));
        // The notes field is emptied after a successful send.
        assertEquals("", notes.getText().toString());
    }

    @Test
    public void noProblemsListedRefusesTheOrder() throws Exception {
        // Employees, problems and plots are all empty, so the spinner gets an adapter with no
        // items and nothing can be selected.
        server("droid.json", "{\"employees\": [], \"problems\": [], \"plots\": []}");
        admin(RuntimeEnvironment.getApplication());
        PersonActivity page = person(1001);
        page.findViewById(R.id.person_view_work_order_button).performClick();
        WorkOrderFormActivity activity = open(nextStarted(page));
        final Spinner problems = activity.findViewById(R.id.problems_spinner);
        waitFor(() -> problems.getAdapter() != null);
        assertEquals(0, problems.getCount());
        activity.findViewById(R.id.save_button).performClick();
        // The failure toast is waited for, since the refusal may arrive after the click has
        // returned.
        waitFor(() -> "Data failed to send, try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
