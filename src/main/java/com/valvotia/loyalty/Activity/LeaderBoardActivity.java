/*
 * Shows a leaderboard screen. It first applies a day or night theme from a stored preference and
 * sets up a custom action bar, then requests the leaderboard through Retrofit using the stored
 * user token. A successful response is split three ways: ranks 1 to 3 fill the podium views, the
 * user's own row fills the bottom bar, and every remaining row goes into a RecyclerView. A missing
 * network, an HTTP or API error, or an empty list all end in handleData, which shows one alert
 * dialog. onDestroy cancels the pending call, so its failure callback returns without touching the
 * closed screen.
 */
package com.valvotia.loyalty.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valvotia.loyalty.Adapter.LeaderBoardListAdapter;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.LeaderBoardResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderBoardActivity extends AppCompatActivity {

    PreferenceHelper preferenceHelper;
    /**
     * True only when the stored flag equals UI_MODE_NIGHT_YES; it later picks the black or white
     * action bar background.
     */
    boolean nightMode;
    int nightModeFlag;

    ArrayList<LeaderBoardResponse.LeaderBoardData> leaderBoardDataArrayList;

    RecyclerView leaderBoardList;
    LeaderBoardListAdapter leaderBoardListAdapter;

    LinearLayout selfLayout;
    ConstraintLayout firstLayout,secondLayout,thirdLayout;

    ImageView firstProfile;
    TextView txtFirstName,txtFirstPoints;

    ImageView secondProfile;
    TextView txtSecondName,txtSecondPoints;

    ImageView thirdProfile;
    TextView txtThirdName,txtThirdPoints;

    ImageView selfProfile;
    TextView txtSelfRank,txtSelfName,txtSelfPoints;

    /**
     * Assigned only in handleResponse and never cleared, so any of them left null keeps its views
     * at their layout defaults.
     */
    LeaderBoardResponse.LeaderBoardData firstRank,secondRank,thirdRank,selfRank;

    GetDataService service;

    String token;
    /**
     * Request headers, reused across calls and rebuilt in callLeaderBoardApi before each request.
     */
    Map<String, String> map;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    /**
     * Held in a field so onDestroy can cancel the request that is still in flight.
     */
    Call<LeaderBoardResponse> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference is read and the theme set before super.onCreate and setContentView, so
        // the inflated views pick up the chosen theme.
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        nightModeFlag = preferenceHelper.getInt("night_mode");
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        token = preferenceHelper.getString("user_token");
        map = new HashMap<>();
        // Any stored value other than UI_MODE_NIGHT_YES ends in the light theme. A value that is
        // neither YES nor NO is overwritten with NO, so later reads find a defined value.
        if(nightModeFlag != Configuration.UI_MODE_NIGHT_YES)
        {
            if(nightModeFlag == Configuration.UI_MODE_NIGHT_NO  )
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;

            }else
            {
                preferenceHelper.setInt("night_mode",Configuration.UI_MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;
            }
        }else
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            setTheme(R.style.darkTheme);
            nightMode = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);

        // Only the custom view is shown, and the back, title and edit views are looked up inside
        // it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        if (nightMode)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        else
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        ImageView btnBack = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView txtTitle = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        // The shared action bar layout includes an edit button, which is hidden on this screen.
        edit.setVisibility(View.GONE);
        txtTitle.setText(R.string.leader_board);

        // Created before the request starts so handleResponse can clear it and fill it.
        leaderBoardDataArrayList = new ArrayList<>();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar arrow behaves like the system back action.
                onBackPressed();
            }
        });

        //Init LeaderBoard design
        firstProfile = findViewById(R.id.first_img);
        txtFirstName = findViewById(R.id.first_name);
        txtFirstPoints = findViewById(R.id.first_points);

        secondProfile = findViewById(R.id.second_img);
        txtSecondName = findViewById(R.id.second_name);
        txtSecondPoints = findViewById(R.id.second_points);

        thirdProfile = findViewById(R.id.third_img);
        txtThirdName = findViewById(R.id.third_name);
        txtThirdPoints = findViewById(R.id.third_points);

        selfProfile = findViewById(R.id.self_profile);
        txtSelfRank = findViewById(R.id.self_rank);
        txtSelfName = findViewById(R.id.self_name);
        txtSelfPoints = findViewById(R.id.self_points);

        selfLayout = findViewById(R.id.bottom_layout);
        firstLayout = findViewById(R.id.first_layout);
        secondLayout = findViewById(R.id.second_layout);
        thirdLayout = findViewById(R.id.third_layout);

        // Uses a vertical linear layout; the adapter is attached only after a successful response
        // with rows.
        leaderBoardList = findViewById(R.id.leader_point_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        leaderBoardList.setLayoutManager(layoutManager);

        // Starts one request for each creation of the activity.
        callLeaderBoardApi();
    }

    private void callLeaderBoardApi() {
        // Without a network no request is made, and the internet error alert is shown instead.
        if (NetworkConnectivity.isNetworkAvailable(this)){
            progressDialog = new ProgressDialog(this);
            // show() can throw BadTokenException when the window can no longer host a dialog; the
            // error is logged and setup continues. The custom layout and transparent background
            // are applied after show.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            // Clearing drops any header left from an earlier call; the two puts then rebuild the
            // full set.
            if (!map.isEmpty()){
                map.clear();
            }

            map.put("Content-Type", "application/json");
            map.put("token",token);

            call = service.getLeaderBard(map,-1,-1);
            // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
            // main thread, so the views can be updated directly.
            call.enqueue(new Callback<LeaderBoardResponse>() {
                @Override
                public void onResponse(Call<LeaderBoardResponse> call, Response<LeaderBoardResponse> response) {
                    // Here the progress dialog is dismissed only on an HTTP success. The error
                    // paths rely on handleData to dismiss it.
                    if (response.isSuccessful()){
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                        // Code 1 is treated as success. Any other code shows the server's message
                        // without leaving the screen.
                        if (response.body().getCode() == 1){
                            handleResponse(response.body().getLeaderBoardDataArrayList());
                        }else{
                            handleData(response.body().getMessage(),false);
                        }
                    }else{
                        handleData(getString(R.string.api_error),false);
                    }
                }

                @Override
                public void onFailure(Call<LeaderBoardResponse> call, Throwable t) {
                    // A request cancelled in onDestroy answers a closed screen: nothing is shown.
                    if (call.isCanceled()) {
                        return;
                    }
                    handleData(getString(R.string.api_error),false);
                }
            });
        }else{
            handleData(getString(R.string.internet_error),false);
        }
    }

    /**
     * Walks the rows once, in server order. Rows ranked "1", "2" or "3" go to the podium, the row
     * flagged isMe goes to the bottom bar, and none of these enters the list. For example, with
     * ranks 1, 2, 3, 4 and 5 where rank 4 is the user, the list holds only rank 5. If two rows
     * share a rank, the later row wins.
     */
    private void handleResponse(ArrayList<LeaderBoardResponse.LeaderBoardData> leaderBoardDataArrayListTemp) {
        if(leaderBoardDataArrayListTemp != null && leaderBoardDataArrayListTemp.size()>0)
        {
            boolean isSkip = false;
            // Cleared so a later response replaces the list instead of appending to it.
            if (!leaderBoardDataArrayList.isEmpty()){
                leaderBoardDataArrayList.clear();
            }
            for (int i=0;i<leaderBoardDataArrayListTemp.size();i++){
                // Reset for every row so one row's skip does not carry over to the next.
                isSkip = false;
                // The rank is compared as a string, so only the exact texts "1", "2" and "3" fill
                // the podium.
                if (leaderBoardDataArrayListTemp.get(i).getRank().equalsIgnoreCase("1")){
                    firstRank = leaderBoardDataArrayListTemp.get(i);
                    isSkip  = true;
                }else if (leaderBoardDataArrayListTemp.get(i).getRank().equalsIgnoreCase("2")){
                    secondRank = leaderBoardDataArrayListTemp.get(i);
                    isSkip  = true;
                }else if (leaderBoardDataArrayListTemp.get(i).getRank().equalsIgnoreCase("3")){
                    thirdRank = leaderBoardDataArrayListTemp.get(i);
                    isSkip  = true;
                }

                // Checked separately from the rank tests, so a user ranked 2 appears both on the
                // podium and in the bottom bar.
                if (leaderBoardDataArrayListTemp.get(i).isMe()){
                    selfRank = leaderBoardDataArrayListTemp.get(i);
                    isSkip  = true;
                }

                if (!isSkip){
                    leaderBoardDataArrayList.add(leaderBoardDataArrayListTemp.get(i));
                }
            }

            //Data Set For First Rank
            // A list with fewer than three ranks, or without the own row, leaves those places empty.
            if (firstRank != null) {
                txtFirstName.setText(firstRank.getName());
                // Points are formatted through the leader_board_pts string resource.
                txtFirstPoints.setText(getString(R.string.leader_board_pts,firstRank.getPoints()));
                // A null or empty URL loads the placeholder directly. error() also falls back to
                // the placeholder when a URL fails to load.
                if (firstRank.getProfileImage() != null && !firstRank.getProfileImage().isEmpty()){
                    Glide.with(this).load(firstRank.getProfileImage()).error(R.drawable.ic_user).into(firstProfile);
                }else{
                    Glide.with(this).load(R.drawable.ic_user).error(R.drawable.ic_user).into(firstProfile);
                }
            }
            //Second Rank
            if (secondRank != null) {
                txtSecondName.setText(secondRank.getName());
                txtSecondPoints.setText(getString(R.string.leader_board_pts,secondRank.getPoints()));
                if (secondRank.getProfileImage() != null && !secondRank.getProfileImage().isEmpty()){
                    Glide.with(this).load(secondRank.getProfileImage()).error(R.drawable.ic_user).into(secondProfile);
                }else{
                    Glide.with(this).load(R.drawable.ic_user).error(R.drawable.ic_user).into(secondProfile);
                }
            }
            //Third Rank
            if (thirdRank != null) {
                txtThirdName.setText(thirdRank.getName());
                txtThirdPoints.setText(getString(R.string.leader_board_pts,thirdRank.getPoints()));
                if (thirdRank.getProfileImage() != null && !thirdRank.getProfileImage().isEmpty()){
                    Glide.with(this).load(thirdRank.getProfileImage()).error(R.drawable.ic_user).into(thirdProfile);
                }else{
                    Glide.with(this).load(R.drawable.ic_user).error(R.drawable.ic_user).into(thirdProfile);
                }
            }
            //Self Rank
            if (selfRank != null) {
                txtSelfName.setText(selfRank.getName());
                txtSelfPoints.setText(getString(R.string.leader_board_pts,selfRank.getPoints()));
                // Only the self row shows its rank, set as the raw string from the response.
                txtSelfRank.setText(selfRank.getRank());
                if (selfRank.getProfileImage() != null && !selfRank.getProfileImage().isEmpty()){
                    Glide.with(this).load(selfRank.getProfileImage()).error(R.drawable.ic_user).into(selfProfile);
                }else{
                    Glide.with(this).load(R.drawable.ic_user).error(R.drawable.ic_user).into(selfProfile);
                }
            }

            // A new adapter is built over the filtered list each time a response arrives.
            leaderBoardListAdapter = new LeaderBoardListAdapter(this,leaderBoardDataArrayList);
            leaderBoardList.setAdapter(leaderBoardListAdapter);

        }else{
            // A null or empty list shows an alert whose OK button leaves the screen, because
            // isBack is true.
            handleData("Data Not Available.",true);
        }
    }

    /**
     * Always dismisses the progress dialog first. If an alert is already showing, that alert is
     * dismissed and this message is not shown; otherwise a new alert is built and stored in
     * alertDialog.
     */
    private void handleData(String msg, final boolean isBack) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the empty-data case passes true. Error alerts keep the user on
                            // the screen.
                            if (isBack){
                               onBackPressed();
                            }
                        }
                    }).show();
        }
    }

    /** The pending request is cancelled and its progress dialog closed with the screen. */
    @Override
    protected void onDestroy() {
        // cancel() makes Retrofit call onFailure with isCanceled() true, and that branch returns
        // without showing an alert.
        if (call != null) {
            call.cancel();
        }
        // Dismissed here so no progress dialog is left attached to the destroyed activity's
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
