/*
 * Drives the notification screens in Robolectric against the stub LoyaltyServer that
 * TestSupport.server() supplies before each test. open() logs a user in, starts HomeScreenActivity
 * and taps its notification icon, then returns the NotificationActivity that the tap starts. The
 * first test records two scans through the app's own Retrofit service, then checks the day groups,
 * the rows of today's group and the detail screen that a tapped row opens. The second test covers
 * a user with no notifications, an expired token refused with the server's message, and a screen
 * destroyed before its answer arrives.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.EMPTY_USER;
import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    LoyaltyServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    private NotificationActivity open(String mobile) {
        loginAs(server, mobile);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.notification).performClick();
        return next(home, NotificationActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void scansOfTodayAreGroupedAndATapOpensTheDetail() throws IOException {
        // Both scans go straight to the server with MAIN_USER's token in a "token" header map, so
        // they exist before the screen loads and are expected under today's date.
        for (String code : new String[] {"QR1001", "QR2001"}) {
            ApiRequest request = new ApiRequest();
            request.setQRCode(code);
            // Retrofit's execute() is synchronous, so both scans are recorded before open() is
            // called.
            RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class)
                    .scanCode(Collections.singletonMap("token", server.tokenOf(MAIN_USER)), request).execute();
        }
        NotificationActivity activity = open(MAIN_USER);
        RecyclerView days = activity.findViewById(R.id.notification_list);
        // More than one laid-out child means at least today's group and one older group are on
        // screen.
        until(() -> days.getChildCount() > 1);
        // Five day groups in the adapter: today's group plus four others, of which only the first
        // two headers are checked.
        assertEquals(5, days.getAdapter().getItemCount());
        // Headers use the English "dd MMM yyyy" pattern, so today's header is built the same way
        // from LocalDate.now(); for example, 12 March 2024 reads "12 Mar 2024".
        assertEquals(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).format(LocalDate.now()),
                text(days.getChildAt(0), R.id.date));
        assertEquals("12 Mar 2024", text(days.getChildAt(1), R.id.date));
        // Each day row holds its own nested list under the same id, so the lookup starts from the
        // row and not from the activity.
        RecyclerView today = days.getChildAt(0).findViewById(R.id.notification_list);
        assertEquals(2, today.getChildCount());
        // Child 0 is expected to be the notification that server.notifications(MAIN_USER).get(0)
        // returns below, so the group lists its newest entry first.
        assertEquals("80 points credited for scanning Power Socket 16A", text(today.getChildAt(0), R.id.message));
        assertEquals("50 points credited for scanning Modular Switch 6A", text(today.getChildAt(1), R.id.message));

        // Tapping today's first row should open the detail for that same newest notification.
        today.getChildAt(0).performClick();
        NotificationDetailActivity detail = next(activity, NotificationDetailActivity.class);
        JsonObject newest = server.notifications(MAIN_USER).get(0);
        // The title sits in the action bar's custom view, while the time and the text are looked
        // up from the window's decor view.
        assertEquals("Points credited", text(detail.getSupportActionBar().getCustomView(), R.id.title_text));
        assertEquals(newest.get("date").getAsString(), text(detail.getWindow().getDecorView(), R.id.txt_time));
        assertEquals(newest.get("msg").getAsString(), text(detail.getWindow().getDecorView(), R.id.desc));
        ImageView image = detail.findViewById(R.id.image);
        // Only the arrival of a drawable is required; its content is not compared.
        until(() -> image.getDrawable() != null);
    }

    @Test
    public void noNotificationsLeaveTheListEmptyAndABadLoginShowsTheServerMessage() {
        // EMPTY_USER has nothing to list, so once the spinner closes, the screen has set no
        // adapter and raised no alert.
        NotificationActivity empty = open(EMPTY_USER);
        until(() -> !empty.progressDialog.isShowing());
        assertNull(((RecyclerView) empty.findViewById(R.id.notification_list)).getAdapter());
        assertNull(empty.alertDialog);

        // After the stored token is overwritten, a fresh NotificationActivity built directly, not
        // through home, sends a token the server refuses with "Invalid token".
        new PreferenceHelper(empty).setString(Constants.USER_TOKEN, "expired");
        NotificationActivity refused = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        until(() -> refused.alertDialog != null);
        assertTrue(refused.alertDialog.isShowing());
        assertEquals("Invalid token", shadowOf(refused.alertDialog).getMessage().toString());

        // Left before the refusal comes, the screen closes its spinner and shows no alert.
        ActivityController<NotificationActivity> left = Robolectric.buildActivity(NotificationActivity.class);
        // Setup, destroy and the spinner check all run inside one block synchronized on server,
        // and TestSupport.answered() is called only after the block is left.
        synchronized (server) {
            left.setup().destroy();
            assertFalse(left.get().progressDialog.isShowing());
        }
        TestSupport.answered();
        // Even after the answer has been handled, the destroyed screen holds no alert dialog.
        assertNull(left.get().alertDialog);
    }
}
