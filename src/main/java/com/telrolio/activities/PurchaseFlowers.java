/*
 * Builds ACTION_VIEW intents for the build's flower order page, with a type parameter of service
 * or graveside and an optional deceased id. It also shows a dialog whose positive button means
 * service and whose negative button means graveside.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telrolio.pinelawn.BuildConfig;
import com.telrolio.pinelawn.R;

/**
 * The flower order pages of the build's website: service flowers or graveside flowers.
 */
public class PurchaseFlowers {

    public static void showTypeDialog(Context context, DialogInterface.OnClickListener serviceListener,
                                      DialogInterface.OnClickListener gravesideListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.flowers_title)
                .setPositiveButton(R.string.flowers_service, serviceListener)
                .setNegativeButton(R.string.flowers_graveside, gravesideListener)
                .show();
    }

    public static Intent newServiceIntent() {
        // Passing null instead of an int leaves deceasedId out of the address.
        return orderIntent("service", null);
    }

    public static Intent newServiceIntent(int deceasedId) {
        return orderIntent("service", deceasedId);
    }

    public static Intent newGravesideIntent(int deceasedId) {
        return orderIntent("graveside", deceasedId);
    }

    private static Intent orderIntent(String type, Integer deceasedId) {
        // BuildConfig.website is joined directly to "flowers", so it must end in a slash. With id
        // 42, the graveside intent ends in flowers?type=graveside&deceasedId=42.
        Uri.Builder uri = Uri.parse(BuildConfig.website + "flowers").buildUpon()
                .appendQueryParameter("type", type);
        if (deceasedId != null) {
            uri.appendQueryParameter("deceasedId", String.valueOf(deceasedId));
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }
}
