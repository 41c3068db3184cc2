/*
 * Shows a member's point balance and a list of point transactions fetched from a remote service,
 * with tabs for earned, redeemed and transferred points. onCreateView reads the stored token and
 * balance, fills the balance text and bar, wires the three tab buttons and loads the earned list
 * straight away. Each tab click restyles the buttons, clears the list and calls one of two request
 * methods. Each request method shows a blocking spinner, sends the token as a header and hands the
 * parsed body to a method that installs a new adapter. Server errors, network failures and a
 * missing connection all end in handleData. The type field set by the last tab click is read only
 * when a response arrives and is then passed to the adapter.
 */
package com.valvotia.loyalty.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.Adapter.TransactionPointsAdapter;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.GetEarnedPointsResponse;
import com.valvotia.loyalty.Model.GetRedeemPointResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionFragment extends Fragment {
    View view;
    PreferenceHelper preferenceHelper;
    GetDataService service;
    TransactionPointsAdapter transactionPointsAdapter;
    /**
     * Tab key ("earned_points", "redeem_points" or "transferred_points"), written by the click
     * handlers and read inside the response callbacks, so a response uses whichever tab was chosen
     * last.
     */
    String type;
    /**
     * Paging and filter values sent with every earned-points request; nothing in this class
     * changes them, so each request asks for page 1 of 20 entries with order and status "-1".
     */
    String token, phoneNumber, order = "-1", status = "-1";
    /**
     * Header map shared by both request methods, which clear and refill it before each call.
     */
    Map<String ,String> map;
    TextView txtEarned,txtRedeem,txtTransfer;
    RecyclerView pointsList;
    TextView points;
    ProgressBar progressBar;
    double totalPoints;
    /**
     * nightFlag holds the stored Configuration UI mode constant, which the switch below turns into
     * nightMode.
     */
    int nightFlag,pageNo = 1,pageSize = 20;
    boolean nightMode;
    /**
     * Replaced by a new dialog on every request and dismissed by the response handlers, handleData
     * or onDestroy.
     */
    ProgressDialog progressDialog;
    /**
     * Kept so handleData can tell whether an alert is already on screen.
     */
    AlertDialog alertDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_transaction, container, false);
        preferenceHelper = new PreferenceHelper(getContext());
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        token = preferenceHelper.getString("user_token");
        phoneNumber = preferenceHelper.getString("phone_number");
        map = new HashMap<>();
        progressBar = view.findViewById(R.id.progressBar);
        points = view.findViewById(R.id.points);
        // Double.parseDouble throws if the stored string is null or not a number, so a balance
        // must be saved before this screen opens. For example, "1234.6" is shown as "1234.6" and
        // drives the bar as 1235 after rounding.
        totalPoints = Double.parseDouble(preferenceHelper.getString("total_points"));
        points.setText(totalPoints+"");
        // The bar fills in proportion to the balance out of Constants.MAXIMUM_POINTS; the cast to
        // int after Math.round truncates nothing for balances in int range.
        progressBar.setMax(Constants.MAXIMUM_POINTS);
        // The two-argument setProgress that animates the change exists only from API 24, so older
        // devices get the plain call.
        if(Build.VERSION.SDK_INT>23)
            progressBar.setProgress((int)Math.round(totalPoints),true);
        else
            progressBar.setProgress((int)Math.round(totalPoints));
        nightFlag = preferenceHelper.getInt("night_mode");
        type = "earned_points";
        // Only UI_MODE_NIGHT_YES turns night styling on; UI_MODE_NIGHT_NO, an unset value and
        // anything else fall through to the light colours.
        switch (nightFlag){
            case Configuration.UI_MODE_NIGHT_NO:
            default:
                nightMode = false;
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                nightMode = true;
                break;
        }
        txtEarned = view.findViewById(R.id.btn_earned);
        txtRedeem = view.findViewById(R.id.btn_reedemed);
        txtTransfer = view.findViewById(R.id.btn_transfered);

        pointsList = view.findViewById(R.id.points_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        pointsList.setLayoutManager(layoutManager);
        // The earned tab is the default, matching type set above, so the list is filled before any
        // button is pressed.
        getEarnedPointsApi();
        txtEarned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "earned_points";
                // In night mode every label stays white and only the backgrounds mark the selected
                // tab; in light mode the unselected labels switch to colorPrimaryDark.
                if(nightMode){
                    txtEarned.setBackgroundResource(R.drawable.rounded_red_rectangle);
                    txtEarned.setTextColor(getContext().getResources().getColor(R.color.white));
                    txtRedeem.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtRedeem.setTextColor(getContext().getResources().getColor(R.color.white));
                    txtTransfer.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtTransfer.setTextColor(getContext().getResources().getColor(R.color.white));
                }else{
                    txtEarned.setBackgroundResource(R.drawable.rounded_red_rectangle);
                    txtEarned.setTextColor(getContext().getResources().getColor(R.color.white));
                    txtRedeem.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtRedeem.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    txtTransfer.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtTransfer.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                }

                // Dropping the old adapter empties the list while the new request is in flight, so
                // rows from the previous tab are not shown under the new selection.
                pointsList.setAdapter(null);
                getEarnedPointsApi();
            }
        });
        txtRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "redeem_points";
                if(nightMode){
                    txtEarned.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtEarned.setTextColor(getContext().getResources().getColor(R.color.white));
                    txtRedeem.setBackgroundResource(R.drawable.rounded_red_rectangle);
                    txtRedeem.setTextColor(getContext().getResources().getColor(R.color.white));
                    txtTransfer.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtTransfer.setTextColor(getContext().getResources().getColor(R.color.white));
                }else {
                    txtEarned.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtEarned.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    txtRedeem.setBackgroundResource(R.drawable.rounded_red_rectangle);
                    txtRedeem.setTextColor(getContext().getResources().getColor(R.color.white));
                    txtTransfer.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtTransfer.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                }

                pointsList.setAdapter(null);
                getRedeemedPointsApi();
            }
        });
        txtTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transferred tab requests the earned list like the earned tab does and
                // differs only in the "transferred_points" type later handed to the adapter.
                type = "transferred_points";
                if(nightMode){
                    txtEarned.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtEarned.setTextColor(getContext().getResources().getColor(R.color.white));
                    txtRedeem.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtRedeem.setTextColor(getContext().getResources().getColor(R.color.white));
                    txtTransfer.setBackgroundResource(R.drawable.rounded_red_rectangle);
                    txtTransfer.setTextColor(getContext().getResources().getColor(R.color.white));
                }else {
                    txtEarned.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtEarned.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    txtRedeem.setBackgroundResource(R.drawable.rounded_white_rect_gray_border);
                    txtRedeem.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    txtTransfer.setBackgroundResource(R.drawable.rounded_red_rectangle);
                    txtTransfer.setTextColor(getContext().getResources().getColor(R.color.white));
                }

                pointsList.setAdapter(null);
                getEarnedPointsApi();
            }
        });
        return view;
    }

    /**
     * Loads the redeemed-points list; unlike the earned request it sends no paging or filter
     * values, only the header map.
     */
    private void getRedeemedPointsApi() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            // show can throw BadTokenException when the window it attaches to is no longer valid;
            // the error is only logged and the setup below still runs.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            // Not cancelable, so the user cannot close the spinner; it closes only when a
            // callback, handleData or onDestroy dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Called after show so the custom layout replaces the default content ProgressDialog
            // builds when first shown; the transparent window background above lets the layout's
            // own shape show.
            progressDialog.setContentView(R.layout.progressbar_dialog);

            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);
            Call<GetRedeemPointResponse> call = service.getRedeemedPointList(map);
            call.enqueue(new Callback<GetRedeemPointResponse>() {
                @Override
                public void onResponse(Call<GetRedeemPointResponse> call, Response<GetRedeemPointResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if(response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A code of 1 marks success in the body; any other code carries a server
                        // message that is shown in an alert instead of a list.
                        if(response.body().getCode()==1) {
                            ArrayList<GetRedeemPointResponse.RedeemPoints> redeemPoints;
                            redeemPoints = response.body().getRedeemPoints();

                            handleRedeemResponse(redeemPoints,type);
                        }else{
                            handleData(response.body().getMessage());
                        }
                    }else{
                        // A non-2xx HTTP status gets the generic API error text; handleData also
                        // closes the spinner, which this branch did not.
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<GetRedeemPointResponse> call, Throwable t) {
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
     * Builds a fresh adapter for the redeemed rows, passing null for the earned data so the
     * adapter receives only this list.
     */
    private void handleRedeemResponse(ArrayList<GetRedeemPointResponse.RedeemPoints> redeemPoints, String type) {
        transactionPointsAdapter = new TransactionPointsAdapter(getContext(),null,type,redeemPoints);
        pointsList.setAdapter(transactionPointsAdapter);
    }

    /**
     * Loads the earned-points list, used for both the earned and transferred tabs, with the paging
     * and filter fields as arguments.
     */
    private void getEarnedPointsApi() {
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

            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);
            Call<GetEarnedPointsResponse> call = service.getEarnedPointList(pageNo, pageSize, order, status, map);
            call.enqueue(new Callback<GetEarnedPointsResponse>() {
                @Override
                public void onResponse(Call<GetEarnedPointsResponse> call, Response<GetEarnedPointsResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if(response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Same success rule as the redeem call: code 1 means the earned data is
                        // present and is passed on with the current tab type.
                        if(response.body().getCode()==1) {
                            GetEarnedPointsResponse.EarnedPointData earnedPointData;
                            earnedPointData = response.body().getEarnedPointData();

                            handleResponse(earnedPointData,type);
                        }else{
                            handleData(response.body().getMessage());
                        }
                    }else{
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<GetEarnedPointsResponse> call, Throwable t) {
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
     * Mirror of handleRedeemResponse: the earned data goes in and the redeemed list is null.
     */
    private void handleResponse(GetEarnedPointsResponse.EarnedPointData earnedPointData, String type) {
        transactionPointsAdapter = new TransactionPointsAdapter(getContext(),earnedPointData,type,null);
        pointsList.setAdapter(transactionPointsAdapter);
    }
    /**
     * Common exit for every error path: closes any spinner, then shows msg in an alert titled with
     * the app name. If an alert from an earlier error is still open, that alert is closed and no
     * new one is shown for this msg.
     */
    private void handleData(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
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
    }

    /** A spinner still open for a pending request closes with the fragment, whose answer is dropped. */
    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so the dialog is closed while its window still exists.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
