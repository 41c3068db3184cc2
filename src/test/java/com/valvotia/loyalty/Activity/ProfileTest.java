/*
 * Exercises the profile screens in Robolectric against the stub LoyaltyServer: the read-only
 * ProfileActivity and logout, and EditProfileActivity with its validation, date pickers, photo
 * uploads and Aadhaar OTP flow. profile() and edit() reach each screen the way a user does and
 * wait for its data, while signUp() creates a bare account over plain HTTP for the tests that need
 * an empty profile. Dialogs are read through Robolectric's record of the latest dialog, so alert()
 * dismisses what it reads, and idle() drains the main looper after clicks whose effects are
 * posted. photo(), file() and zoom() answer for the camera, gallery and crop screen by writing
 * files where the started intents point and then feeding the results back.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.UNVERIFIED_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Used only after signUp() has registered it, for the tests that need an account with nothing
     * filled in.
     */
    static final String NEW_USER = "9123400009";
    LoyaltyServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** Home with a stored login, then the toolbar's profile picture, as the user opens the profile. */
    private ActivityController<ProfileActivity> profile(String mobile) {
        loginAs(server, mobile);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.profile).performClick();
        // The tap's own intent is reused, so ProfileActivity starts with whatever extras home put
        // into it.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, started).setup();
        // The test waits for a non-empty KYC status label, which marks the server's answer as
        // shown on the profile.
        until(() -> !text(controller.get(), R.id.kyc_status).isEmpty());
        return controller;
    }

    private static EditProfileActivity edit(ProfileActivity profile) {
        profile.getSupportActionBar().getCustomView().findViewById(R.id.edit).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        // More than one entry means the state list has arrived, and the check of the selected
        // state relies on that.
        until(() -> ((Spinner) edit.findViewById(R.id.state)).getCount() > 1);
        return edit;
    }

    /** A number that has only asked for its first OTP: no profile, no Aadhaar, no dates, no photos. */
    private void signUp(String mobile) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/mobile/addNewUser")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"phoneNumber\":\"" + mobile + "\",\"userType\":\"electrician\"}")
                .getBytes(StandardCharsets.UTF_8));
        // Opening the input stream sends the request and waits for the reply; HttpURLConnection
        // throws here for an error status, which fails the test.
        c.getInputStream().close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The result is null both when no alert was ever shown and when the latest alert is
        // already closed.
        String message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
        if (dialog != null) {
            // Dismissing what was read makes the next call return null unless a new alert appears,
            // so each assertion sees only the alert raised by its own tap.
            dialog.dismiss();
        }
        return message;
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as dialog button handlers and the date
        // picker's callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(EditProfileActivity edit) {
        // The done button lives in the action bar's custom view, not in the content layout.
        edit.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();
    }

    @Test
    public void profileShowsTheUserFromTheServer() {
        ProfileActivity p = profile(MAIN_USER).get();
        assertEquals("Ravi Testwala", text(p, R.id.txt_name));
        assertEquals(MAIN_USER, text(p, R.id.txt_mob1));
        assertEquals("9876500011", text(p, R.id.txt_mob2));
        assertEquals("ravi.testwala@example.com", text(p, R.id.txt_email));
        assertEquals("Flat 4, Sample Residency, Pune", text(p, R.id.txt_address_1));
        assertEquals("PUNE", text(p, R.id.txt_city));
        assertEquals("MAHARASHTRA", text(p, R.id.txt_state));
        assertEquals("411038", text(p, R.id.txt_pincode));
        // Dates show as "dd MMM, yyyy", so 15 June 1988 reads "15 Jun, 1988".
        assertEquals("15 Jun, 1988", text(p, R.id.txt_birthday));
        assertEquals("14 Feb, 2015", text(p, R.id.txt_anniversary));
        assertEquals("EL-LIC-00001", text(p, R.id.txt_licence));
        assertEquals("999900000001", text(p, R.id.txt_aadhar_card));
        assertEquals("ABCPT0001Z", text(p, R.id.txt_pan_card));
        assertEquals("Verified", text(p, R.id.kyc_status));

        // Left before the server answers, the profile takes no answer and closes its spinner.
        ActivityController<ProfileActivity> left = Robolectric.buildActivity(ProfileActivity.class);
        // Setup, destroy and the spinner check share one block synchronized on server, and
        // TestSupport.answered() runs only after the block is released.
        synchronized (server) {
            left.setup().destroy();
            assertFalse(left.get().progressDialog.isShowing());
        }
        TestSupport.answered();
    }

    @Test
    public void kycStateIsInReviewWithAnAadhaarPhotoElsePending() throws Exception {
        assertEquals("In Review", text(profile(UNVERIFIED_USER).get(), R.id.kyc_status));
        signUp(NEW_USER);
        // A freshly signed-up number, with no profile at all, shows Pending.
        assertEquals("Pending", text(profile(NEW_USER).get(), R.id.kyc_status));
    }

    @Test
    public void logoutAfterConfirmationClearsDataAndShowsLogin() {
        ProfileActivity p = profile(MAIN_USER).get();
        p.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(p.getString(R.string.logout_msg), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the user signed in: the dialog closes and no activity is
        // started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(p).getNextStartedActivity());
        p.findViewById(R.id.btn_logout).performClick();
        // The positive button finishes the screen, clears the stored token and user data, and
        // leads through WelcomeActivity to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(p.isFinishing());
        PreferenceHelper prefs = new PreferenceHelper(p);
        assertNull(prefs.getString(Constants.USER_TOKEN));
        assertNull(prefs.getString(Constants.USER_DATA));
        // The login screen is reached through WelcomeActivity, so next() is chained through both.
        NewLoginActivity login = next(next(p, WelcomeActivity.class), NewLoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.phoneNumberText).getVisibility());
    }

    @Test
    public void socialLinksOpenTheStoredLinkOrAskForIt() {
        ProfileActivity p = profile(MAIN_USER).get();
        p.findViewById(R.id.facebook).performClick();
        Intent view = shadowOf(p).getNextStartedActivity();
        // Only the Facebook link is stored for MAIN_USER, so only that tap starts a view intent;
        // each of the other taps raises an alert that names its network.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://facebook.example.com/ravi.testwala", view.getDataString());
        p.findViewById(R.id.instagram).performClick();
        assertEquals("Please add your instagram link.", alert());
        p.findViewById(R.id.linked_in).performClick();
        assertEquals("Please add your linked in link.", alert());
        p.findViewById(R.id.twitter).performClick();
        assertEquals("Please add your twitter link.", alert());
        // None of the three missing links queued an intent.
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void editIsFilledFromTheUserAndSavedEditsShowOnTheProfile() {
        ActivityController<ProfileActivity> controller = profile(MAIN_USER);
        EditProfileActivity e = edit(controller.get());
        assertEquals("Ravi", text(e, R.id.first_name));
        assertEquals("ravi.testwala@example.com", text(e, R.id.email));
        assertEquals("15 Jun, 1988", text(e, R.id.dob));
        assertEquals("Flat 4, Sample Residency, Pune", text(e, R.id.address1));
        // The selected state shows that the stored state was matched in the list loaded during
        // edit().
        assertEquals("MAHARASHTRA", ((Spinner) e.findViewById(R.id.state)).getSelectedItem());

        // Personal details are open on entry; tapping another section's header collapses them and
        // opens that section, and tapping the same header again closes it.
        assertEquals(View.VISIBLE, e.findViewById(R.id.personal_details_edit_layout).getVisibility());
        e.findViewById(R.id.address_details_layout).performClick();
        assertEquals(View.GONE, e.findViewById(R.id.personal_details_edit_layout).getVisibility());
        assertEquals(View.VISIBLE, e.findViewById(R.id.address_details_edit_layout).getVisibility());
        e.findViewById(R.id.address_details_layout).performClick();
        assertEquals(View.GONE, e.findViewById(R.id.address_details_edit_layout).getVisibility());

        e.findViewById(R.id.anniversary).performClick();
        // The earliest anniversary allowed is the birthday plus 18 years: 15 Jun 1988 gives 15 Jun
        // 2006. day() compares only the calendar day.
        assertEquals(day(2006, Calendar.JUNE, 15), day(picker().getDatePicker().getMinDate()));
        e.findViewById(R.id.dob).performClick();
        DatePickerDialog picker = picker();
        // The birthday picker allows no date later than today minus 18 years.
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -18);
        assertEquals(day(latest.getTimeInMillis()), day(picker.getDatePicker().getMaxDate()));
        pick(picker, 1990, Calendar.MARCH, 5);
        assertEquals("05 Mar, 1990", text(e, R.id.dob));
        e.findViewById(R.id.anniversary).performClick();
        picker = picker();
        // Changing the birthday moves the anniversary bound: 05 Mar 1990 plus 18 years is 05 Mar
        // 2008.
        assertEquals(day(2008, Calendar.MARCH, 5), day(picker.getDatePicker().getMinDate()));
        pick(picker, 2016, Calendar.NOVEMBER, 20);
        assertEquals("20 Nov, 2016", text(e, R.id.anniversary));

        type(e, R.id.email, "ravi.new@example.com");
        type(e, R.id.mobile_number2, "9876500022");
        // The social section is opened before its field is typed, as a user would do it.
        e.findViewById(R.id.social_media_details_layout).performClick();
        type(e, R.id.instagram, "https://instagram.example.com/ravi");
        type(e, R.id.address3, "Near Sample Park");
        // The dates are read back in the app's own format, whatever the device's language.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("hi"));
        try {
            save(e);
        } finally {
            // The default locale is restored in finally, so the later code and tests run with the
            // device's own locale.
            Locale.setDefault(device);
        }
        until(e::isFinishing);
        // Pausing and resuming the kept ProfileActivity is what brings the saved values onto it.
        ProfileActivity p = controller.pause().resume().get();
        assertEquals("ravi.new@example.com", text(p, R.id.txt_email));
        assertEquals("9876500022", text(p, R.id.txt_mob2));
        assertEquals("05 Mar, 1990", text(p, R.id.txt_birthday));
        assertEquals("20 Nov, 2016", text(p, R.id.txt_anniversary));
        assertEquals("PUNE", text(p, R.id.txt_city));
        JsonObject user = server.user(MAIN_USER);
        assertEquals("ravi.new@example.com", user.get("Email").getAsString());
        // The server keeps the birthday as an ISO timestamp at midnight UTC, so "05 Mar, 1990"
        // arrives as 1990-03-05T00:00:00.000Z.
        assertEquals("1990-03-05T00:00:00.000Z", user.get("dateOfBirth").getAsString());
        // The city was not edited, yet the save still sends the district id.
        assertEquals("101", user.get("districtId").getAsString());
        assertEquals("Near Sample Park", user.get("Address3").getAsString());
        // The new Instagram link now opens instead of raising the missing-link alert.
        p.findViewById(R.id.instagram).performClick();
        assertEquals("https://instagram.example.com/ravi", shadowOf(p).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutANetworkTheEditScreenStillShowsTheUser() {
        loginAs(server, MAIN_USER);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // With both mobile and Wi-Fi network info cleared, the device reports no connection.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The missing network is reported in an alert, yet the form still shows the logged-in
        // user's name and address.
        assertEquals(e.getString(R.string.internet_error), alert());
        assertEquals("Ravi", text(e, R.id.first_name));
        assertEquals("Flat 4, Sample Residency, Pune", text(e, R.id.address1));
    }

    @Test
    public void wrongEmailShortAadhaarMissingPhotoAndAnniversaryWithoutBirthdayAreRefused() throws Exception {
        signUp(NEW_USER);
        EditProfileActivity e = edit(profile(NEW_USER).get());
        // With no birthday set yet, tapping the anniversary raises an alert instead of a picker.
        e.findViewById(R.id.anniversary).performClick();
        assertEquals("Please select Date of Birth", alert());
        type(e, R.id.email, "asha@example");
        // Each save is refused in turn, in this order: the email format as a field error, then the
        // Aadhaar length as a field error, then the missing Aadhaar photo as an alert.
        save(e);
        assertEquals("Enter valid Email Address", error(e, R.id.email));
        type(e, R.id.email, "asha@example.com");
        type(e, R.id.aadhar, "99991111222");
        save(e);
        // Eleven digits fall short of the 12-character minimum.
        assertEquals("Minimum 12 Characters required", error(e, R.id.aadhar));
        type(e, R.id.aadhar, "999911112222");
        save(e);
        assertEquals("Upload Aadhar card photo", alert());
        idle();
        // After the refusals, the screen stays open and no email has reached the server.
        assertFalse(e.isFinishing());
        assertFalse(server.user(NEW_USER).has("Email"));
    }

    @Test
    public void photosGoFromGalleryOrCameraThroughTheCropToTheServer() throws Exception {
        TestSupport.deviceStorage();
        EditProfileActivity e = edit(profile(UNVERIFIED_USER).get());
        e.findViewById(R.id.profile_layout).performClick();
        // Zoom before any profile photo is uploaded only raises an alert.
        choose(2);
        assertEquals("First Upload Image", alert());
        byte[] jpeg = jpeg();
        // The profile photo comes from the gallery, the Aadhaar front from the camera, the back
        // from the gallery and the cheque from the camera, so both paths are exercised.
        photo(e, R.id.profile_layout, R.id.profile, false, jpeg);
        // Each zoom returns the URL the server serves for that upload, and the test later matches
        // it against the stored user fields.
        String profileUrl = zoom(e, R.id.profile_layout, jpeg);
        // The KYC section is opened so that its photo views can be tapped.
        e.findViewById(R.id.kyc_details_layout).performClick();
        photo(e, R.id.aadhar_front, R.id.aadhar_front, true, jpeg);
        String frontUrl = zoom(e, R.id.aadhar_front, jpeg);
        photo(e, R.id.aadhar_back, R.id.aadhar_back, false, jpeg);
        String backUrl = zoom(e, R.id.aadhar_back, jpeg);
        photo(e, R.id.cheque_img, R.id.cheque_img, true, jpeg);
        type(e, R.id.pan_card, "ABCPU0002Y");
        save(e);
        until(e::isFinishing);
        JsonObject user = server.user(UNVERIFIED_USER);
        assertEquals(profileUrl, user.get("profilePhotoPath").getAsString());
        assertEquals(frontUrl, user.get("Aadharcardfrontimage").getAsString());
        assertEquals(backUrl, user.get("Aadharcardbackimage").getAsString());
        // The cheque photo is never zoomed, so only the URL's prefix, the stub server's address,
        // is checked.
        assertTrue(user.get("CancelledCheaquePhoto").getAsString().startsWith("http://127.0.0.1:" + server.port() + "/"));
        assertEquals("ABCPU0002Y", user.get("PancardNumber").getAsString());
    }

    @Test
    public void aadhaarIsVerifiedByOtpFromTheKycCard() throws Exception {
        signUp(NEW_USER);
        loginAs(server, NEW_USER);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The KYC card on home becomes visible only after the home screen's data is in.
        until(() -> home.findViewById(R.id.layout_1).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.layout_1).performClick();
        EditProfileActivity e = next(home, EditProfileActivity.class);
        // Opened from the KYC card, the edit screen starts with the KYC section expanded.
        assertEquals(View.VISIBLE, e.findViewById(R.id.kyc_details_edit_layout).getVisibility());
        TextView verify = e.findViewById(R.id.verifyAadhaar);
        assertEquals("Send OTP", verify.getText().toString());
        type(e, R.id.aadhar, "999911112222");
        verify.performClick();
        // The button turns into Verify OTP, and the OTP field appears, once the Aadhaar number has
        // been submitted.
        until(() -> "Verify OTP".equals(verify.getText().toString()));
        assertEquals(View.VISIBLE, e.findViewById(R.id.otp).getVisibility());
        verify.performClick();
        // An empty OTP gets a field error; five digits then get "Enter correct OTP".
        assertEquals("Enter OTP", error(e, R.id.otp));
        type(e, R.id.otp, "12345");
        verify.performClick();
        assertEquals("Enter correct OTP", error(e, R.id.otp));
        // The stub server exposes the OTP it issued for this number.
        String otp = server.lastAadhaarOtp("999911112222");
        // The test picks 000000 or 111111, whichever differs from the issued OTP, so the attempt
        // is sure to be wrong while still having six digits, and the server answers with the
        // Invalid OTP toast.
        type(e, R.id.otp, otp.equals("000000") ? "111111" : "000000");
        verify.performClick();
        until(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        type(e, R.id.otp, otp);
        verify.performClick();
        // The right OTP finishes the screen.
        until(e::isFinishing);
        assertEquals("Aadhaar Verified Successfully", ShadowToast.getTextOfLatestToast());
        JsonObject user = server.user(NEW_USER);
        assertTrue(user.get("IsAadharVerified").getAsBoolean());
        assertEquals("999911112222", user.get("Aadharcardnumber").getAsString());
        // The test never picked a birthday, yet the record holds one after the verification.
        assertEquals("1990-03-05T00:00:00.000Z", user.get("dateOfBirth").getAsString());
    }

    @Test
    public void backWithChangesAsksToSaveThem() {
        ActivityController<ProfileActivity> controller = profile(MAIN_USER);
        EditProfileActivity e = edit(controller.get());
        type(e, R.id.email, "ravi.other@example.com");
        // With an unsaved change, back opens a confirm dialog instead of leaving.
        e.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to save your changes?", text(dialog, R.id.txt_msg));
        // Cancel leaves without saving: the screen finishes and the server's email is unchanged.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(e.isFinishing());
        assertEquals("ravi.testwala@example.com", server.user(MAIN_USER).get("Email").getAsString());

        // The same ProfileActivity opens a fresh edit screen for the saving path.
        EditProfileActivity again = edit(controller.get());
        type(again, R.id.email, "ravi.other@example.com");
        again.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Save", text(dialog, R.id.edit));
        // The dialog's edit button, labelled Save, sends the change before the screen finishes.
        dialog.findViewById(R.id.edit).performClick();
        until(again::isFinishing);
        assertEquals("ravi.other@example.com", server.user(MAIN_USER).get("Email").getAsString());
        assertEquals("ravi.other@example.com", text(controller.pause().resume().get(), R.id.txt_email));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static DatePickerDialog picker() {
        // The date picker is taken as the latest dialog shown; the cast fails if another dialog
        // came after it.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(DatePickerDialog picker, int year, int month, int day) {
        // updateDate sets the picker before the positive button reports the date, and idle() lets
        // the callback write the field.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String day(long millis) {
        // Only the date part is formatted, in the fixed US locale, so a minimum or maximum picker
        // date matches whatever its time of day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(millis);
    }

    private static String day(int year, int month, int day) {
        // The month is zero-based, as in Calendar, so Calendar.JUNE stands for June; the calendar
        // uses the default time zone.
        return day(new GregorianCalendar(year, month, day).getTimeInMillis());
    }

    /** Taps an entry of the "Add Photo!" list: 0 camera, 1 gallery, 2 zoom. */
    private static void choose(int item) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The click on the dialog's list runs the app's item listener, and idle() lets the started
        // activity or the alert settle.
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    private static byte[] jpeg() throws Exception {
        // A 40 by 30 size gives the 4:3 shape that isPhoto() looks for once the picture is shown.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF8000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The encoded bytes are what zoom() compares against the server's copy, byte for byte.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop reads until read() returns -1 at end of stream.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Gives the view a photo as the device answers: the camera writes the picture where it was asked
     * to, or the gallery hands back a picture; the crop screen writes its output and returns it; the
     * upload follows and the picture shows.
     */
    private static void photo(EditProfileActivity e, int tapId, int imageId, boolean camera, byte[] jpeg) throws Exception {
        ImageView image = e.findViewById(imageId);
        e.findViewById(tapId).performClick();
        choose(camera ? 0 : 1);
        ShadowActivity shadow = shadowOf(e);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // The camera intent carries the Uri the app wants the shot written to; the test writes
            // the bytes there and returns RESULT_OK with no data, as a camera answers.
            File shot = file(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            Files.write(shot.toPath(), jpeg);
            shadow.receiveResult(request, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            // The gallery answer is a file Uri set as the data of the result intent.
            File picked = new File(e.getFilesDir(), "gallery.jpg");
            Files.write(picked.toPath(), jpeg);
            shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Either answer makes the app start the uCrop screen for a result.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Copying the input to the output returns the picture uncropped, so the uploaded bytes
        // equal the original jpeg.
        Files.copy(file(crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).toPath(), file(output).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The wait ends on a bitmap drawable with the photo's 4:3 shape, which a placeholder does
        // not have.
        until(() -> image.getDrawable() instanceof BitmapDrawable && isPhoto(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    /**
     * The file behind a photo's Uri: a file Uri, or the app's FileProvider Uri for Pictures/GMLoyalty
     * (res/xml/provider_paths.xml). Read directly, since Robolectric's file descriptors need java.io
     * opened to it on this JDK.
     */
    private static File file(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Any other Uri is taken as the FileProvider's, whose last path segment is the file name
        // under Pictures/GMLoyalty.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "GMLoyalty/" + uri.getLastPathSegment());
    }

    /** The uploaded 40 x 30 picture as Glide fits it into the view (no placeholder is 4:3). */
    private static boolean isPhoto(Bitmap bitmap) {
        // A 40 x 30 picture scaled to 400 x 300 gives |1200 - 1200| = 0 and passes, while a 100 x
        // 100 square gives |300 - 400| = 100 and fails; the margin of 4 allows for rounding when
        // the view scales.
        return Math.abs(bitmap.getWidth() * 3 - bitmap.getHeight() * 4) < 4;
    }

    /** Zoom on an uploaded photo opens it from the server, which serves the uploaded bytes. */
    private static String zoom(EditProfileActivity e, int tapId, byte[] jpeg) throws Exception {
        e.findViewById(tapId).performClick();
        choose(2);
        // ZoomImageActivity receives the photo's URL in the "image" extra.
        String url = next(e, ZoomImageActivity.class).getIntent().getStringExtra("image");
        // Fetching that URL must return exactly the uploaded bytes.
        assertArrayEquals(jpeg, read(new URL(url).openStream()));
        return url;
    }
}
