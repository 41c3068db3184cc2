/*
 * Checks the badge and scratch-card screens reached from two home-tab cards. Badges split achieved
 * and upcoming entries into two lists, for a user with points and for one without. A scratch card
 * is opened in a popup and scratched with synthetic touch strokes. Scratching well past sixty
 * percent of the card reveals it, clears its tint and credits a bonus on the stub server. A
 * shorter stroke changes nothing.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.EMPTY_USER;
import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.LoyaltyServer;

/**
 * The tall screen lets each RecyclerView lay out all of its rows, which matters because the name
 * and card helpers read only laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1000dp")
public class AccomplishmentsTest {

    LoyaltyServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** Opens the accomplishments screen from the home tab's card with the given id. */
    private AccomplishmentsActivity open(String mobile, int card) {
        // Each call logs in as its own user and builds a fresh home activity, so one test can open
        // screens for the same user twice.
        loginAs(server, mobile);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(card).performClick();
        AccomplishmentsActivity activity = next(home, AccomplishmentsActivity.class);
        // The upcoming list gaining a child marks the server's answer as bound; the helpers read
        // rows only after that.
        until(() -> ((RecyclerView) activity.findViewById(R.id.upcomingList)).getChildCount() > 0);
        return activity;
    }

    private static String title(AccomplishmentsActivity activity) {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * Collects the trophy names of the laid-out rows in display order; rows not laid out would be
     * missing, hence the screen size set above.
     */
    private static List<String> badgeNames(AccomplishmentsActivity activity, int list) {
        RecyclerView recyclerView = activity.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.trophyName)).getText().toString());
        }
        return names;
    }

    private static View card(AccomplishmentsActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.accomplishmentsList)).getChildAt(position);
    }

    /** Opens the first achieved card's popup and returns its laid-out scratch view. */
    private static ScratchView openFirstCard(AccomplishmentsActivity activity) {
        // A click on an achieved card opens its popup as the latest dialog; the bronze scratch
        // layer shows, and the silver one is gone.
        card(activity, 0).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ScratchView scratchView = popup.findViewById(R.id.bronzeScratchView);
        assertEquals(View.VISIBLE, scratchView.getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.silverScratchView).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.scratchedImage).getVisibility());
        // The stroke geometry below uses the view's width and height, which stay 0 until layout,
        // so this waits for a real width.
        until(() -> scratchView.getWidth() > 0);
        return scratchView;
    }

    /** One finger stroke along the given rows of the view, each row left to right and back. */
    private static void scratch(ScratchView view, int rows) {
        // Every event shares one down time, so the view sees a single gesture.
        long down = SystemClock.uptimeMillis();
        // Splits the height into ten bands. For example, a height of 400 gives bands of 40, and
        // row 2 is stroked at y = 100. Ten rows sweep the whole view; four sweep about forty
        // percent.
        float rowHeight = view.getHeight() / 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, rowHeight / 2, 0));
        for (int row = 0; row < rows; row++) {
            float y = rowHeight * row + rowHeight / 2;
            // Even rows go left to right and odd rows go right to left, so consecutive moves form
            // one continuous zigzag with no jumps.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, row % 2 == 0 ? 0 : view.getWidth(), y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, row % 2 == 0 ? view.getWidth() : 0, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void badgesShowAchievedAcrossAndUpcomingBelow() {
        AccomplishmentsActivity activity = open(MAIN_USER, R.id.badgeCard);
        assertEquals("My Badges", title(activity));
        // Achieved badges are listed highest first, and upcoming ones are listed from the top
        // badge down.
        assertEquals(Arrays.asList("Silver Achiever", "Bronze Achiever", "Rookie"), badgeNames(activity, R.id.accomplishmentsList));
        assertEquals(Arrays.asList("Platinum Achiever", "Gold Achiever"), badgeNames(activity, R.id.upcomingList));
    }

    @Test
    public void userWithoutPointsHasOnlyTheFirstBadgeAndNoCards() {
        AccomplishmentsActivity badges = open(EMPTY_USER, R.id.badgeCard);
        assertEquals(Arrays.asList("Rookie"), badgeNames(badges, R.id.accomplishmentsList));
        assertEquals(Arrays.asList("Platinum Achiever", "Gold Achiever", "Silver Achiever", "Bronze Achiever"),
                badgeNames(badges, R.id.upcomingList));
        AccomplishmentsActivity cards = open(EMPTY_USER, R.id.viewYourAccomplishments);
        // A user without points has no scratch cards, and all seven appear as upcoming.
        assertEquals(0, ((RecyclerView) cards.findViewById(R.id.accomplishmentsList)).getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) cards.findViewById(R.id.upcomingList)).getAdapter().getItemCount());
    }

    @Test
    public void scratchingACardPastSixtyPercentRecordsItAndCreditsItsBonus() {
        AccomplishmentsActivity activity = open(MAIN_USER, R.id.viewYourAccomplishments);
        assertEquals("My Scratch Cards", title(activity));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.upcomingList)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.accomplishmentsList)).getChildCount());
        // A visible tint marks a card that is not yet scratched.
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.cardTint).getVisibility());

        // Ten rows cover the full card, well over the sixty percent the test name gives.
        scratch(openFirstCard(activity), 10);
        until(() -> card(activity, 0).findViewById(R.id.cardTint).getVisibility() == View.INVISIBLE);
        // The balance rises from 1500 to 1510, so this card's bonus is 10 points, with a matching
        // earned entry.
        assertEquals("1510", server.user(MAIN_USER).get("totalReedemablePoint").getAsString());
        assertEquals("Bronze Scratch Card bonus", server.earned(MAIN_USER).get(0).get("narration").getAsString());

        // The popup is kept so the following click can be shown to open no new dialog for a card
        // already scratched.
        Dialog popup = ShadowDialog.getLatestDialog();
        card(activity, 0).performClick();
        assertSame(popup, ShadowDialog.getLatestDialog());

        // The holder of the scratched card, bound again to an unscratched one, gets its tint back.
        RecyclerView cards = activity.findViewById(R.id.accomplishmentsList);
        RecyclerView.ViewHolder holder = cards.getChildViewHolder(card(activity, 0));
        ((RecyclerView.Adapter) cards.getAdapter()).bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.cardTint).getVisibility());
    }

    @Test
    public void scratchingLessThanSixtyPercentDoesNothing() {
        AccomplishmentsActivity activity = open(MAIN_USER, R.id.viewYourAccomplishments);
        ScratchView scratchView = openFirstCard(activity);
        scratch(scratchView, 4);
        // Four rows leave under sixty percent. The loop just lets 1.5 seconds of real time pass,
        // so a late reveal would have shown up before the checks.
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
        assertTrue(scratchView.isShown());
        assertEquals("1500", server.user(MAIN_USER).get("totalReedemablePoint").getAsString());
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.cardTint).getVisibility());
    }
}
