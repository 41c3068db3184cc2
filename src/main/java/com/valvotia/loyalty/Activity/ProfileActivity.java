/*
 * Shows the signed-in member's profile and KYC state, and offers logout, profile editing and links
 * to the member's social pages. onCreate applies the stored night-mode theme, wires the views and
 * click handlers, then calls getProfileDetailsApi, which fetches the user over Retrofit. On
 * success it caches the user as JSON in preferences and hands it to handleResponse to fill the
 * screen. Every error path goes through handleData, which closes the progress dialog and shows an
 * alert. onResume redraws from the cached JSON when the "profile_updated" flag is set, and
 * onDestroy cancels the pending call.
 */
package com.valvotia.loyalty.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {
    ImageView profile;
    TextView txtName;
    TextView txtMobileNo;
    TextView txtAltMobile;
    TextView txtEmail;
    TextView txtCity;
    TextView txtState;
    TextView txtPinCode;
    TextView txtAddress1;
    TextView txtAddress2;
    TextView txtAddress3;
    TextView txtGender;
    TextView txtDob;
    TextView txtAnniversary;
    TextView txtLicence;
    TextView txtAadhar;
    TextView txtPan;
    ImageView isVerified;
    ImageView instagram;
    ImageView facebook;
    ImageView linkedIn;
    ImageView twitter;
    TextView aadharVerified;
    ImageView panTick;
    ImageView aadharTick;
    ImageView chequeTick;
    TextView kycStatus;
    TextView panVerified;
    TextView btnLogout;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    /**
     * Kept as a field so onDestroy can cancel the request still in flight; its onFailure then sees
     * the cancellation and stays silent.
     */
    Call<ApiResponse> call;
    String fName;
    String lName;
    String phoneNumber;
    String token;
    /**
     * Last user loaded, either from the API response or from the cached JSON in onResume; the
     * social-link handlers read it, and it is null until one of those has run.
     */
    UserResponse user;
    /**
     * Header map reused for each request; getProfileDetailsApi clears it and refills it before
     * every call.
     */
    Map<String, String> map;
    GetDataService service;
    PreferenceHelper preferenceHelper;
    /**
     * Stored night-mode value compared against the Configuration.UI_MODE_NIGHT_* constants;
     * nightMode is the boolean derived from it for choosing the action bar colour.
     */
    int nightModeFlag;
    boolean nightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        nightModeFlag = preferenceHelper.getInt("night_mode");
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        phoneNumber = preferenceHelper.getString("phone_number");
        token = preferenceHelper.getString("user_token");
        map = new HashMap<>();
        // The theme must be chosen before super.onCreate and setContentView, otherwise the views
        // would inflate with the default theme.
        switch (nightModeFlag) {
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES);
                setTheme(R.style.darkTheme);
                nightMode = true;
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;
                break;

            // Any stored value other than the two night-mode constants, such as one never written,
            // falls back to day mode and writes UI_MODE_NIGHT_NO back, so later screens read a
            // known value.
            default:
                preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Replaces the standard title with the custom action bar layout; the back, title and edit
        // views below are looked up inside that custom view, not the activity layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        if (nightMode) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }
        ImageView back = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView titleText = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        titleText.setText(R.string.profile);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }
        );

        map =new HashMap<>();
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

        preferenceHelper=new PreferenceHelper(this);

        profile=findViewById(R.id.profile_pic);
        txtName=findViewById(R.id.txt_name);
        txtMobileNo=findViewById(R.id.txt_mob1);
        txtAltMobile=findViewById(R.id.txt_mob2);
        txtEmail=findViewById(R.id.txt_email);
        txtCity=findViewById(R.id.txt_city);
        txtState=findViewById(R.id.txt_state);
        txtPinCode=findViewById(R.id.txt_pincode);
        txtAddress1=findViewById(R.id.txt_address_1);
        txtAddress2=findViewById(R.id.txt_address_2);
        txtAddress3=findViewById(R.id.txt_address_3);
        txtGender=findViewById(R.id.txt_gender);
        txtDob=findViewById(R.id.txt_birthday);
        txtAnniversary=findViewById(R.id.txt_anniversary);
        txtLicence=findViewById(R.id.txt_licence);
        txtAadhar=findViewById(R.id.txt_aadhar_card);
        txtPan=findViewById(R.id.txt_pan_card);
        isVerified=findViewById(R.id.is_verified);
        instagram=findViewById(R.id.instagram);
        facebook=findViewById(R.id.facebook);
        linkedIn=findViewById(R.id.linked_in);
        twitter=findViewById(R.id.twitter);
        panTick=findViewById(R.id.pancard_tick);
        aadharTick=findViewById(R.id.aadhar_tick);
        chequeTick=findViewById(R.id.cheque_tick);
        kycStatus=findViewById(R.id.kyc_status);
        ImageView editButton=findViewById(R.id.edit);
        btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout asks for confirmation first; only the positive button clears anything.
                alertDialog = new AlertDialog.Builder(ProfileActivity.this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.logout_msg))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // All stored preferences, including the cached user and token, are
                                // wiped before the welcome screen opens.
                                preferenceHelper.clearData();
                                preferenceHelper.setString("token", "");
                                Intent intent = new Intent(ProfileActivity.this, WelcomeActivity.class);
                                // CLEAR_TASK together with NEW_TASK starts the welcome screen in a
                                // fresh task, so Back cannot return to this profile or any other
                                // signed-in screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is reset before the edit screen opens; onResume redraws from the cached
                // JSON only if it reads true when this screen comes back.
                preferenceHelper.setBoolean("profile_updated", false);
                Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is opened only if the user has loaded and the stored value is
                // non-empty; whatever the user saved is parsed directly as the URI.
                if ((user != null) && (user.getInstagramId() != null) && (!user.getInstagramId().isEmpty())) {
                    try {
                        String url = user.getInstagramId();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception ex) {
                        handleData("Please add proper instagram link.");
                    }
                } else {
                    handleData("Please add your instagram link.");
                }
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((user != null) && (user.getFacebookId() != null) && (!user.getFacebookId().isEmpty())) {
                    try {
                        String url = user.getFacebookId();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception facebook_not_installled) {
                        try {
                            String url = user.getFacebookId();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception ex) {
                            handleData("Please add proper facebook link.");
                        }
                    }
                } else {
                    handleData("Please add your facebook link.");
                }
            }
        });

        linkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard-then-open flow as the other social links, reading the LinkedIn
                // profile value.
                if ((user != null) && (user.getLinkedInProfile() != null) && (!user.getLinkedInProfile().isEmpty())) {
                    try {
                        String url = user.getLinkedInProfile();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception ex) {
                        handleData("Please add proper linked in link.");
                    }
                } else {
                    handleData("Please add your linked in link.");
                }
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern again, reading the Twitter handle value, which must also be a full
                // URI for any app to open it.
                if ((user != null) && (user.getTwittterHandle() != null) && (!user.getTwittterHandle().isEmpty())) {
                    try {
                        String url = user.getTwittterHandle();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception ex) {
                        handleData("Please add proper twitter link.");
                    }
                }else{
                    handleData("Please add your twitter link.");
                }
            }
        });
        // The fetch runs at the end of onCreate, after every view field is assigned, because
        // handleResponse writes into those fields.
        getProfileDetailsApi();
    }

    private void getProfileDetailsApi() {
        // Without a network the request is skipped entirely and the internet-error alert is shown
        // instead.
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            // show can throw BadTokenException when the window is no longer valid; the error is
            // logged and setup continues.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // setContentView on the dialog works only after show, which is why the custom spinner
            // layout is applied here rather than before.
            progressDialog.setContentView(R.layout.progressbar_dialog);

            if (!map.isEmpty()) {
                map.clear();
            }

            // Headers are sent as a map; the token comes from the "user_token" preference read in
            // onCreate.
            map.put("Content-Type", "application/json");
            map.put("token", token);

            call = service.getUserDetails(map);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Only a successful HTTP status reaches the code check; the progress dialog is
                    // closed here, while every other path closes it through handleData.
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A code of 1 marks success. Any other code shows the server's own
                        // message.
                        if (response.body().getCode() == 1) {
                            user = response.body().getUserData();
                            // The whole user is cached as JSON under "user_data"; onResume later
                            // rebuilds it from this with Gson, so the model's field names must
                            // round-trip.
                            String json = new Gson().toJson(user);
                            preferenceHelper.setString("user_data", json);
                            // Points and referral code are stored separately, apparently for other
                            // screens, so they stay readable without parsing the full user JSON.
                            preferenceHelper.setString("total_points", response.body().getUserData().getTotalReedemablePoint());
                            preferenceHelper.setString("referral_code", response.body().getUserData().getReferalCode());
                            handleResponse(response.body().getUserData());
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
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
     * Fills every field from the user. Each text field gets an empty string when its value is null
     * or empty, so a redraw from onResume clears values that were removed, instead of leaving the
     * old text.
     */
    private void handleResponse(UserResponse userData) {
        // The name is built from whichever parts exist. First "Asha" and last "Rao" gives "Asha
        // Rao", first alone gives "Asha", and last alone gives " Rao" with a leading space.
        String userFullName = "";
        if ((userData.getFirstName() != null)&&(!userData.getFirstName().isEmpty())) {
            userFullName = userData.getFirstName();
        }
        if ((userData.getLastName() != null)&&(!userData.getLastName().isEmpty())){
            userFullName = userFullName + " " + userData.getLastName();
        }
        txtName.setText(userFullName);
        if ((userData.getMobileNumber()!= null) &&(!userData.getMobileNumber().isEmpty())) {
            txtMobileNo.setText(userData.getMobileNumber());
        }
        else{
            txtMobileNo.setText("");
        }
        if ((userData.getSecondaryMobile()!= null) &&(!userData.getSecondaryMobile().isEmpty())) {
            txtAltMobile.setText(userData.getSecondaryMobile());
        }
        else{
            txtAltMobile.setText("");
        }
        if ((userData.getEmail()!= null) &&(!userData.getEmail().isEmpty())) {
            txtEmail.setText(userData.getEmail());
        }
        else{
            txtEmail.setText("");
        }
        if ((userData.getCity()!= null) &&(!userData.getCity().isEmpty())) {
            txtCity.setText(userData.getCity());
        }
        else{
            txtCity.setText("");
        }
        if ((userData.getStateName()!= null) &&(!userData.getStateName().isEmpty())) {
            txtState.setText(userData.getStateName());
        }
        else{
            txtState.setText("");
        }
        if ((userData.getPinCode()!= null) &&(!userData.getPinCode().isEmpty())) {
            txtPinCode.setText(userData.getPinCode());
        }
        else{
            txtPinCode.setText("");
        }
        if ((userData.getAddress()!= null) &&(!userData.getAddress().isEmpty())) {
            txtAddress1.setText(userData.getAddress());
        }
        else{
            txtAddress1.setText("");
        }
        if ((userData.getAddress2()!= null) &&(!userData.getAddress2().isEmpty())) {
            txtAddress2.setText(userData.getAddress2());
        }
        else{
            txtAddress2.setText("");
        }
        if ((userData.getAddress3()!= null) &&(!userData.getAddress3().isEmpty())) {
            txtAddress3.setText(userData.getAddress3());
        }
        else{
            txtAddress3.setText("");
        }
        if ((userData.getGender()!= null) &&(!userData.getGender().isEmpty())) {
            txtGender.setText(userData.getGender());
        }
        else{
            txtGender.setText("");
        }
        if ((userData.getDateOfBirth()!= null) &&(!userData.getDateOfBirth().isEmpty())) {
            txtDob.setText(userData.getDateOfBirth());
        }
        else{
            txtDob.setText("");
        }
        if ((userData.getAnniversary()!= null) &&(!userData.getAnniversary().isEmpty())) {
            txtAnniversary.setText(userData.getAnniversary());
        }
        else{
            txtAnniversary.setText("");
        }
        if ((userData.getSalutation()!= null) &&(!userData.getSalutation().isEmpty())) {
            txtLicence.setText(userData.getSalutation());
        }
        else{
            txtLicence.setText("");
        }
        if ((userData.getAadharcardNumber()!= null) &&(!userData.getAadharcardNumber().isEmpty())) {
            txtAadhar.setText(userData.getAadharcardNumber());
        }
        else{
            txtAadhar.setText("");
        }
        if ((userData.getPancardNumber()!= null) &&(!userData.getPancardNumber().isEmpty())) {
            txtPan.setText(userData.getPancardNumber());
        }
        else{
            txtPan.setText("");
            }

        // These first tick settings count only when KYC is complete. In the else branch below,
        // both ticks are set again from document presence rather than from the verified flags.
        if (userData.isPanVerified()) {
            panTick.setVisibility(View.VISIBLE);
            panTick.setImageResource(R.drawable.ic_verified_tick);
        }
        else{
            panTick.setVisibility(View.VISIBLE);
            panTick.setImageResource(R.drawable.ic_not_verified_tick);
        }

        if (userData.isAadharVerified()) {
            aadharTick.setVisibility(View.VISIBLE);
            aadharTick.setImageResource(R.drawable.ic_verified_tick);
        }
        else{
            aadharTick.setVisibility(View.VISIBLE);
            aadharTick.setImageResource(R.drawable.ic_not_verified_tick);
        }

        // KYC counts as verified only when call verification and Aadhaar verification are both
        // true. In that case all three ticks show verified, because the cheque tick is set here.
        if (userData.isCallverification()&&userData.isAadharVerified()) {
            isVerified.setImageResource(R.drawable.ic_verify);
            kycStatus.setText("Verified");
            chequeTick.setVisibility(View.VISIBLE);
            chequeTick.setImageResource(R.drawable.ic_verified_tick);
        }
        else{
            isVerified.setImageResource(R.drawable.ic_not_verified);
            // "In Review" needs a non-empty front image and a non-null back image, and an empty
            // back string still passes. Anything less shows "Pending".
            if((userData.getAadharcardfrontimage()!=null)&&(!userData.getAadharcardfrontimage().isEmpty())&&(userData.getAadharcardbackimage()!=null)){
                kycStatus.setText("In Review");
            }else {
                kycStatus.setText("Pending");
            }

            // While KYC is incomplete, the Aadhaar tick shows the verified icon once a number and
            // a front image are both present, whatever isAadharVerified returned above.
            if((userData.getAadharcardNumber()!= null) &&(!userData.getAadharcardNumber().isEmpty())
                    && (userData.getAadharcardfrontimage() != null) && (!userData.getAadharcardfrontimage().isEmpty())){
                aadharTick.setVisibility(View.VISIBLE);
                aadharTick.setImageResource(R.drawable.ic_verified_tick);
            }else {
                aadharTick.setVisibility(View.VISIBLE);
                aadharTick.setImageResource(R.drawable.ic_not_verified_tick);
            }

            // The PAN tick likewise reflects only whether a PAN number is present.
            if ((userData.getPancardNumber() != null) && (!userData.getPancardNumber().isEmpty())) {
                panTick.setVisibility(View.VISIBLE);
                panTick.setImageResource(R.drawable.ic_verified_tick);
            }
            else{
                panTick.setVisibility(View.VISIBLE);
                panTick.setImageResource(R.drawable.ic_not_verified_tick);
            }

            // The cheque tick shows verified once a cancelled-cheque photo path is present.
            if ((userData.getCancelledCheaquePhoto() != null) && (!userData.getCancelledCheaquePhoto().isEmpty())) {
                chequeTick.setVisibility(View.VISIBLE);
                chequeTick.setImageResource(R.drawable.ic_verified_tick);
            }
            else{
                chequeTick.setVisibility(View.VISIBLE);
                chequeTick.setImageResource(R.drawable.ic_not_verified_tick);
            }
        }

        // A remote photo path is loaded with Glide, which shows the default user icon if the load
        // fails. With no path, Picasso draws the bundled default icon scaled to fit.
        if ((userData.getProfilePhotoPath() != null)&&(!userData.getProfilePhotoPath().isEmpty())) {
            Glide
                    .with(this)
                    .load(userData.getProfilePhotoPath()).error(R.drawable.ic_user)
                    .into(profile);
        }
        else{
            Picasso.with(this).load(R.drawable.ic_user).fit().error(R.drawable.ic_user).into(profile);
        }
    }

    /**
     * Shared error and message display. It closes the progress dialog first so the alert is not
     * hidden behind the spinner.
     */
    private void handleData(String msg){
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // When an alert is already showing, it is dismissed and the new message is not shown. So
        // two messages in a row leave no alert on screen, and a third call would show one again.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }else {
            this.alertDialog = new AlertDialog.Builder(ProfileActivity.this).setTitle(getString(R.string.app_name)).setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, but the edit button has reset the flag to false
        // by then, so the first display comes from the API response alone.
        super.onResume();
        // True here means the profile changed while this screen was away. The flag is cleared at
        // once, so the redraw happens only once per change.
        if (preferenceHelper.getBoolean("profile_updated")) {
            preferenceHelper.setBoolean("profile_updated", false);
            // The user is rebuilt from the same "user_data" JSON written after a successful fetch,
            // with no new network request.
            user = new Gson().fromJson(preferenceHelper.getString("user_data"), new TypeToken<UserResponse>(){}.getType());
            // The home screen is handed the refreshed user through a static method, keeping it in
            // step with this screen.
            HomeScreenActivity.updateUser(user);
            handleResponse(user);
        }
    }

    /** The pending request is cancelled and its progress dialog closed with the screen. */
    @Override
    protected void onDestroy() {
        // Cancelling makes Retrofit call onFailure with isCanceled true, which returns early, so
        // no alert tries to open on a destroyed activity.
        if (call != null) {
            call.cancel();
        }
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed before super.onDestroy.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
