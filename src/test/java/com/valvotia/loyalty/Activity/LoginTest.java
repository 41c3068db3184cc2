/*
 * Walks the phone-number and OTP login from the manifest's launcher activity. A logged-out start
 * reaches the login screen, and a logged-in start goes straight home. The number is validated
 * before an OTP is requested. A known number with the right OTP reaches home and stores a token. A
 * new number moves on to the Aadhaar step. Wrong or empty OTPs are refused, and a new OTP can be
 * requested once the resend timer ends.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    LoyaltyServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** The launcher named by the manifest, as the device's home screen would start it. */
    private WelcomeActivity launch() {
        // Asks the package manager for the launch intent, so the test follows what the manifest
        // declares rather than naming an activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        // Builds the activity with that intent, as the device's home screen would.
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    private NewLoginActivity loginScreen() {
        // With no stored session, the welcome screen must route to the login screen.
        return next(launch(), NewLoginActivity.class);
    }

    private static String text(NewLoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(NewLoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();   // the app's alert, not its progress dialog
        // ProgressDialog extends AlertDialog, so a progress dialog counts as no message and gives
        // null.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    private void requestOtp(NewLoginActivity activity, String mobile) {
        type(activity, R.id.phoneNumberText, mobile);
        activity.findViewById(R.id.getOtp).performClick();
        // The login button becomes visible only once the OTP has been requested, which is what the
        // wait detects.
        until(() -> activity.findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startLoggedOutShowsLoginAndLoggedInShowsHome() {
        NewLoginActivity login = loginScreen();
        assertEquals(View.VISIBLE, login.findViewById(R.id.phoneNumberText).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loginButton).getVisibility());

        loginAs(server, MAIN_USER);
        // After loginAs stores a session, the same launcher goes straight to home.
        next(launch(), HomeScreenActivity.class);
    }

    @Test
    public void phoneNumberIsCheckedBeforeAnOtpIsRequested() {
        NewLoginActivity activity = loginScreen();
        TextInputLayout layout = activity.findViewById(R.id.phoneNumberLayout);
        activity.findViewById(R.id.getOtp).performClick();
        // An empty number gives the first error, and a nine-digit number gives the second.
        assertEquals("Enter Mobile Number", layout.getError().toString());
        type(activity, R.id.phoneNumberText, "987650000");
        activity.findViewById(R.id.getOtp).performClick();
        assertEquals("Enter Valid Mobile Number", layout.getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After a refused number, the OTP step must stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.otpLayout).getVisibility());
    }

    @Test
    public void seededUserWithRightOtpReachesHome() {
        NewLoginActivity activity = loginScreen();
        requestOtp(activity, MAIN_USER);
        // The stub server records the code it issued, so the test types the right OTP.
        type(activity, R.id.otpText, server.lastOtp(MAIN_USER));
        activity.findViewById(R.id.loginButton).performClick();
        next(activity, HomeScreenActivity.class);
        PreferenceHelper preferenceHelper = new PreferenceHelper(activity);
        // A successful login stores the session token and user data that contains the number.
        assertNotNull(preferenceHelper.getString(Constants.USER_TOKEN));
        assertTrue(preferenceHelper.getString(Constants.USER_DATA).contains(MAIN_USER));
    }

    @Test
    public void newNumberGoesToTheAadhaarStep() {
        NewLoginActivity activity = loginScreen();
        // A number the server has not seen passes OTP but goes to the Aadhaar step instead of
        // home.
        requestOtp(activity, "9123456780");
        type(activity, R.id.otpText, server.lastOtp("9123456780"));
        activity.findViewById(R.id.loginButton).performClick();
        until(() -> activity.findViewById(R.id.aadhaarLayout).getVisibility() == View.VISIBLE);
        // The server has already created a record for the new number at this step.
        assertNotNull(server.user("9123456780"));
    }

    @Test
    public void wrongOrEmptyOtpIsRefused() {
        NewLoginActivity activity = loginScreen();
        requestOtp(activity, MAIN_USER);
        // An empty OTP is refused with a dialog before any server call.
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals("Please enter valid OTP", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        String right = server.lastOtp(MAIN_USER);
        // Picks whichever of two fixed codes differs from the issued one, so the wrong guess can
        // never be right by chance.
        type(activity, R.id.otpText, right.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.loginButton).performClick();
        until(() -> "Invalid OTP".equals(dialogMessage()));
        // After a wrong OTP the resend button is enabled, no Aadhaar step appears, and no activity
        // starts.
        assertTrue(activity.findViewById(R.id.resend).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.aadhaarLayout).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otpCanBeResentAfterTheTimer() {
        NewLoginActivity activity = loginScreen();
        requestOtp(activity, MAIN_USER);
        String first = server.lastOtp(MAIN_USER);
        // Resend stays disabled while the countdown runs.
        assertFalse(activity.findViewById(R.id.resend).isEnabled());
        // Advancing the main looper 61 seconds lets the countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(activity.findViewById(R.id.resend).isEnabled());
        activity.findViewById(R.id.resend).performClick();
        // Waits until the server has issued a fresh code different from the first, then logs in
        // with it.
        until(() -> !first.equals(server.lastOtp(MAIN_USER)));
        type(activity, R.id.otpText, server.lastOtp(MAIN_USER));
        activity.findViewById(R.id.loginButton).performClick();
        next(activity, HomeScreenActivity.class);
    }
}
