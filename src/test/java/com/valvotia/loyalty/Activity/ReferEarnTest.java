/*
 * Tests the refer-and-earn screens in Robolectric against the stub LoyaltyServer: fetching and
 * sharing the referral code, listing the referral history, and refusing an expired token.
 * history() reads the loaded history list into a sorted set of "name: status" strings, so the
 * assertions do not depend on row order. The tests reach the screens either from home or by
 * building them directly after loginAs(), and a screen destroyed before its answer must close its
 * spinner and show no alert.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.EMPTY_USER;
import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.UNVERIFIED_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;

import java.util.TreeSet;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class ReferEarnTest {

    LoyaltyServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names and statuses of the referral history. */
    private static TreeSet<String> history(ReferEarnHistoryActivity activity) {
        RecyclerView list = activity.findViewById(R.id.history_list);
        // Loading counts as done when the spinner is closed and either no adapter was set, as for
        // a user with no referrals, or every item has a laid-out row.
        until(() -> !activity.progressDialog.isShowing() && (list.getAdapter() == null
                || list.getChildCount() == list.getAdapter().getItemCount()));
        // A TreeSet sorts the rows so the string form is fixed; two identical rows would collapse
        // into one.
        TreeSet<String> rows = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.name) + ": " + text(list.getChildAt(i), R.id.status));
        }
        return rows;
    }

    @Test
    public void codeIsFetchedSharedAndItsReferralsListed() {
        loginAs(server, MAIN_USER);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // "KYC Approved" on home marks the home data as loaded before the refer button is used.
        until(() -> "KYC Approved".equals(text(home.getWindow().getDecorView(), R.id.txt_kyc_pending)));
        home.findViewById(R.id.btn_refer_earn).performClick();
        ReferEarnActivity refer = next(home, ReferEarnActivity.class);
        until(() -> "REF0001".equals(text(refer.getWindow().getDecorView(), R.id.referral_code)));
        // The fetched code is also kept in preferences under "referral_code".
        assertEquals("REF0001", new PreferenceHelper(refer).getString("referral_code"));

        // The device's share sheet, which the system provides for ACTION_CHOOSER.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        // Registering the system chooser lets the share intent resolve in the test's package
        // manager.
        shadowOf(refer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        assertTrue(refer.findViewById(R.id.btn_share).isEnabled());
        refer.findViewById(R.id.btn_share).performClick();
        Intent started = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Only the part of the shared text that carries the code is checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("reference code REF0001."));

        refer.getSupportActionBar().getCustomView().findViewById(R.id.history).performClick();
        ReferEarnHistoryActivity history = next(refer, ReferEarnHistoryActivity.class);
        assertEquals("[Priya Fictionalia: Approved, Suresh Demokar: KYC Pending]", history(history).toString());

        // A second screen uses the stored code: it shows the code at once and never creates a
        // progress dialog.
        ReferEarnActivity again = Robolectric.buildActivity(ReferEarnActivity.class).setup().get();
        assertEquals("REF0001", text(again.getWindow().getDecorView(), R.id.referral_code));
        assertNull(again.progressDialog);
    }

    @Test
    public void historyFollowsTheCallVerificationAndIsEmptyWithoutReferrals() {
        // Once UNVERIFIED_USER is call-verified, the second referral reads Approved instead of the
        // KYC Pending of the first test.
        server.setCallVerified(UNVERIFIED_USER, true);
        loginAs(server, MAIN_USER);
        assertEquals("[Priya Fictionalia: Approved, Suresh Demokar: Approved]",
                history(Robolectric.buildActivity(ReferEarnHistoryActivity.class).setup().get()).toString());

        loginAs(server, EMPTY_USER);
        ReferEarnHistoryActivity empty = Robolectric.buildActivity(ReferEarnHistoryActivity.class).setup().get();
        // With no referrals there are no rows and no alert.
        assertEquals("[]", history(empty).toString());
        assertNull(empty.alertDialog);

        // Left before the server's refusal comes, the history closes its spinner and shows no alert.
        new PreferenceHelper(empty).setString(Constants.USER_TOKEN, "expired");
        ActivityController<ReferEarnHistoryActivity> left = Robolectric.buildActivity(ReferEarnHistoryActivity.class);
        // Setup, destroy and the spinner check share one block synchronized on server, and
        // TestSupport.answered() runs only after the block is left.
        synchronized (server) {
            left.setup().destroy();
            assertFalse(left.get().progressDialog.isShowing());
        }
        TestSupport.answered();
        // After the answer has come, the destroyed history still holds no alert.
        assertNull(left.get().alertDialog);
    }

    @Test
    public void withoutAValidLoginNoCodeCanBeShared() {
        loginAs(server, MAIN_USER);
        // The logged-in user stays stored, but the token is replaced with one the server refuses.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setString(Constants.USER_TOKEN, "expired");
        ReferEarnActivity refer = Robolectric.buildActivity(ReferEarnActivity.class).setup().get();
        until(() -> refer.alertDialog != null);
        assertEquals("Invalid token", shadowOf(refer.alertDialog).getMessage().toString());
        // With no code fetched, the label shows NA and the share button stays disabled.
        assertEquals("NA", text(refer.getWindow().getDecorView(), R.id.referral_code));
        assertFalse(refer.findViewById(R.id.btn_share).isEnabled());
    }
}
