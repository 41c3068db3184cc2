/*
 * Shows the user's point transactions in two tabs: earned points load page by page, and redeemed
 * points load in a single request. onViewCreated builds the tabs, reads the token and stored
 * totals from PreferenceHelper, and loads the first earned page. After that, tab switches and
 * reaching the bottom of the NestedScrollView start further Retrofit calls. Each call shows a
 * ProgressDialog and refills the shared header map. First pages go to handleResponse or
 * handleRedeemResponse, later earned pages are appended to the adapter, and first-page failures
 * are reported through handleData. The fields pageNo, lastPage, waitingToLoadData and type carry
 * paging and tab state between these callbacks.
 */
package com.valvotia.loyalty.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvotia.loyalty.Adapter.TransactionsAdapter;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.GetEarnedPointsResponse;
import com.valvotia.loyalty.Model.GetRedeemPointResponse;
import com.valvotia.loyalty.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment registers itself as the prepared listener of the notFound VideoView, so onPrepared
 * runs once the empty-list video is ready to play.
 */
public class NewTransactionsFragment extends Fragment implements MediaPlayer.OnPreparedListener {

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.tabsCard)
    MaterialCardView tabsCard;

    @BindView(R.id.totalEarnedPoints)
    TextView totalEarnedPointsText;
    @BindView(R.id.totalRedeemedPoints)
    TextView totalRedeemedPointsText;

    @BindView(R.id.points_list)
    RecyclerView pointsList;

    @BindView(R.id.notFound)
    VideoView notFound;
    @BindView(R.id.notFoundText)
    TextView notFountText;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;

    PreferenceHelper preferenceHelper;
    AlertDialog alertDialog;
    GetDataService service;
    ProgressDialog progressDialog;
    TransactionsAdapter transactionsAdapter;
    /**
     * Read once in onViewCreated and sent as the "token" header by all three request methods.
     */
    String token;
    String phoneNumber;
    /**
     * One HashMap is reused as request headers by all three request methods; each clears and
     * refills it before enqueuing, so it only ever holds Content-Type and token.
     */
    Map<String, String> map;
    TabLayout.Tab earnedTab, redeemedTab;
    String totalEarnedPoints, totalRedeemedPoints;
    /**
     * Holds "earned_points" or "redeem_points". The tab listener compares it to tell a real switch
     * from a repeat, and it is passed to TransactionsAdapter.
     */
    String type;
    boolean nightMode;
    int nightFlag;
    /**
     * The scroll listener loads more pages only while this is true, so the redeemed list never
     * pages.
     */
    boolean isEarnedList;
    /**
     * Set by loadMore before enqueuing and cleared in both of its callbacks, so repeated
     * bottom-of-scroll events cannot start overlapping page requests.
     */
    boolean waitingToLoadData;

    /**
     * pageNo is the last earned page already shown, starting at 1; loadMore asks for pageNo + 1
     * with pageSize rows.
     */
    int pageNo = 1, pageSize = 20;
    /**
     * Once true, the scroll listener stops calling loadMore; it is set by a short first page or an
     * empty later page, and reset only when switching back to the earned tab.
     */
    boolean lastPage;
/**
 * Passed unchanged as the order and status arguments of every getEarnedPointList call.
 */
String order = "-1", status = "-1";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_transactions, container, false);

        // Fills the @BindView fields through NewTransactionsFragment_ViewBinding; onViewCreated
        // relies on them being set.
        ButterKnife.bind(this, view);




        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set tab index names
        earnedTab = tabLayout.newTab();
        redeemedTab = tabLayout.newTab();
        earnedTab.setText(getContext().getString(R.string.earned));
        redeemedTab.setText(getContext().getString(R.string.redeemed));
        tabLayout.addTab(earnedTab);
        tabLayout.addTab(redeemedTab);
        // The earned tab is selected before the listener is added below, so this selection starts
        // no request; the first load is the explicit getEarnedPointsApi call further down.
        tabLayout.selectTab(earnedTab);
        isEarnedList = true;
        //create preferences
        preferenceHelper = new PreferenceHelper(getContext());
        // All requests in this fragment go through this single service instance.
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        token = preferenceHelper.getString("user_token");
        phoneNumber = preferenceHelper.getString("phone_number");

        map = new HashMap<>();
        totalEarnedPoints = preferenceHelper.getString("earned_points");
        totalRedeemedPoints = preferenceHelper.getString("total_redeemed_points");
        // drop the fractional part
        if(totalEarnedPoints != null)
            totalEarnedPoints = totalEarnedPoints.replaceAll("\\.\\d+$", "");
        // The pattern removes a dot and its digits only at the end of the string. For example,
        // "125.50" becomes "125", while "125" stays unchanged.
        if(totalRedeemedPoints != null)
            totalRedeemedPoints = totalRedeemedPoints.replaceAll("\\.\\d+$", "");
        totalEarnedPointsText.setText(totalEarnedPoints);
        totalRedeemedPointsText.setText(totalRedeemedPoints);


        nightFlag = preferenceHelper.getInt("night_mode");
        // Starts as earned to match the tab selected above, so the first switch to the redeemed
        // tab passes the type check in the listener.
        type = "earned_points";
        // Only UI_MODE_NIGHT_YES turns nightMode on. Every other stored value leaves it off.
        switch (nightFlag) {
            case Configuration.UI_MODE_NIGHT_NO:
                nightMode = false;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                nightMode = true;
                break;
            default:
                nightMode = false;
                break;
        }


        // The type checks let only a real change of tab reload data. Switching to earned resets
        // pageNo and lastPage because a fresh first page replaces the list. The redeemed list is
        // not paged, so it needs no reset.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab == earnedTab && type.equals("redeem_points")) {
                    isEarnedList = true;
                    type = "earned_points";
                    pageNo = 1;
                    lastPage = false;
                    // Clearing the adapter removes the old tab's rows while the new request is
                    // pending.
                    pointsList.setAdapter(null);
                    getEarnedPointsApi();
                }else if (tab == redeemedTab && type.equals("earned_points"))
                {
                    type = "redeem_points";
                    isEarnedList = false;
                    pointsList.setAdapter(null);
                    getRedeemedPointsApi();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // With both directions refused, the list itself never scrolls and the surrounding
        // NestedScrollView scrolls all content, which is why paging watches that view's scroll
        // position.
        pointsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                //To follow the Nestedscrolled listview
                return false;
            }
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        pointsList.setNestedScrollingEnabled(true);
        getEarnedPointsApi();

        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only at the exact bottom. For example, with content 3000 px tall in a 1200
                // px viewport, it fires at scrollY 1800.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if(isEarnedList) {
                        if(!waitingToLoadData)
                        {
                            if(!lastPage)
                            {
                                loadMore();
                            }
                        }
                    }
                }
            }


        });


    }

    private void getEarnedPointsApi() {
        // When offline, no dialog is opened and an alert with internet_error is shown instead.
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            try {
                // A BadTokenException from show is only logged, and the lines below still
                // configure the dialog's window and content.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            // Clearing before refilling keeps the headers identical on every request despite the
            // shared map.
            if (!map.isEmpty())
                map.clear();

            map.put("Content-Type", "application/json");
            map.put("token", token);
            // pageNo is 1 here, both on first load and after switching back to the earned tab.
            service.getEarnedPointList(pageNo, pageSize, order, status, map).enqueue(new Callback<GetEarnedPointsResponse>() {
                @Override
                public void onResponse(Call<GetEarnedPointsResponse> call, Response<GetEarnedPointsResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // On a successful response the spinner is closed here; the error paths
                        // rely on handleData closing it.
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                        // Only a code of 1 is treated as data; any other code shows the body's
                        // message in an alert.
                        if (response.body().getCode() == 1) {
                            handleResponse(response.body().getEarnedPointData(), type);
                        } else
                            handleData(response.body().getMessage());
                    } else
                        handleData(getString(R.string.api_error));
                }

                @Override
                public void onFailure(Call<GetEarnedPointsResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        } else
            handleData(getString(R.string.internet_error));
    }
    private void getRedeemedPointsApi() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            if (!map.isEmpty())
                map.clear();

            map.put("Content-Type", "application/json");
            map.put("token", token);
            // Redeemed points come from one call that takes only the headers, with no page, order
            // or status arguments.
            service.getRedeemedPointList(map).enqueue(new Callback<GetRedeemPointResponse>() {
                @Override
                public void onResponse(Call<GetRedeemPointResponse> call, Response<GetRedeemPointResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                        if (response.body().getCode() == 1)
                            handleRedeemResponse(response.body().getRedeemPoints(), type);
                        else
                            handleData(response.body().getMessage());
                    } else
                        handleData(getString(R.string.api_error));
                }

                @Override
                public void onFailure(Call<GetRedeemPointResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        } else
            handleData(getString(R.string.internet_error));
    }


    /**
     * A non-empty list shows the RecyclerView with a new adapter that replaces any earlier one. An
     * empty list hides it and plays the notfound video in its place.
     */
    private void handleResponse(GetEarnedPointsResponse.EarnedPointData earnedPointData, String type) {
        if (earnedPointData.getEarnedPoints().getEarnPointsListArrayList().size() > 0) {
            pointsList.setVisibility(View.VISIBLE);
            notFound.setVisibility(View.GONE);
            notFountText.setVisibility(View.GONE);
            // The literal 20 equals pageSize. A first page of 13 rows sets lastPage, so loadMore
            // never runs, while a full page of 20 lets the next bottom reach request page 2.
            if(earnedPointData.getEarnedPoints().getEarnPointsListArrayList().size() < 20)
                lastPage = true;
            transactionsAdapter = new TransactionsAdapter(getContext(), earnedPointData, type, null);
            pointsList.setAdapter(transactionsAdapter);
        } else {
            pointsList.setVisibility(View.GONE);
            notFound.setVisibility(View.VISIBLE);
            // The white background covers the VideoView until onPrepared makes it transparent, and
            // setZOrderOnTop places the video surface above the window.
            notFound.setBackgroundResource(R.color.white);
            notFound.setOnPreparedListener(this);
            notFound.setZOrderOnTop(true);
            // Builds an android.resource URI from the app's package name and the raw resource id.
            String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.notfound;
            notFound.setVideoURI(Uri.parse(path));
            notFound.start();
        }
    }

    /**
     * Appends the page after pageNo to the existing adapter. pageNo advances only after a non-empty
     * page arrives. An empty page marks the last page.
     */
    private void loadMore(){
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            // Set before the dialog and request so a second bottom-of-scroll event arriving
            // meanwhile is ignored.
            waitingToLoadData = true;
            progressDialog = new ProgressDialog(getContext());
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            if (!map.isEmpty())
                map.clear();

            map.put("Content-Type", "application/json");
            map.put("token", token);
            // With pageNo at 2, this requests page 3, and pageNo becomes 3 only if that page has
            // rows.
            service.getEarnedPointList(pageNo + 1, pageSize, order, status, map).enqueue(new Callback<GetEarnedPointsResponse>() {
                @Override
                public void onResponse(Call<GetEarnedPointsResponse> call, Response<GetEarnedPointsResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    // Cleared before checking the response, so any answer lets the next scroll to
                    // the bottom try again; an unsuccessful answer leaves pageNo unchanged, so the
                    // same page is requested again.
                    waitingToLoadData  = false;
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // This path checks isSuccess() rather than the code used for first pages,
                        // and a failed body adds nothing and shows no alert.
                        if (response.body().isSuccess()) {
                            if(response.body().getEarnedPointData().getEarnedPoints().getEarnPointsListArrayList().size() > 0) {
                                pageNo++;
                                // The adapter can be null only if no earned adapter was built yet;
                                // the new rows are then dropped, though pageNo has already
                                // advanced.
                                if(transactionsAdapter != null)
                                    transactionsAdapter.addItems(response.body().getEarnedPointData().getEarnedPoints().getEarnPointsListArrayList());
                            }else
                                lastPage = true;

                        }
                    }
                }

                @Override
                public void onFailure(Call<GetEarnedPointsResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    waitingToLoadData = false;
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });
        } else
            handleData(getString(R.string.internet_error));
    }

    /**
     * Mirrors handleResponse for the redeemed tab, except that it never touches lastPage. The
     * adapter is built with no earned data and the redeem list instead.
     */
    private void handleRedeemResponse(ArrayList<GetRedeemPointResponse.RedeemPoints> redeemPointData, String type) {
        if (redeemPointData.size() > 0) {
            pointsList.setVisibility(View.VISIBLE);
            notFound.setVisibility(View.GONE);
            notFountText.setVisibility(View.GONE);
            transactionsAdapter = new TransactionsAdapter(getContext(), null, type, redeemPointData);
            pointsList.setAdapter(transactionsAdapter);
        } else {
            pointsList.setVisibility(View.GONE);
            notFound.setVisibility(View.VISIBLE);
            notFound.setBackgroundResource(R.color.white);
            notFound.setOnPreparedListener(this);
            notFound.setZOrderOnTop(true);
            String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.notfound;
            notFound.setVideoURI(Uri.parse(path));
            notFound.start();
        }
    }

    /**
     * Closes any open spinner, then either closes an alert already on screen without showing msg,
     * or builds and shows a new alert with msg and an OK button.
     */
    private void handleData(String msg) {
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        else
            alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // setPlaybackParams needs API 23 (M); older devices play the video at normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(2.5f));
        }
        // Uncovers the video now that it can render, since its white background was set when
        // playback was requested.
        notFound.setBackgroundResource(R.color.transparent);
        notFountText.setAlpha(0f);
        // The notFound text fades in from fully transparent over 1000 ms while the video plays.
        notFountText.animate().alpha(1.0f).setDuration(1000);
        notFountText.setVisibility(View.VISIBLE);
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
