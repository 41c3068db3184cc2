/*
 * Shows the signed-in user's notifications in a vertical list fetched from the server. onCreate
 * applies the saved day or night theme before inflating the layout, sets up a custom action bar
 * with a back button, and then starts a single request. The Retrofit callback either fills the
 * list through NotificationListAdapter or routes a message to a single alert dialog. The request
 * and progress dialog are held in fields, so onDestroy can reach them and handleData can close the
 * spinner before any alert.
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

import com.valvotia.loyalty.Adapter.NotificationListAdapter;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.NotificationDateResponse;
import com.valvotia.loyalty.Model.NotificationResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity {

    RecyclerView notificationList;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    Call<NotificationResponse> call;
    NotificationListAdapter notificationListAdapter;
    GetDataService service;
    PreferenceHelper preferenceHelper;
    String token;
    /**
     * Reused across requests; callNotificationApi empties and refills it each time before passing
     * it to the service.
     */
    Map<String, String> map;
    /**
     * Saved theme choice, compared against Configuration's UI_MODE_NIGHT_YES and UI_MODE_NIGHT_NO
     * values.
     */
    int nightModeFlag;
    boolean nightMode;
    ArrayList<NotificationDateResponse>notificationDateResponseArrayList;
    ArrayList<String>dateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        preferenceHelper = new PreferenceHelper(getApplicationContext());
        nightModeFlag = preferenceHelper.getInt("night_mode");
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        token = preferenceHelper.getString("user_token");
        map = new HashMap<>();
        // Only the two Configuration night-mode values are recognised. Any other stored number
        // falls to default, which rewrites the preference as day mode so later screens read a
        // valid value.
        switch (nightModeFlag) {
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                setTheme(R.style.darkTheme);

                nightMode  = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);

                nightMode  = false;
                break;
            default:
                preferenceHelper.setInt( "night_mode", Configuration.UI_MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);

                nightMode = false;

        }

        // setTheme above must run before super.onCreate and setContentView, because a theme
        // applied after the views are inflated does not restyle them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Replaces the standard title with custom_action_bar. The back button, title and edit
        // views found below come from that custom view, so this must run first.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        if(nightMode) {

            // The bar gets plain black in night mode and plain white otherwise, matching the
            // chosen theme.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }
        else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }

        ImageView back_btn = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView title = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        // The edit icon from the shared action bar layout has no role on this screen.
        edit.setVisibility(View.GONE);
        title.setText(R.string.notification);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        notificationList = findViewById(R.id.notification_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        notificationList.setLayoutManager(layoutManager);
        notificationDateResponseArrayList = new ArrayList<>();
        dateList = new ArrayList<>();
        callNotificationApi();
    }

    private void callNotificationApi() {

        // Without a network, no progress dialog is created and only the internet_error alert
        // appears.
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this);
            try {
                // show() can throw BadTokenException when the activity's window is no longer
                // valid. The error is only logged, and setup of the dialog continues.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {

                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            // A transparent window background plus the progressbar_dialog content leaves just the
            // spinner visible. The dialog cannot be dismissed by the user while the request runs.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            if (!map.isEmpty()) {
                map.clear();
            }

            // The token was read from preferences once in onCreate, so a token saved later is
            // picked up only by a newly created screen.
            map.put("Content-Type", "application/json");
            map.put("token", token);

            call = service.getNotification(map);

            call.enqueue(new Callback<NotificationResponse>() {
                @Override
                public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {

                    // Only a 2xx reply reaches the body check. Any other status shows the generic
                    // api_error message, and handleData closes the spinner on that path.
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Code 1 sends the notification list to handleResponse; any other code
                        // shows the body's own message text in the alert.
                        if (response.body().getCode() == 1) {
                            handleResponse(response.body().getNotificationDataArrayList());
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));

                    }
                }

                @Override
                public void onFailure(Call<NotificationResponse> call, Throwable t) {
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
     * A null or empty list leaves the RecyclerView without an adapter, so the screen stays blank
     * with no alert. Otherwise a new adapter over the received list is attached.
     */
    private void handleResponse(ArrayList<NotificationDateResponse> allNotifications) {
        if (allNotifications!= null && allNotifications.size() > 0) {
            notificationListAdapter = new NotificationListAdapter(NotificationActivity.this, allNotifications);
            notificationList.setAdapter(notificationListAdapter);
        }
    }

    /**
     * Shared exit for every error and no-network path. It closes the progress dialog first, so the
     * spinner is never left behind an alert.
     */
    private void handleData(String message) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // When an alert is already on screen, this call only dismisses it and the new message is
        // not shown. Otherwise a fresh dialog is built whose OK button just closes it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        else
        {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    /** The pending request is cancelled and its progress dialog closed with the screen. */
    @Override
    protected void onDestroy() {
        // call stays null when no request was made, for example when the network check failed.
        if (call != null) {
            call.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
