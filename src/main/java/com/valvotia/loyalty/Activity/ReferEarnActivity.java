/*
 * Shows the user's referral code and lets them share it as plain text through an app chooser.
 * onCreate applies the stored theme before super.onCreate and sets up a custom action bar whose
 * history button opens ReferEarnHistoryActivity. It then fills the code from preferences. When no
 * code is stored, sharing is disabled and getProfileDetailsApi fetches the user details, saves the
 * code and refreshes the label and share button. Both a missing network and a failed request go
 * through handleData. The referralCode field is shared by the loading path and the share click
 * handler, so the shared text uses whatever value the field holds when the button is tapped.
 */
package com.valvotia.loyalty.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class ReferEarnActivity extends AppCompatActivity {

    PreferenceHelper preferenceHelper;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    GetDataService service;
    String token, referralCode;
    Map<String, String> map;
    TextView txtShare, txtReferralCode;
    int nightModeFlag;
    boolean nightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The helper has to exist before the switch, because the theme is chosen from a stored
        // value.
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        nightModeFlag = preferenceHelper.getInt("night_mode");
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        token = preferenceHelper.getString("user_token");
        map = new HashMap<>();

        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // it. Any stored value other than the two UI_MODE constants falls to the default branch,
        // which writes light mode back so the next start takes the first case.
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

        setContentView(R.layout.activity_refer_earn);

        // With only DISPLAY_SHOW_CUSTOM set, the standard title is hidden and the custom layout's
        // title_text carries the screen name.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        // The bar background is painted black or white to match the theme picked above.
        if (nightMode) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }

        ImageView back_button = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView title_text = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        ImageView user_history = getSupportActionBar().getCustomView().findViewById(R.id.history);
        // The same custom bar layout is used by ReferEarnHistoryActivity, which hides edit but
        // does not show the history icon itself.
        user_history.setVisibility(View.VISIBLE);
        edit.setVisibility(View.GONE);
        title_text.setText(R.string.refer_earn);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtShare = findViewById(R.id.btn_share);
        txtReferralCode = findViewById(R.id.referral_code);

        referralCode = preferenceHelper.getString("referral_code");

        // A stored code is used without a network call. Null means nothing is cached yet, so the
        // screen shows "NA" with sharing disabled until getProfileDetailsApi fills it in.
        if(referralCode != null){
            txtReferralCode.setText(referralCode);
            txtShare.setEnabled(true);
        }else{
            txtReferralCode.setText("NA");
            txtShare.setEnabled(false);
            getProfileDetailsApi();
        }

        user_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(ReferEarnActivity.this, ReferEarnHistoryActivity.class);
                startActivity(in);
            }
        });

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built at click time from the field, so it picks up a code that
                // the API returned after onCreate.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Dhan Utsav Referral Code");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Inviting you to download the Dhan Utsav App and type the given reference code " + referralCode + ". Complete the KYC and verification process to get started.");
                Intent shareIntent = Intent.createChooser(sharingIntent, "Share using");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // If no app can handle the chooser, the tap does nothing instead of throwing
                // ActivityNotFoundException.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            }
        });
    }

    /**
     * Runs only when no cached code exists. It shows a blocking progress dialog, sends the token
     * header to getUserDetails and updates the screen from the reply. Every outcome other than
     * success with code 1 goes to handleData.
     */
    private void getProfileDetailsApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {

            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            // show() throws BadTokenException when the activity window is no longer valid. That
            // error is logged, and setup continues on the unshown dialog.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            // The transparent window and the custom layout replace the default progress box, so
            // only progressbar_dialog's content appears.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            // The map is a reused field. Clearing it keeps headers from an earlier call from being
            // sent again.
            if (!map.isEmpty()) {
                map.clear();
            }

            map.put("Content-Type", "application/json");
            map.put("token", token);

            Call<ApiResponse> response = service.getUserDetails(map);
            // enqueue returns at once. Retrofit on Android delivers these callbacks on the main
            // thread, which lets them touch the views directly.
            response.enqueue(new Callback<ApiResponse>() {

                @Override
                public void onResponse(Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        // Only the success path dismisses the dialog here; the other paths rely on
                        // handleData to close it.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        if (response.body().getCode() == 1) {
                            // Saving the code means later visits take the cached branch in
                            // onCreate and skip this call.
                            preferenceHelper.setString("referral_code", response.body().getUserData().getReferalCode());
                            referralCode = response.body().getUserData().getReferalCode();

                            // The server can still return a null code, which leaves the same "NA"
                            // and disabled state as before.
                            if (referralCode != null) {
                                txtReferralCode.setText(referralCode);
                                txtShare.setEnabled(true);
                            } else {
                                txtReferralCode.setText("NA");
                                txtShare.setEnabled(false);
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
                    handleData(getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Closes any progress dialog and then shows message in an alert. If an alert is already
     * showing, that alert is closed and this message is not shown. Any exception raised while
     * doing this is swallowed.
     */
    private void handleData(String message) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            } else {
                alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
        }
    }
}
