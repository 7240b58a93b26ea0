/*
 * Drives LoginRegActivity against the local server through sign-in, registration, password reset
 * and the password-rules dialog. Results are read from dialogs, field errors, the email held by
 * WLHApplication and the ApplicationPreferences store. Two tests route RxJava's io scheduler
 * through RxJavaHooks, either to run io work at once or to step it by hand, and they reset the
 * hooks in finally.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.signIn;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRegActivityTest {

    /**
     * Starts the server before building the activity, so anything the screen requests while it is
     * being set up gets an answer.
     */
    private LoginRegActivity screen() throws Exception {
        server();
        return Robolectric.buildActivity(LoginRegActivity.class, LoginRegActivity.newIntent(
                org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
    }

    private static void type(LoginRegActivity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** Waits for a dialog other than the one shown before, and gives its message. */
    private static String dialog(final AlertDialog before) throws Exception {
        // The wait compares by identity: pass null before a test's first dialog, or pass the
        // dialog already showing so that it is not mistaken for the answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void signInKeepsTheAccountAcrossARestart() throws Exception {
        final LoginRegActivity activity = screen();
        type(activity, R.id.login_email, "mary@example.com");
        type(activity, R.id.login_pass, "Grave!Pass1");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        assertEquals("mary@example.com", WLHApplication.getUsersEmail());
        // The details are saved separately from the screen finishing, so they get their own wait.
        waitFor(() -> "Mary".equals(prefs(activity).getString("me_data_firstname", "")));

        // Re-running the application's onCreate rebuilds its state, as a new launch would, before
        // the screens below read the saved email.
        activity.getApplication().onCreate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("mary@example.com", ((TextView) main.findViewById(R.id.sign_in)).getText().toString());
        LoginRegActivity again = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
        assertEquals("mary@example.com", ((TextView) again.findViewById(R.id.login_email)).getText().toString());
    }

    /** Users/Me asked before the new token is set (io run at once) still answers for the account just signed in. */
    @Test
    public void signingInAsAnotherAccountSavesThatAccountsDetails() throws Exception {
        // The first account is signed in first, so its credentials and details are already saved
        // when the second account signs in through the form.
        final LoginRegActivity activity = screen();
        signIn("mary@example.com", "Grave!Pass1");
        // Every io scheduler now resolves to the immediate one, so io work runs on the subscribing
        // thread as soon as it is subscribed.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        try {
            type(activity, R.id.login_email, "john@example.com");
            type(activity, R.id.login_pass, "Tour#Walk2");
            activity.findViewById(R.id.btn_login).performClick();
            waitFor(activity::isFinishing);
        } finally {
            // Resetting in finally restores the default scheduler even if the wait times out, so
            // later tests are unaffected.
            RxJavaHooks.reset();
        }
        // All three values must be the second account's, replacing what the first sign-in saved.
        assertEquals("john@example.com", prefs(activity).getString("auth_creds_email", ""));
        assertEquals("John", prefs(activity).getString("me_data_firstname", ""));
        assertEquals("555-0122", prefs(activity).getString("me_data_phone", ""));
    }

    /** The screen is destroyed as soon as it finishes; the user's details asked for then are still saved. */
    @Test
    public void theDetailsAreSavedAfterTheScreenIsGone() throws Exception {
        server();
        // TestScheduler runs io work only when triggerActions is called, so the test decides when
        // each request is answered.
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            ActivityController<LoginRegActivity> screen = Robolectric.buildActivity(LoginRegActivity.class).setup();
            type(screen.get(), R.id.login_email, "mary@example.com");
            type(screen.get(), R.id.login_pass, "Grave!Pass1");
            screen.get().findViewById(R.id.btn_login).performClick();
            // Runs the io work queued by the click, which the screen needs before it can finish.
            io.triggerActions();
            waitFor(screen.get()::isFinishing);
            // The screen is paused, stopped and destroyed before the second trigger, so any io
            // work queued after it finished runs with the screen gone.
            screen.pause().stop().destroy();
            io.triggerActions();
        } finally {
            RxJavaHooks.reset();
        }
        assertEquals("Mary", prefs(org.robolectric.RuntimeEnvironment.getApplication()).getString("me_data_firstname", ""));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        LoginRegActivity activity = screen();
        type(activity, R.id.login_email, "mary@example.com");
        type(activity, R.id.login_pass, "wrong");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("The email or password is incorrect.", dialog(null));
        // A failed sign-in re-enables the button and leaves the screen open for another try.
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertFalse(activity.isFinishing());
    }

    /** A failed sign-in whose answer is no JSON (here the server's plain-text error page) shows that text. */
    @Test
    public void aSignInErrorPageThatIsNotJsonIsShown() throws Exception {
        // The replaced users.json gives the account a password that is a JSON object rather than a
        // string; the server's answer to this sign-in then starts with the exception name checked
        // below.
        server("users.json", "[{\"email\": \"mary@example.com\", \"password\": {}}]");
        LoginRegActivity activity = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
        type(activity, R.id.login_email, "mary@example.com");
        type(activity, R.id.login_pass, "Grave!Pass1");
        activity.findViewById(R.id.btn_login).performClick();
        // Only the start is compared: the dialog shows the error page's text as it is, beginning
        // with the exception's class name.
        assertTrue(dialog(null).startsWith("java.lang.UnsupportedOperationException"));
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void registerThenSignIn() throws Exception {
        final LoginRegActivity activity = screen();
        type(activity, R.id.reg_email, "ann@example.com");
        type(activity, R.id.reg_first_name, "Ann");
        type(activity, R.id.reg_last_name, "Lee");
        type(activity, R.id.reg_password, "Plot#Rose3");
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(activity::isFinishing);
        assertEquals("ann@example.com", WLHApplication.getUsersEmail());
        waitFor(() -> "Lee".equals(prefs(activity).getString("me_data_lastname", "")));
    }

    @Test
    public void registrationIsRefusedForAWeakPasswordOrATakenEmail() throws Exception {
        // The first attempt leaves the last name empty and uses "abc", which has 3 characters
        // (fewer than 6), no uppercase letter and no symbol, so all three rule lines appear.
        LoginRegActivity activity = screen();
        type(activity, R.id.reg_email, "mary@example.com");
        type(activity, R.id.reg_first_name, "Mary");
        type(activity, R.id.reg_password, "abc");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("This field is required",
                ((TextView) activity.findViewById(R.id.reg_last_name)).getError().toString());
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password requirements", shadowOf(rules).getTitle().toString());
        assertEquals("At least 6 characters\nAt least one uppercase letter\n"
                + "At least one character that is not a letter or digit\n", shadowOf(rules).getMessage().toString());

        // The second attempt passes the form's checks and reaches the server, which refuses the
        // email as already registered.
        type(activity, R.id.reg_last_name, "Hartley");
        type(activity, R.id.reg_password, "Grave!Pass1");
        activity.findViewById(R.id.btn_register).performClick();
        // Passing the rules dialog makes the wait skip it, since it stays the latest until the
        // server replies.
        assertEquals("Email 'mary@example.com' is already taken.", dialog(rules));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetPasswordSendsTheMailRequestAndCanBeRetried() throws Exception {
        LoginRegActivity activity = screen();
        type(activity, R.id.login_email, "nobody@example.com");
        activity.findViewById(R.id.txt_reset_password).performClick();
        // An unknown email gets the generic failure, and the link is enabled again for a retry.
        assertEquals("Something went wrong. Please try again.", dialog(null));
        assertTrue(activity.findViewById(R.id.txt_reset_password).isEnabled());

        // Kept so that the next wait skips this failure dialog.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        type(activity, R.id.login_email, "mary@example.com");
        activity.findViewById(R.id.txt_reset_password).performClick();
        assertEquals("Check your email for a link to reset your password.", dialog(failed));
        assertTrue(activity.findViewById(R.id.txt_reset_password).isEnabled());
    }

    @Test
    public void passwordRulesComeFromTheServer() throws Exception {
        final LoginRegActivity activity = screen();
        // Each round clicks again and opens a fresh dialog, until its text no longer starts with
        // "The password", which the test treats as the text shown before the server's rules
        // arrive.
        waitFor(() -> {
            activity.findViewById(R.id.btn_password_details).performClick();
            return !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("The password");
        });
        // The server's three rules are joined by newlines with no trailing one.
        assertEquals("Passwords must be at least 6 characters.\n"
                + "Passwords must have at least one non letter or digit character.\n"
                + "Passwords must have at least one uppercase ('A'-'Z').",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
