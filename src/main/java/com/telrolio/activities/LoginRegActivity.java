/*
 * Drives a sign-in screen that logs in, registers, or requests a password reset through the
 * service returned by WLHApplication.getSwaggerService(). Each button click validates its input
 * fields locally, disables the button, and runs one request on the io scheduler with results
 * delivered on the main thread. A successful login or registration saves the email and password to
 * the "ApplicationPreferences" store, starts a background fetch of the user's details, hands the
 * token to WLHApplication and finishes the activity. On create, the screen also requests a
 * registration that is meant to fail, so it can show the server's password rules.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.LoginRequest;
import com.telrolio.swagger.data.RegisterRequest;
import com.telrolio.swagger.data.RegistrationResponse;
import com.telrolio.swagger.data.SwaggerError;
import com.telrolio.swagger.data.TokenResponse;
import com.telrolio.swagger.data.UserResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Pending requests are tracked in compositeSubscription, so they are dropped when the activity is
 * destroyed, but the user-details fetch is not tracked.
 */
public class LoginRegActivity extends Activity {
    private final String TAG = LoginRegActivity.class.getSimpleName();
    /**
     * Created in onCreate before any request is added; every click handler and grabPasswordRules
     * add to it.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Text for the password-details dialog; it holds a fallback message until grabPasswordRules
     * replaces it. It is written and read only on the main thread, because the rules request
     * observes on the main thread.
     */
    private CharSequence mPasswordRules;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reg);
        // Must run before grabPasswordRules below, which adds its request to this container.
        compositeSubscription = new CompositeSubscription();
        mPasswordRules = getString(R.string.password_rules_unretreivable);
        findViewById(R.id.btn_register).setOnClickListener(mButtonListener);
        findViewById(R.id.btn_login).setOnClickListener(mButtonListener);
        findViewById(R.id.txt_reset_password).setOnClickListener(mButtonListener);
        findViewById(R.id.btn_password_details).setOnClickListener(mButtonListener);
        // Pre-fills the login email with the one saved by storeLoginCreds after the last
        // successful sign-in, or with an empty string if none was saved.
        SharedPreferences sPrefs = getSharedPreferences("ApplicationPreferences", MODE_PRIVATE);
        ((TextView) findViewById(R.id.login_email)).setText(sPrefs.getString("auth_creds_email", ""));
        // Started on each create. Until its error response arrives, the details button shows the
        // fallback text set above.
        grabPasswordRules();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight login, registration, reset and rules requests, so their callbacks
        // do not show dialogs or finish a destroyed activity.
        compositeSubscription.unsubscribe();
    }

    /**
     * One listener serves all four clickable views and branches on the view id.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String fieldRequiredErrorMsg = v.getContext().getString(R.string.field_required);
            switch (v.getId()) {
                case R.id.btn_password_details:
                    new AlertDialog.Builder(LoginRegActivity.this)
                            .setTitle(R.string.oops)
                            .setMessage(mPasswordRules)
                            .setPositiveButton(R.string.lbl_ok, null)
                            .show();
                    break;
                // Registration requires email, first name, last name and password; the phone
                // number is left out of the list, so it may be empty.
                case R.id.btn_register:
                    final TextView tvEmail = (TextView) findViewById(R.id.reg_email);
                    final TextView tvFirstName = (TextView) findViewById(R.id.reg_first_name);
                    final TextView tvLastName = (TextView) findViewById(R.id.reg_last_name);
                    final TextView tvPassword = (TextView) findViewById(R.id.reg_password);
                    final TextView tvPhoneNumber = (TextView) findViewById(R.id.reg_phone_number);

                    List<TextView> fields = new ArrayList<>(4);
                    fields.add(tvEmail);
                    fields.add(tvFirstName);
                    fields.add(tvLastName);
                    fields.add(tvPassword);

                    // Stays true only if no required field is empty and the password passes all
                    // three rule checks below.
                    boolean noErrorsFound = true;
                    for (TextView textView : fields) {
                        if (TextUtils.isEmpty(textView.getText())) {
                            textView.setError(fieldRequiredErrorMsg);
                            noErrorsFound = false;
                        }
                    }

                    //check and show additional errors
                    if (!TextUtils.isEmpty(tvPassword.getText())) {
                        // The rule checks run only when a password was typed, since an empty one
                        // is already flagged as required.
                        String pass = tvPassword.getText().toString();
                        StringBuilder error = new StringBuilder();
                        // Length is measured after trimming, so "  ab  " counts as 2 characters.
                        // Failure messages are appended without a separator, so "abc" collects all
                        // three messages.
                        if (pass.trim().length() < 6) error.append(getString(R.string.password_min_length));
                        if (!pass.matches(".*[A-Z].*"))
                            error.append(getString(R.string.password_uppercase_req));
                        // \W matches any character outside letters, digits and underscore. For
                        // example, "Passw0rd" passes the uppercase check but fails here, and so
                        // does "Pass_1", because underscore counts as a word character.
                        if (!pass.matches(".*\\W.*"))
                            error.append(getString(R.string.password_non_an_req));

                        if (error.length() != 0) {
                            new AlertDialog.Builder(LoginRegActivity.this)
                                    .setTitle(R.string.password_requirements)
                                    .setMessage(error.toString())
                                    .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // Rule failures do not set an error on the field, so
                                            // focus is moved to the password only after the dialog
                                            // is dismissed.
                                            tvPassword.requestFocus();
                                        }
                                    }).create().show();
                            noErrorsFound = false;
                        }
                    }

                    // The list is reversed so focus is requested from the bottom field upward, and
                    // the last request wins. If first name and password are both empty, the
                    // password gets focus first, then first name, so first name ends up focused.
                    Collections.reverse(fields);
                    for (TextView textView : fields) {
                        if (!TextUtils.isEmpty(textView.getError())) {
                            textView.requestFocus();
                        }
                    }


                    if (noErrorsFound) {
                        final String email = tvEmail.getText().toString();
                        final String password = tvPassword.getText().toString();
                        String phoneNumber = tvPhoneNumber.getText().toString();

                        // Disabled to block repeat submissions while the request runs. It is
                        // re-enabled only on error, because success finishes the activity.
                        v.setEnabled(false);
                        // The chain is: register, then log in with the same credentials via
                        // loginAfterReg, which turns the result into a TokenResponse. On success
                        // it saves the credentials on the main thread before
                        // registrationSubscriber.onNext runs. A failure in either step reaches
                        // registrationSubscriber.onError.
                        compositeSubscription.add(
                                WLHApplication.getSwaggerService()
                                        .register(RegisterRequest.getFieldMap(
                                                email,
                                                tvFirstName.getText().toString(),
                                                tvLastName.getText().toString(),
                                                password,
                                                phoneNumber
                                        ))
                                        .flatMap(loginAfterReg(email, password))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnSuccess(storeLoginCreds(email, password))
                                        .doOnError(new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                v.setEnabled(true);
                                            }
                                        })
                                        .subscribe(registrationSubscriber(email))
                        );
                    }
                    break;
                case R.id.btn_login:
                    final TextView tvLoginEmail = (TextView) findViewById(R.id.login_email);


                    final TextView tvLoginPass = (TextView) findViewById(R.id.login_pass);
                    // Login needs only both fields to be non-empty; no password rules are checked
                    // here.
                    if (!TextUtils.isEmpty(tvLoginEmail.getText()) &&
                            !TextUtils.isEmpty(tvLoginPass.getText())) {
                        v.setEnabled(false);
                        String email = tvLoginEmail.getText().toString();
                        String password = tvLoginPass.getText().toString();
                        // Same pattern as registration, except there is a single login call and no
                        // follow-up step.
                        compositeSubscription.add(
                                WLHApplication.getSwaggerService()
                                        .login(LoginRequest.getFieldMap(email, password))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnSuccess(storeLoginCreds(email, password))
                                        .doOnError(new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                v.setEnabled(true);
                                            }
                                        })
                                        .subscribe(loginSubscriber(tvLoginEmail.getText().toString()))
                        );
                    } else {
                        // The password is checked before the email, so when both are empty the
                        // email's focus request runs last and the email field keeps the focus.
                        if (TextUtils.isEmpty(tvLoginPass.getText())) {
                            tvLoginPass.setError(fieldRequiredErrorMsg);
                            tvLoginPass.requestFocus();
                        }
                        if (TextUtils.isEmpty(tvLoginEmail.getText())) {
                            tvLoginEmail.setError(fieldRequiredErrorMsg);
                            tvLoginEmail.requestFocus();
                        }
                    }
                    break;
                case R.id.txt_reset_password:
                    // Reset reuses the login email field; it has no input of its own.
                    final TextView tvResetPassEmail = (TextView) findViewById(R.id.login_email);

                    if (!TextUtils.isEmpty(tvResetPassEmail.getText())) {
                        // Unlike login and registration, the button is re-enabled on both success
                        // and error, because the screen stays open.
                        v.setEnabled(false);
                        String email = tvResetPassEmail.getText().toString();
                        compositeSubscription
                                .add(WLHApplication.getSwaggerService()
                                        .resetPassword(LoginRequest.getResetPassFieldMap(email))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new SingleSubscriber<Void>() {
                                            @Override
                                            public void onSuccess(Void value) {
                                                // A successful reset only shows a dialog asking the
                                                // user to check their email; nothing is stored.
                                                v.setEnabled(true);
                                                new AlertDialog.Builder(LoginRegActivity.this)
                                                        .setTitle(R.string.reset_password)
                                                        .setMessage(R.string.check_email)
                                                        .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        }).create().show();
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                // Every kind of failure, HTTP or otherwise, shows
                                                // the same try-again message.
                                                v.setEnabled(true);
                                                new AlertDialog.Builder(LoginRegActivity.this)
                                                .setTitle(R.string.reset_password)
                                                .setMessage(R.string.try_again)
                                                .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                }).create().show();
                                            }
                                        }));

                    } else {
                        if (TextUtils.isEmpty(tvResetPassEmail.getText())) {
                            tvResetPassEmail.setError(fieldRequiredErrorMsg);
                            tvResetPassEmail.requestFocus();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs as doOnSuccess, after observeOn, so it executes on the main thread before the
     * subscriber's onNext finishes the activity. apply() writes the preferences asynchronously.
     */
    private Action1<TokenResponse> storeLoginCreds(final String email, final String password) {
        return new Action1<TokenResponse>() {
            @Override
            public void call(TokenResponse tokenResponse) {
                SharedPreferences sPrefs = getSharedPreferences("ApplicationPreferences", MODE_PRIVATE);
                sPrefs.edit().putString("auth_creds_email", email)
                        .putString("auth_creds_pass", password).apply();
                // Starts the user-details fetch once the token response has arrived.
                getMyDetailsFromMeEndpoint();
            }
        };
    }

    // Not added to compositeSubscription: the screen finishes at once, and the details must still be saved
    private void getMyDetailsFromMeEndpoint() {
        WLHApplication.getSwaggerService().getMyUser()
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleSubscriber<UserResponse>() {
                    @Override
                    public void onSuccess(UserResponse value) {
                        SharedPreferences sPrefs = getSharedPreferences("ApplicationPreferences",
                                MODE_PRIVATE);
                        value.saveMyData(sPrefs);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e(TAG, "error getting my user info", error);
                    }
                });
    }

    /**
     * Factory for an Intent that opens this activity. No extras are attached.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, LoginRegActivity.class);
    }

    /**
     * Handles the combined register-then-login result. The email is captured at click time so it
     * can be given to WLHApplication on success.
     */
    private Subscriber<TokenResponse> registrationSubscriber(final String email) {
        return new Subscriber<TokenResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                Log.v(TAG, "Error registering", throwable);
                // Only HTTP errors are shown to the user; any other throwable is just logged
                // above.
                if (throwable instanceof HttpException) {
                    HttpException exception = (HttpException) throwable;
                    try {
                        // Reads the raw error body, which is expected to be JSON that Gson can map
                        // to SwaggerError.
                        String errorBody = exception.response().errorBody().string();
                        Gson gson = new Gson();
                        String errorText;
                        try {
                            SwaggerError error = gson.fromJson(errorBody, SwaggerError.class);
                            errorText = error.getErrorDescription();
                        } catch (JsonSyntaxException e) {
                            // If the body is not valid JSON, the raw body text is shown as the
                            // message instead.
                            errorText = errorBody;
                        }
                        final String finalError = errorText;
                        new AlertDialog.Builder(LoginRegActivity.this)
                                .setTitle(R.string.oops)
                                .setMessage(finalError)
                                .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Field focus is chosen by keywords in the message, in a
                                        // fixed order. For example, "Email already taken" focuses
                                        // the email field, but a message mentioning both password
                                        // and email focuses the password, because "password" is
                                        // tested first. A message with none of the words leaves
                                        // focus unchanged.
                                        String errorLowerCased = finalError.toLowerCase(Locale.ENGLISH);
                                        dialog.cancel();
                                        if (errorLowerCased.contains("password"))
                                            findViewById(R.id.reg_password).requestFocus();
                                        else if (errorLowerCased.contains("email"))
                                            findViewById(R.id.reg_email).requestFocus();
                                        else if (errorLowerCased.contains("first"))
                                            findViewById(R.id.reg_first_name).requestFocus();
                                        else if (errorLowerCased.contains("last"))
                                            findViewById(R.id.reg_last_name).requestFocus();
                                    }
                                }).create().show();

                    } catch (IOException e) {
                        // If reading the body fails, no dialog is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNext(TokenResponse tokenResponse) {
                // Order on success: record the email, finish the activity, then store the token.
                // finish() only schedules the activity's teardown, so the token is still set.
                WLHApplication.setUsersEmail(email);

                finish();

                WLHApplication.setToken(tokenResponse.getToken());
            }
        };
    }

    /**
     * Same error handling as registrationSubscriber, but it matches only "password" and "email"
     * and focuses the login fields.
     */
    private Subscriber<TokenResponse> loginSubscriber(final String email) {
        return new Subscriber<TokenResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                Log.v(TAG, "Error logging in", throwable);
                if (throwable instanceof HttpException) {
                    HttpException exception = (HttpException) throwable;
                    try {
                        String errorBody = exception.response().errorBody().string();
                        Gson gson = new Gson();
                        String errorText;
                        try {
                            SwaggerError error = gson.fromJson(errorBody, SwaggerError.class);
                            errorText = error.getErrorDescription();
                        } catch (JsonSyntaxException e) {
                            errorText = errorBody;
                        }
                        final String finalError = errorText;
                        new AlertDialog.Builder(LoginRegActivity.this)
                                .setTitle(R.string.oops)
                                .setMessage(finalError)
                                .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String errorLowerCased = finalError.toLowerCase(Locale.ENGLISH);
                                        dialog.cancel();
                                        // Keyword test in the same order as registration:
                                        // "password" wins when both words appear.
                                        if (errorLowerCased.contains("password"))
                                            findViewById(R.id.login_pass).requestFocus();
                                        else if (errorLowerCased.contains("email"))
                                            findViewById(R.id.login_email).requestFocus();
                                    }
                                }).create().show();

                    } catch (IOException e) {
                        Log.v(TAG, "Error registering", e);
                    }
                }
            }

            @Override
            public void onNext(TokenResponse tokenResponse) {
                // Same success sequence as registrationSubscriber.onNext.
                WLHApplication.setUsersEmail(email);

                finish();

                WLHApplication.setToken(tokenResponse.getToken());
            }
        };
    }

    /**
     * Used with flatMap, so after registration succeeds a login Single is issued with the same
     * credentials. The RegistrationResponse itself is ignored, and the token comes only from the
     * login.
     */
    private Func1<RegistrationResponse, Single<TokenResponse>> loginAfterReg(final String email, final String password) {
        return new Func1<RegistrationResponse, Single<TokenResponse>>() {
            @Override
            public Single<TokenResponse> call(RegistrationResponse registrationResponse) {
                return WLHApplication.getSwaggerService()
                        .login(LoginRequest.getFieldMap(
                                email,
                                password
                        ));
            }
        };
    }

    // Sends a deliberately invalid registration so the server's error body yields the password rules
    private void grabPasswordRules() {
        // The random email makes each request use a new address, and the one-character password
        // "x" is expected to fail the server's password rules.
        compositeSubscription.add(
                WLHApplication.getSwaggerService()
                        .register(RegisterRequest.getFieldMap(
                                UUID.randomUUID() + "@test.com",
                                "test",
                                "test",
                                "x",
                                ""
                        ))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<RegistrationResponse>() {
                            @Override
                            public void onSuccess(RegistrationResponse value) {
                            }

                            // Only an HTTP error body is used. Network failures and a successful
                            // registration leave mPasswordRules at its fallback text.
                            @Override
                            public void onError(Throwable error) {
                                if (error instanceof HttpException) {
                                    ResponseBody body = ((HttpException) error).response().errorBody();
                                    try {
                                        // The body is shown as-is, with each ';' turned into a
                                        // line break, so "a;b" is displayed as two lines. The body
                                        // is not parsed as JSON here, unlike the login and
                                        // registration error paths.
                                        mPasswordRules = body.string().replace(';', '\n');
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
        );
    }
}
