/*
 * Drives the QR scanning screen of the home activity under Robolectric against a stub loyalty
 * server. setUp grants fine location and turns on a GPS provider with a fixed last known fix. It
 * also registers media info so the reward sound can play, and it collects every media player the
 * app creates. Each test logs in and opens the scanner with the camera button. It then either
 * hands a decoded result straight to the scanner view or types a code, and waits for the result
 * popup. Finally it checks the popup text, the stored points, the sound, the confetti and what the
 * server recorded.
 */
package com.valvotia.loyalty.Fragment;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.UNVERIFIED_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valvotia.loyalty.Activity.EditProfileActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import nl.dionsegijn.konfetti.xml.KonfettiView;
import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeFragmentTest {

    LoyaltyServer server;
    ShadowLocationManager gps;
    /**
     * Filled by the create listener in setUp with the shadow of each media player the app builds,
     * so tests can count and inspect them; an empty list means no sound was started.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Fine location permission plus an enabled GPS provider with a last known fix lets the
        // fragment read a position without hardware; the last test expects these coordinates,
        // 18.52 and 73.85, on the earned entry.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The sound is a device part: Robolectric plays a source it has media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.circles), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Registered before any activity is built, so the player created on a successful scan
        // lands in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The home screen of a stored login, once its home tab has loaded, with the camera button clicked. */
    private HomeScreenActivity openScanner(String mobile) {
        loginAs(server, mobile);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The stored total_points is waited for so the camera button is clicked after the home tab
        // has loaded its data, not while that load is still running.
        until(() -> new PreferenceHelper(home).getString("total_points") != null);
        home.findViewById(R.id.fab_camera).performClick();
        // Idling the main looper runs the fragment transaction the click posted, so the container
        // holds the scanner fragment when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScanQRCodeFragment);
        return home;
    }

    /**
     * Hands a QR result to the scanner view as if the camera had decoded it; the returned flag is
     * the view's answer, which the first test shows to be false while the scanner is stopped after
     * a decode.
     */
    private static boolean deliver(HomeScreenActivity home, String code) {
        CodeScannerView scanner = home.findViewById(R.id.scanner_view);
        return scanner.deliver(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /** The scan result popup that follows the given one, once the server has answered. */
    private static Dialog popup(Dialog previous) {
        // A one-element array lets the lambda keep the dialog it last saw; the wait ends only on a
        // dialog other than previous that is showing and has a re_scan button, which tells the
        // scan result popup apart from other dialogs.
        Dialog[] latest = new Dialog[1];
        until(() -> (latest[0] = ShadowDialog.getLatestDialog()) != previous && latest[0].isShowing()
                && latest[0].findViewById(R.id.re_scan) != null);
        return latest[0];
    }

    private static boolean gpsAlertShown() {
        // Matches the GPS prompt by its exact message, so any other alert, or a dismissed one,
        // counts as not shown.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() && shadowOf(alert).getMessage() != null
                && "GPS is not enabled. Do you want to go to the settings menu?".equals(shadowOf(alert).getMessage().toString());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void validDecodedCodeCreditsCelebratesAndReturnsHome() {
        HomeScreenActivity home = openScanner(MAIN_USER);
        // QR1001 is worth 50 points on a 1500 balance, so the stored total becomes 1550.00 and the
        // server adds a points notification.
        assertTrue(deliver(home, "QR1001"));
        Dialog result = popup(null);
        assertEquals("Congratulations!\n50 points credited for scanning Modular Switch 6A", text(result, R.id.txt_msg));
        assertEquals("Scan another QR Code", text(result, R.id.re_scan));
        assertEquals(View.GONE, result.findViewById(R.id.call_customer).getVisibility());
        assertEquals("1550.00", new PreferenceHelper(home).getString("total_points"));
        assertEquals(1, players.size());
        assertEquals(R.raw.circles, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals(2, ((KonfettiView) home.findViewById(R.id.konfettiView)).getActiveSystems().size());
        assertEquals("Points credited", server.notifications(MAIN_USER).get(0).get("title").getAsString());

        // The scanner stops after a decode; "Scan another QR Code" starts it again.
        assertFalse(deliver(home, "QR2001"));
        result.findViewById(R.id.re_scan).performClick();
        assertFalse(result.isShowing());
        assertTrue(deliver(home, "QR2001"));
        // Passing the dismissed popup makes the wait skip it; QR2001 lifts the total from 1550.00
        // to 1630.00, so that code is worth 80 points.
        result = popup(result);
        assertEquals("1630.00", new PreferenceHelper(home).getString("total_points"));

        result.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.home, HomeScreenActivity.bottomNavigationView.getSelectedItemId());
        NewHomeFragment homeTab = (NewHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        TextView points = homeTab.getView().findViewById(R.id.points);
        // The home tab's points label shows 1630 without the two decimals of the stored string,
        // and it is waited on because it may update after the tab's view exists.
        until(() -> points.getText().toString().equals("1630"));
    }

    @Test
    public void usedAndUnknownCodesShowTheServersErrorAndReScan() {
        HomeScreenActivity home = openScanner(MAIN_USER);
        assertTrue(deliver(home, "QR0001"));
        Dialog result = popup(null);
        assertEquals("This QR code has already been used", text(result, R.id.txt_msg));
        assertEquals("Re-Scan", text(result, R.id.re_scan));
        result.findViewById(R.id.re_scan).performClick();

        assertTrue(deliver(home, "QR9999"));
        result = popup(result);
        assertEquals("Invalid QR code", text(result, R.id.txt_msg));
        assertEquals("Re-Scan", text(result, R.id.re_scan));
        // Neither failed scan moves the server balance off 1500, and no media player is created,
        // so no sound plays.
        assertEquals("1500", server.user(MAIN_USER).get("totalReedemablePoint").getAsString());
        assertTrue(players.isEmpty());
    }

    @Test
    public void typedCodeIsSubmittedAndAnEmptyOneIsRefused() {
        HomeScreenActivity home = openScanner(MAIN_USER);
        EditText field = home.findViewById(R.id.type_code);
        // Both the empty string and spaces only must be refused with the same field error, so the
        // typed code is trimmed before the emptiness check.
        for (String typed : new String[] {"", "   "}) {
            field.setText(typed);
            home.findViewById(R.id.btn_submit).performClick();
            assertEquals(home.getString(R.string.scan_type_qr_code), field.getError().toString());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must lack a re_scan button, so no result popup opened, and the
        // server's earned list keeps its 25 entries.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.re_scan));
        assertEquals(25, server.earned(MAIN_USER).size());

        field.setText(" QR3001 ");
        home.findViewById(R.id.btn_submit).performClick();
        Dialog result = popup(null);
        assertEquals("Congratulations!\n100 points credited for scanning MCB 32A Double Pole",
                text(result, R.id.txt_msg));
        // The newest earned entry comes first and carries the code with its spaces trimmed; 1500
        // plus 100 gives the stored 1600.00.
        assertEquals("QR3001", server.earned(MAIN_USER).get(0).get("scanCode").getAsString());
        assertEquals("1600.00", new PreferenceHelper(home).getString("total_points"));
    }

    @Test
    public void userWithoutCallVerificationGetsTheVerificationPopup() {
        // Complete profile: only OK, which goes back to the home tab.
        HomeScreenActivity home = openScanner(UNVERIFIED_USER);
        // For this user the verification popup appears as soon as the scanner opens, before any
        // scan is made.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.need_verification_scan), text(popup, R.id.txt_msg));
        assertEquals("OK", text(popup, R.id.cancel));
        assertEquals(View.GONE, popup.findViewById(R.id.edit).getVisibility());
        popup.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewHomeFragment);

        // No Aadhaar image: the edit button opens the profile editor.
        home = openScanner("9876500003");
        popup = ShadowDialog.getLatestDialog();
        // For this login the popup also shows the edit button; its click starts the profile editor
        // with the page extra set to true.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.edit).getVisibility());
        popup.findViewById(R.id.edit).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("page", false));
    }

    @Test
    public void scanCarriesTheLocationAndGpsOffAsksForTheSettings() {
        HomeScreenActivity home = openScanner(MAIN_USER);
        // With GPS on, no prompt appears and the fix from setUp is sent with the scan as the
        // strings 18.52 and 73.85.
        assertFalse(gpsAlertShown());
        assertTrue(deliver(home, "QR4001"));
        popup(null);
        JsonObject scan = server.earned(MAIN_USER).get(0);
        assertEquals("18.52", scan.get("latitude").getAsString());
        assertEquals("73.85", scan.get("longitude").getAsString());

        // Turning the provider off before opening the scanner again makes the fragment ask; its
        // positive button starts the system location settings screen.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home = openScanner(MAIN_USER);
        assertTrue(gpsAlertShown());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
