/*
 * Opens the spin-and-win screen through the home screen after a stored login. One test checks that
 * a spin ends in exactly one toast naming one of the screen's segments; the other checks that the
 * private index picker can return every segment index.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpinAndWinTest {

    private SpinAndWinActivity open() {
        loginAs(TestSupport.server(), MAIN_USER);
        // The screen is reached by clicking the home screen's spinAndWin button, the same path a
        // user takes, rather than being built directly.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.spinAndWin).performClick();
        return next(home, SpinAndWinActivity.class);
    }

    @Test
    public void spinLandsOnASegmentAndAnnouncesIt() {
        SpinAndWinActivity activity = open();
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.spin).performClick();
        // Advancing the main looper clock six seconds runs the timed work posted by the spin
        // before the toast count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        String text = ShadowToast.getTextOfLatestToast();
        boolean known = false;
        // OR-ing over every segment makes the check pass when the toast matches any one segment's
        // topText; the text is passed to assertTrue so a failure shows the toast.
        for (int i = 0; i < activity.data.size(); i++) {
            known |= text.equals("Congratulations! You have won " + activity.data.get(i).topText);
        }
        assertTrue(text, known);
    }

    @Test
    public void everySegmentCanBeTheTarget() throws Exception {
        SpinAndWinActivity activity = open();
        // getRandomIndex is private, so it is reached by reflection; 600 draws must hit each index
        // at least once, and a result outside the data range would throw on the array write.
        Method getRandomIndex = SpinAndWinActivity.class.getDeclaredMethod("getRandomIndex");
        getRandomIndex.setAccessible(true);
        boolean[] picked = new boolean[activity.data.size()];
        for (int i = 0; i < 600; i++) {
            picked[(Integer) getRandomIndex.invoke(activity)] = true;
        }
        for (int i = 0; i < picked.length; i++) {
            assertTrue("segment " + i + " never picked", picked[i]);
        }
    }
}
