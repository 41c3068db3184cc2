/*
 * Drives the home tab of HomeScreenActivity against the stub loyalty server with Robolectric. It
 * covers the points and level display, the KYC card, sending a new device id, a refused session,
 * the catalogue strip and grid, the level path and badge card, and where each card navigates. Each
 * test logs a user in with loginAs before building the activity. home() then waits for the
 * server's points to reach the screen, so later reads see loaded data. started() clicks a view and
 * returns the intent it launched, which the tests check by class name and extras.
 */
package com.valvotia.loyalty.Fragment;

import static com.valvotia.loyalty.TestSupport.EMPTY_USER;
import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.UNVERIFIED_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valvotia.loyalty.Activity.AboutUsActivity;
import com.valvotia.loyalty.Activity.AccomplishmentsActivity;
import com.valvotia.loyalty.Activity.CatalogueDetailActivity;
import com.valvotia.loyalty.Activity.EditProfileActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Activity.LeaderBoardActivity;
import com.valvotia.loyalty.Activity.ReferEarnActivity;
import com.valvotia.loyalty.Activity.SpinAndWinActivity;
import com.valvotia.loyalty.Activity.WebViewActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class NewHomeFragmentTest {

    /**
     * Set afresh before each test in setUp, so the server user records read in the tests belong to
     * this test's server.
     */
    LoyaltyServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** The home screen on the home tab, once the user's details have arrived. */
    private HomeScreenActivity home(String mobile) {
        loginAs(server, mobile);
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The expected value comes from the server's own user record, so the wait holds for any
        // user whatever their balance.
        String points = server.user(mobile).get("totalReedemablePoint").getAsString();
        // Blocks until the current-points text equals that balance; every read after home()
        // therefore sees the loaded details rather than a view not yet filled.
        until(() -> text(activity, R.id.currentPoints).equals(points));
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(HomeScreenActivity activity, int id) {
        // Looks up from the window's decor view, so ids inside the fragment container are found as
        // well as the activity's own.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static Intent started(HomeScreenActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The intent is taken right after the click because performClick starts the activity at
        // once; Robolectric's getNextStartedActivity also removes it from the queue, so each call
        // sees only the next launch.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Draining the main looper afterwards lets work posted by the click finish before the next
        // click or assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void pointsProgressAndAnApprovedKyc() {
        HomeScreenActivity activity = home(MAIN_USER);
        // For MAIN_USER, redeemable 1500 and lifetime 2000; the progress bar runs to 10000 and its
        // progress equals the redeemable points, not the lifetime total.
        assertEquals("1500", text(activity, R.id.points));
        assertEquals("2000", text(activity, R.id.lifetime_points));
        assertEquals("2000", text(activity, R.id.totalPoints));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.totalPointsText).getVisibility());
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals(10000, progress.getMax());
        assertEquals(1500, progress.getProgress());
        assertEquals(activity.getString(R.string.kyc_approved_text), text(activity, R.id.txt_kyc_pending));
        // With KYC approved the pending card layout_1 is hidden and the verified mark shows.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verified).getVisibility());
    }

    @Test
    public void pendingKycCardOpensTheKycSection() {
        // The unverified user has 300 points and sees the pending card with its arrow.
        HomeScreenActivity activity = home(UNVERIFIED_USER);
        assertEquals("300", text(activity, R.id.points));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow).getVisibility());
        assertEquals("KYC Pending", text(activity, R.id.txt_kyc_pending));
        Intent intent = started(activity, R.id.layout_1);
        assertEquals(EditProfileActivity.class.getName(), className(intent));
        // The "page" extra is true when the KYC card opens the profile editor; the refer-and-earn
        // popup test below expects the same intent.
        assertTrue(intent.getBooleanExtra("page", false));
    }

    @Test
    public void aNewDeviceIdReachesTheServer() {
        loginAs(server, MAIN_USER);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        PreferenceHelper preferenceHelper = new PreferenceHelper(controller.get());
        // The first answer finds no device id stored here: one is made and kept for the next load.
        until(() -> preferenceHelper.getString(Constants.FIRE_BASE_TOKEN) != null);
        String deviceId = preferenceHelper.getString(Constants.FIRE_BASE_TOKEN);
        // After the first load the id exists on the device but differs from what the server holds;
        // deviceIdOnServer() gives null when the record has no DeviceId, which also passes.
        assertNotEquals(deviceId, deviceIdOnServer());
        // Pausing and resuming triggers another load, which is expected to carry the stored id up
        // to the server.
        controller.pause().resume();
        until(() -> deviceId.equals(deviceIdOnServer()));
    }

    private String deviceIdOnServer() {
        JsonObject user = server.user(MAIN_USER);
        // Guards with has() so a record without DeviceId yields null instead of failing on a
        // missing member.
        return user.has("DeviceId") ? user.get("DeviceId").getAsString() : null;
    }

    @Test
    public void aRefusedSessionShowsTheServerMessage() {
        loginAs(server, MAIN_USER);
        // The token is replaced after loginAs, so the next request carries a value the server
        // refuses.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setString(Constants.USER_TOKEN, "stale");
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Waits for an alert whose message is the server's "Invalid token" text; String.valueOf
        // tolerates a null message while polling.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid token".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The refused load leaves the points view at "0".
        assertEquals("0", text(activity, R.id.points));
    }

    @Test
    public void catalogueStripSeeAllAndAnItemPage() {
        HomeScreenActivity activity = home(MAIN_USER);
        RecyclerView strip = activity.findViewById(R.id.catalogue_list);
        // The strip gets its adapter only when the catalogue answer arrives; the idle after it
        // lets the rows lay out before getChildAt.
        until(() -> strip.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("Switches 2024", text(strip.getChildAt(0), R.id.title));
        assertEquals("Modular switches and sockets", text(strip.getChildAt(0), R.id.sub_title));
        // Row 1 is the second catalogue, so the web page must show its title and load its PDF
        // address.
        strip.getChildAt(1).performClick();
        WebViewActivity page = next(activity, WebViewActivity.class);
        assertEquals("Protection Devices", page.getTitle().toString());
        assertEquals("https://www.example.com/catalogue/protection.pdf",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // see_all opens the full catalogue grid, which holds the same three items as the strip;
        // item 2 is the third and opens its own PDF.
        activity.findViewById(R.id.see_all).performClick();
        CatalogueDetailActivity all = next(activity, CatalogueDetailActivity.class);
        GridView grid = all.findViewById(R.id.catalogue_grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Fans and Regulators", text(grid.getChildAt(2), R.id.title));
        grid.getChildAt(2).performClick();
        page = next(all, WebViewActivity.class);
        assertEquals("https://www.example.com/catalogue/fans.pdf",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void levelPathMarksTheUsersLevelAndTheBadgeCardShowsTheLatestBadge() {
        HomeScreenActivity activity = home(MAIN_USER);
        RecyclerView path = activity.findViewById(R.id.rewardsList);
        // The wait covers both the level list and the badge card, since they can arrive at
        // different times.
        until(() -> path.getAdapter() != null && "Silver Achiever".equals(text(activity, R.id.trophyName)));
        assertEquals(20, path.getAdapter().getItemCount());
        // Position 1 lies below the user's level, so it shows neither a level number nor the
        // location marker.
        View passed = path.getLayoutManager().findViewByPosition(1);
        assertEquals(View.GONE, passed.findViewById(R.id.levelText).getVisibility());
        assertEquals(View.INVISIBLE, passed.findViewById(R.id.gps_icon).getVisibility());
        // 2000 lifetime points: level 12; the list scrolls to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Positions are zero-based, so level 12 sits at position 11 and level 13 at 12; only the
        // user's own level shows the marker.
        View current = path.getLayoutManager().findViewByPosition(11);
        assertEquals("12", text(current, R.id.levelText));
        assertEquals(View.VISIBLE, current.findViewById(R.id.gps_icon).getVisibility());
        View ahead = path.getLayoutManager().findViewByPosition(12);
        assertEquals("13", text(ahead, R.id.levelText));
        assertEquals(View.INVISIBLE, ahead.findViewById(R.id.gps_icon).getVisibility());

        // A user with a single badge and no points: that badge, level 1.
        HomeScreenActivity empty = home(EMPTY_USER);
        RecyclerView emptyPath = empty.findViewById(R.id.rewardsList);
        until(() -> emptyPath.getAdapter() != null && "Rookie".equals(text(empty, R.id.trophyName)));
        // Idling lays out the new screen's list so position 0 has a view.
        shadowOf(Looper.getMainLooper()).idle();
        View first = emptyPath.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.gps_icon).getVisibility());
        // At level 1 the marker is on the first item, and that item's leading divider is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.firstDivider).getVisibility());
    }

    @Test
    public void cardsOpenAccomplishmentsSpinAndWinSchemesAndTheLeaderboard() {
        HomeScreenActivity activity = home(MAIN_USER);
        // The badge card and the accomplishments link open the same activity, told apart by the
        // "data" extra: "badge" or "scratchcard".
        Intent intent = started(activity, R.id.badgeCard);
        assertEquals(AccomplishmentsActivity.class.getName(), className(intent));
        assertEquals("badge", intent.getStringExtra("data"));
        intent = started(activity, R.id.viewYourAccomplishments);
        assertEquals(AccomplishmentsActivity.class.getName(), className(intent));
        assertEquals("scratchcard", intent.getStringExtra("data"));
        assertEquals(SpinAndWinActivity.class.getName(), className(started(activity, R.id.spinAndWin)));
        assertEquals(LeaderBoardActivity.class.getName(), className(started(activity, R.id.rank_layout)));

        // Sliding the control to its end.
        View slide = activity.findViewById(R.id.slideToView);
        // Every event is sent at the vertical middle of the control.
        float y = slide.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The press lands half a control height from the left edge.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slide.getHeight() / 2f, y, 0));
        // Moves run from one control height to the full width in tenths of the width, each later
        // in time by its x. For example, with width 1000 and height 100, x goes 100, 200, ...
        // 1000.
        for (int x = slide.getHeight(); x <= slide.getWidth(); x += slide.getWidth() / 10) {
            slide.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The release is at the far right edge, two seconds after the press.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, slide.getWidth(), y, 0));
        // Idling two seconds lets any delayed launch after the release run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), className(intent));
        assertEquals("Schemes", intent.getStringExtra("page"));
    }

    @Test
    public void referAndEarnNeedsAVerifiedUser() {
        HomeScreenActivity activity = home(MAIN_USER);
        // A verified user goes straight to the refer-and-earn screen.
        assertEquals(ReferEarnActivity.class.getName(), className(started(activity, R.id.btn_refer_earn)));

        HomeScreenActivity unverified = home(UNVERIFIED_USER);
        unverified.findViewById(R.id.btn_refer_earn).performClick();
        // The unverified user gets a popup with the refer warning instead; its edit button closes
        // it and opens the profile editor with "page" true.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(unverified.getString(R.string.refer_warning), ((TextView) popup.findViewById(R.id.txt_msg)).getText().toString());
        popup.findViewById(R.id.edit).performClick();
        assertFalse(popup.isShowing());
        Intent intent = shadowOf(unverified).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), className(intent));
        assertTrue(intent.getBooleanExtra("page", false));
    }
}
