/*
 * Sets up the About screen: applies the title font from assets to the header, shows the app name
 * and a version line built from the build's version name, and makes the Back button close the
 * activity.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrolio.pinelawn.BuildConfig;
import com.telrolio.pinelawn.R;

/**
 * Shows the app's name and version; Back closes it.
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FADING-ANIMATION
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);

        setContentView(R.layout.activity_about);

        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/title.ttf"));
        // The version line below puts VERSION_NAME into the about_version string resource, so the
        // text shown depends on that resource's placeholder.
        textTitle.setText(R.string.app_name);

        ((TextView) findViewById(R.id.txtVersion)).setText(
                getString(R.string.about_version, BuildConfig.VERSION_NAME));

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
