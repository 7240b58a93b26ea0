/*
 * Lets the user pick one of three ways to set up the installation, and each way except cancelling
 * activation ends on MainActivity. Guest and Register each make one Installation call, then start
 * MainActivity and finish this screen. Activate shows a hidden panel whose Submit button records
 * activation through Installation.writeActivate and shows a dialog. The dialog's Continue button
 * then opens MainActivity. The panel's Cancel button hides the panel again.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.telrolio.app.Installation;
import com.telrolio.pinelawn.R;

public class SetupActivity extends Activity{

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Called before setContentView so the fade animations apply to this activity's entrance.
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);

        setContentView(R.layout.activity_setup);
        // Listeners can only be wired after setContentView, because findViewById returns views
        // from that layout.
        showSetup();
    }

    /**
     * Gets the three setup buttons and gives each its own listener; nothing else happens until a
     * button is tapped.
     */
    private void showSetup(){
        Button btnGuest = (Button) findViewById(R.id.btnGuest);
        Button btnActivate = (Button) findViewById(R.id.btnActivate);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);

        View.OnClickListener clickGuest = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest state is written before MainActivity starts, so the next screen can
                // already read it.
                Installation.writeGuest(SetupActivity.this);
                Intent i = new Intent(SetupActivity.this, MainActivity.class);
                startActivity(i);
                // finish() takes setup off the back stack, so Back from MainActivity does not come
                // back here.
                finish();
            }
        };

        View.OnClickListener clickActivate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activation panel stays in the layout and is only shown or hidden, so it
                // keeps its views between taps.
                findViewById(R.id.setupActivate).setVisibility(View.VISIBLE);
                Button btnSubmitActivate = (Button) findViewById(R.id.btnSubmitActivate);
                Button btnCancelActivate = (Button) findViewById(R.id.btnCancelActivate);

                View.OnClickListener clickSubmitActivity = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is not verified; any input is accepted
                        Installation.writeActivate(SetupActivity.this, "ACTIVATION_CODE_PLACEHOLDER");

                        // Navigation waits for the dialog's Continue button instead of happening
                        // right after the write.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this);
                        builder.setTitle("Device activated").setMessage("This device has been activated")
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent(SetupActivity.this, MainActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                };

                View.OnClickListener clickCancelActivity = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.setupActivate).setVisibility(View.GONE);
                    }
                };

                // Tapping Activate again creates new listeners and sets them over the old ones, so
                // each button keeps exactly one listener.
                btnSubmitActivate.setOnClickListener(clickSubmitActivity);
                btnCancelActivate.setOnClickListener(clickCancelActivity);
            }
        };

        View.OnClickListener clickRegister = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed portal endpoint to Installation.generateURL, then navigates the
                // same way as the guest path.
                Installation.generateURL(SetupActivity.this, "https://portal.example/private/droid/cemeteriesByOrganizationId.aspx");
                Intent i = new Intent(SetupActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        };

        btnGuest.setOnClickListener(clickGuest);
        btnActivate.setOnClickListener(clickActivate);
        btnRegister.setOnClickListener(clickRegister);
    }
}
