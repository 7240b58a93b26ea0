/*
 * Checks the favorites screen for a signed-in user. It waits for two rows, checks the second row's
 * name, and taps the first row expecting a person screen for id 1001. It then deletes the second
 * row through its long-press dialog and checks that one row remains, both on screen and on the
 * server.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.signIn;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void listsOpensAndRemovesTheUsersFavorites() throws Exception {
        server();
        signIn("mary@example.com", "Grave!Pass1");
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class,
                FavoritesActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        final ListView list = activity.findViewById(R.id.favorites_list);
        waitFor(() -> list.getCount() == 2);
        // getView with no recycled view builds the row straight from the adapter, so its text can
        // be read without laying out the list.
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Beatrice Louise Quennell", row.getText().toString());

        shadowOf(list).performItemClick(0);
        Intent person = nextStarted(activity);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(1001, person.getIntExtra("PersonDataExtra", 0));

        // The long-click listener is called directly with position 1 and id 1, the row read above.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 1);
        String userId = WLHApplication.getSwaggerService().getMyUser().toBlocking().value().guid;
        // Reading the favorites back from the server by the user's guid shows the removal was
        // sent, not only dropped from the list.
        assertEquals(1001, WLHApplication.getSwaggerService().getFavorites(userId).toBlocking().value().get(0).resourceId);
    }
}
