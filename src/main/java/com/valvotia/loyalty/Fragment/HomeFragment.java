/*
 * Drives the home screen: it shows redeemable and lifetime points, a points progress bar, a
 * verification status card and an auto-cycling image slider, and opens other activities on taps.
 * onCreateView binds the views and wires the click handlers. It fills the slider from the branding
 * images the host activity holds, or from four bundled drawables when that list is empty, and then
 * starts getProfileDetailsApi. That request fetches the user with the stored token, caches the
 * result in preferences and updates the views; when the server's device id differs from the stored
 * Firebase token it follows with callEditProfileApi. The request methods share one progressDialog
 * field and one header map, and handleData closes the spinner and shows any error as an alert.
 */
package com.valvotia.loyalty.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.valvotia.loyalty.Activity.AboutUsActivity;
import com.valvotia.loyalty.Activity.CatalogueDetailActivity;
import com.valvotia.loyalty.Activity.EditProfileActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Activity.LeaderBoardActivity;
import com.valvotia.loyalty.Activity.ReferEarnActivity;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.BrandingResponse;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    Dialog mDialog;
    View view;
    AlertDialog kycDialog;
    TextView txtViewMore, txtProfilePage, txtLifetimePoints, txtKYCStatus, kycDesc, btnViewMoreCatalogue;
    TextView points, btnReferEarn;
    ImageView verifyImg, arrow;
    LinearLayout rankLayout;
    ProgressDialog progressDialog;
    /**
     * Set to true only by a profile response in which both call verification and Aadhaar
     * verification are true. It gates the refer-and-earn button and stays false until the first
     * such response arrives.
     */
    boolean approveFlag;
    ProgressBar progressBar;
    Context context;
    AlertDialog alertDialog;
    PreferenceHelper preferenceHelper;
    /**
     * The two services come from two separate Retrofit instances. service1 serves only the
     * branding call, and service serves the user-details and edit-profile calls.
     */
    GetDataService service, service1;
    String token, phoneNumber, fcmToken;
    /**
     * One header map is reused by every request. Each request clears it and refills it just before
     * enqueuing, so it holds the headers of the latest call.
     */
    Map<String, String> map;
    CardView approvedLayout;
    /**
     * Holds the user from the last successful profile response and stays null until then. onResume
     * redraws the points from it.
     */
    UserResponse user;
    /**
     * Static so that the static setImage has a context for the slider views it creates. It is
     * reassigned on each onCreateView.
     */
    public static Context activity;

    /**
     * These fields are static because setImage is static. Each onCreateView replaces the list and
     * the slider with the ones from the newest view.
     */
    static DefaultSliderView defaultSliderView;
    static ArrayList<Integer> brandingList;
    private static SliderLayout imageSlider;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        points = view.findViewById(R.id.points);
        verifyImg = view.findViewById(R.id.verify_img);
        txtKYCStatus = view.findViewById(R.id.txt_kyc_pending);
        txtProfilePage = view.findViewById(R.id.txt_profile_page);
        btnReferEarn = view.findViewById(R.id.btn_refer_earn);
        kycDesc = view.findViewById(R.id.kyc_text_desc);
        rankLayout = view.findViewById(R.id.rank_layout);
        approvedLayout = view.findViewById(R.id.layout_1);
        imageSlider = view.findViewById(R.id.pager);
        txtLifetimePoints = view.findViewById(R.id.lifetime_points);
        txtViewMore = view.findViewById(R.id.btn_view_more);
        arrow = view.findViewById(R.id.arrow);
        btnViewMoreCatalogue = view.findViewById(R.id.btn_view_more_catalogue);

        // The unverified card and its arrow stay hidden until a profile response reports that the
        // user is not fully verified.
        approvedLayout.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        // Captured once here. callEditProfileApi and handleData use this field instead of calling
        // getContext() again.
        context = getContext();
        activity = getActivity();
        //set onPageChangeListener
        imageSlider.addOnPageChangeListener(this);
        //Create an arraylist for the fallback slider images
        brandingList = new ArrayList<>();
        //Adding the drawable resource ids in the arraylist
        brandingList.add(R.drawable.brand1);
        // This fallback list holds four drawables, which setImage uses when no remote branding
        // images are given.
        brandingList.add(R.drawable.brand2);
        brandingList.add(R.drawable.brand3);
        brandingList.add(R.drawable.brand4);
        preferenceHelper = new PreferenceHelper(getContext());
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        service1 = RetrofitClientInstance.getRetrofitInstance2().create(GetDataService.class);
        // The token and phone number are read once, when the view is created. Every later request
        // in this fragment sends this same token.
        token = preferenceHelper.getString("user_token");
        phoneNumber = preferenceHelper.getString("phone_number");
        map = new HashMap<>();

        approvedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EditProfileActivity.class);
                // The "page" extra is a boolean true here, while the schemes button puts the
                // String "Schemes" under the same key for a different activity.
                intent.putExtra("page", true);
                startActivity(intent);
                ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        btnReferEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap made before the profile response arrives, or made by an unverified user,
                // takes the warning branch.
                if (approveFlag) {
                    Intent intent = new Intent(getContext(), ReferEarnActivity.class);
                    startActivity(intent);
                    ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

                } else {
                    // A new dialog is built on each tap. The Edit button leads to the same profile
                    // screen as the unverified card.
                    mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
                    mDialog.setContentView(R.layout.reward_popup);
                    TextView msg = mDialog.findViewById(R.id.txt_msg);
                    msg.setText(getContext().getString(R.string.refer_warning));
                    TextView cancel = mDialog.findViewById(R.id.cancel);
                    TextView edit = mDialog.findViewById(R.id.edit);
                    // The animation style is set on the window attributes before show() so that it
                    // applies to the entrance.
                    mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    mDialog.show();
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });

                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog.dismiss();
                            Intent intent = new Intent(getContext(), EditProfileActivity.class);
                            intent.putExtra("page", true);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                        }
                    });
                }
            }
        });

        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LeaderBoardActivity.class);
                startActivity(intent);
                ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        txtViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AboutUsActivity.class);
                intent.putExtra("page", "Schemes");
                startActivity(intent);
                ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        btnViewMoreCatalogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CatalogueDetailActivity.class);
                startActivity(intent);
                ((HomeScreenActivity) getContext()).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        // Slides are added here only when the host activity already holds branding images, on the
        // main thread, since views may not be touched from another. With a null list this path
        // adds no slides.
        if (HomeScreenActivity.brandingImagesArrayList != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    setImage(HomeScreenActivity.brandingImagesArrayList);
                }
            });
        }

        // Profile details are fetched each time the view is created. The spinner and the views are
        // updated from the callback.
        getProfileDetailsApi();

        return view;
    }

    /*Api call */
    private void callBrandingApi() {
        // Fetches branding images through service1 behind a non-cancelable spinner. A body status
        // code of 200 hands the images to setImage; any other outcome becomes an alert. The
        // profile fetch always follows, whether the call succeeds, fails or returns an error, but
        // not when the network is unavailable.
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {

            progressDialog = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);

            try {
                // show() throws BadTokenException when the window token is no longer valid. The
                // error is logged and the dialog is still configured below.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }

            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            Call<BrandingResponse> call = service1.getBranding();

            call.enqueue(new Callback<BrandingResponse>() {
                @Override
                public void onResponse(Call<BrandingResponse> call, final Response<BrandingResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The branding body signals success with a status code of 200, unlike the
                        // profile and edit bodies, which use code 1.
                        if (response.body().getStatusCode() == 200) {

                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    setImage(response.body().getBrandingImagesArrayList());
                                }
                            };

                            thread.start();

                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                    // Chaining here means the profile fetch opens its own spinner only after this
                    // one has been dismissed.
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
     * With a non-empty list, it adds one slide per remote image; with a null or empty list, it
     * adds one slide per bundled drawable, four in all. Every slide scales to fit. A failed
     * addSlider is ignored in the remote branch and rethrown in the fallback branch. It then
     * applies the default transformer, hides the page indicator and sets the cycle time.
     */
    public static void setImage(ArrayList<BrandingResponse.BrandingImages> brandingImagesArrayList) {
        if (brandingImagesArrayList != null && brandingImagesArrayList.size() > 0) {
            for (int i = 0; i < (brandingImagesArrayList.size()); i++) {
                defaultSliderView = new DefaultSliderView(activity);
                try {
                    defaultSliderView.image(brandingImagesArrayList.get(i).getImage())
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .getPicasso();
                } catch (Exception e) {
                    throw e;
                }
                try {
                    imageSlider.addSlider(defaultSliderView);
                } catch (Exception e) {
                }
                imageSlider.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        } else {

            //looping through the list of brand image
            for (int i = 0; i < (brandingList.size()); i++) {
                defaultSliderView = new DefaultSliderView(activity);
                try {
                    defaultSliderView.image(brandingList.get(i))
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .getPicasso();
                    imageSlider.addSlider(defaultSliderView);
                } catch (Exception e) {
                    throw e;
                }
                //sets background of the slider layout
                imageSlider.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        }
        //setting the transformer and duration of images
        imageSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        imageSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        // Each slide stays for 5000 ms before the slider advances.
        imageSlider.setDuration(5000);
    }

    /**
     * The fragment is registered as the slider's page-change listener in onCreateView, but it
     * takes no action in any of these callbacks.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /*Api call */
    private void getProfileDetailsApi() {
        // Fetches the user's details with Content-Type and token headers. On code 1 it caches the
        // user as JSON along with the separate point totals and the referral code, fills the
        // points views and the progress bar, and switches the verification card. If the server's
        // device id differs from the stored Firebase token, it re-sends the device id. Any other
        // code, an HTTP error or a failure goes to handleData.
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            // A dialog still open from an earlier fetch is closed before its reference is replaced.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);

            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }

            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            // Clearing first removes any header left in the map by an earlier request before this
            // call's headers go in.
            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);
            Call<ApiResponse> call = service.getUserDetails(map);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, final Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {

                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // A body code of 1 marks success. Any other code shows the server's
                        // message.
                        if (response.body().getCode() == 1) {
                            user = response.body().getUserData();
                            // The whole user is stored as JSON under "user_data", and the point
                            // totals are also stored as the separate strings the server returned.
                            String userDetail = new Gson().toJson(user);

                            preferenceHelper.setString("user_data", userDetail);
                            preferenceHelper.setString("total_points", response.body().getUserData().getTotalReedemablePoint());
                            preferenceHelper.setString("earned_points", response.body().getUserData().getTotalEarnedPoints());
                            preferenceHelper.setString("total_redeemed_points", response.body().getUserData().getTotalReedemedPoints());
                            preferenceHelper.setString("referral_code", response.body().getUserData().getReferalCode());
                            points.setText(response.body().getUserData().getTotalReedemablePoint());
                            // A null lifetime total shows as "0". The redeemable total gets no
                            // such fallback.
                            if (response.body().getUserData().getTotalEarnedPoints() != null) {
                                txtLifetimePoints.setText(response.body().getUserData().getTotalEarnedPoints());
                            } else {
                                txtLifetimePoints.setText("0");
                            }

                            // The bar runs from 0 to Constants.MAXIMUM_POINTS, and ProgressBar
                            // clamps larger values to that maximum. For example, a redeemable
                            // value of "1234.6" parses to 1234.6, rounds to 1235 and sets progress
                            // to 1235.
                            progressBar.setMax(Constants.MAXIMUM_POINTS);

                            // The animated setProgress(int, boolean) overload exists from API 24
                            // on, and SDK_INT > M selects exactly those versions.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                progressBar.setProgress((int) (Math.round(Double.parseDouble(response.body().getUserData().getTotalReedemablePoint()))), true);
                            } else {
                                progressBar.setProgress((int) (Math.round(Double.parseDouble(response.body().getUserData().getTotalReedemablePoint()))));
                            }

                            // Full approval needs both flags. If either one is false, the card
                            // shows, the badge on the host activity hides and referrals stay
                            // blocked.
                            if (response.body().getUserData().isCallverification() && response.body().getUserData().isAadharVerified()) {
                                approvedLayout.setVisibility(View.GONE);
                                arrow.setVisibility(View.GONE);
                                approveFlag = true;
                                verifyImg.setImageResource(R.drawable.ic_verify);
                                txtKYCStatus.setText(R.string.kyc_approved_text);
                                txtProfilePage.setVisibility(View.GONE);
                                kycDesc.setText(R.string.kyc_complete_desc_text);
                                HomeScreenActivity.verified.setVisibility(View.VISIBLE);
                            } else {
                                approvedLayout.setVisibility(View.VISIBLE);
                                arrow.setVisibility(View.VISIBLE);
                                approveFlag = false;
                                HomeScreenActivity.verified.setVisibility(View.GONE);
                            }

                            // A null device id counts as a mismatch. The comparison ignores case,
                            // so ids that differ only in letter case trigger no update.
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
     * Sends an edit-profile request with user type "electrician" and the current Firebase token as
     * the device id. On code 1 it overwrites the cached "user_data" JSON with the returned user,
     * but it does not update the user field or any view.
     */
    private void callEditProfileApi() {
        if (NetworkConnectivity.isNetworkAvailable(context)) {

            progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setUserType("electrician");

            // When no token is stored, an instance-id request is started. Its listener saves the
            // token under "fire_base_token" once the task completes.
            fcmToken = preferenceHelper.getString("fire_base_token");
            if (fcmToken != null && !fcmToken.isEmpty()) {
                Log.e("fcm token", fcmToken);
            } else {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                // A failed task returns without changing fcmToken or the stored
                                // preference.
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                fcmToken = task.getResult().getToken();
                                preferenceHelper.setString("fire_base_token", fcmToken);
                            }
                        });
            }

            apiRequest.setDeviceId(fcmToken);
            Call<ApiResponse> call = service.editProfile(map, apiRequest);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, final Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {

                        progressDialog.dismiss();

                        if (response.body().getCode() == 1) {
                            String userDetail = new Gson().toJson(response.body().getUserData());
                            preferenceHelper.setString("user_data", userDetail);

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

    /* error handle */
    private void handleData(String msg) {
        try {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A second error while an alert is visible closes that alert and shows the new message.
            if (null != alertDialog && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Before the first successful profile response, user is null and nothing is redrawn here.
        if (user != null) {
            points.setText(user.getTotalReedemablePoint());
            progressBar.setMax(Constants.MAXIMUM_POINTS);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                progressBar.setProgress((int) (Math.round(Double.parseDouble(user.getTotalReedemablePoint()))), true);
            } else {
                progressBar.setProgress((int) (Math.round(Double.parseDouble(user.getTotalReedemablePoint()))));
            }
        }

        // When "profile_updated" is true, the profile is fetched again on every resume. The flag
        // is not reset here.
        if (preferenceHelper.getBoolean("profile_updated")) {
            getProfileDetailsApi();
        }
    }

    /*Manage slider life cycle*/
    @Override
    public void onStart() {
        // Auto-cycling runs only between onStart and onStop, so the slider does not advance while
        // the fragment is stopped.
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

    /** A spinner still open for a pending request closes with the fragment, whose answer is dropped. */
    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
