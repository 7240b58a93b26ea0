/*
 * Checks the lot screen opened with an hmisid extra. It first starts the warning screen, then
 * loads and shows the lot's location, map number, status, price, owner and birth date. Its buttons
 * open the map, a 360 view link built from the cemetery id and the coordinates, and the nearby
 * sales screen. A second test checks that the warning closes on OK and that a warning opened again
 * afterwards finishes at once. The text helper is reused by the other lot tests.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.telrolio.TestSupport.cemetery;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FLLotActivityTest {

    /**
     * Casts the found view to TextView, so the id must name a text view; the shown text is
     * returned as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPersonsLotShowsItsFieldsMap360AndSalesNearby() throws Exception {
        server();
        cemetery(101);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FLLotActivity.class).putExtra("hmisid", "2001");
        final Activity lot = open(intent);
        // The warning screen is started before any lot data is shown.
        assertEquals(FLWarningActivityNew.class.getName(), nextStarted(lot).getComponent().getClassName());
        // The bottom bar becomes visible once the lot has loaded, so the field checks wait for it.
        waitFor(() -> lot.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals("Glendale", text(lot, R.id.txtLocation));
        assertEquals("Sec A Lot 12 Space 1", text(lot, R.id.txtLotLocation));
        assertEquals("A-1", text(lot, R.id.txtMapNumber));
        assertEquals("Sold", text(lot, R.id.txtSalesStatus));
        // A sold lot shows dashes in place of a price.
        assertEquals("----", text(lot, R.id.txtPropertyPrice));
        assertEquals("Robert Hartley", text(lot, R.id.txtOwner));
        assertEquals("04/02/1921", text(lot, R.id.txtDateOfBirth));
        lot.findViewById(R.id.btnMap).performClick();
        Activity map = open(nextStarted(lot));
        assertEquals("Walter James Hartley", text(map, R.id.txtTitle));
        lot.findViewById(R.id.btnCem360).performClick();
        // The link carries cemetery 101 in its path and the lot's latitude and longitude as query
        // values.
        assertTrue(nextStarted(lot).getDataString().startsWith("https://apps.cemetery.example/360/101?lat=37.76&lng=-122.45"));
        lot.findViewById(R.id.btnSale).performClick();
        Intent sale = nextStarted(lot);
        assertEquals("37.76", sale.getStringExtra("latitude"));
        // The sale screen is started with staticLocation set, so it stays on the lot's point; the
        // lot screen finishes after starting it.
        assertTrue(sale.getBooleanExtra("staticLocation", false));
        assertTrue(lot.isFinishing());
    }

    @Test
    public void theWarningShowsAtMostOnceADay() {
        Activity first = Robolectric.buildActivity(FLWarningActivityNew.class).setup().get();
        assertFalse(first.isFinishing());
        first.findViewById(R.id.ok_button).performClick();
        assertTrue(first.isFinishing());
        // After OK has been clicked, a newly built warning finishes during its own setup.
        assertTrue(Robolectric.buildActivity(FLWarningActivityNew.class).setup().get().isFinishing());
    }
}
