/*
 * Builds ACTION_VIEW intents that open a 360 view in an external browser, either from a given URL
 * or from the current cemetery's 360 base URL with location and name query parameters added, and
 * makes the toast shown when no browser can take them.
 */
package com.telrolio.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

/**
 * Browser intents for the cemetery's 360 view.
 */
public class Cemetery360Activity {

    public static Intent getExternalBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The current cemetery's 360 address, centred on lat/lng and labelled with the names and extra.
     */
    public static Intent getExternalBrowserIntent(String lat, String lng, String first, String last, String extra) {
        // Needs a cemetery already set in WLHApplication. appendQueryParameter encodes each value,
        // so a last name "O Brien" is sent as O%20Brien.
        Uri uri = Uri.parse(WLHApplication.getInstance().getCem360Url()).buildUpon()
                .appendQueryParameter("lat", lat)
                .appendQueryParameter("lng", lng)
                .appendQueryParameter("first", first)
                .appendQueryParameter("last", last)
                .appendQueryParameter("extra", extra)
                .build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Toast externalBrowserError(Context context) {
        // The toast is returned but not shown; the caller must call show().
        return Toast.makeText(context, R.string.cem360_no_browser, Toast.LENGTH_LONG);
    }
}
