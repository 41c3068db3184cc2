/*
 * Shows the home screen for a signed-in user. On creation it wires cards and buttons to other
 * activities, fills a branding image slider and starts a catalogue request and a user-profile
 * request. A successful profile answer fills the points views and progress bar, caches user values
 * in PreferenceHelper, and sets the KYC card and the refer-and-earn gate. It then starts the level
 * and badge requests and, when the stored device id differs, a profile update. All requests reuse
 * the header map `map`, and the gamify ones also reuse the body map `gamifyMap`; each method
 * clears these before filling them. Each Retrofit callback returns early once the fragment is no
 * longer added, and errors go to handleData.
 */
package com.valvotia.loyalty.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.valvotia.loyalty.Activity.AboutUsActivity;
import com.valvotia.loyalty.Activity.AccomplishmentsActivity;
import com.valvotia.loyalty.Activity.BrandingWebViewActivity;
import com.valvotia.loyalty.Activity.CatalogueDetailActivity;
import com.valvotia.loyalty.Activity.EditProfileActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Activity.LeaderBoardActivity;
import com.valvotia.loyalty.Activity.ReferEarnActivity;
import com.valvotia.loyalty.Activity.SpinAndWinActivity;
import com.valvotia.loyalty.Adapter.CatalogueListAdapter;
import com.valvotia.loyalty.Adapter.LevelAdapter;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.BadgesModel;
import com.valvotia.loyalty.Model.BrandingResponse;
import com.valvotia.loyalty.Model.CatalogueDataResponse;
import com.valvotia.loyalty.Model.CatalogueResponse;
import com.valvotia.loyalty.Model.GamifyModel;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.ncorti.slidetoact.SlideToActView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

/**
 * The slider click and page change interfaces are implemented only as empty methods. Slide clicks
 * are handled by the listeners that setImage attaches to each slide, and onCreateView registers
 * this fragment as the page listener.
 */
public class NewHomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    View view;
    TextView points;
    TextView currentPoints;
    TextView see_all;
    TextView txtKYCStatus, txtProfilePage;
    TextView lifetimePoints;
    TextView lifeTimePointsText;
    RecyclerView catalogueList;
    RecyclerView rewardsList;
    TextView btnReferEarn;
    CardView approvedLayout;
    ImageView arrow;
    ProgressBar progressBar;
    GetDataService service, testService, gamifyService, service1;
    PreferenceHelper preferenceHelper;
    Context context;
    SlideToActView slideToView;
    String token, fcmToken, phoneNumber;
    /**
     * Header map shared by every Retrofit request method here. Each method clears it and puts in
     * its own headers, so its contents belong to whichever request was built last.
     */
    Map<String, String> map;
    /**
     * Body values for the gamify requests, turned into a JSON object; the shown code only ever
     * puts user_id in it.
     */
    Map<String, Integer> gamifyMap;
    ArrayList<CatalogueResponse> catalogueResponseArrayList;
    CatalogueListAdapter catalogueListAdapter;
    /**
     * Last user loaded by getProfileDetailsApi. It stays null until a profile answer with code 1
     * arrives, and onResume refreshes only once it is set.
     */
    UserResponse user;
    AlertDialog alertDialog;
    Dialog mDialog;
    LinearLayout rankLayout;
    ImageView verifyImg;
    CardView viewYourAccomplishments, badgeCard;
    ArrayList<BadgesModel.BadgeData> badgeData;
    LinearLayout spinAndWinLayout;
    FloatingActionButton spinAndWin;
    /**
     * Static Context set from getActivity() in onCreateView; setImage builds every slider view
     * with it.
     */
    public static Context activity;

    private static SliderLayout imageSlider;
    /**
     * Bundled drawables that setImage shows when it is given a null or empty list of remote
     * images.
     */
    static ArrayList<Integer> brandingList;
    static DefaultSliderView defaultSliderView;
    private GamifyModel.goals.achieved badge;
    /**
     * Level number, first parsed from the profile's user level and later overwritten by getLevels
     * from the first achieved goal name. It is passed to LevelAdapter and sets the scroll target.
     */
    int userLevel;
    /**
     * Parsed from the profile's user id and sent as user_id in both gamify requests; it is 0 until
     * a profile has loaded.
     */
    private int userId;
    private String section;
    String userLevelString;
    GamifyModel.goals.achieved achieved;

    ImageView trophyImage;
    TextView trophyName;
    ArrayList<GamifyModel.goals> levels;

    ArrayList<GamifyModel.goals.incentives> incentives;
    /**
     * Set to true only by a profile whose call, Aadhaar and PAN checks all pass; the
     * refer-and-earn button reads it.
     */
    boolean approveFlag;
    TextView kycDesc;
    TextView txtLifetimePoints;
    private String redirectUrl;

    LevelAdapter levelAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_new_home, container, false);

        see_all = view.findViewById(R.id.see_all);
        catalogueList = view.findViewById(R.id.catalogue_list);
        progressBar = view.findViewById(R.id.progressBar);
        points = view.findViewById(R.id.points);
        verifyImg = view.findViewById(R.id.verify_img);
        currentPoints = view.findViewById(R.id.currentPoints);
        lifeTimePointsText = view.findViewById(R.id.totalPointsText);
        lifetimePoints = view.findViewById(R.id.totalPoints);
        slideToView = view.findViewById(R.id.slideToView);
        // When the slide completes, the slider shows the renew drawable and keeps that icon
        // unrotated.
        slideToView.setCompleteIcon(R.drawable.renew);
        slideToView.setRotateIcon(false);
        trophyName = view.findViewById(R.id.trophyName);
        trophyImage = view.findViewById(R.id.trophyImage);
        rewardsList = view.findViewById(R.id.rewardsList);
        txtKYCStatus = view.findViewById(R.id.txt_kyc_pending);
        txtProfilePage = view.findViewById(R.id.txt_profile_page);
        btnReferEarn = view.findViewById(R.id.btn_refer_earn);
        kycDesc = view.findViewById(R.id.kyc_text_desc);
        rankLayout = view.findViewById(R.id.rank_layout);
        approvedLayout = view.findViewById(R.id.layout_1);
        imageSlider = view.findViewById(R.id.pager);
        txtLifetimePoints = view.findViewById(R.id.lifetime_points);
        arrow = view.findViewById(R.id.arrow);
        // The KYC card and its arrow stay hidden until the profile answer says whether
        // verification is complete.
        approvedLayout.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        viewYourAccomplishments = view.findViewById(R.id.viewYourAccomplishments);
        badgeCard = view.findViewById(R.id.badgeCard);
        context = getContext();
        activity = getActivity();
        // Page changes are reported to the empty listener methods at the end of this class.
        imageSlider.addOnPageChangeListener(this);
        rewardsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The fallback list is rebuilt on each view creation, so the static list never holds
        // duplicates across instances.
        brandingList = new ArrayList<>();
        brandingList.add(R.drawable.brand1);
        brandingList.add(R.drawable.brand2);
        brandingList.add(R.drawable.brand3);
        brandingList.add(R.drawable.brand4);
        preferenceHelper = new PreferenceHelper(getContext());
        // Each service comes from a different Retrofit instance. service carries user details and
        // profile edits, service1 carries branding and catalogue, and gamifyService carries levels
        // and badges.
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        service1 = RetrofitClientInstance.getRetrofitInstance2().create(GetDataService.class);
        testService = RetrofitClientInstance.testRetrofitInstance().create(GetDataService.class);
        gamifyService = RetrofitClientInstance.getGamifyInstance().create(GetDataService.class);
        // The token is read once here. Every later user request in this fragment sends this copy
        // in its token header.
        token = preferenceHelper.getString("user_token");

        lifeTimePointsText.setText(getContext().getString(R.string.lifetimePoints));

        phoneNumber = preferenceHelper.getString("phone_number");
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        catalogueList.setLayoutManager(manager);
        catalogueResponseArrayList = new ArrayList<>();
        map = new HashMap<>();
        gamifyMap = new HashMap<>();
        spinAndWinLayout = view.findViewById(R.id.spinAndWinLayout);
        spinAndWin = view.findViewById(R.id.spinAndWin);
        // Opens the spin-and-win screen through the host activity.
        spinAndWin.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SpinAndWinActivity.class);
            getActivity().startActivity(intent);
        });
        // Opens profile editing with page=true and the slide-up animation. The cast requires the
        // host activity to be a HomeScreenActivity.
        approvedLayout.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), EditProfileActivity.class);
            intent.putExtra("page", true);
            startActivity(intent);
            ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        });
        // A full slide opens the schemes page. onResume resets the slider, so it can be slid again
        // after returning.
        slideToView.setOnSlideCompleteListener(slideToActView -> {
            Intent intent = new Intent(getContext(), AboutUsActivity.class);
            intent.putExtra("page", "Schemes");
            startActivity(intent);
            ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        });
        // Both cards open AccomplishmentsActivity and differ only in the data extra: scratchcard
        // here, badge below.
        viewYourAccomplishments.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), AccomplishmentsActivity.class);
            intent.putExtra("data", "scratchcard");
            startActivity(intent);
        });
        badgeCard.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), AccomplishmentsActivity.class);
            intent.putExtra("data", "badge");
            startActivity(intent);
        });
        btnReferEarn.setOnClickListener(view -> {
            // approveFlag stays false until a fully verified profile arrives, so a tap before the
            // profile loads also gets the warning dialog.
            if (approveFlag) {
                startActivity(new Intent(getContext(), ReferEarnActivity.class));
                ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            } else {
                // A new transparent dialog is built on every tap and kept in mDialog, so both
                // buttons below dismiss this latest one.
                mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
                mDialog.setContentView(R.layout.reward_popup);
                TextView msg = mDialog.findViewById(R.id.txt_msg);
                msg.setText(getContext().getString(R.string.refer_warning));
                TextView cancel = mDialog.findViewById(R.id.cancel);
                TextView editProfile = mDialog.findViewById(R.id.edit);
                // The animation style is put on the window before show(), so the opening animation
                // already uses it.
                mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                mDialog.show();
                cancel.setOnClickListener(v -> mDialog.dismiss());
                editProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        Intent intent = new Intent(getContext(), EditProfileActivity.class);
                        intent.putExtra("page", true);
                        startActivity(intent);
                        // Unlike the other transitions here, this one goes through getActivity()
                        // and needs no cast.
                        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                });
            }

        });
        rankLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), LeaderBoardActivity.class));
            ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        });

        // Does nothing while the filtered catalogue list is empty; otherwise it passes the whole
        // list as the data extra.
        see_all.setOnClickListener(v -> {
            if (catalogueResponseArrayList.size() > 0) {
                Intent intent = new Intent(getContext(), CatalogueDetailActivity.class);
                intent.putExtra("data", catalogueResponseArrayList);
                startActivity(intent);
            }
        });
        // Slides are built on the main thread (views may not be touched from another) from the
        // list HomeScreenActivity holds. When that list is null, setImage is not called here, so
        // the bundled fallback images are not shown either.
        if (HomeScreenActivity.brandingImagesArrayList != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    setImage(HomeScreenActivity.brandingImagesArrayList);

                }
            });
        }
        // Both requests are enqueued at once, and their answers may arrive in either order; they
        // fill different views.
        callCatalogueApi();
        getProfileDetailsApi();
        return view;
    }


    /**
     * Fetches branding images through service1. A body status of 200 sends the images to setImage,
     * while other answers and failures show a message. Whatever the outcome, once a reply or
     * failure arrives while the fragment is still added, the profile is loaded. With no network it
     * only shows the internet error and does not load the profile.
     */
    private void callBrandingApi() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            final Call<BrandingResponse> call = service1.getBranding();
            call.enqueue(new Callback<BrandingResponse>() {
                @Override
                public void onResponse(Call<BrandingResponse> call, final Response<BrandingResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // The status code inside the body is checked apart from the HTTP status,
                        // so an HTTP success with another body code shows the body's message.
                        if (response.body().getStatusCode() == 200) {
                            new Thread() {
                                @Override
                                public void run() {
                                    setImage(response.body().getBrandingImagesArrayList());

                                }
                            }.start();

                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {

                        handleData(getString(R.string.api_error));
                    }
                    // The profile is loaded after branding on success and on error alike.
                    getProfileDetailsApi();
                }

                @Override
                public void onFailure(Call<BrandingResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }

                    handleData(getString(R.string.api_error));
                    getProfileDetailsApi();
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }


    /**
     * Adds one slide per remote image, and each slide opens its redirect URL in
     * BrandingWebViewActivity when clicked. A null or empty list falls back to the bundled
     * drawables, whose slides have no click action. Either way it then sets the transformer, hides
     * the page indicator and sets the auto-cycle interval.
     */
    public void setImage(ArrayList<BrandingResponse.BrandingImages> brandingImagesArrayList) {
        if (brandingImagesArrayList != null && brandingImagesArrayList.size() > 0) {
            for (int i = 0; i < brandingImagesArrayList.size(); i++) {
                defaultSliderView = new DefaultSliderView(activity);
                try {
                    // The index is copied into a local because the anonymous listener can capture
                    // only effectively final variables.
                    final int finalI = i;
                    defaultSliderView
                            .image(brandingImagesArrayList.get(i).getImage())
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    // A slide whose image has no redirect URL ignores clicks.
                                    if (brandingImagesArrayList.get(finalI).getRedirectUrl() != null) {
                                        Intent intent = new Intent(getActivity(), BrandingWebViewActivity.class);
                                        intent.putExtra("brandingUrl", brandingImagesArrayList.get(finalI).getRedirectUrl());
                                        getActivity().startActivity(intent);
                                    }
                                }
                            })
                            .getPicasso();
                    imageSlider.addSlider(defaultSliderView);
                } catch (Exception ex) {
                    throw ex;
                }
                imageSlider.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            for (int i = 0; i < brandingList.size(); i++) {
                defaultSliderView = new DefaultSliderView(activity);
                try {
                    defaultSliderView
                            .image(brandingList.get(i))
                            .setScaleType(BaseSliderView.ScaleType.Fit).getPicasso();
                    imageSlider.addSlider(defaultSliderView);
                } catch (Exception ex) {
                    throw ex;
                }
                imageSlider.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The three settings below run after the slides are added, whichever branch filled them.
        imageSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        imageSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        // 5000 ms pass between automatic page changes, which run only between onStart and onStop.
        imageSlider.setDuration(5000);
    }


    /**
     * Loads the user with the stored token. On code 1 it caches values, fills the points, level
     * and KYC views, and starts getLevels, getBadge and, when needed, callEditProfileApi. It is
     * called from onCreateView, after branding, and on each onResume once a user has loaded.
     */
    private void getProfileDetailsApi() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            // map is shared with the other request methods, so it is emptied before this request's
            // two headers go in.
            if (!map.isEmpty()) {
                map.clear();
            }

            map.put("Content-Type", "application/json");
            map.put("token", token);
            final Call<ApiResponse> call = service.getUserDetails(map);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (response.body().getCode() == 1) {
                            user = response.body().getUserData();
                            userLevelString = user.getUserLevel();
                            try {
                                // When the level is not a number, userLevel keeps its previous
                                // value, which is 0 before any level has been read.
                                userLevel = Integer.parseInt(userLevelString);
                            } catch (Exception e) {
                                // Not a number.
                            }
                            // The whole user is kept as JSON under user_data; callEditProfileApi
                            // later overwrites the same key with the user it gets back.
                            Gson gson = new Gson();
                            String json = gson.toJson(user);
                            preferenceHelper.setString("user_data", json);
                            // userId has to be set before getLevels and getBadge run below,
                            // because both send it as user_id.
                            userId = Integer.parseInt(user.getUserId());

                            // A null redeemed total is stored as the string 0 rather than null;
                            // the earned total below follows the same rule.
                            if (user.getTotalReedemedPoints() == null) {
                                preferenceHelper.setString("total_redeemed_points", "0");
                            } else {
                                preferenceHelper.setString("total_redeemed_points", user.getTotalReedemedPoints());
                            }

                            if (user.getTotalEarnedPoints() == null) {
                                preferenceHelper.setString("earned_points", "0");
                            } else {
                                preferenceHelper.setString("earned_points", user.getTotalEarnedPoints());
                            }
                            // Redeemable points are stored and shown exactly as sent, with no null
                            // default like the totals above.
                            preferenceHelper.setString("total_points", response.body().getUserData().getTotalReedemablePoint());
                            preferenceHelper.setString("referral_code", response.body().getUserData().getReferalCode());
                            points.setText(response.body().getUserData().getTotalReedemablePoint());
                            // The two gamify requests are enqueued back to back. Both refill map
                            // and gamifyMap with the same entries.
                            getLevels();
                            getBadge();
                            currentPoints.setText(response.body().getUserData().getTotalReedemablePoint());
                            // A missing earned total shows as 0 in both lifetime views; either way
                            // both views become visible.
                            if (response.body().getUserData().getTotalEarnedPoints() != null) {
                                lifetimePoints.setText(response.body().getUserData().getTotalEarnedPoints());
                                lifeTimePointsText.setVisibility(View.VISIBLE);
                                lifetimePoints.setVisibility(View.VISIBLE);
                                txtLifetimePoints.setText(response.body().getUserData().getTotalEarnedPoints());
                            } else {
                                txtLifetimePoints.setText("0");
                                lifetimePoints.setText("0");
                                lifetimePoints.setVisibility(View.VISIBLE);
                                lifeTimePointsText.setVisibility(View.VISIBLE);
                            }
                            // The bar runs from 0 to Constants.MAXIMUM_POINTS, and ProgressBar
                            // clamps any larger value to that maximum. Points are parsed as a
                            // decimal and rounded, so 1249.5 shows as 1250.
                            progressBar.setMax(Constants.MAXIMUM_POINTS);
                            // The animated setProgress(int, boolean) exists from API 24, hence the
                            // check for an SDK above M (23); older devices set the value without
                            // animation.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                progressBar.setProgress((int) Math.round(Double.parseDouble(response.body().getUserData().getTotalReedemablePoint())), true);
                            } else {
                                progressBar.setProgress((int) Math.round(Double.parseDouble(response.body().getUserData().getTotalReedemablePoint())));
                            }

                            // The profile counts as verified only when call verification, Aadhaar
                            // and PAN are all true. Any false leaves the KYC card visible and
                            // refer-and-earn blocked.
                            if (response.body().getUserData().isCallverification() && response.body().getUserData().isAadharVerified() && response.body().getUserData().isPanVerified()) {
                                approvedLayout.setVisibility(View.GONE);
                                arrow.setVisibility(View.GONE);
                                approveFlag = true;
                                verifyImg.setImageResource(R.drawable.ic_verify);
                                txtKYCStatus.setText(R.string.kyc_approved_text);
                                txtProfilePage.setVisibility(View.GONE);
                                kycDesc.setText(R.string.kyc_complete_desc_text);
                                // The verified badge lives on the host activity as a static view
                                // and is toggled from here in both branches.
                                HomeScreenActivity.verified.setVisibility(View.VISIBLE);
                                // Clearing new_user stops the KYC guide from showing again once
                                // the user is verified.
                                preferenceHelper.setBoolean("new_user", false);
                            } else {
                                approvedLayout.setVisibility(View.VISIBLE);
                                arrow.setVisibility(View.VISIBLE);
                                approveFlag = false;
                                HomeScreenActivity.verified.setVisibility(View.GONE);
                                // While new_user is true and KYC is incomplete, the guide pointing
                                // at the KYC card appears on every profile load, including those
                                // from onResume. A tap anywhere dismisses it.
                                if (preferenceHelper.getBoolean("new_user")) {
                                    new GuideView.Builder(getActivity())
                                            .setTitle("Complete KYC")
                                            .setContentText("Click here to submit details & complete your KYC")
                                            .setTargetView(approvedLayout)
                                            .setDismissType(DismissType.anywhere)
                                            .setContentTextSize(12)
                                            .setTitleTextSize(16)
                                            .build()
                                            .show();
                                }
                            }
                            // A null device id, or one that differs from the stored Firebase token
                            // ignoring case, triggers a profile update that sends the token.
                            if (response.body().getUserData().getDeviceId() == null || !response.body().getUserData().getDeviceId().equalsIgnoreCase(preferenceHelper.getString("fire_base_token"))) {
                                callEditProfileApi();
                            }
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));

                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Sends the user type, phone number and Firebase token as a profile edit, and stores the
     * returned user under user_data. When no token is stored, it asks Firebase for one. That
     * listener runs later, so this request carries the value held now, and the fetched token is
     * saved for later calls.
     */
    private void callEditProfileApi() {
        if (NetworkConnectivity.isNetworkAvailable(context)) {
            if (!map.isEmpty()) {
                map.clear();
            }

            map.put("Content-Type", "application/json");
            map.put("token", token);
            ApiRequest apiRequest = new ApiRequest();
            // The user type sent is always electrician.
            apiRequest.setUserType("electrician");
            apiRequest.setPhoneNumber(preferenceHelper.getString("phone_number"));
            fcmToken = preferenceHelper.getString("fire_base_token");
            if (fcmToken == null || fcmToken.isEmpty()) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        fcmToken = task.getResult().getToken();
                        // Saved so that the next profile load compares the server's device id
                        // against this token.
                        preferenceHelper.setString("fire_base_token", fcmToken);
                    }
                });
            } else {
                Log.e("fcm token", "token available");
            }
            // fcmToken here is whatever was stored; it may still be null or empty when the
            // Firebase lookup above has not finished.
            apiRequest.setDeviceId(fcmToken);
            final Call<ApiResponse> call = service.editProfile(map, apiRequest);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // Only code 1 replaces the cached user; other codes show the body's
                        // message.
                        if (response.body().getCode() == 1) {
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body().getUserData());
                            preferenceHelper.setString("user_data", json);
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));

                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    private void callCatalogueApi() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            final Call<CatalogueDataResponse> responseCall = service1.getCatalogueData();
            responseCall.enqueue(new Callback<CatalogueDataResponse>() {
                @Override
                public void onResponse(Call<CatalogueDataResponse> call, Response<CatalogueDataResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            handleResponse(response.body().getCatalogueResponseArrayList());
                        } else {
                            handleData(getString(R.string.api_error));
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<CatalogueDataResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Asks the gamify service for the user's achieved goals and shows one of them as the trophy
     * through setBadge. A null or empty achieved list leaves the trophy views as they were.
     */
    private void getBadge() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            if (!gamifyMap.isEmpty()) {
                gamifyMap.clear();
            }
            if (!map.isEmpty()) {
                map.clear();
            }
            // gamifyMap holds only user_id, so for user 42 the body is {"user_id":42}.
            gamifyMap.put("user_id", userId);
            // The gamify service takes its key in the Authorization header rather than the user
            // token.
            map.put("Authorization", "YOUR_GAMIFY_API_KEY");
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(gamifyMap)).toString());
            final Call<GamifyModel> getBadges = gamifyService.getBadge(map, body);
            getBadges.enqueue(new Callback<GamifyModel>() {
                @Override
                public void onResponse(Call<GamifyModel> call, Response<GamifyModel> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            if (response.body().getGoals().getAchieved() != null && response.body().getGoals().getAchieved().size() > 0) {
                                // With two or more achieved goals the second is shown, and with
                                // exactly one the first. For goals A, B and C the badge is B.
                                if (response.body().getGoals().getAchieved().size() > 1) {
                                    badge = response.body().getGoals().getAchieved().get(1);
                                } else {
                                    badge = response.body().getGoals().getAchieved().get(0);
                                }
                                if (badge != null) {
                                    setBadge(badge);
                                }

                            }
                        } else {
                            handleData(getString(R.string.api_error));
                        }
                    } else {
                        handleData(getString(R.string.api_error));

                    }
                }

                @Override
                public void onFailure(Call<GamifyModel> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Reads the user's level from the first achieved goal's name, binds the incentives to
     * rewardsList through LevelAdapter, and scrolls that list toward the level. It overwrites the
     * userLevelString and userLevel set from the profile.
     */
    private void getLevels() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            if (!gamifyMap.isEmpty()) {
                gamifyMap.clear();
            }
            if (!map.isEmpty()) {
                map.clear();
            }
            gamifyMap.put("user_id", userId);
            map.put("Authorization", "YOUR_GAMIFY_API_KEY");
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(gamifyMap)).toString());
            final Call<GamifyModel> levels = gamifyService.getLevels(map, body);
            levels.enqueue(new Callback<GamifyModel>() {
                @Override
                public void onResponse(Call<GamifyModel> call, Response<GamifyModel> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            if (response.body().isSuccess() && response.body().getGoals().getAchieved() != null
                                    && response.body().getGoals().getAchieved().size() > 0) {
                                achieved = response.body().getGoals().getAchieved().get(0);
                                incentives = new ArrayList<>();
                                incentives = response.body().getGoals().getIncentives();
                                userLevelString = achieved.getJsonData().get(0).getName();
                                // Names are read as the word Level, a space and a number, so Level
                                // 4 becomes 4 and then userLevel 4.
                                userLevelString = userLevelString.replace("Level ", "");
                                userLevel = Integer.parseInt(userLevelString);
                                levelAdapter = new LevelAdapter(context, incentives, userLevel);
                                // Stable ids are set before the adapter is attached because
                                // RecyclerView refuses this change once it observes the adapter.
                                levelAdapter.setHasStableIds(true);
                                rewardsList.setAdapter(levelAdapter);
                                // The scroll runs 200 ms later on the current looper, after the
                                // adapter set just above has had a chance to lay out.
                                new Handler().postDelayed(() -> {
                                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                                        @Override
                                        protected int getHorizontalSnapPreference() {
                                            return LinearSmoothScroller.SNAP_TO_START;
                                        }
                                    };
                                    // Only levels above 2 scroll. For level 5 the target is
                                    // position 4, so positions are taken as level minus one.
                                    if (levelAdapter != null && userLevel > 2) {
                                        smoothScroller.setTargetPosition(userLevel - 1);
                                        rewardsList.getLayoutManager().startSmoothScroll(smoothScroller);
                                    }
                                }, 200);

                            }
                        } else {
                            handleData(getString(R.string.api_error));
                        }
                    } else {
                        handleData(getString(R.string.api_error));

                    }
                }

                @Override
                public void onFailure(Call<GamifyModel> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Keeps only items whose category equals Catalogue, ignoring case, and shows them through a
     * new CatalogueListAdapter. An empty answer changes nothing, so the previous list and adapter
     * stay. A non-empty answer with no catalogue items shows an empty list.
     */
    private void handleResponse(ArrayList<CatalogueResponse> catalogueResponse) {
        if (catalogueResponse.size() > 0) {
            if (!catalogueResponseArrayList.isEmpty()) {
                catalogueResponseArrayList.clear();
            }
            for (int i = 0; i < catalogueResponse.size(); i++) {
                if (catalogueResponse.get(i).getCategory().equalsIgnoreCase("Catalogue")) {
                    catalogueResponseArrayList.add(catalogueResponse.get(i));
                }
            }

            catalogueListAdapter = new CatalogueListAdapter(getContext(), catalogueResponseArrayList);
            catalogueList.setAdapter(catalogueListAdapter);

        }

    }

    /**
     * Shows message in one shared AlertDialog titled with the app name. If that dialog is already
     * showing, this call only dismisses it and the new message is not shown. Any exception while
     * building or showing the dialog is swallowed.
     */
    final void handleData(String message) {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            } else {

                alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.app_name))
                        .setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Once a user has loaded, this shows the cached points at once and then reloads the profile
     * for fresh values. On the first resume after creation user is still null, so the request from
     * onCreateView is not repeated here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (user != null) {
            points.setText(user.getTotalReedemablePoint());
            progressBar.setMax(Constants.MAXIMUM_POINTS);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                progressBar.setProgress((int) Math.round(Double.parseDouble(user.getTotalReedemablePoint())), true);
            } else {
                progressBar.setProgress((int) Math.round(Double.parseDouble(user.getTotalReedemablePoint())));
            }
            getProfileDetailsApi();
        }
        // Resetting moves the slide control back to its start, so it can be used again after the
        // schemes page.
        if (slideToView != null) {
            slideToView.resetSlider();
        }
    }


    /**
     * Jumps rewardsList to the given adapter position without animation, unlike the delayed smooth
     * scroll in getLevels.
     */
    public void scrollToLevel(int position) {
        rewardsList.scrollToPosition(position);
    }

    /**
     * Each slide's own listener from setImage handles clicks, so this fragment-level listener does
     * nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * The page change callbacks are required by the interface and left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The slider cycles only while the fragment is started; onStop stops it again.
     */
    @Override
    public void onStart() {
        if (imageSlider != null) {
            imageSlider.startAutoCycle();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (imageSlider != null) {
            imageSlider.stopAutoCycle();
        }
        super.onStop();
    }

    /**
     * Shows the name and image of the badge's first jsonData entry. fit().centerCrop() scales the
     * image to the trophy view's size and crops the overflow.
     */
    private void setBadge(GamifyModel.goals.achieved newBadge) {
        if (newBadge != null) {
            trophyName.setText(newBadge.getJsonData().get(0).getName());
            Picasso.with(context)
                    .load(newBadge.getJsonData().get(0).getUrl())
                    .fit().centerCrop()
                    .into(trophyImage);
        }

    }
}
