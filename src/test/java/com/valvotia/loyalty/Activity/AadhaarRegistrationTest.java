/*
 * Drives the app end to end under Robolectric against a stub loyalty server, starting each flow
 * from WelcomeActivity. The flow runs from a phone OTP login of an unknown number, through the
 * Aadhaar number and Aadhaar OTP, to NewRegistrationActivity. Small helpers type into fields, read
 * texts, errors and spinner items, and wait on asynchronous replies with until(). Picture uploads
 * are simulated by answering the gallery, camera and UCrop intents with real JPEG bytes, and the
 * result is checked through the zoom screen and the server's stored user.
 */
package com.valvotia.loyalty.Activity;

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
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.LoyaltyServer;

/** Aadhaar e-KYC at login, then the registration form (JOBS.md 5-10). */
@RunWith(RobolectricTestRunner.class)
public class AadhaarRegistrationTest {

    /**
     * A phone number the flow treats as unregistered, since its login leads on to the Aadhaar
     * step.
     */
    static final String NEW_USER = "9123456781";
    static final String AADHAAR = "999911112222";
    /**
     * Positions of the options in the list dialog opened by tapping the Aadhaar image; choose()
     * clicks the item at this position.
     */
    static final int TAKE_PHOTO = 0, GALLERY = 1, ZOOM = 2;

    /**
     * A fresh folder per test holds the gallery photo handed to the app.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    LoyaltyServer server;

    /**
     * Each test starts with the server from TestSupport.server(), and every later lookup of OTPs
     * and users goes to that instance.
     */
    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null rather than an empty string when the layout shows no error, so the tests can
     * tell "no error" apart.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The message of the app's alert, which is then closed (the app shows no new one over an open one). */
    private static String takeAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog is still the latest one, so checking isShowing keeps an old alert
        // from being reported twice.
        String message = dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
        if (message != null) {
            dialog.dismiss();
        }
        return message;
    }

    /** From the launcher: a phone login of a new number, up to the Aadhaar number entry. */
    private NewLoginActivity aadhaarStep() {
        // The welcome screen leads on to the phone login; the same steps are repeated after the
        // logout in the registration test.
        NewLoginActivity activity = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(),
                NewLoginActivity.class);
        type(activity, R.id.phoneNumberText, NEW_USER);
        activity.findViewById(R.id.getOtp).performClick();
        until(() -> visible(activity, R.id.loginButton));
        // The OTP is read back from the stub server instead of from a message to the phone.
        type(activity, R.id.otpText, server.lastOtp(NEW_USER));
        activity.findViewById(R.id.loginButton).performClick();
        // For a new number the login screen stays open, shows the Aadhaar entry and reuses its
        // getOtp button to request the Aadhaar OTP.
        until(() -> visible(activity, R.id.aadhaarLayout) && visible(activity, R.id.getOtp));
        return activity;
    }

    private void sendAadhaarOtp(NewLoginActivity activity) {
        type(activity, R.id.aadhaarNumberText, AADHAAR);
        activity.findViewById(R.id.getOtp).performClick();
        // The OTP field appearing marks the Aadhaar OTP request as answered successfully.
        until(() -> visible(activity, R.id.otpLayout));
    }

    private NewRegistrationActivity registration() {
        NewLoginActivity activity = aadhaarStep();
        sendAadhaarOtp(activity);
        type(activity, R.id.otpText, server.lastAadhaarOtp(AADHAAR));
        activity.findViewById(R.id.loginButton).performClick();
        NewRegistrationActivity form = next(activity, NewRegistrationActivity.class);
        // The form is ready once the city spinner holds only its "City" placeholder, as no state
        // is picked yet.
        until(() -> spinnerItems(form, R.id.citySpinner).size() == 1);
        return form;
    }

    private static List<String> spinnerItems(Activity activity, int id) {
        Spinner spinner = activity.findViewById(id);
        List<String> items = new ArrayList<>();
        // The null check on the adapter makes a spinner without an adapter give an empty list
        // instead of throwing.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** Picks an item of the spinner and waits for the districts that it loads. */
    private static void pick(Activity activity, int id, String item, int citiesAfter) {
        ((Spinner) activity.findViewById(id)).setSelection(spinnerItems(activity, id).indexOf(item));
        // citiesAfter counts the placeholder too: KARNATAKA loads two districts, so the count is
        // 3, and going back to "State" gives 1.
        until(() -> spinnerItems(activity, R.id.citySpinner).size() == citiesAfter);
    }

    private static void choose(NewRegistrationActivity activity, int option) {
        activity.findViewById(R.id.aadhaarImage).performClick();
        // The chooser is an androidx AlertDialog, not the framework dialog that takeAlert reads,
        // so it is fetched through ShadowDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, option, option);
    }

    /** A decoded picture, not a drawable of the app (its placeholder or Glide's error image). */
    private static boolean showsPicture(ImageView view) {
        // Robolectric reports -1 for a drawable not built from a resource, so the app's
        // placeholder or error drawable fails this check while a decoded photo passes.
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    private byte[] jpeg(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        // The try-with-resources block closes the stream it is handed, so callers pass a freshly
        // opened stream and keep no reference.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Answers the crop screen as UCrop does: the cropped picture written to the asked output, then its Uri. */
    private static byte[] cropAndUpload(NewRegistrationActivity activity) throws IOException {
        // The crop request is the next activity the form started after the gallery or camera
        // result came back.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The photo is loaded for the crop at no less than the 500 x 500 pixels of its result.
        assertTrue(crop.getIntExtra(UCrop.Options.EXTRA_MAX_BITMAP_SIZE, 0) >= 500);
        Uri input = crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The input bytes are copied unchanged to the output Uri, so the returned bytes equal what
        // the app then uploads and shows.
        byte[] picture = read(activity.getContentResolver().openInputStream(input));
        Files.write(new File(output.getPath()).toPath(), picture);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Waits until the latest dialog no longer shows before callers check the upload text and
        // image.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return picture;
    }

    private byte[] uploadFromGallery(NewRegistrationActivity activity) throws IOException {
        // The file name only needs to be unique within the temporary folder.
        File photo = temp.newFile("aadhaar-front.jpeg");
        Files.write(photo.toPath(), jpeg(40, 25, Color.RED));
        choose(activity, GALLERY);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer is a plain file Uri pointing at the photo written above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return cropAndUpload(activity);
    }

    @Test
    public void aadhaarOtpIsSentAndResent() {
        NewLoginActivity activity = aadhaarStep();
        sendAadhaarOtp(activity);
        // After the request the prompt switches to the OTP, and the number field is locked so the
        // OTP stays tied to that number.
        assertEquals("Enter Aadhaar OTP", text(activity, R.id.enterDetail));
        assertFalse(activity.findViewById(R.id.aadhaarNumberText).isEnabled());
        assertEquals("OTP sent to the mobile number linked with Aadhaar", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Advances the main looper past a minute, so the resend button can be used, and the toast
        // reset makes the wait below see only the resend's toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        activity.findViewById(R.id.resend).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Uses the latest Aadhaar OTP, the one issued by the resend.
        type(activity, R.id.otpText, server.lastAadhaarOtp(AADHAAR));
        activity.findViewById(R.id.loginButton).performClick();
        next(activity, NewRegistrationActivity.class);
    }

    @Test
    public void aadhaarNumberIsCheckedAndAnUnknownOneRefused() {
        NewLoginActivity activity = aadhaarStep();
        // An empty number is refused on the device with a field error, before any request.
        activity.findViewById(R.id.getOtp).performClick();
        assertEquals("Enter Aadhaar Number", error(activity, R.id.aadhaarNumberLayout));
        // Eleven digits, one fewer than AADHAAR, draws the "valid" error instead.
        type(activity, R.id.aadhaarNumberText, "99991111222");
        activity.findViewById(R.id.getOtp).performClick();
        assertEquals("Enter Valid Aadhaar Number", error(activity, R.id.aadhaarNumberLayout));

        // Twelve digits pass the local check, but the stub server refuses the number.
        type(activity, R.id.aadhaarNumberText, "123412341234");
        activity.findViewById(R.id.getOtp).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid Aadhaar number", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays at number entry: no OTP field, and the number can be
        // edited again.
        assertFalse(visible(activity, R.id.otpLayout));
        assertTrue(activity.findViewById(R.id.aadhaarNumberText).isEnabled());
    }

    @Test
    public void verifiedAadhaarOpensTheRegistrationPrefilled() {
        NewRegistrationActivity form = registration();
        assertEquals("Asha Fictional", text(form, R.id.nameText));
        assertEquals("12, Sample Lane, Kothrud, Pune, Maharashtra 411038", text(form, R.id.residentialAddressText));
        // The name and residential address come from the Aadhaar reply and are locked against
        // editing.
        assertFalse(form.findViewById(R.id.nameText).isEnabled());
        assertFalse(form.findViewById(R.id.residentialAddressText).isEnabled());
        // The remaining Aadhaar data and the mobile number reach the form as intent extras.
        Bundle extras = form.getIntent().getExtras();
        assertEquals("1990-03-05T00:00:00.000Z", extras.getString("dob"));
        assertEquals("Female", extras.getString("gender"));
        assertEquals(AADHAAR, extras.getString("aadhaar"));
        assertEquals(NEW_USER, extras.getString("mobile"));
    }

    @Test
    public void shortOrWrongAadhaarOtpIsRefused() {
        NewLoginActivity activity = aadhaarStep();
        sendAadhaarOtp(activity);
        // A five-digit OTP is refused locally with an alert.
        type(activity, R.id.otpText, "12345");
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals("Please enter valid OTP", takeAlert());

        String right = server.lastAadhaarOtp(AADHAAR);
        // Picks a six-digit code that is sure to differ from the issued one, so the server always
        // refuses it.
        type(activity, R.id.otpText, right.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        activity.findViewById(R.id.loginButton).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // The refused OTP is cleared, and no screen is opened.
        assertEquals("", text(activity, R.id.otpText));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void statesThenTheirDistrictsAndStateResetsThem() {
        NewRegistrationActivity form = registration();
        // Each spinner starts with a placeholder entry ahead of the server's states.
        assertEquals(Arrays.asList("State", "MAHARASHTRA", "KARNATAKA", "GUJARAT", "RAJASTHAN"),
                spinnerItems(form, R.id.stateSpinner));
        assertEquals(Arrays.asList("City"), spinnerItems(form, R.id.citySpinner));
        pick(form, R.id.stateSpinner, "KARNATAKA", 3);
        assertEquals(Arrays.asList("City", "BENGALURU URBAN", "MYSURU"), spinnerItems(form, R.id.citySpinner));
        // Going back to the placeholder state drops the loaded districts.
        pick(form, R.id.stateSpinner, "State", 1);
        assertEquals(Arrays.asList("City"), spinnerItems(form, R.id.citySpinner));
    }

    @Test
    public void sameAsAboveCopiesTheAddressAndInfoIconTogglesHelp() {
        NewRegistrationActivity form = registration();
        // The checkbox copies the residential address into the working address; a second tap
        // clears it.
        form.findViewById(R.id.sameAsAbove).performClick();
        assertEquals(text(form, R.id.residentialAddressText), text(form, R.id.workingAddressText));
        form.findViewById(R.id.sameAsAbove).performClick();
        assertEquals("", text(form, R.id.workingAddressText));

        TextInputLayout working = form.findViewById(R.id.workingAddressLayout);
        // The info button is the layout's end icon; a first tap shows the helper text and a second
        // tap hides it.
        View info = working.findViewById(com.google.android.material.R.id.text_input_end_icon);
        info.performClick();
        assertEquals("Working address is where you currently work from.", working.getHelperText().toString());
        info.performClick();
        assertFalse(working.isHelperTextEnabled());
    }

    @Test
    public void aadhaarImageFromGalleryAndCameraIsUploadedAndZoomed() throws Exception {
        NewRegistrationActivity form = registration();
        TestSupport.deviceStorage();
        assertFalse(showsPicture(form.findViewById(R.id.aadhaarImage)));
        // Zooming before any upload only raises an alert.
        choose(form, ZOOM);
        assertEquals("First Upload Image", takeAlert());

        // After the gallery upload the status text changes and the thumbnail shows a decoded
        // picture.
        byte[] fromGallery = uploadFromGallery(form);
        assertEquals("Aadhaar Image Uploaded", text(form, R.id.uploadText));
        until(() -> showsPicture(form.findViewById(R.id.aadhaarImage)));

        // The camera saves its photo where the app asked, through the app's FileProvider.
        byte[] photo = jpeg(25, 40, Color.BLUE);
        choose(form, TAKE_PHOTO);
        Intent shot = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera writes its photo to the Uri the app passed, and the result carries no data.
        Uri target = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.getContentResolver().openOutputStream(target)) {
            out.write(photo);
        }
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null);
        // The crop input holds exactly the camera bytes, and they differ from the gallery picture,
        // so the zoom check below proves the second upload replaced the first.
        assertArrayEquals(photo, cropAndUpload(form));
        assertFalse(Arrays.equals(fromGallery, photo));

        choose(form, ZOOM);
        ZoomImageActivity zoom = next(form, ZoomImageActivity.class);
        // The zoom screen gets the uploaded file's URL; fetching it returns the camera photo.
        String url = zoom.getIntent().getStringExtra("image");
        assertArrayEquals(photo, read(new URL(url).openStream()));
        until(() -> showsPicture(zoom.findViewById(R.id.img)));
    }

    @Test
    public void proceedRegistersTheUserAndOpensHome() throws Exception {
        NewRegistrationActivity form = registration();
        uploadFromGallery(form);
        pick(form, R.id.stateSpinner, "KARNATAKA", 3);
        ((Spinner) form.findViewById(R.id.citySpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.sameAsAbove).performClick();
        type(form, R.id.referralCodeText, "REF0001");
        form.findViewById(R.id.proceed).performClick();
        next(form, HomeScreenActivity.class);

        // The stored user merges the Aadhaar data, the form choices and the uploaded image path,
        // and is marked verified and registered.
        JsonObject user = server.user(NEW_USER);
        assertEquals("Asha Fictional", user.get("fullName").getAsString());
        assertEquals("1990-03-05T00:00:00.000Z", user.get("dateOfBirth").getAsString());
        assertEquals("Female", user.get("gender").getAsString());
        // "Address2" receives the residential address shown on the form.
        assertEquals("12, Sample Lane, Kothrud, Pune, Maharashtra 411038", user.get("Address2").getAsString());
        assertEquals("KARNATAKA", user.get("StateName").getAsString());
        assertEquals("MYSURU", user.get("districtName").getAsString());
        assertEquals(AADHAAR, user.get("Aadharcardnumber").getAsString());
        assertTrue(user.get("Aadharcardfrontimage").getAsString().contains("/files/"));
        assertTrue(user.get("IsAadharVerified").getAsBoolean());
        assertTrue(user.get("isRegistrationCompleted").getAsBoolean());
        assertEquals("REF0001", user.get("ReferedBy").getAsString());

        // After a logout, the next login finds the profile created and goes straight home.
        new PreferenceHelper(form).clearData();
        NewLoginActivity login = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(),
                NewLoginActivity.class);
        type(login, R.id.phoneNumberText, NEW_USER);
        login.findViewById(R.id.getOtp).performClick();
        until(() -> visible(login, R.id.loginButton));
        type(login, R.id.otpText, server.lastOtp(NEW_USER));
        login.findViewById(R.id.loginButton).performClick();
        next(login, HomeScreenActivity.class);
    }

    @Test
    public void proceedNamesTheFirstMissingField() throws Exception {
        // An existing user opening the form directly brings no Aadhaar extras, so the name is
        // empty and each required field can be checked in turn.
        TestSupport.loginAs(server, "9876500003");
        NewRegistrationActivity form = Robolectric.buildActivity(NewRegistrationActivity.class).setup().get();
        // Five entries: the placeholder plus four states.
        until(() -> spinnerItems(form, R.id.stateSpinner).size() == 5);
        View proceed = form.findViewById(R.id.proceed);
        proceed.performClick();
        assertEquals("Please enter your Name", takeAlert());
        type(form, R.id.nameText, "Anil Samplekar");
        proceed.performClick();
        assertEquals("Please select State", takeAlert());
        // MAHARASHTRA loads three districts, making four entries with the placeholder.
        pick(form, R.id.stateSpinner, "MAHARASHTRA", 4);
        proceed.performClick();
        assertEquals("Please select City", takeAlert());
        ((Spinner) form.findViewById(R.id.citySpinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        proceed.performClick();
        assertEquals("Please enter your working address", takeAlert());
        type(form, R.id.workingAddressText, "Shop 2, Demo Market, Nagpur");
        proceed.performClick();
        assertEquals("Please upload your Aadhaar front image", takeAlert());
        // Failed validation sends nothing, so the server's user still has no address.
        assertFalse(server.user("9876500003").has("Address2"));
    }
}
