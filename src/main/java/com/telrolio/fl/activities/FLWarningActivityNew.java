/*
 * Shows a warning screen at most once a day. onCreate reads the last shown time from the
 * "lastload" preferences. If more than a day has passed, it shows the layout, records the current
 * time and lets the OK button finish the activity. Otherwise it finishes at once without showing
 * anything.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;

import com.telrolio.pinelawn.R;

import java.util.Calendar;

public class FLWarningActivityNew extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
		SharedPreferences prefs = getSharedPreferences("lastload", MODE_PRIVATE);
		// A missing key reads as 0, so on first launch the deadline is one day after the epoch and
		// the check below passes.
		long lasttime = prefs.getLong("time", 0);
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_YEAR, 0);
		// Example: a stored time of 1,000 ms gives a deadline of 86,401,000 ms, and only a current
		// time strictly greater than that shows the page.
		long datetofire = lasttime + DateUtils.DAY_IN_MILLIS;
		long currentdate = System.currentTimeMillis();
		if ((currentdate > datetofire)) {
			// open warning page, at most once a day
			setContentView(R.layout.activity_fl_warning);
			Button btnOK = (Button) this.findViewById(R.id.ok_button);
			View.OnClickListener clickStart = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			};
			btnOK.setOnClickListener(clickStart);
			// The time is saved as soon as the page is shown, not when OK is pressed, so leaving
			// by Back still counts as that day's showing; commit writes synchronously before
			// onCreate returns.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("time", currentdate);
			editor.commit();
		} else {
			finish();
		}
	}
}
