package com.telrolio.activities;

import android.content.Intent;
import android.widget.TextView;

import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void severalCemeteriesOpenThePicker() throws Exception {
        server();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shadowOf(controller.get()).getNextStartedActivity() != null || controller.get().isFinishing());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void oneCemeteryShowsTheWelcome() throws Exception {
        server("cemeteries.json", "[{\"id\":101,\"organizationId\":477,\"name\":\"Oak Hill\",\"shortName\":\"\","
                + "\"websiteUrl\":\"http://www.memorial-park.example/\",\"products\":{\"isMobileEnabled\":true,"
                + "\"isCemetery360Enabled\":false,\"isMemorialsEnabled\":false,\"isGraveNumberEnabled\":false}}]");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView welcome = activity.findViewById(R.id.text_view_welcome);
        waitFor(() -> welcome.getText().toString().contains("Oak Hill"));
        assertEquals("Oak Hill", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
    }
}
