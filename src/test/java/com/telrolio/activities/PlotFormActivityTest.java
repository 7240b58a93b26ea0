/*
 * Exercises the reservation form for plot 701: loading employees and free spaces, ticking spaces
 * in a multi-choice dialog, saving, a refused save, and an empty employee list. form opens the
 * activity, waits until the employee spinner has an adapter and the private availableSpaces list
 * is non-empty, then taps the spaces field. It hands back the dialog's ListView through the
 * caller's one-element array, because the method already returns the activity. The first test
 * opens the form twice to show that reserved spaces are no longer offered.
 */
package com.telrolio.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telrolio.pinelawn.R;
import com.telrolio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlotFormActivityTest {

    /** Opens the form as a for-sale row does, waits for its employee and space lists, and opens its spaces dialog. */
    private static PlotFormActivity form(ListView[] spaces) throws Exception {
        final PlotFormActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlotFormActivity.class)
                .putExtra("plotId", "701"));
        final Spinner employees = activity.findViewById(R.id.employee_spinner);
        // availableSpaces is read by reflection because it is private, so this string must match
        // the field's name.
        waitFor(() -> employees.getAdapter() != null
                && !ReflectionHelpers.<List<?>>getField(activity, "availableSpaces").isEmpty());
        activity.findViewById(R.id.spaces_input).performClick();
        // The array slot passes the dialog's list back alongside the returned activity.
        spaces[0] = ShadowAlertDialog.getLatestAlertDialog().getListView();
        return activity;
    }

    @Test
    public void reservedSpacesAreSentAndDropOut() throws Exception {
        server();
        ListView[] spaces = new ListView[1];
        final PlotFormActivity activity = form(spaces);
        Spinner employees = activity.findViewById(R.id.employee_spinner);
        // Three employees, with the first one shown as selected, and four free spaces.
        assertEquals(3, employees.getCount());
        assertEquals("Dana Whitfield", employees.getSelectedItem());
        assertEquals(4, spaces[0].getCount());
        // Each tap toggles a space: 0 is ticked, then 1, then 0 is unticked, then 2 is ticked.
        // That leaves 1 and 2, which is why only Grave 2 and Grave 3 are posted.
        shadowOf(spaces[0]).performItemClick(0);
        shadowOf(spaces[0]).performItemClick(1);
        shadowOf(spaces[0]).performItemClick(0);
        shadowOf(spaces[0]).performItemClick(2);
        // Closes the dialog before saving, as a user would.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) activity.findViewById(R.id.last_name)).setText("Hartley");
        activity.findViewById(R.id.save_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals("You have successfuly reserved the selected sites", ShadowToast.getTextOfLatestToast());
        // The graves parameter is the list of ticked spaces in its string form.
        assertEquals("[Grave 2, Grave 3]", StubServer.posted("reserve_save.aspx").get(0).get("graves"));

        // Reopening shows 4 - 2 = 2 free spaces, starting with Grave 1, so reserved spaces drop
        // out.
        form(spaces);
        assertEquals(2, spaces[0].getCount());
        assertEquals("Grave 1", spaces[0].getItemAtPosition(0));
    }

    @Test
    public void refusedReservationKeepsTheForm() throws Exception {
        server();
        PlotFormActivity activity = form(new ListView[1]);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Nothing is ticked and no last name is entered; the stub refuses this save, and the form
        // must stay open.
        activity.findViewById(R.id.save_button).performClick();
        waitFor(() -> "Data failed to send, try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formOpensWithNoEmployees() throws Exception {
        // Replaces droid.json with empty lists, so the spinner gets an adapter with no items.
        server("droid.json", "{\"employees\": [], \"problems\": [], \"plots\": []}");
        PlotFormActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlotFormActivity.class)
                .putExtra("plotId", "701"));
        final Spinner employees = activity.findViewById(R.id.employee_spinner);
        // Only the adapter is awaited, because availableSpaces stays empty and form's wait would
        // never succeed.
        waitFor(() -> employees.getAdapter() != null);
        assertEquals(0, employees.getCount());
        assertFalse(activity.isFinishing());
    }
}
