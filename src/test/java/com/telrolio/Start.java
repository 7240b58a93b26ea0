/*
 * Runs the app from its launcher screen to the screen it settles on, then prints that screen's
 * visible texts from top to bottom and the title of any dialog that is showing. start brings up
 * the server, opens the launch activity and gives the device a fix. It then waits until the
 * launcher either finishes or hides its loading view.
 */
package com.telrolio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: the host (Robolectric) creates the application from the manifest and opens
 * the launcher activity against the local server replacement, then prints what the screen shows.
 * Run with: mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = TestSupport.open(launch);
        TestSupport.fix(app, 37.76, -122.45);
        TestSupport.waitFor(() -> activity.isFinishing() || activity.findViewById(
                com.telrolio.pinelawn.R.id.main_layout_loading).getVisibility() != View.VISIBLE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A launcher that finished after starting another screen is replaced by that screen;
        // otherwise the launcher itself is printed.
        Activity shown = activity.isFinishing() && next != null ? TestSupport.open(next) : activity;
        // Four seconds of main-looper time let the printed screen run its delayed steps first.
        TestSupport.runFor(4000);
        print(shown);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // Sorting by on-screen y prints the texts in reading order; List.sort is stable, so views
        // at the same height keep their tree order.
        views.sort((a, b) -> Integer.compare(top(a), top(b)));
        for (View view : views) {
            // collect adds only TextViews that have text, so the cast holds.
            System.out.println(((TextView) view).getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle());
        }
    }

    private static void collect(View view, List<View> views) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
