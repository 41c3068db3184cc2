/*
 * Runs the main screen that hosts the loyalty tabs: it applies the saved day/night theme, restores
 * the last selected tab and fetches branding images for the home tab. Tab switches go through the
 * bottom navigation listener, which records the tab under the "fragment" preference and swaps the
 * matching fragment into the container. The camera button puts a QR scan fragment on the back
 * stack, so BACK returns from it before the double-press exit check applies. Static fields expose
 * the live activity, the signed-in user and toolbar views so that changeMode and updateUser can
 * restyle or refresh the screen without an instance.
 */
package com.valvotia.loyalty.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Fragment.HomeFragment;
import com.valvotia.loyalty.Fragment.NewHomeFragment;
import com.valvotia.loyalty.Fragment.NewTransactionsFragment;
import com.valvotia.loyalty.Fragment.RewardsFragment;
import com.valvotia.loyalty.Fragment.ScanQRCodeFragment;
import com.valvotia.loyalty.Fragment.SettingsFragment;
import com.valvotia.loyalty.Fragment.TransactionFragment;
import com.valvotia.loyalty.Model.BrandingResponse;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main activity whose static members are shared with the static helpers changeMode and updateUser;
 * they always point at the most recently created instance.
 */
public class HomeScreenActivity extends AppCompatActivity {

    /**
     * Static so changeMode can replace it; onCreate builds it from the application context and
     * changeMode rebuilds it from the activity.
     */
    public static PreferenceHelper preferenceHelper;
    public static boolean nightMode;
    /**
     * Holds the stored Configuration.UI_MODE_NIGHT_NO or UI_MODE_NIGHT_YES value, while nightMode
     * keeps the same choice as a boolean.
     */
    public static int nightModeFlag;
    public static Activity activity;
    public static ImageView profileImg, notification, verified, howToUse;
    public static UserResponse user;
    public static BottomNavigationView bottomNavigationView;
    /**
     * True only during the two seconds after a first BACK press at the root screen; onBackPressed
     * sets it and a delayed task clears it.
     */
    public static boolean doubleClick;
    String fragmentName;
    HomeFragment homeFragment;
    RewardsFragment rewardsFragment;
    /**
     * Set only when the home tab is chosen, and the branding callback hands its images to this
     * instance.
     */
    NewHomeFragment newHomeFragment;
    TransactionFragment transactionFragment;
    FloatingActionButton fabCamera;
    ProgressDialog progressDialog;
    GetDataService service;
    AlertDialog alertDialog;
    /**
     * Filled by the branding response; the overview and the existing comment before onCreate's
     * reset cover its start value.
     */
    public static ArrayList<BrandingResponse.BrandingImages> brandingImagesArrayList;
    ConstraintLayout rootLayout;
    boolean activityStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, or the layout inflates
        // with the manifest theme instead of the stored one.
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        nightModeFlag = preferenceHelper.getInt("night_mode");

        // Stored value is a UI mode night flag; anything unknown falls back to light mode
        if (nightModeFlag == Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            setTheme(R.style.AppTheme_NoActionBar);
            nightMode = false;
        } else if (nightModeFlag == Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            setTheme(R.style.darkThemeNoActionBar);
            nightMode = true;
        } else {
            // Writes the fallback back so later reads, including changeMode, see a known value.
            preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            setTheme(R.style.AppTheme_NoActionBar);
            nightMode = false;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        activity = HomeScreenActivity.this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        doubleClick = false;
        // Cleared on every creation, so the flag only reflects profile updates made after this
        // screen was built.
        preferenceHelper.setBoolean("profile_updated", false);
        // Read here into activityStart; changeMode writes false to this key just before it
        // recreates the activity.
        activityStart = preferenceHelper.getBoolean("activity_start");

        Gson gson = new Gson();
        // Gson returns null when no user JSON is stored, which is why the code below checks user
        // for null before each use.
        user = gson.fromJson(preferenceHelper.getString("user_data"), new TypeToken<UserResponse>() {
        }.getType());
        // The last tab saved by the navigation listener; with nothing stored the screen opens on
        // the home tab.
        fragmentName = preferenceHelper.getString("fragment");
        if (fragmentName == null) {
            fragmentName = "home_fragment";
        }

        fabCamera = findViewById(R.id.fab_camera);
        rootLayout = findViewById(R.id.root_layout);

        profileImg = toolbar.findViewById(R.id.profile);
        notification = toolbar.findViewById(R.id.notification);
        howToUse = toolbar.findViewById(R.id.how_to_use);
        verified = toolbar.findViewById(R.id.verified);

        // Glide shows ic_user while the photo loads and if it fails; with no path the layout's own
        // image stays.
        if (user != null && user.getProfilePhotoPath() != null && !user.getProfilePhotoPath().isEmpty()) {
            Glide.with(this)
                    .load(user.getProfilePhotoPath())
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .into(profileImg);
        }

        // The badge appears only when both the call verification and the Aadhaar verification
        // flags are true; a missing user hides it.
        if (user != null && user.isCallverification() && user.isAadharVerified()) {
            verified.setVisibility(View.VISIBLE);
        } else {
            verified.setVisibility(View.GONE);
        }

        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeScreenActivity.this, ProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeScreenActivity.this, NotificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        howToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeScreenActivity.this, AboutUsActivity.class);
                intent.putExtra("page", "How To Use");
                startActivity(intent);
            }
        });

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        // Each real tab saves its tag before loading, so a recreated activity, for example after
        // changeMode, reopens the same tab through setFragment. Every case loads a new fragment
        // instance. Returning true lets the tapped item show as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        preferenceHelper.setString("fragment", "home_fragment");
                        newHomeFragment = new NewHomeFragment();
                        loadfragment(newHomeFragment, "home_fragment");
                        break;
                    // The placeholder item is selected while the scan screen is shown; it loads
                    // nothing, so the scan fragment stays in the container.
                    case R.id.blank:
                        break;
                    case R.id.rewards:
                        preferenceHelper.setString("fragment", "rewards_fragment");
                        RewardsFragment rewardsFragment = new RewardsFragment();
                        loadfragment(rewardsFragment, "rewards_fragment");
                        break;
                    case R.id.transaction:
                        preferenceHelper.setString("fragment", "transaction_fragment");
                        NewTransactionsFragment transactionFragment = new NewTransactionsFragment();
                        loadfragment(transactionFragment, "transaction_fragment");
                        break;
                    case R.id.settings:
                        preferenceHelper.setString("fragment", "settings_fragment");
                        SettingsFragment settingsFragment = new SettingsFragment();
                        loadfragment(settingsFragment, "settings_fragment");
                        break;
                    default:
                        preferenceHelper.setString("fragment", "home_fragment");
                        newHomeFragment = new NewHomeFragment();
                        loadfragment(newHomeFragment, "home_fragment");
                        break;
                }
                return true;
            }
        });

        // Starts as null so the home tab shows no images until the branding response arrives and
        // hands them over.
        brandingImagesArrayList = null;

        // Runs before the branding call so that, when the home tab is restored, newHomeFragment
        // already exists when the response arrives.
        setFragment();

        callBrandingApi();

        // Unlike the tabs, the scan screen is added to the back stack, so BACK pops it and
        // restores the previous tab's fragment.
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanQRCodeFragment fragment = new ScanQRCodeFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, fragment, "scan_code_fragment");
                ft.addToBackStack(null);
                ft.commit();
                // Moves the highlight off the real tabs; the listener's blank case does nothing,
                // so the scan fragment just committed is kept.
                bottomNavigationView.setSelectedItemId(R.id.blank);
            }
        });

    }

    /**
     * Selecting a menu item through setSelectedItemId fires the navigation listener, which loads
     * the fragment, so most branches only re-save the tag and pick the item. For example,
     * "rewards_fragment" selects R.id.rewards and the listener swaps in a new RewardsFragment.
     * Names compare case-insensitively, and unknown names fall back to home.
     */
    private void setFragment() {
        if (fragmentName.equalsIgnoreCase("home_fragment")) {
            preferenceHelper.setString("fragment", "home_fragment");
            bottomNavigationView.setSelectedItemId(R.id.home);
        } else if (fragmentName.equalsIgnoreCase("rewards_fragment")) {
            preferenceHelper.setString("fragment", "rewards_fragment");
            bottomNavigationView.setSelectedItemId(R.id.rewards);
        } else if (fragmentName.equalsIgnoreCase("transaction_fragment")) {
            preferenceHelper.setString("fragment", "transaction_fragment");
            bottomNavigationView.setSelectedItemId(R.id.transaction);
        } else if (fragmentName.equalsIgnoreCase("settings_fragment")) {
            preferenceHelper.setString("fragment", "settings_fragment");
            bottomNavigationView.setSelectedItemId(R.id.settings);
        } else if (fragmentName.equalsIgnoreCase("scan_code_fragment")) {
            // The scan screen has no tab to drive it, so it is loaded directly and without a
            // back-stack entry.
            ScanQRCodeFragment fragment = new ScanQRCodeFragment();
            loadfragment(fragment, "scan_code_fragment");
            bottomNavigationView.setSelectedItemId(R.id.blank);
        } else {
            preferenceHelper.setString("fragment", "home_fragment");
            bottomNavigationView.setSelectedItemId(R.id.home);
        }
    }

    /**
     * Replaces whatever is in the container and adds no back-stack entry, so switching tabs never
     * piles up fragments for BACK to unwind. It returns false only for a null fragment; the
     * callers shown ignore the result.
     */
    private Boolean loadfragment(Fragment fragment, String tag) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, fragment, tag);
            ft.commit();
            return true;
        }
        return false;
    }

    /**
     * Needs onCreate to have run, since it uses the static activity. It repeats onCreate's theme
     * choice from the stored preference. The recreate at the end runs onCreate again, which
     * applies the theme before inflation and restores the saved tab.
     */
    public static void changeMode() {
        preferenceHelper = new PreferenceHelper(activity);
        nightModeFlag = preferenceHelper.getInt("night_mode");

        if (nightModeFlag == Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            activity.setTheme(R.style.AppTheme_NoActionBar);
            nightMode = false;
        } else if (nightModeFlag == Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            activity.setTheme(R.style.darkThemeNoActionBar);
            nightMode = true;
        } else {
            preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            activity.setTheme(R.style.AppTheme_NoActionBar);
            nightMode = false;
        }

        preferenceHelper.setBoolean("activity_start", false);
        activity.recreate();
    }

    /**
     * user1 must be non-null because its photo path is read straight away. Only the toolbar photo
     * is refreshed, with no placeholder while it loads; the verified badge keeps its current
     * state.
     */
    public static void updateUser(UserResponse user1) {
        user = user1;
        if (user.getProfilePhotoPath() != null && !user.getProfilePhotoPath().isEmpty()) {
            Glide.with(activity)
                    .load(user.getProfilePhotoPath())
                    .error(R.drawable.ic_user)
                    .into(profileImg);
        }
    }

    @Override
    public void onBackPressed() {
        // With the scan screen on the back stack, BACK returns to the previous tab.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // A second BACK press within two seconds exits the app
        if (doubleClick) {
            super.onBackPressed();
            // Exits the whole process after the normal finish, not just this activity.
            System.exit(0);
            return;
        }
        doubleClick = true;
        Snackbar.make(rootLayout, "Please click BACK again to exit", Snackbar.LENGTH_SHORT).show();
        // A Handler made without a looper binds to the calling thread's looper, here the main
        // thread, so the reset runs on the UI thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleClick = false;
            }
        }, 2000);
    }

    /**
     * Shows a blocking progress dialog, then fetches branding over Retrofit. Retrofit on Android
     * delivers the callbacks on the main thread, so they can touch views and dialogs directly. Any
     * failure ends in handleData, which also dismisses the dialog.
     */
    private void callBrandingApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
                // The transparent window background and the custom layout set after show leave
                // only progressbar_dialog visible; a BadTokenException from a window that can no
                // longer be attached is logged rather than thrown.
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progressbar_dialog);
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            } catch (Exception e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }

            service = RetrofitClientInstance.getRetrofitInstance2().create(GetDataService.class);
            Call<BrandingResponse> call = service.getBranding();
            call.enqueue(new Callback<BrandingResponse>() {
                @Override
                public void onResponse(@NonNull Call<BrandingResponse> call, @NonNull Response<BrandingResponse> response) {
                    if (response.isSuccessful()) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Log.e("GM Loyalty", "Error progressdialog");
                        }
                        // This is the status code inside the response body, separate from the HTTP
                        // status already checked by isSuccessful.
                        if (response.body().getStatusCode() == 200) {
                            brandingImagesArrayList = response.body().getBrandingImagesArrayList();
                            if (newHomeFragment != null) {
                                // If the home tab was never opened, the images stay only in the
                                // static list.
                                newHomeFragment.setImage(brandingImagesArrayList);
                            }
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        // HTTP error statuses and transport failures both show the generic
                        // api_error message.
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BrandingResponse> call, @NonNull Throwable t) {
                    handleData(getString(R.string.api_error));
                }
            });
        } else {
            // Without a network no request is made and no progress dialog is shown; only the alert
            // appears.
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Always tries to dismiss the progress dialog first, so each error path ends the loading
     * state. If an alert is already showing, this call closes it and msg is not displayed;
     * otherwise it builds a new alert with the app name as title. Exceptions from dialog handling
     * are swallowed, so the method never throws.
     */
    private void handleData(String msg) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            try {
                Log.e("GM Loyalty", "Error progressdialog");
            } catch (Exception ignored) {
                return;
            }
        }
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            } else {
                alertDialog = new AlertDialog.Builder(HomeScreenActivity.this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses the alert stored in the field, which is the one this
                                // builder just showed.
                                alertDialog.dismiss();
                            }
                        })
                        .show();
            }
        } catch (Exception ignored) {
        }
    }
}
