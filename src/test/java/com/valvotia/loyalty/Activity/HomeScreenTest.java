/*
 * Drives the bottom-navigation home screen for logged-in users. It covers tab switching, and that
 * the last tab chosen is reopened by a new activity. A tab left before its server answer takes
 * none of it. The home slider's server banners open linked pages and fall back to bundled images
 * when the list is empty. Toolbar icons open their screens, and the verified badge follows the
 * user. A double-back within two seconds exits, which is checked by turning System.exit into an
 * exception.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.UNVERIFIED_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.valvotia.loyalty.Fragment.NewHomeFragment;
import com.valvotia.loyalty.Fragment.NewTransactionsFragment;
import com.valvotia.loyalty.Fragment.RewardsFragment;
import com.valvotia.loyalty.Fragment.ScanQRCodeFragment;
import com.valvotia.loyalty.Fragment.SettingsFragment;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    LoyaltyServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /**
     * Logs in before building, so the activity reads the stored session as it starts.
     */
    private HomeScreenActivity home(String mobile) {
        loginAs(server, mobile);
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    private static Class<?> tab(HomeScreenActivity activity) {
        // Idles the main looper first, so pending fragment transactions have committed before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }

    /** The slides of the home slider, once it holds at least the given number. */
    private static SliderAdapter slides(HomeScreenActivity activity, int count) {
        // The slider wraps its real adapter in an InfinitePagerAdapter, whose getRealCount gives
        // the true slide count without the endless repeats.
        SliderLayout slider = activity.findViewById(R.id.pager);
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // Waits until at least the given count has loaded, then requires exactly that count, so
        // extra slides still fail.
        until(() -> pager.getAdapter() != null && ((InfinitePagerAdapter) pager.getAdapter()).getRealCount() >= count);
        SliderAdapter slides = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        assertEquals(count, slides.getCount());
        return slides;
    }

    /**
     * Depth-first search for a TextView with exactly this text; the first match decides, returning
     * whether it is actually on screen.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tabsLoadTheirFragmentsAndTheLastOneComesBack() {
        HomeScreenActivity activity = home(MAIN_USER);
        assertEquals(NewHomeFragment.class, tab(activity));
        activity.findViewById(R.id.rewards).performClick();
        assertEquals(RewardsFragment.class, tab(activity));
        activity.findViewById(R.id.transaction).performClick();
        assertEquals(NewTransactionsFragment.class, tab(activity));
        activity.findViewById(R.id.home).performClick();
        assertEquals(NewHomeFragment.class, tab(activity));
        activity.findViewById(R.id.settings).performClick();
        assertEquals(SettingsFragment.class, tab(activity));

        // A second activity in the same run opens on Settings, showing the last chosen tab
        // outlives the first activity.
        HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals(SettingsFragment.class, tab(again));
        assertEquals(R.id.settings, ((BottomNavigationView) again.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void tabsLeftBeforeTheirAnswersTakeNone() {
        HomeScreenActivity activity = home(MAIN_USER);
        // Lets outstanding server replies finish, so the block below starts from a quiet state.
        TestSupport.answered();
        // The tabs below are switched while this thread holds the server object's lock.
        synchronized (server) {
            activity.findViewById(R.id.transaction).performClick();
            assertEquals(NewTransactionsFragment.class, tab(activity));
            Dialog spinner = ShadowDialog.getLatestDialog();
            // The transactions tab shows a progress dialog while its request is pending.
            assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
            activity.findViewById(R.id.home).performClick();
            assertEquals(NewHomeFragment.class, tab(activity));
            // Leaving that tab dismisses its spinner.
            assertFalse(spinner.isShowing());
            activity.findViewById(R.id.settings).performClick();
            assertEquals(SettingsFragment.class, tab(activity));
        }
        // After the lock is released, replies are let through; the late answers must not move the
        // screen off Settings.
        TestSupport.answered();
        assertEquals(SettingsFragment.class, tab(activity));
    }

    @Test
    public void serverBannersFillTheSliderAndALinkedOneOpensItsPage() {
        HomeScreenActivity activity = home(MAIN_USER);
        // The stub server supplies three banners, and the first carries both an image URL and a
        // link.
        SliderAdapter slides = slides(activity, 3);
        assertEquals("https://img.example.com/banner/summer-switch.jpg", slides.getSliderView(0).getUrl());

        // Tapping a linked banner opens a branding page whose WebView loads that link.
        slides.getSliderView(0).getView().performClick();
        BrandingWebViewActivity page = next(activity, BrandingWebViewActivity.class);
        assertEquals("https://www.example.com/schemes/summer-switch",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The second banner has no link: a tap opens nothing.
        slides.getSliderView(1).getView().performClick();
        // Idling lets any click handling post its work before the check that nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back on the home tab, the slider holds the server's banners again.
        activity.findViewById(R.id.rewards).performClick();
        // Switching away and back rebuilds the home tab, which must load the server's banners
        // again.
        activity.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SliderAdapter again = slides(activity, 3);
        assertEquals("https://img.example.com/banner/refer-earn.jpg", again.getSliderView(2).getUrl());
    }

    @Test
    public void withNoServerBannersTheBundledOnesShow() {
        // An empty banner list from the server makes the slider fall back to four bundled slides,
        // none of which has a URL.
        server.setBranding(new JsonArray());
        SliderAdapter slides = slides(home(MAIN_USER), 4);
        for (int i = 0; i < 4; i++) {
            assertNull(slides.getSliderView(i).getUrl());
        }
    }

    @Test
    public void toolbarIconsOpenTheirScreensAndTheBadgeFollowsVerification() {
        HomeScreenActivity activity = home(MAIN_USER);
        // Waits for the user's points from the server before checking the badge, since both arrive
        // with the profile.
        until(() -> "1500".equals(((TextView) activity.findViewById(R.id.points)).getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verified).getVisibility());
        activity.findViewById(R.id.profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.notification).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.how_to_use).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
        // The How To Use icon reuses the PDF page, and the "page" extra picks which document and
        // title it shows.
        assertEquals("How To Use", intent.getStringExtra("page"));

        HomeScreenActivity unverified = home(UNVERIFIED_USER);
        assertEquals(View.GONE, unverified.findViewById(R.id.verified).getVisibility());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() {
        HomeScreenActivity activity = home(MAIN_USER);
        // The exit warning is searched for across the whole window, not just the activity content.
        View decor = activity.getWindow().getDecorView();
        // From the camera's scan screen, BACK returns to the tab.
        activity.findViewById(R.id.fab_camera).performClick();
        assertEquals(ScanQRCodeFragment.class, tab(activity));
        // BACK from the scan screen only restores the home tab, with no warning and no finishing.
        activity.onBackPressed();
        assertEquals(NewHomeFragment.class, tab(activity));
        assertFalse(activity.isFinishing() || shows(decor, "Please click BACK again to exit"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(decor, "Please click BACK again to exit"));
        // 2100 ms runs past the two-second window, so the following BACK warns again instead of
        // leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // A security manager that allows every permission but turns System.exit into an exception,
        // so the exit can be observed without stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second BACK within the window reaches System.exit, which throws here.
            activity.onBackPressed();
            fail("the app did not exit");
        } catch (SecurityException e) {
            // The exception message carries the exit status, which must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so later tests can
            // exit normally.
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
    }
}
