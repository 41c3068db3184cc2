/*
 * Shows the user's badges or scratch cards, chosen by the "data" intent extra. onCreate reads the
 * stored user JSON for the user id, applies the saved night mode, then calls getBadges or
 * getScratchCards. Each of these posts the user id to the gamify service and splits the reply into
 * achieved items (horizontal list) and upcoming items not yet achieved. A scratch card passed in
 * the "scratchcard" extra opens in a popup, and revealing it leads to onRevealed, which marks the
 * card scratched, asks for the bonus and reloads the card lists. The fields map and gamifyMap hold
 * headers and body values shared by every request, so each call clears and refills them first.
 */
package com.valvotia.loyalty.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.valvotia.loyalty.Adapter.AchievedAdapter;
import com.valvotia.loyalty.Adapter.AchievedScratchCardsAdapter;
import com.valvotia.loyalty.Adapter.UpcomingAdapter;
import com.valvotia.loyalty.Adapter.UpcomingScratchCardsAdapter;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ComputeScratchBonusModel;
import com.valvotia.loyalty.Model.GamifyModel;
import com.valvotia.loyalty.Model.ScratchCardModel;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ScratchView.IRevealListener so that whichever scratch view showScratchCard makes
 * visible reports its scratch progress and reveal back to this activity.
 */
public class AccomplishmentsActivity extends AppCompatActivity implements ScratchView.IRevealListener {
    /**
     * The one error dialog on screen, replaced by each handleData call.
     */
    AlertDialog alertDialog;
    PreferenceHelper preferenceHelper;
    ProgressDialog progressDialog;

    @BindView(R.id.upcomingList)
    RecyclerView upcomingList;
    @BindView(R.id.accomplishmentsList)
    RecyclerView achievedList;

    ArrayList<GamifyModel.goals.incentives> badges;
    /**
     * After the response arrives this is the same list object as badges, so filtering it also
     * changes badges.
     */
    ArrayList<GamifyModel.goals.incentives> upcomingBadges;
    ArrayList<GamifyModel.goals.achieved> achievedBadges;
    UpcomingAdapter upcomingAdapter;
    AchievedAdapter achievedAdapter;
    AchievedScratchCardsAdapter achievedScratchAdapter;
    UpcomingScratchCardsAdapter upcomingScratchCardsAdapter;

    /**
     * gamifyService is built in onCreate and used for all four requests in this class.
     */
    GetDataService service, gamifyService;
    UserResponse user;

    /**
     * map holds request headers and gamifyMap the JSON body fields; both are reused by every
     * request, so each caller clears them before filling.
     */
    Map<String, String> map;
    Map<String, Integer> gamifyMap;

    /**
     * data decides the mode: "badge" or "scratchcard".
     */
    String data,userJson,userId,title;
    boolean nightMode,flag;
    int nightModeFlag;

    /**
     * One scratch view per card tier in the popup; all start hidden, and showScratchCard makes
     * only the one whose name matches visible.
     */
    ScratchView bronzeScratchView;
    ScratchView silverScratchView;
    ScratchView goldScratchView;
    ScratchView platinumScratchView;
    ScratchView diamondScratchView;
    ScratchView professionalScratchView;
    ScratchView gmTrustedScratchView;
    ImageView close;
    ImageView scratchedImage;

    /**
     * Set by showScratchCard and read by onRevealed, so a reveal always refers to the card last
     * shown.
     */
    String userIncentiveId,scratchCardName;
    ArrayList<ScratchCardModel.goals.incentives> scratchCards;
    ArrayList<ScratchCardModel.goals.achieved> achievedScratchCards;
    ArrayList<ScratchCardModel.goals.incentives> upcomingScratchCards;
    ScratchCardModel.goals.achieved scratchCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accomplishments);

        // Must follow setContentView, since binding looks up achievedList and upcomingList in the
        // inflated layout.
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        preferenceHelper = new PreferenceHelper(getApplicationContext());

        // The user was saved to preferences as JSON under "user_data"; its id goes into every
        // request body below.
        Gson gson = new Gson();
        userJson = preferenceHelper.getString("user_data");
        Type type = new TypeToken<UserResponse>() {}.getType();
        user = gson.fromJson(userJson, type);
        userId = user.getUserId();

        // A card passed in by the caller pops up straight away, alongside the lists loaded below.
        if (getIntent().getExtras() != null && getIntent().hasExtra("scratchcard")) {
            scratchCard = getIntent().getParcelableExtra("scratchcard");
            if(scratchCard != null){
                showScratchCard(scratchCard);
            }
        }

        nightModeFlag = preferenceHelper.getInt("night_mode");

        if (getIntent().getExtras() != null)
            data = getIntent().getStringExtra("data");

        // The stored flag is a Configuration night-mode value; any other value is written back as
        // UI_MODE_NIGHT_NO and the light theme is used.
        switch (nightModeFlag) {
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                setTheme(R.style.darkTheme);
                nightMode = true;
                break;

            default:
                preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;
                break;
        }

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Action bar background follows the theme: black in night mode, white otherwise.
        if (nightMode) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }

        ImageView btnBack = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        TextView titleText = getSupportActionBar().getCustomView().findViewById(R.id.title_text);

        // Achieved items scroll sideways and upcoming ones down; scratch card mode later swaps the
        // upcoming list to a two-column grid.
        achievedList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        upcomingList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        edit.setVisibility(View.GONE);

        btnBack.setOnClickListener(view -> onBackPressed());

        // Created here before either loader runs, because the loaders clear and fill them.
        map = new HashMap<>();
        gamifyMap = new HashMap<>();
        gamifyService = RetrofitClientInstance.getGamifyInstance().create(GetDataService.class);

        // A data value other than "badge" or "scratchcard" loads nothing and leaves title null.
        if (data.equals("badge")) {
            getBadges();
            title = "My Badges";
        }else if (data.equals("scratchcard")) {
            getScratchCards();
            title = "My Scratch Cards";
        }

        titleText.setText(title);
    }

    /**
     * Loads badges: shows a progress dialog, posts {"user_id": id} with the read header, then
     * fills both lists from the reply. Without a network connection it only shows the internet
     * error dialog.
     */
    private void getBadges() {
        if (NetworkConnectivity.isNetworkAvailable(getApplicationContext())) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progressbar_dialog);
            } catch (Exception e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }

            // Cleared because getScratchCards and onRevealed fill the same maps.
            if (!gamifyMap.isEmpty())
                gamifyMap.clear();

            if (!map.isEmpty())
                map.clear();

            // userId must be a decimal integer string; Integer.parseInt throws otherwise. For user
            // id "42" the body below becomes {"user_id":42}.
            gamifyMap.put("user_id", Integer.parseInt(userId));
            map.put("Authorization", "YOUR_READ_API_KEY");

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(gamifyMap).toString());

            gamifyService.getBadge(map, body).enqueue(new Callback<GamifyModel>() {
                @Override
                public void onResponse(@NonNull Call<GamifyModel> call, @NonNull Response<GamifyModel> response) {
                    // Dismissed first so the spinner closes whatever the outcome.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A non-2xx status, or a reply whose success flag is false, shows the API
                    // error dialog.
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            badges = new ArrayList<>();
                            badges = response.body().getGoals().getIncentives();
                            achievedBadges = response.body().getGoals().getAchieved();

                            upcomingBadges = badges;
                            // Streams and removeIf need API 24, so below that the lists stay empty
                            // even on success.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // collect the incentive ids of the achieved badges
                                Set<String> achievedIncentiveIDs = achievedBadges.stream().map(GamifyModel.goals.achieved::getIncentiveId)
                                        .collect(Collectors.toSet());

                                // remove the already achieved badges from the upcoming list
                                upcomingBadges.removeIf(item -> achievedIncentiveIDs.contains(item.getIncentiveId()));

                                // Moves the first achieved badge to the end, e.g. [A, B, C]
                                // becomes [B, C, A]; zero or one badge is left as is.
                                if(achievedBadges.size() > 1) {
                                    achievedBadges.add(achievedBadges.get(0));
                                    achievedBadges.remove(0);
                                }

                                achievedAdapter = new AchievedAdapter(achievedBadges, AccomplishmentsActivity.this);
                                achievedList.setAdapter(achievedAdapter);

                                // Upcoming badges are shown in reverse reply order, e.g. incentive
                                // ids 1..5 with 3 and 5 achieved leave [1, 2, 4], shown as [4, 2,
                                // 1].
                                Collections.reverse(upcomingBadges);
                                upcomingAdapter = new UpcomingAdapter(upcomingBadges, AccomplishmentsActivity.this);
                                upcomingList.setAdapter(upcomingAdapter);
                            }
                        } else
                            handleData(getString(R.string.api_error));
                    }else
                        handleData(getString(R.string.api_error));
                }

                @Override
                public void onFailure(@NonNull Call<GamifyModel> call, @NonNull Throwable t) {
                    // On a network or parsing failure the spinner closes and the API error dialog
                    // appears.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Same flow as getBadges against the scratch card endpoint; it also runs again after a bonus
     * is computed, so the lists are rebuilt each time.
     */
    private void getScratchCards() {
        if (NetworkConnectivity.isNetworkAvailable(getApplicationContext())) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progressbar_dialog);
            } catch (Exception e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }

            if (!gamifyMap.isEmpty())
                gamifyMap.clear();

            if (!map.isEmpty())
                map.clear();

            gamifyMap.put("user_id", Integer.parseInt(userId));
            map.put("Authorization", "YOUR_READ_API_KEY");

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(gamifyMap).toString());

            gamifyService.getScratchCard(map, body).enqueue(new Callback<ScratchCardModel>() {
                @Override
                public void onResponse(@NonNull Call<ScratchCardModel> call, @NonNull Response<ScratchCardModel> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            scratchCards = new ArrayList<>();
                            scratchCards = response.body().getGoals().getIncentives();
                            achievedScratchCards = response.body().getGoals().getAchieved();

                            // As with badges, upcomingScratchCards and scratchCards are the same
                            // list, filtered in place to drop cards whose incentive id is already
                            // achieved.
                            upcomingScratchCards = scratchCards;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // collect the incentive ids of the achieved scratch cards
                                Set<String> achievedIncentiveIDs = achievedScratchCards.stream().map(ScratchCardModel.goals.achieved::getIncentiveId)
                                        .collect(Collectors.toSet());

                                // remove the already achieved scratch cards from the upcoming list
                                upcomingScratchCards.removeIf(item -> achievedIncentiveIDs.contains(item.getIncentiveId()));

                                PagerSnapHelper snapHelper = new PagerSnapHelper();

                                // Upcoming cards are reversed like badges, but achieved cards keep
                                // reply order.
                                Collections.reverse(upcomingScratchCards);
                                // Replaces the vertical layout from onCreate with a two-column
                                // grid for the card tiles.
                                upcomingList.setLayoutManager(new GridLayoutManager(AccomplishmentsActivity.this, 2));
                                upcomingScratchCardsAdapter = new UpcomingScratchCardsAdapter(upcomingScratchCards, AccomplishmentsActivity.this);

                                achievedScratchAdapter = new AchievedScratchCardsAdapter(achievedScratchCards, AccomplishmentsActivity.this);

                                achievedList.setAdapter(achievedScratchAdapter);
                                upcomingList.setAdapter(upcomingScratchCardsAdapter);
                            }
                        } else
                            handleData(getString(R.string.api_error));
                    } else
                        handleData(getString(R.string.api_error));
                }

                @Override
                public void onFailure(@NonNull Call<ScratchCardModel> call, @NonNull Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Shows response as the message of a one-button dialog titled with the app name. Any open
     * dialog is closed first, so at most one stays on screen; an exception while building or
     * showing it is dropped and no dialog appears.
     */
    private void handleData(String response) {
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
            alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(response)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a full-screen, transparent popup for one achieved card. Its jsonData list must have at
     * least one entry, since every read uses get(0).
     */
    public void showScratchCard(ScratchCardModel.goals.achieved scratchCard) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.scratchcard_popup);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        close = dialog.findViewById(R.id.close);
        scratchedImage = dialog.findViewById(R.id.scratchedImage);
        bronzeScratchView = dialog.findViewById(R.id.bronzeScratchView);
        silverScratchView = dialog.findViewById(R.id.silverScratchView);
        goldScratchView = dialog.findViewById(R.id.goldScratchView);
        platinumScratchView = dialog.findViewById(R.id.platinumScratchView);
        diamondScratchView = dialog.findViewById(R.id.diamondScratchView);
        professionalScratchView = dialog.findViewById(R.id.professionalScratchView);
        gmTrustedScratchView = dialog.findViewById(R.id.gmTrustedScratchView);

        // Kept in fields so that onRevealed can build its requests after the user scratches.
        scratchCardName = scratchCard.getJsonData().get(0).getName();
        userIncentiveId = scratchCard.getUsersIncentiveID();

        close.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // Picks the scratch view by the card's name; a name matching no case shows no scratch
        // view, only the image below.
        switch (scratchCard.getJsonData().get(0).getName()) {
            case "Bronze Scratch Card":
                bronzeScratchView.setVisibility(View.VISIBLE);
                bronzeScratchView.setRevealListener(this);
                break;

            case "Silver Scratch Card":
                silverScratchView.setVisibility(View.VISIBLE);
                silverScratchView.setRevealListener(this);
                break;

            case "Gold Scratch Card":
                goldScratchView.setVisibility(View.VISIBLE);
                goldScratchView.setRevealListener(this);
                break;

            case "Platinum Scratch Card":
                platinumScratchView.setVisibility(View.VISIBLE);
                platinumScratchView.setRevealListener(this);
                break;

            case "Diamond Scratch Card":
                diamondScratchView.setVisibility(View.VISIBLE);
                diamondScratchView.setRevealListener(this);
                break;

            case "Professional Scratch Card":
                professionalScratchView.setVisibility(View.VISIBLE);
                professionalScratchView.setRevealListener(this);
                break;

            case "GM Trusted Scratch Card":
                gmTrustedScratchView.setVisibility(View.VISIBLE);
                gmTrustedScratchView.setRevealListener(this);
                break;
        }

        // Loads the card's after-scratch image into scratchedImage, resized to its bounds and
        // center-cropped.
        Picasso.with(this)
                .load(scratchCard.getJsonData().get(0).getUrlModel().getAfterScratched())
                .fit().centerCrop()
                .into(scratchedImage);

        scratchedImage.setVisibility(View.VISIBLE);

        dialog.show();
    }

    /**
     * Runs when a scratch view reveals. It first patches the incentive as scratched with body
     * {"UsersIncentiveID": id, "UserRewardData": {"UserId", "isscratch": "TRUE",
     * "scratchcardname"}}, then on success posts the same reward object wrapped as {"data": [ ...
     * ]} to compute the bonus, and finally reloads the scratch card lists.
     */
    @Override
    public void onRevealed(ScratchView scratchView) {
        JSONObject jsonObject = new JSONObject();

        // Cleared so the write header replaces the read header left by the loaders.
        if (!map.isEmpty())
            map.clear();

        map.put("Authorization", "YOUR_WRITE_API_KEY");

        JSONObject obj = new JSONObject();

        // A JSONException here is only printed, and the request still goes out with whatever keys
        // were added.
        try {
            obj.put("UserId", userId);
            obj.put("isscratch", "TRUE");
            obj.put("scratchcardname", scratchCardName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("UsersIncentiveID", userIncentiveId);
            jsonObject.put("UserRewardData", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        gamifyService.patchScratchCard(map, body).enqueue(new Callback<GamifyModel>() {
            @Override
            public void onResponse(Call<GamifyModel> call, Response<GamifyModel> response) {
                // A non-2xx status or empty body is ignored without a dialog; only a reply whose
                // success flag is false shows the error.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess()) {
                        // Refilled because the same shared map may have been changed since the
                        // first request.
                        if (!map.isEmpty())
                            map.clear();

                        map.put("Authorization", "YOUR_WRITE_API_KEY");

                        JSONArray dataArray = new JSONArray();

                        JSONObject obj = new JSONObject();
                        JSONObject jsonObject = new JSONObject();

                        try {
                            obj.put("UserId", userId);
                            obj.put("isscratch", "TRUE");
                            obj.put("scratchcardname", scratchCardName);
                            dataArray.put(obj);
                            jsonObject.put("data", dataArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                        gamifyService.computeScratchBonus(map, body).enqueue(new Callback<ComputeScratchBonusModel>() {
                            @Override
                            public void onResponse(Call<ComputeScratchBonusModel> call, Response<ComputeScratchBonusModel> response) {
                                // A failed status, empty body or null result is ignored; an empty
                                // result shows the error dialog.
                                if (response.isSuccessful() && response.body() != null && response.body().getResult() != null) {
                                    if(response.body().getResult().size() > 0) {
                                        // Only when the first result carries points are the lists
                                        // reloaded; empty points leave the screen unchanged.
                                        if (!response.body().getResult().get(0).getPoints().isEmpty()) {
                                            getScratchCards();
                                        }
                                    }else
                                        handleData(getString(R.string.api_error));
                                }
                            }

                            @Override
                            public void onFailure(Call<ComputeScratchBonusModel> call, Throwable t) {
                                handleData(getString(R.string.api_error));
                            }
                        });
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<GamifyModel> call, Throwable t) {
                handleData(getString(R.string.api_error));
            }
        });
    }

    /**
     * percent is compared as a fraction: at 0.6 or more, e.g. 0.65, reveal() is called to uncover
     * the rest of the card.
     */
    @Override
    public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {
        if (percent >= 0.6) {
            scratchView.reveal();
        }
    }
}
