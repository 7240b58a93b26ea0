/*
 * Shows a contact form for an inquiry about a cemetery, a funeral home or both, prefilled with
 * stored user details. The send button's listener checks that every text field is filled and at
 * least one checkbox is ticked. It then sends the fields through the API service on an I/O thread
 * and handles the reply on the main thread. The button stays disabled while the request runs;
 * success shows a dialog whose OK closes the screen, and failure shows a retry message and
 * re-enables the button.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.WLHApplication;
import com.telrolio.data.ServiceRequest;
import com.telrolio.pinelawn.R;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InquiryActivity extends Activity {

  /**
   * Inquiry type labels sent with the request, chosen from the two checkboxes.
   */
  private static final String FH_ONLY ="Funeral Home";
  private static final String CEM_ONLY = "Cemetery";
  private static final String BOTH ="Cemetery and Funeral Home";
  private final String TAG = InquiryActivity.class.getSimpleName();
  Spinner spinner;
  /**
   * Builds the intent that opens this screen.
   */
  public static Intent newIntent(Context context){
    return new Intent(context, InquiryActivity.class);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_inquiry);
    // Prefilling runs after setContentView so that the field views exist.
    setStoredFields();
    spinner = (Spinner) findViewById(R.id.language);
    spinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.language_options, android.R.layout.simple_spinner_dropdown_item));
    findViewById(R.id.btn_send).setOnClickListener(submitButtonListener);
    findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Copies the stored email, first name, last name and phone number into the form; an empty or
   * missing value leaves that field as laid out.
   */
  private void setStoredFields() {
    String usersEmail = WLHApplication.getUsersEmail();
    if(!TextUtils.isEmpty(usersEmail)){
      ((TextView)findViewById(R.id.service_email)).setText(usersEmail);
    }
    SharedPreferences sPrefs = getSharedPreferences("ApplicationPreferences", MODE_PRIVATE);
    String usersFirstName = WLHApplication.getUsersFirstName(sPrefs);
    if(!TextUtils.isEmpty(usersFirstName)){
      ((TextView)findViewById(R.id.service_first_name)).setText(usersFirstName);
    }
    String usersLastName = WLHApplication.getUsersLastName(sPrefs);
    if(!TextUtils.isEmpty(usersLastName)){
      ((TextView)findViewById(R.id.service_last_name)).setText(usersLastName);
    }
    String usersPhoneNumber = WLHApplication.getUsersPhoneNumber(sPrefs);
    if(!TextUtils.isEmpty(usersPhoneNumber)){
      ((TextView)findViewById(R.id.service_phone_number)).setText(usersPhoneNumber);
    }
  }

  private View.OnClickListener submitButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // All five text fields are required and are checked in this order, so errorField keeps the
      // first empty one and focus goes to the topmost problem.
      int[] fields = {R.id.service_email, R.id.service_first_name, R.id.service_last_name, R.id.service_phone_number, R.id.service_query};
      boolean errorFree = true;
      int errorField = 0;

      for(int field : fields){
        EditText textField = (EditText)findViewById(field);
        if(TextUtils.isEmpty(textField.getText().toString())){
          textField.setError(getString(R.string.field_required));
          errorFree = false;
          // Zero means no empty field found yet, since view IDs are never zero.
          if(errorField == 0){
            errorField = field;
          }
        }
      }

      boolean noneChecked = true;
      int[] checkboxes = {R.id.cb_cemetery, R.id.cb_funeral_home};
      for(int field : checkboxes){
        CheckBox checkbox = (CheckBox)findViewById(field);
        if(checkbox.isChecked()){
          noneChecked = false;
          break;
        }
      }

      // The dialog and the field errors can show together; neither check stops the other.
      if (noneChecked) {
        new AlertDialog.Builder(InquiryActivity.this)
            .setMessage(R.string.no_inquiry_reason_selected)
            .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).create().show();
      }

      if(!errorFree){
        findViewById(errorField).requestFocus();
      }

      if(!noneChecked && errorFree){
        // Disabling the button stops a second submit while the request is in flight.
        v.setEnabled(false);

        String email = ((EditText)findViewById(R.id.service_email)).getText().toString();
        String firstName = ((EditText)findViewById(R.id.service_first_name)).getText().toString();
        String lastName = ((EditText)findViewById(R.id.service_last_name)).getText().toString();
        String phoneNumber = ((EditText)findViewById(R.id.service_phone_number)).getText().toString();
        String query = ((EditText)findViewById(R.id.service_query)).getText().toString();
        String language = spinner.getSelectedItem().toString();
        boolean cemetery = ((CheckBox)findViewById(R.id.cb_cemetery)).isChecked();
        boolean funeralHome = ((CheckBox)findViewById(R.id.cb_funeral_home)).isChecked();
        final String inquiryType;
        // Cemetery alone gives the cemetery label and both give the combined label; the else is
        // reached only with the funeral home box ticked, because at least one box is checked here.
        if(cemetery){
          inquiryType = (funeralHome) ? BOTH:CEM_ONLY;
        }else{
          inquiryType = FH_ONLY;
        }
        // The call runs on the I/O scheduler and both callbacks run on the main thread, so they
        // may touch views.
        WLHApplication.getCypressApiService(InquiryActivity.this)
            .makeInquiry(ServiceRequest.getInquiryFieldMap(email, firstName, lastName, phoneNumber, inquiryType, query, language))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleSubscriber<Void>() {
              @Override
              public void onSuccess(Void value) {
                new AlertDialog.Builder(InquiryActivity.this)
                    .setMessage(R.string.workorder_submit_success)
                    .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only from this button, so the send button stays
                        // disabled until then.
                        finish();
                      }
                    }).create().show();
              }
              @Override
              public void onError(Throwable error) {
                Log.e(TAG, "Something went wrong submitting work order", error);
                new AlertDialog.Builder(InquiryActivity.this).setMessage(R.string.try_again).setPositiveButton(R.string.lbl_ok, null).show();
                // Re-enabling lets the user send again after the error.
                v.setEnabled(true);
              }
            });
      }
    }
  };
}
