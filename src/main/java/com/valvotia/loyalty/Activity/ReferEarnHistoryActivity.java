/*
 * Lists the user's referral history in a vertical RecyclerView. onCreate applies the stored theme
 * before super.onCreate, sets up the custom action bar and then calls getUserHistory. That method
 * sends the token header to the service and passes the returned list to handleResponse when the
 * reply code is 1. A missing network, an HTTP error and a failed request all end in the handleData
 * alert. The pending Call is kept in the response field so onDestroy can cancel it.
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.Adapter.ReferEarnHistoryAdapter;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.UserHistoryResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class ReferEarnHistoryActivity extends AppCompatActivity {

    PreferenceHelper preferenceHelper;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    Call<UserHistoryResponse> response;
    GetDataService service;
    String token, referralCode;
    Map<String, String> map;
    RecyclerView historyList;
    ReferEarnHistoryAdapter referEarnHistoryAdapter;
    int nightModeFlag;
    boolean nightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The helper must exist before the switch, because the theme comes from its stored
        // night_mode value.
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        nightModeFlag = preferenceHelper.getInt("night_mode");
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        token = preferenceHelper.getString("user_token");
        map = new HashMap<>();

        // The theme must be applied before super.onCreate. Unknown stored values take the default
        // branch, which saves light mode for later starts.
        switch (nightModeFlag) {

            case Configuration.UI_MODE_NIGHT_NO:                                                    //Night mode is not active, we're using the light theme
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);             //Set Night Mode OFF
                setTheme(R.style.AppTheme);
                nightMode = false;
                break;

            case Configuration.UI_MODE_NIGHT_YES:                                                   //Night mode is active, we're using dark theme
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);            //Set Night Mode ON
                setTheme(R.style.darkTheme);
                nightMode = true;
                break;

            default:
                preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);             //Default mode is Light Mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;
                break;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_earn_history);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        if (nightMode) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }

        ImageView back_button = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView title_text = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        // Only the edit icon is hidden here; the history icon keeps whatever visibility the custom
        // layout gives it.
        edit.setVisibility(View.GONE);
        title_text.setText(R.string.user_history);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        historyList = findViewById(R.id.history_list);
        // Without a layout manager, RecyclerView lays out no items; LinearLayoutManager gives a
        // single vertical column.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(layoutManager);

        getUserHistory();
    }

    private void getUserHistory() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {

            // A progress dialog is created on every call and kept in the field so the callbacks,
            // handleData and onDestroy can all close it.
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            // The shared map is cleared so only the two headers below go with the request.
            if (!map.isEmpty()) {
                map.clear();
            }

            map.put("Content-Type", "application/json");
            map.put("token", token);

            // Held in a field rather than a local so onDestroy can cancel it.
            response = service.getUserHistory(map);
            response.enqueue(new Callback<UserHistoryResponse>() {

                @Override
                public void onResponse(Call<UserHistoryResponse> call, retrofit2.Response<UserHistoryResponse> response) {
                    if (response.isSuccessful()) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        // Code 1 means the list is used; any other code shows the server's own
                        // message instead.
                        if (response.body().getCode() == 1) {
                            handleResponse(response.body().getUserHistoryDataArrayList());
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<UserHistoryResponse> call, Throwable t) {
                    // A request cancelled in onDestroy answers a closed screen: nothing is shown.
                    if (call.isCanceled()) {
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
     * An adapter is attached only for a non-null, non-empty list. A null or empty list leaves the
     * RecyclerView without an adapter, so the screen stays blank and no message is shown.
     */
    private void handleResponse(ArrayList<UserHistoryResponse.UserHistoryData> userHistoryDataArrayList) {

        if (userHistoryDataArrayList != null) {
            if (userHistoryDataArrayList.size() > 0) {
                referEarnHistoryAdapter = new ReferEarnHistoryAdapter(this, userHistoryDataArrayList);
                historyList.setAdapter(referEarnHistoryAdapter);
            }
        }
    }

    /**
     * Closes the progress dialog first so it does not sit behind the alert. If an alert is already
     * up, it is dismissed and this message is dropped; otherwise a new one is shown.
     */
    private void handleData(String message) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
        }
    }

    /** The pending request is cancelled and its progress dialog closed with the screen. */
    @Override
    protected void onDestroy() {
        if (response != null) {
            response.cancel();
        }
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity and get reported as leaked.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
