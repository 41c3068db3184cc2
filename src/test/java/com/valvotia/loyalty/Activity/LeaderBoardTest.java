/*
 * Renders the leaderboard opened from the home rank card and flattens it into one comparable
 * string: the podium, the user's own row, then the remaining ranks. One test shows a non-podium
 * user. Another scans QR codes for another user through the app's own Retrofit service first, so
 * the podium order changes. The last test destroys a board while its request is held. It then
 * feeds a two-entry list to a board whose own request was refused, calling the private
 * handleResponse by reflection, to show empty places stay blank.
 */
package com.valvotia.loyalty.Activity;

import static com.valvotia.loyalty.TestSupport.MAIN_USER;
import static com.valvotia.loyalty.TestSupport.UNVERIFIED_USER;
import static com.valvotia.loyalty.TestSupport.loginAs;
import static com.valvotia.loyalty.TestSupport.next;
import static com.valvotia.loyalty.TestSupport.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.LeaderBoardResponse;
import com.valvotia.loyalty.R;
import com.valvotia.loyalty.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import stubserver.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {

    LoyaltyServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /**
     * Joins the texts with single spaces, with no leading space. For example, a name of "X" and
     * points of "90 pts" give "X 90 pts"; all-empty texts give "".
     */
    private static String text(View view, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** The board opened from the home's rank card: podium 1, 2, 3, then the own row, then the list. */
    private String board(String mobile) {
        loginAs(server, mobile);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.rank_layout).performClick();
        LeaderBoardActivity board = next(home, LeaderBoardActivity.class);
        View all = board.getWindow().getDecorView();
        View self = board.findViewById(R.id.bottom_layout);
        RecyclerView list = board.findViewById(R.id.leader_point_list);
        // Waits until every adapter item has a laid-out row, so the set below sees the whole list.
        until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        // The TreeSet sorts the rows as strings, so the result does not depend on layout order;
        // identical rows would collapse into one.
        TreeSet<String> rest = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rest.add(text(list.getChildAt(i), R.id.self_rank, R.id.self_points));
        }
        // Format is "first, second, third; own row; [rest]", where the own row also includes the
        // rank.
        return text(all, R.id.first_name, R.id.first_points) + ", " + text(all, R.id.second_name, R.id.second_points)
                + ", " + text(all, R.id.third_name, R.id.third_points) + "; "
                + text(self, R.id.self_rank, R.id.self_name, R.id.self_points) + "; " + rest;
    }

    @Test
    public void topThreeOwnRowAndTheRest() {
        // This user ranks fourth, so the own row shows rank 4 and the list holds only ranks 5 and
        // 6.
        assertEquals("Ravi Testwala 2000 pts, Priya Fictionalia 1200 pts, Kiran Placeholder 800 pts; "
                + "4 Suresh Demokar 300 pts; [5 0 pts, 6 0 pts]", board(UNVERIFIED_USER));
    }

    @Test
    public void scansReorderThePodiumAndALeaderSeesHimselfThereAndBelow() throws IOException {
        // Builds the app's Retrofit service and scans codes straight against the stub server,
        // outside any activity.
        GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        for (String code : new String[] {"QR3001", "QR3002", "QR4001", "QR4002"}) {
            ApiRequest request = new ApiRequest();
            request.setQRCode(code);
            // The token goes in a header map, under the key "token", with the scanning user's
            // session token.
            service.scanCode(Collections.singletonMap("token", server.tokenOf("7654300006")), request).execute();
        }
        // The scans lift the 800-point entry to 1240, past the 1200 entry. The leader appears both
        // on the podium and as own row 1, and the list then starts at rank 4.
        assertEquals("Ravi Testwala 2000 pts, Kiran Placeholder 1240 pts, Priya Fictionalia 1200 pts; "
                + "1 Ravi Testwala 2000 pts; [4 300 pts, 5 0 pts, 6 0 pts]", board(MAIN_USER));
    }

    @Test
    public void aLeftBoardTakesNoAnswerAndAShortListFillsOnlyItsPlaces() throws Exception {
        loginAs(server, MAIN_USER);
        ActivityController<LeaderBoardActivity> left = Robolectric.buildActivity(LeaderBoardActivity.class);
        // The board is created and destroyed while this thread holds the server lock, so its
        // request is still pending when the board is gone.
        synchronized (server) {
            left.setup().destroy();
        }
        // Lets the held reply arrive after destruction; the test passes only if that late reply
        // causes no failure.
        TestSupport.answered();

        // Two ranks and no own row, handed to a board whose own request the server refused.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setString(Constants.USER_TOKEN, "expired");
        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        TestSupport.answered();
        // handleResponse is private and takes an ArrayList, so reflection is used to call it
        // directly.
        Method handleResponse = LeaderBoardActivity.class.getDeclaredMethod("handleResponse", ArrayList.class);
        handleResponse.setAccessible(true);
        // Gson's fromJson reads this lenient JSON, with unquoted names and single quotes, into the
        // response model.
        ArrayList<LeaderBoardResponse.LeaderBoardData> two = new Gson().fromJson(
                "[{rank:'1',name:'Asha',points:'90'},{rank:'2',name:'Bala',points:'40'}]",
                new TypeToken<ArrayList<LeaderBoardResponse.LeaderBoardData>>() {}.getType());
        handleResponse.invoke(board, two);
        View all = board.getWindow().getDecorView();
        // Two entries fill first and second place; third place and the own row stay empty, so each
        // joins to "", giving "..., ; ".
        assertEquals("Asha 90 pts, Bala 40 pts, ; ", text(all, R.id.first_name, R.id.first_points) + ", "
                + text(all, R.id.second_name, R.id.second_points) + ", " + text(all, R.id.third_name, R.id.third_points)
                + "; " + text(board.findViewById(R.id.bottom_layout), R.id.self_rank, R.id.self_name, R.id.self_points));
    }
}
