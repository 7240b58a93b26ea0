/*
 * Checks that the search radius and the map-or-list choice made on the preferences screen survive
 * into a new instance of the screen, and that ForSaleActivity searches with the saved radius. The
 * first test changes both settings, reopens the screen to read them back, then opens the for-sale
 * search. feet reads the radius label.
 */
package com.telrolio.activities;

import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static com.telrolio.TestSupport.contextMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private static String feet(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtFeet)).getText().toString();
    }

    @Test
    public void radiusAndMapListAreSavedAndTheRadiusIsSearchedByForSale() throws Exception {
        server();
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        SeekBar bar = screen.findViewById(R.id.seekBarFeet);
        // Setting the progress alone is not enough here; onStopTrackingTouch is then called by
        // hand, as a finished drag would call it. Progress 0 shows "1 feet", so the label is not
        // the raw progress.
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("1 feet", feet(screen));
        screen.findViewById(R.id.radList).performClick();

        // A new instance can only show what the first one saved.
        PreferencesActivity again = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertEquals("1 feet", feet(again));
        assertTrue(((RadioButton) again.findViewById(R.id.radList)).isChecked());

        // Coordinates are passed as string extras.
        final ForSaleActivity forSale = Robolectric.buildActivity(ForSaleActivity.class, new android.content.Intent(screen,
                ForSaleActivity.class).putExtra("latitude", "37.76").putExtra("longitude", "-122.45")).setup().get();
        // The count label ends with the radius used for the search, so "within 1 feet" shows the
        // saved radius was applied.
        waitFor(() -> ((TextView) forSale.findViewById(R.id.txtCount)).getText().toString().endsWith("within 1 feet"));
    }

    @Test
    public void contextMenuOpensAbout() {
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Picks the "About" entry of the screen's context menu.
        contextMenu(screen, "About");
        assertEquals(AboutActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
