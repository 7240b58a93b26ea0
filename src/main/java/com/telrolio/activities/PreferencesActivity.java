/*
 * Lets the user set a search radius in feet and choose whether results show as map, list or both,
 * saving each choice at once to private shared preferences. onCreate reads both stored values into
 * the seek bar and radio group and only then attaches listeners, so showing the stored values
 * writes nothing. Radius changes are saved when the user lets go of the bar, while the label
 * follows every move; the map/list choice is saved on each change. The title uses a bundled font
 * and a name derived from the application's title.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

public class PreferencesActivity extends Activity {
    /**
     * Holds the radius under progRadius in its own file named by PREFERENCE_RADIUS.
     */
    private SharedPreferences prefRadius;
    /**
     * Holds the map/list choice under progMaplist: 0 for both, 1 for map, 2 for list.
     */
    private SharedPreferences prefMaplist;
    private int newRadius;
    private SeekBar seekBar;
    private TextView textRadius;

    private final int MENU_CONTEXT = 0;
    private final int MENU_ITEM_OPTIONS = 0;
    private final int MENU_ITEM_ABOUT = 1;

    private int intMenu = 0;
    /**
     * Starts at 10, but onCreate overwrites it with the stored value or 200.
     */
    private int currentRadius = 10;
    private int currentMaplist = 0;

    /**
     * Any code that reads these settings must use the same file names and keys; changing them
     * loses values already saved.
     */
    private String progRadius = "key_progress";
    private String progMaplist = "key_maplist";
    private String PREFERENCE_RADIUS = "preference_progress";
    private String PREFERENCE_MAPLIST = "preference_maplist";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FADING-ANIMATION
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);

        setContentView(R.layout.activity_preferences);

        Typeface tfTitle = Typeface.createFromAsset(this.getAssets(),
                "fonts/title.ttf");
        // change the font
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(tfTitle);

        // The stored app title is passed through getMainCemeteryNameFromMultiCemSite before
        // display.
        String downloadedTitle = ((WLHApplication) this.getApplication())
                .getAppTitle();
        textTitle.setText(WLHApplication
                .getMainCemeteryNameFromMultiCemSite(downloadedTitle));


        makeNav();

        // The two settings use separate files, so readers must open the same file names and keys.
        prefRadius = getSharedPreferences(PREFERENCE_RADIUS, MODE_PRIVATE);
        prefMaplist = getSharedPreferences(PREFERENCE_MAPLIST, MODE_PRIVATE);
        // 200 feet is used until the user saves a radius; map and list together is the default
        // view.
        currentRadius = prefRadius.getInt(progRadius, 200);
        currentMaplist = prefMaplist.getInt(progMaplist, 0);

        // (top): text box: x feet
        textRadius = (TextView) findViewById(R.id.txtFeet);
        // Seekbar default value
        seekBar = (SeekBar) findViewById(R.id.seekBarFeet);
        // setProgress keeps the value within the bar's range. It runs before the listener is
        // attached, so it saves nothing and the label must be set by hand next.
        seekBar.setProgress(currentRadius);

        // For example, a stored 200 shows as "200" followed by a space and the lbl_feet string.
        textRadius.setText(String.valueOf(currentRadius) + " "
                + getResources().getString(R.string.lbl_feet));

        final RadioGroup rgMaplist = (RadioGroup) findViewById(R.id.rgMaplist);
        final RadioButton rbMaplist = (RadioButton) findViewById(R.id.radBoth);
        final RadioButton rbMap = (RadioButton) findViewById(R.id.radMap);
        final RadioButton rbList = (RadioButton) findViewById(R.id.radList);

        // set default value from preferences
        if (currentMaplist == 0) {
            rbMaplist.setChecked(true);
        }
        if (currentMaplist == 1) {
            rbMap.setChecked(true);
        }
        if (currentMaplist == 2) {
            rbList.setChecked(true);
        }

        // listen for changes
        rgMaplist
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup rGroup,
                                                 int checkedId) {
                        // The group reports only an id, so the button is looked up to compare it
                        // with the three fields. Each branch writes its number with commit, which
                        // finishes the write before returning.
                        RadioButton checkedRadioButton = (RadioButton) rGroup
                                .findViewById(checkedId);

                        if (checkedRadioButton == rbMaplist) {
                            SharedPreferences.Editor editor = prefMaplist
                                    .edit();
                            editor.putInt(progMaplist, 0);
                            editor.commit();
                        }
                        if (checkedRadioButton == rbMap) {
                            SharedPreferences.Editor editor = prefMaplist
                                    .edit();
                            editor.putInt(progMaplist, 1);
                            editor.commit();
                        }
                        if (checkedRadioButton == rbList) {
                            SharedPreferences.Editor editor = prefMaplist
                                    .edit();
                            editor.putInt(progMaplist, 2);
                            editor.commit();
                        }
                    }
                });

        // Middle: Listen for changes for seekbar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // called when user STOPS dragging
            public void onStopTrackingTouch(SeekBar seekBar) {
                // seekbar could never be 0
                if (seekBar.getProgress() == 0) {
                    // Dragging to 0 and releasing moves the bar to 1 and saves 1; setProgress also
                    // fires onProgressChanged, so the label then reads 1.
                    seekBar.setProgress(1);
                }

                // save new value to preferences
                newRadius = seekBar.getProgress();
                // Keeps the in-memory copy in step with the saved value.
                currentRadius = newRadius;
                SharedPreferences.Editor editor = prefRadius.edit();
                editor.putInt(progRadius, newRadius);
                editor.commit();

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Updates the label on every change, from touch or code, but nothing is saved until
            // onStopTrackingTouch.
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                textRadius.setText(String.valueOf(seekBar.getProgress())
                        + " " + getResources().getString(R.string.lbl_feet));
            }
        });
    }

    /*
     * end oncreate()
     */
    /**
     * make buttons and menu functional
     */
    private void makeNav() {
        View btnBack = findViewById(R.id.btnBack);
        View btnContext = findViewById(R.id.btnContext);

        // make BACK button functional
        View.OnClickListener clickBack = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };

        // popup CONTEXT-menu
        View.OnClickListener clickContext = new View.OnClickListener() {
            public void onClick(View v) {
                // Setting intMenu first makes onCreateContextMenu add its entry.
                intMenu = MENU_CONTEXT;
                // Registration lasts only for the openContextMenu call, so the menu opens on a tap
                // and is not left attached to the button.
                registerForContextMenu(v);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        };

        // Event-Listeners for Buttons
        btnBack.setOnClickListener(clickBack);
        btnContext.setOnClickListener(clickContext);

    }

    /* -- MENU, ACTIONS -------------------------------------------------------------------------- */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (intMenu == MENU_CONTEXT) {
            // no Options entry, we are already on the options screen
            menu.add(0, MENU_ITEM_ABOUT, 0, getResources().getString(
                    R.string.lbl_about));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // About is the only id this screen's menu adds; returning true marks the selection as
        // handled.
        switch (item.getItemId()) {
            case MENU_ITEM_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case MENU_ITEM_OPTIONS:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
        }

        return true;
    }
    /* --------------------------------------------------------------------------------------------- */
}
