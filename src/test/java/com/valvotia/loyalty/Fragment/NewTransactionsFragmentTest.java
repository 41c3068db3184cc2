/*
 * Tests the transactions tab of HomeScreenActivity against the stub server: paging the earned list
 * on scroll, switching to the redeemed tab and back, and the empty state. openTransactions logs in
 * and waits for the home tab to store the earned total before switching tabs, and it sets the home
 * field that rows() and scrollToEnd() read, so it must run first in each test. Expected rows are
 * built from the server's own earned and redeem records in the same "date | product | code |
 * points | status" shape rows() produces.
 */
package com.valvotia.loyalty.Fragment;

import static com.valvotia.loyalty.TestSupport.EMPTY_USER;
import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class NewTransactionsFragmentTest {

    LoyaltyServer server;
    /**
     * Set by openTransactions; rows() and scrollToEnd() read it, so they fail if called first.
     */
    HomeScreenActivity home;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** The home screen of a stored login, once the home tab has stored the totals, then the transactions tab. */
    private void openTransactions(String mobile) {
        loginAs(server, mobile);
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Waits until the stored earned_points equals the server's TotalEarnedPoints, so the home
        // tab's load has finished before the tab changes.
        until(() -> server.user(mobile).get("TotalEarnedPoints").getAsString()
                .equals(new PreferenceHelper(home).getString("earned_points")));
        home.findViewById(R.id.transaction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must have swapped the fragment container to the transactions fragment before
        // any list is read.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewTransactionsFragment);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows on screen once laid out, each as "date | product | code | points | status". */
    private List<String> rows() {
        // Idling 100 ms lets the list lay out its rows; only attached child views are read, so all
        // loaded rows must be children for the full-list comparisons to hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = home.findViewById(R.id.points_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row with its product name hidden is written as "-", which is how redeem rows
            // appear.
            rows.add(text(row, R.id.transactionDate) + " | " + (row.findViewById(R.id.productName).getVisibility()
                    == View.VISIBLE ? text(row, R.id.productName) : "-") + " | " + text(row, R.id.productCode)
                    + " | " + text(row, R.id.points) + " | " + text(row, R.id.status));
        }
        return rows;
    }

    /**
     * Builds expected rows from server JSON, in server order, mapping date, skuName, SkuUniqueId,
     * point and narration to the columns rows() reads.
     */
    private static List<String> earnedRows(List<JsonObject> earned) {
        List<String> rows = new ArrayList<>();
        for (JsonObject o : earned) {
            rows.add(o.get("date").getAsString() + " | " + o.get("skuName").getAsString() + " | "
                    + o.get("SkuUniqueId").getAsString() + " | " + o.get("point").getAsString() + " | "
                    + o.get("narration").getAsString());
        }
        return rows;
    }

    /** Scrolls the page to its exact bottom, as a user's fling ends there, and waits for the list to settle. */
    private void scrollToEnd() {
        NestedScrollView scroll = home.findViewById(R.id.nestedScroll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The largest scroll position is content height minus viewport height; for example 3000
        // and 800 give 2200, the exact bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // Waits for the latest dialog, the loading one for the next page, to close.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void earnedListPagesOnScrollingWithoutRepeats() {
        openTransactions(MAIN_USER);
        assertEquals("2000", text(home.findViewById(R.id.container), R.id.totalEarnedPoints));
        assertEquals("500", text(home.findViewById(R.id.container), R.id.totalRedeemedPoints));
        RecyclerView list = home.findViewById(R.id.points_list);
        until(() -> list.getAdapter() != null);
        List<String> all = earnedRows(server.earned(MAIN_USER));
        // MAIN_USER has 25 earned rows: the first page shows 20 and one scroll adds the remaining
        // 5.
        assertEquals(25, all.size());
        assertEquals(all.subList(0, 20), rows());

        scrollToEnd();
        assertEquals(all, rows());
        // The next page is empty: the list ends there.
        scrollToEnd();
        assertEquals(all, rows());
    }

    @Test
    public void redeemedTabListsRedeemsAndEarnedStartsAgainFromPageOne() {
        openTransactions(MAIN_USER);
        RecyclerView list = home.findViewById(R.id.points_list);
        until(() -> list.getAdapter() != null);
        scrollToEnd();

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Tab 1 is the redeemed list, which replaces the adapter, so the wait is on a new adapter.
        tabs.getTabAt(1).view.performClick();
        until(() -> list.getAdapter() != null);
        JsonObject redeem = server.redeems(MAIN_USER).get(0);
        assertEquals(1, rows().size());
        // Redeem rows hide the product name and put withdrawType in the code column, retitled
        // "Withdraw Type".
        assertEquals(redeem.get("date").getAsString() + " | - | " + redeem.get("withdrawType").getAsString() + " | "
                + redeem.get("point").getAsString() + " | " + redeem.get("statusText").getAsString(), rows().get(0));
        assertEquals("Withdraw Type", text(list.getChildAt(0), R.id.productCodeTitle));

        tabs.getTabAt(0).view.performClick();
        until(() -> list.getAdapter() != null);
        List<String> all = earnedRows(server.earned(MAIN_USER));
        // Back on the earned tab only 20 rows show, so paging restarted from the first page rather
        // than continuing from the earlier scroll.
        assertEquals(all.subList(0, 20), rows());
        scrollToEnd();
        assertEquals(all, rows());
    }

    @Test
    public void userWithoutRowsSeesTheNotFoundState() {
        openTransactions(EMPTY_USER);
        VideoView video = home.findViewById(R.id.notFound);
        // With no rows, the not-found video replaces the list.
        until(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.points_list).getVisibility());
        assertEquals("android.resource://" + home.getPackageName() + "/" + R.raw.notfound,
                shadowOf(video).getVideoURIString());
        // The video is a device part: it reports itself prepared, and the text fades in.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public PlaybackParams getPlaybackParams() {
                return new PlaybackParams();
            }
        });
        TextView text = home.findViewById(R.id.notFoundText);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("No transactions found", text.getText().toString());
        // With nothing earned, the total shows "0".
        assertEquals("0", text(home.findViewById(R.id.container), R.id.totalEarnedPoints));
    }
}
