/*
 * Tests the rewards tab of HomeScreenActivity against the stub server. It covers redeeming to UPI,
 * bank and Paytm, transfers to another mobile, amount limits, OTP errors and resend, editing saved
 * payout details, and the popups for users without verification or details. Each redeem goes
 * amount, Proceed, then OTP through proceed() and verify(), and ends with an alert that ok()
 * dismisses. alert() reads only the latest showing alert that is not a progress dialog, so waits
 * on it skip past loading spinners. Balances are checked on the server's user records, not only on
 * screen.
 */
package com.valvotia.loyalty.Fragment;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.RECEIVER;
import static com.valvotia.loyalty.TestSupport.UNVERIFIED_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvotia.loyalty.Activity.EditProfileActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    LoyaltyServer server;
    /**
     * Set by openRewards; every helper that finds views reads it.
     */
    HomeScreenActivity home;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** Home with a stored login, its profile loaded, then the rewards tab. */
    private void openRewards(String mobile) {
        loginAs(server, mobile);
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The rewards tab is opened only after the home tab has stored TOTAL_POINTS.
        homeLoaded();
        click(R.id.rewards);
    }

    private void homeLoaded() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(home);
        until(() -> preferenceHelper.getString(Constants.TOTAL_POINTS) != null);
    }

    /** Waits for the home tab to store the user the server now sends. */
    private void stored(String part) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(home);
        // Matches a substring of the stored user JSON, such as "\"isPendingRedeemRequest\":true",
        // so a single field can be waited on.
        until(() -> preferenceHelper.getString(Constants.USER_DATA).contains(part));
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Each click drains the main looper so posted work, such as a fragment change or dialog,
        // is done before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert, it is hidden, or it is a ProgressDialog, which
        // extends AlertDialog; polling on alert() therefore waits for a real message.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? shadowOf(dialog).getMessage().toString() : null;
    }

    private static void ok() {
        // Presses the positive button, then idles so the button's follow-up work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String points(String mobile) {
        return server.user(mobile).get("totalReedemablePoint").getAsString();
    }

    /** Amount, then Proceed: an OTP goes to the logged-in phone and the OTP panel opens. */
    private void proceed(int amountId, int proceedId, String amount) {
        type(amountId, amount);
        // Checks the Proceed button is enabled for this amount before clicking, so a failure
        // points at validation and not at the request.
        assertTrue(home.findViewById(proceedId).isEnabled());
        click(proceedId);
        until(() -> shown(R.id.otp_layout));
    }

    private void verify(String otp) {
        type(R.id.otp, otp);
        click(R.id.btn_verify);
        // Waits for any alert, success or error; the caller checks the message.
        until(() -> alert() != null);
    }

    /** A wrong OTP gets the server's message and the OTP panel stays for another try, or a new code. */
    private void wrongOtp() {
        // Chooses a code that surely differs from the last one sent to MAIN_USER: "111111" if the
        // last was "000000", otherwise "000000".
        verify(server.lastOtp(MAIN_USER).equals("000000") ? "111111" : "000000");
        assertEquals("Invalid OTP", alert());
        ok();
        assertTrue(shown(R.id.otp_layout));
        // After a wrong code the resend button is enabled without waiting out the timer.
        assertTrue(home.findViewById(R.id.resend).isEnabled());
    }

    @Test
    public void redeemToUpiWithOtpThenPendingRequestBlocksTheTab() {
        openRewards(MAIN_USER);
        assertEquals("1500", text(R.id.currentPoints));
        assertEquals("ravi.testwala@upi", text(R.id.upi_id));
        proceed(R.id.amount_upi, R.id.btn_proceed_upi, "100");
        // Once the OTP panel opens, the UPI form hides, the countdown shows, and resend stays
        // disabled until it ends.
        assertFalse(shown(R.id.upi_layout));
        assertTrue(shown(R.id.timer));
        assertFalse(home.findViewById(R.id.resend).isEnabled());
        String first = server.lastOtp(MAIN_USER);
        // Sixty-one seconds of looper time is enough for the resend button to enable; the new code
        // must differ from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(home.findViewById(R.id.resend).isEnabled());
        click(R.id.resend);
        until(() -> !first.equals(server.lastOtp(MAIN_USER)));

        verify(server.lastOtp(MAIN_USER));
        assertEquals(home.getString(R.string.transfer_point_msg), alert());
        ok();
        // A successful redeem returns to the home tab; 1500 minus 100 leaves 1400, and the request
        // is first in the server's list, pending, of type Upi.
        assertEquals(R.id.home, HomeScreenActivity.bottomNavigationView.getSelectedItemId());
        assertEquals("1400", points(MAIN_USER));
        assertEquals("Pending", server.redeems(MAIN_USER).get(0).get("statusText").getAsString());
        assertEquals("Upi", server.redeems(MAIN_USER).get(0).get("withdrawType").getAsString());

        // Once the stored user shows a pending request, opening rewards gives the
        // pending-transaction alert and falls back to the home tab.
        stored("\"isPendingRedeemRequest\":true");
        click(R.id.rewards);
        assertEquals(home.getString(R.string.pending_transaction), alert());
        ok();
        assertEquals(R.id.home, HomeScreenActivity.bottomNavigationView.getSelectedItemId());
    }

    @Test
    public void redeemToBankAndToPaytm() {
        openRewards(MAIN_USER);
        click(R.id.bank);
        assertEquals("Sample Bank", text(R.id.bank_name));
        assertEquals("000111222333", text(R.id.account_number));
        proceed(R.id.amount_bank, R.id.btn_proceed_bank, "200");
        verify(server.lastOtp(MAIN_USER));
        assertEquals(home.getString(R.string.transfer_point_msg), alert());
        // The bank request is settled on the server before OK; the UPI test shows that a pending
        // request blocks reopening the tab.
        server.settleRedeem(MAIN_USER);
        ok();
        // 1500 minus 200 is 1300; the Paytm redeem of 300 then leaves 1000.
        stored("\"totalReedemablePoint\":\"1300\"");

        click(R.id.rewards);
        click(R.id.paytm);
        assertEquals("9876500001", text(R.id.mobile_number_paytm));
        proceed(R.id.amount, R.id.btn_proceed_paytm, "300");
        verify(server.lastOtp(MAIN_USER));
        assertEquals(home.getString(R.string.transfer_point_msg), alert());
        ok();
        assertEquals("1000", points(MAIN_USER));
        assertEquals("Paytm", server.redeems(MAIN_USER).get(0).get("withdrawType").getAsString());
        // The server lists redeems newest first: Paytm at index 0, Bank at 1.
        assertEquals("Bank", server.redeems(MAIN_USER).get(1).get("withdrawType").getAsString());
    }

    @Test
    public void amountMustBeWithinTheRulesAndTheBalance() {
        openRewards(MAIN_USER);
        View proceed = home.findViewById(R.id.btn_proceed_upi);
        // With no amount, Proceed is disabled; 99 stays disabled and 100 is accepted on the Paytm
        // form.
        assertFalse(proceed.isEnabled());
        type(R.id.amount_upi, "99");
        assertFalse(proceed.isEnabled());
        // 1500, the whole balance, is allowed; 1501 disables Proceed and shows the
        // insufficient-balance alert.
        type(R.id.amount_upi, "1500");
        assertTrue(proceed.isEnabled());
        type(R.id.amount_upi, "1501");
        assertFalse(proceed.isEnabled());
        assertEquals(home.getString(R.string.insufficient_balance), alert());
        ok();
        click(R.id.paytm);
        type(R.id.amount, "100");
        assertTrue(home.findViewById(R.id.btn_proceed_paytm).isEnabled());
        type(R.id.amount, "");
        assertFalse(home.findViewById(R.id.btn_proceed_paytm).isEnabled());
    }

    @Test
    public void withoutSavedDetailsProceedAsksForThem() {
        // Marking this user call-verified on the server lets them reach the bank and UPI forms,
        // where they have no saved payout details.
        server.setCallVerified(UNVERIFIED_USER, true);
        openRewards(UNVERIFIED_USER);
        int[][] tabs = {{R.id.bank, R.id.amount_bank, R.id.btn_proceed_bank}, {R.id.upi, R.id.amount_upi, R.id.btn_proceed_upi}};
        for (int[] tab : tabs) {
            click(tab[0]);
            type(tab[1], "100");
            // Proceed without saved details gives the add-details alert, and no OTP is requested.
            click(tab[2]);
            assertEquals(home.getString(R.string.add_details), alert());
            ok();
            assertFalse(shown(R.id.otp_layout));
        }
    }

    @Test
    public void emptyOrWrongOtpKeepsTheOtpPanel() {
        openRewards(MAIN_USER);
        int redeems = server.redeems(MAIN_USER).size();
        proceed(R.id.amount_upi, R.id.btn_proceed_upi, "100");
        // An empty code is refused with the valid-OTP alert, and resend is enabled afterwards.
        verify("");
        assertEquals(home.getString(R.string.valid_otp), alert());
        ok();
        assertTrue(home.findViewById(R.id.resend).isEnabled());
        wrongOtp();
        assertEquals("1500", points(MAIN_USER));
        // Neither failed code changes the balance or adds a redeem.
        assertEquals(redeems, server.redeems(MAIN_USER).size());
    }

    @Test
    public void transferToAnotherMobileWithOtp() {
        openRewards(MAIN_USER);
        click(R.id.mobile);
        assertTrue(shown(R.id.mobile_layout));
        type(R.id.mobile_number, RECEIVER);
        proceed(R.id.amount, R.id.btn_proceed_paytm, "200");
        verify(server.lastOtp(MAIN_USER));
        assertEquals("Points Transferred successfully.", alert());
        ok();
        assertEquals(R.id.home, HomeScreenActivity.bottomNavigationView.getSelectedItemId());
        // A transfer of 200 takes MAIN_USER from 1500 to 1300, and the receiver ends at 1400.
        assertEquals("1300", points(MAIN_USER));
        assertEquals("1400", points(RECEIVER));
    }

    @Test
    public void transferWithWrongOtpOrToUnknownMobileIsRefused() {
        openRewards(MAIN_USER);
        click(R.id.mobile);
        // A number with no registered user still gets an OTP; the refusal comes only after the
        // right code.
        type(R.id.mobile_number, "9000000009");
        proceed(R.id.amount, R.id.btn_proceed_paytm, "200");
        wrongOtp();
        verify(server.lastOtp(MAIN_USER));
        assertEquals("No other user is registered with this mobile number", alert());
        ok();
        // After that refusal the OTP panel closes and the mobile form returns, with the balance
        // unchanged.
        assertFalse(shown(R.id.otp_layout));
        assertTrue(shown(R.id.mobile_layout));
        assertEquals("1500", points(MAIN_USER));
    }

    @Test
    public void payoutDetailsAreSavedAndShown() {
        openRewards(MAIN_USER);
        click(R.id.add_detail_upi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The UPI dialog opens filled with the saved id; after saving, the screen and the server
        // record both show the new id.
        assertEquals("ravi.testwala@upi", ((EditText) dialog.findViewById(R.id.upi_id)).getText().toString());
        ((EditText) dialog.findViewById(R.id.upi_id)).setText("ravi.new@upi");
        dialog.findViewById(R.id.btn_upi_details).performClick();
        until(() -> alert() != null);
        ok();
        assertFalse(dialog.isShowing());
        assertEquals("ravi.new@upi", text(R.id.upi_id));
        assertEquals("ravi.new@upi", server.user(MAIN_USER).get("UpiId").getAsString());

        click(R.id.bank);
        click(R.id.add_detail_bank);
        Dialog bank = ShadowDialog.getLatestDialog();
        ((EditText) bank.findViewById(R.id.bank_name)).setText("Other Bank");
        ((EditText) bank.findViewById(R.id.name)).setText("Ravi T");
        ((EditText) bank.findViewById(R.id.account_number_bank_transfer)).setText("999888777");
        ((EditText) bank.findViewById(R.id.ifsc_bank_transfer)).setText("OTHR0000009");
        bank.findViewById(R.id.btn_bank_details).performClick();
        until(() -> alert() != null);
        ok();
        assertEquals("Other Bank", text(R.id.bank_name));
        assertEquals("Ravi T", text(R.id.name));
        assertEquals("999888777", text(R.id.account_number));
        assertEquals("OTHR0000009", text(R.id.ifsc_code));
        // The bank IFSC is stored under beneficiaryDetail and the Paytm mobile under paytmDetails
        // in the server record.
        assertEquals("OTHR0000009", server.user(MAIN_USER).getAsJsonObject("beneficiaryDetail").get("ifscNumber").getAsString());

        click(R.id.paytm);
        click(R.id.add_detail_paytm);
        Dialog paytm = ShadowDialog.getLatestDialog();
        ((EditText) paytm.findViewById(R.id.mobile_no)).setText("9876500099");
        paytm.findViewById(R.id.btn_paytm_details).performClick();
        until(() -> alert() != null);
        ok();
        assertEquals("9876500099", text(R.id.mobile_number_paytm));
        assertEquals("9876500099", server.user(MAIN_USER).getAsJsonObject("paytmDetails").get("mobile").getAsString());
    }

    @Test
    public void emptyPayoutFieldsGetTheirErrors() {
        openRewards(MAIN_USER);
        click(R.id.paytm);
        click(R.id.add_detail_paytm);
        Dialog paytm = ShadowDialog.getLatestDialog();
        EditText mobile = paytm.findViewById(R.id.mobile_no);
        mobile.setText("");
        paytm.findViewById(R.id.btn_paytm_details).performClick();
        // Saving with an empty field sets that field's error text.
        assertEquals("Enter Mobile Number", mobile.getError().toString());
        paytm.findViewById(R.id.close).performClick();

        click(R.id.bank);
        click(R.id.add_detail_bank);
        Dialog bank = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.bank_name, R.id.name, R.id.account_number_bank_transfer, R.id.ifsc_bank_transfer};
        String[] errors = {"Enter Bank Name", "Enter Name", "Enter Account Number", "Enter IFSC Code"};
        for (int id : ids) {
            ((EditText) bank.findViewById(id)).setText("");
        }
        // One save marks all four empty bank fields at once, each with its own message.
        bank.findViewById(R.id.btn_bank_details).performClick();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(errors[i], ((EditText) bank.findViewById(ids[i])).getError().toString());
        }
        bank.findViewById(R.id.close).performClick();

        click(R.id.upi);
        click(R.id.add_detail_upi);
        Dialog upi = ShadowDialog.getLatestDialog();
        EditText upiId = upi.findViewById(R.id.upi_id);
        upiId.setText("");
        upi.findViewById(R.id.btn_upi_details).performClick();
        assertEquals("Enter UPI ID", upiId.getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The empty UPI save shows only the field error: no alert appears and the server keeps the
        // old id.
        assertEquals(null, alert());
        assertEquals("ravi.testwala@upi", server.user(MAIN_USER).get("UpiId").getAsString());
    }

    @Test
    public void unverifiedUserGetsTheVerificationPopup() {
        openRewards(UNVERIFIED_USER);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.need_verification), ((TextView) popup.findViewById(R.id.txt_msg)).getText().toString());
        // For this user the popup shows the need-verification text with its edit button hidden;
        // cancel closes it and returns to the home tab.
        assertEquals(View.GONE, popup.findViewById(R.id.edit).getVisibility());
        popup.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(R.id.home, HomeScreenActivity.bottomNavigationView.getSelectedItemId());

        // For the second login the popup's edit button is present and opens the profile editor
        // with "page" true.
        openRewards("9876500003");
        Dialog incomplete = ShadowDialog.getLatestDialog();
        incomplete.findViewById(R.id.edit).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("page", false));
    }
}
