/*
 * Collects a service or work-order request for one deceased record and sends it to a remote API.
 * onCreate first shows a chooser dialog. Pressing one of its buttons makes dialogButtonListener
 * inflate the form, prefill contact fields from stored user data and fill the request-type spinner
 * from one of two string arrays. The send button runs submitButtonListener, which requires every
 * text field to be filled and then sends the values with RxJava, doing the work on an IO thread
 * and handling the outcome on the main thread. Cancelling the chooser finishes the activity, and
 * so does a successful send once the user confirms it.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.WLHApplication;
import com.telrolio.data.ServiceRequest;
import com.telrolio.pinelawn.R;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestServiceActivity extends Activity {
    private final String TAG = RequestServiceActivity.class.getSimpleName();

    /**
     * Assigned only when a dialog button inflates the form, in the same pass that attaches the
     * send listener, so a submit always reads the spinner set up for the chosen request type.
     */
    Spinner spinner;
    /**
     * Intent extra key, written by newIntent and read back in onCreate.
     */
    private static final String DECEASED_ID = "deceased id";
    /**
     * Null when the starting intent lacks the extra; passed unchanged into the work-order field
     * map.
     */
    private String mDeceasedId;


    /**
     * Sets the Email & Name & phone field, if user has them stored from past.
     */
    private void setStoredFields() {
        // The email comes from a static getter that takes no preferences, while the name and phone
        // below are read from the shared preferences file.
        String usersEmail = WLHApplication.getUsersEmail();
        // Null or empty stored values leave the field as the layout defines it, so nothing blank
        // is written over it.
        if (!TextUtils.isEmpty(usersEmail)) {
            TextView emailText = (TextView)findViewById(R.id.service_email);
            emailText.setText(usersEmail);
        }

        // SearchActivity reads its admin flag from this same file.
        SharedPreferences sPrefs = getSharedPreferences("ApplicationPreferences", MODE_PRIVATE);

        String usersFirstName = WLHApplication.getUsersFirstName(sPrefs);
        if (!TextUtils.isEmpty(usersFirstName)) {
            TextView firstNameText = (TextView)findViewById(R.id.service_first_name);
            firstNameText.setText(usersFirstName);
        }

        String usersLastName = WLHApplication.getUsersLastName(sPrefs);
        if (!TextUtils.isEmpty(usersLastName)) {
            TextView lastNameText = (TextView)findViewById(R.id.service_last_name);
            lastNameText.setText(usersLastName);
        }

        String usersPhoneNumber = WLHApplication.getUsersPhoneNumber(sPrefs);
        if (!TextUtils.isEmpty(usersPhoneNumber)) {
            TextView phoneText = (TextView)findViewById(R.id.service_phone_number);
            phoneText.setText(usersPhoneNumber);
        }
    }


    /**
     * Runs when the chooser is closed by a button. The form layout is set here rather than in
     * onCreate, so it exists only after a type is chosen. setStoredFields must follow
     * setContentView because it looks up views in that layout.
     */
    private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            setContentView(R.layout.activity_request_service);
            setStoredFields();
            ArrayAdapter<CharSequence> adapter;
            TextView title = (TextView)findViewById(R.id.txtTitle);
            // Positive maps to restoration options and negative to work-order options, each with
            // its own title. Any other button value returns after the layout is set, before the
            // spinner and send button are wired.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    adapter = ArrayAdapter.createFromResource(RequestServiceActivity.this, R.array.service_options,
                            android.R.layout.simple_spinner_dropdown_item);
                    title.setText(R.string.memorial_restoration);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    adapter = ArrayAdapter.createFromResource(RequestServiceActivity.this, R.array.work_order_options,
                            android.R.layout.simple_spinner_dropdown_item);
                    title.setText(R.string.workorder_request);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                default:
                    return;
            }
            spinner = (Spinner) findViewById(R.id.request_type);
            spinner.setAdapter(adapter);
            // The only place the send listener is attached, so sending is possible only after a
            // request type is chosen.
            findViewById(R.id.btn_send).setOnClickListener(submitButtonListener);
        }
    };

    private View.OnClickListener submitButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {


            // Each id must name an EditText in the form layout, because the loop casts without
            // checking.
            int[] fields = {R.id.service_email, R.id.service_first_name, R.id.service_last_name, R.id.service_phone_number, R.id.service_query};
            boolean errorFree = true;
            // Zero means no empty field found yet. Android resource ids are nonzero, so the first
            // empty field in array order wins. Example: with email filled and both names empty,
            // both name fields show an error and focus goes to the first-name field.
            int errorField = 0;
            for (int i : fields) {
                EditText field = (EditText) findViewById(i);

                if (TextUtils.isEmpty(field.getText().toString())) {
                    field.setError(getString(R.string.field_required));
                    errorFree = false;
                    if (errorField == 0)
                        errorField = i;
                }
            }

            if (!errorFree) {
                findViewById(errorField).requestFocus();
            } else {
                // Disabled before the request starts, so repeated taps cannot send duplicates
                // while it is in flight. It is re-enabled only in onError.
                v.setEnabled(false);
                String email = ((EditText) findViewById(R.id.service_email)).getText().toString();
                String firstName = ((EditText) findViewById(R.id.service_first_name)).getText().toString();
                String lastName = ((EditText) findViewById(R.id.service_last_name)).getText().toString();
                String phoneNumber = ((EditText) findViewById(R.id.service_phone_number)).getText().toString();
                // The text of the selected spinner entry is sent as the service value.
                String service = spinner.getSelectedItem().toString();
                String query = ((EditText) findViewById(R.id.service_query)).getText().toString();

                // The seven values go through ServiceRequest's field map into the request.
                // observeOn(mainThread) lets both callbacks build dialogs and touch the button.
                WLHApplication.getCypressApiService(RequestServiceActivity.this).requestWorkOrder(ServiceRequest.getWorkOrderFieldMap(email, firstName, lastName, phoneNumber, service, query, mDeceasedId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<Void>() {
                            @Override
                            public void onSuccess(Void value) {
                                // The send button stays disabled here, and pressing OK finishes
                                // the activity.
                                new AlertDialog.Builder(RequestServiceActivity.this)
                                        .setMessage(R.string.workorder_submit_success)
                                        .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            }

                            @Override
                            public void onError(Throwable error) {
                                // The user is told the request was not sent. Re-enabling the button
                                // lets the user send again.
                                Log.e(TAG, "Something went wrong submitting work order", error);
                                new AlertDialog.Builder(RequestServiceActivity.this).setMessage(R.string.try_again).setPositiveButton(R.string.lbl_ok, null).show();
                                v.setEnabled(true);
                            }
                        });
            }
        }
    };

    /**
     * Cancelling the chooser, for example with back, ends the activity because no form has been
     * shown yet.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    /**
     * Builds the launch intent that carries the deceased id under DECEASED_ID.
     */
    public static Intent newIntent(Context context, String deceasedId) {
        Intent intent = new Intent(context, RequestServiceActivity.class);
        intent.putExtra(DECEASED_ID, deceasedId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.service_request)
                .setMessage(R.string.choose_service_type)
                .setPositiveButton(R.string.memorial_restoration, dialogButtonListener)
                .setNegativeButton(R.string.btn_report_issue, dialogButtonListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();

        // Read after show() returns. The dialog listeners run only on later user taps, so
        // mDeceasedId is set before any submit reads it.
        mDeceasedId = getIntent().getStringExtra(DECEASED_ID);
    }
}
