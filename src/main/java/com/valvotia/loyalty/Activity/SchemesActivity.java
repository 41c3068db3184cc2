/*
 * Fetches schemes from the server and lists them in a vertical RecyclerView. onCreate applies the
 * stored day or night choice, builds the custom action bar and the list, then calls
 * callSchemesList. callSchemesList checks connectivity, shows a progress dialog and enqueues a
 * Retrofit request. Its callback hands the returned list to handleResponse, or passes a message to
 * handleData, which closes the progress dialog and shows an alert. The progressDialog, alertDialog
 * and call fields are shared by these steps and by onDestroy.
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

import com.valvotia.loyalty.Adapter.SchemeAdapter;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.SchemesResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchemesActivity extends AppCompatActivity {

    GetDataService service;
    String token;
    PreferenceHelper preferenceHelper;
    boolean nightMode;
    int nightModeFlag;
    ProgressDialog progressDialog;
    /**
     * Only one alert is tracked at a time, and the OK button dismisses it through this field.
     */
    AlertDialog alertDialog;
    /**
     * Kept as a field so onDestroy can cancel the request if the screen closes before the reply
     * arrives; onFailure then sees isCanceled and stays silent.
     */
    Call<SchemesResponse> call;
    RecyclerView schemeList;
    SchemeAdapter schemeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        preferenceHelper = new PreferenceHelper(getApplicationContext());
        // The stored value is compared with the platform's UI_MODE_NIGHT constants, and any other
        // value falls to the default branch.
        nightModeFlag = preferenceHelper.getInt("night_mode");

        service = RetrofitClientInstance.getRetrofitInstance2().create(GetDataService.class);

        token = preferenceHelper.getString("user_token");

        switch (nightModeFlag) {
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                this.setTheme(R.style.darkTheme);
                nightMode = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                this.setTheme(R.style.AppTheme);
                nightMode = false;
                break;
            default:
                // No stored preference yet: default to light mode and remember it
                preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                this.setTheme(R.style.AppTheme);
                nightMode = false;
                break;
        }

        // The theme is chosen before super.onCreate and setContentView because a theme set after
        // the views are inflated does not restyle them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schemes);

        // Only the custom view is shown in the action bar, so the back button, title and edit icon
        // all come from custom_action_bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        // The action bar background follows the same flag as the theme: black in night mode, white
        // otherwise.
        if (nightMode) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }

        ImageView btn_back = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView title_text = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);

        edit.setVisibility(View.GONE);

        title_text.setText(R.string.schemes);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        schemeList = findViewById(R.id.scheme_list);
        // The default LinearLayoutManager stacks the schemes vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        schemeList.setLayoutManager(linearLayoutManager);

        callSchemesList();
    }

    private void callSchemesList() {
        // Without a network no request is attempted, and only the internet error alert appears.
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this);
            try {
                // show() throws BadTokenException when the activity's window is no longer valid;
                // the error is logged and the request is still sent.
                progressDialog.show();
            } catch (WindowManager.BadTokenException ignored) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            // The dialog can't be cancelled by the user, so it stays up until a reply, an error
            // alert or onDestroy closes it; its layout is swapped for progressbar_dialog after
            // show().
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            call = service.getSchemes();
            call.enqueue(new Callback<SchemesResponse>() {
                @Override
                public void onResponse(Call<SchemesResponse> call, Response<SchemesResponse> response) {
                    // A non-2xx HTTP reply skips the body and shows the generic API error;
                    // handleData also closes the progress dialog on that path.
                    if (response.isSuccessful()) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The body carries its own status code: 200 shows the scheme list, and any
                        // other value shows the server's message, so a successful HTTP reply can
                        // still end in an alert.
                        if (response.body().getStatusCode() == 200) {
                            handleResponse(response.body().getSchemeDataArrayList());
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<SchemesResponse> call, Throwable t) {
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
     * A new adapter is built for each successful reply and attached, replacing any earlier list.
     */
    private void handleResponse(ArrayList<SchemesResponse.SchemeData> schemeDataArrayList) {
        schemeAdapter = new SchemeAdapter(this, schemeDataArrayList);
        schemeList.setAdapter(schemeAdapter);
    }

    /**
     * Shared by the offline, HTTP failure, network failure and non-200 body paths; the progress
     * dialog is closed first so it never stays up behind an error.
     */
    private void handleData(String msg) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            } else {
                alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                alertDialog.dismiss();
                            }
                        }).show();
            }
        } catch (Exception ignored) {
        }
    }

    /** The pending request is cancelled and its progress dialog closed with the screen. */
    @Override
    protected void onDestroy() {
        // call stays null when the screen opened offline, because no request was made.
        if (call != null) {
            call.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
