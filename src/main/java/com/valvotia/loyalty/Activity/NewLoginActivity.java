/*
 * Runs a two-stage sign-in screen. First a mobile number is registered and confirmed by a one-time
 * code. If the server then reports no profile, or no verified Aadhaar, an Aadhaar number is
 * confirmed by a second code and the identity details are handed to the registration screen. The
 * String field otpType switches the same Get OTP, Resend and Login buttons between the two stages,
 * so each click handler checks it first and then calls the matching network method. Every network
 * method shows a blocking progress dialog and enqueues a Retrofit call; error paths go through
 * handleData, which also closes that dialog. startTimer holds back the resend link for a minute
 * after each code, and results are stored through PreferenceHelper for later screens.
 */
package com.valvotia.loyalty.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.Model.VerifyModel;
import com.valvotia.loyalty.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The click handlers, text watchers and Retrofit callbacks all run on the main thread, so they
 * read and write the shared fields below in sequence rather than concurrently.
 */
public class NewLoginActivity extends Activity {

    /**
     * ButterKnife.bind in onCreate fills these views, so code that touches them before that call
     * finds null.
     */
    @BindView(R.id.phoneLayout)
    ConstraintLayout phoneLayout;
    @BindView(R.id.aadhaarLayout)
    ConstraintLayout aadhaarLayout;
    @BindView(R.id.enterDetail)
    TextView enterDetail;
    @BindView(R.id.phoneNumberText)
    TextInputEditText phoneNumberText;
    @BindView(R.id.phoneNumberLayout)
    TextInputLayout phoneNumberLayout;
    @BindView(R.id.otpText)
    TextInputEditText otpText;
    @BindView(R.id.otpLayout)
    TextInputLayout otpLayout;
    @BindView(R.id.timer)
    TextView timer;
    @BindView(R.id.resend)
    TextView resend;
    @BindView(R.id.getOtp)
    AppCompatButton getOtp;
    @BindView(R.id.loginButton)
    AppCompatButton loginButton;
    @BindView(R.id.phoneCounter)
    TextView phoneCounter;
    @BindView(R.id.aadhaarCounter)
    TextView aadhaarCounter;
    @BindView(R.id.aadhaarNumberText)
    TextInputEditText aadhaarNumberText;
    @BindView(R.id.aadhaarNumberLayout)
    TextInputLayout aadhaarNumberLayout;
    /**
     * phoneNumber is captured when Get OTP passes validation and is then reused by the resend,
     * verify and registration steps, so it must be set before any of them runs; otp is reread from
     * the field on each login click.
     */
    String phoneNumber, otp, token, aadhaarNumber;
    /**
     * flag holds the result of one validation pass: it is set true, any failed check turns it
     * false, and the network call runs only if it is still true.
     */
    boolean flag;
    PreferenceHelper preferenceHelper;
    String fcmToken;
    /**
     * Holds the last countdown so cancelTimer can stop it; it stays null until the first code has
     * been sent.
     */
    CountDownTimer cTimer = null;
    /**
     * Stage switch: it stays "phone" until the server reports no profile or an unverified Aadhaar,
     * then becomes "aadhaar", and no path in this class sets it back.
     */
    String otpType = "phone";
    /**
     * Each network call replaces this dialog, so the callbacks and handleData only ever dismiss
     * the newest instance.
     */
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    GetDataService service;
    /**
     * Header map for the user-detail request, cleared and refilled on each call.
     */
    Map<String, String> map;
    UserResponse user;
    /**
     * referenceId comes from a successful Aadhaar send and is what verifyAadhaarOTP submits.
     * aadhaarNo keeps the number that was sent, for the registration bundle. The others hold the
     * details returned by a VALID verification.
     */
    String referenceId, aadhaarNo, fullAddress, name, dateOfBirth, gender;
    boolean otpSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        ButterKnife.bind(this);

        map = new HashMap<>();

        // This service instance serves the phone-stage and user-detail calls; the Aadhaar methods
        // build their own from the same Retrofit instance.
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        preferenceHelper = new PreferenceHelper(NewLoginActivity.this);
        // The messaging token is read from preferences first. Only when it is missing or empty is
        // a new one requested asynchronously, and the result is stored under the same key for the
        // next launch.
        fcmToken = preferenceHelper.getString("fire_base_token");
        if (fcmToken != null && !fcmToken.isEmpty()) {
            Log.e("fcm token", "token available");
        } else {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // A failed token request stores nothing, so the next launch takes the
                            // request branch again.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new Instance ID token
                            fcmToken = task.getResult().getToken();
                            preferenceHelper.setString("fire_base_token", fcmToken);
                        }
                    });
        }

        // get otp button
        getOtp.setOnClickListener(v -> {
            // Phone stage: an empty number shows "Enter Mobile Number". A trimmed number shorter
            // than 10 characters, e.g. 9 digits, shows "Enter Valid Mobile Number". Anything of 10
            // or more characters goes to callAddUserApi.
            if (otpType.equals("phone")) {
                flag = true;
                phoneNumber = phoneNumberText.getText().toString().trim();

                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    if (phoneNumber.length() < 10) {
                        phoneNumberLayout.setError("Enter Valid Mobile Number");
                        flag = false;
                    }
                } else {
                    phoneNumberLayout.setError("Enter Mobile Number");
                    flag = false;
                }
                if (flag) {
                    callAddUserApi();
                }
            } else if (otpType.equals("aadhaar")) {
                // Aadhaar stage: same pattern with 12 as the minimum length; a passing number goes
                // to sendAadhaarOTP, which also copies it into aadhaarNo.
                flag = true;
                aadhaarNumber = aadhaarNumberText.getText().toString().trim();
                if (aadhaarNumber != null && !aadhaarNumber.isEmpty()) {
                    if (aadhaarNumber.length() < 12) {
                        aadhaarNumberLayout.setError("Enter Valid Aadhaar Number");
                        flag = false;
                    }
                } else {
                    aadhaarNumberLayout.setError("Enter Aadhaar Number");
                    flag = false;
                }
                if (flag) {
                    sendAadhaarOTP(aadhaarNumber);
                }
            }
        });

        // resend otp button
        resend.setOnClickListener(v -> {
            // In the phone stage, resend uses the phoneNumber stored at Get OTP, not whatever the
            // field holds now.
            if (otpType.equals("phone")) {
                callResendOtpApi();
            } else if (otpType.equals("aadhaar")) {
                // In the Aadhaar stage, resend validates again and requests a fresh code, whose
                // reply replaces referenceId, so verification uses the reference of the newest
                // code.
                flag = true;
                aadhaarNumber = aadhaarNumberText.getText().toString().trim();
                if (aadhaarNumber != null && !aadhaarNumber.isEmpty()) {
                    if (aadhaarNumber.length() < 12) {
                        aadhaarNumberLayout.setError("Enter Valid Aadhaar Number");
                        flag = false;
                    }
                } else {
                    aadhaarNumberLayout.setError("Enter Aadhaar Number");
                    flag = false;
                }
                if (flag) {
                    sendAadhaarOTP(aadhaarNumber);
                }
            }
        });

        // login button
        loginButton.setOnClickListener(v -> {
            // The phone stage only rejects an empty code and sends any other text untrimmed,
            // leaving length checks to the server.
            if (otpType.equals("phone")) {
                otp = otpText.getText().toString();
                if (otp.isEmpty()) {
                    handleData("Please enter valid OTP");
                } else {
                    callOtpVerifyApi();
                }
            } else if (otpType.equals("aadhaar")) {
                // The Aadhaar stage requires at least six characters: "12345" is rejected here,
                // while "123456" is sent with the stored referenceId.
                otp = otpText.getText().toString();
                if (!otp.isEmpty() && otp.length() >= 6) {
                    verifyAadhaarOTP(referenceId, otp);
                } else {
                    handleData("Please enter valid OTP");
                }
            }
        });

        // phone text watcher
        phoneNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter updates on every change, e.g. seven typed digits show "7/10".
                phoneCounter.setText(charSequence.length() + "/10");
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The keyboard hides only when the text is exactly 10 characters long, so a longer
                // entry leaves it open.
                if (editable.length() == 10) {
                    Constants.hideKeyboard(NewLoginActivity.this);
                }
            }
        });

        // aadhar text watcher
        aadhaarNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                aadhaarCounter.setText(s.length() + "/12");
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule as the phone field, triggered at exactly 12 Aadhaar characters.
                if (s.length() == 12) {
                    Constants.hideKeyboard(NewLoginActivity.this);
                }
            }
        });

        // otp text watcher
        otpText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyboard hides once six code characters are entered, matching the minimum
                // the Aadhaar login check asks for.
                if (s.length() == 6) {
                    Constants.hideKeyboard(NewLoginActivity.this);
                }
            }
        });
    }

    /**
     * Registers or looks up the stored number with user type "electrician". When the server
     * answers with code 1, the number entry is swapped for code entry and the resend countdown
     * starts.
     */
    private void callAddUserApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {

            progressDialog = new ProgressDialog(NewLoginActivity.this);
            // show() throws BadTokenException when the activity window is no longer valid; the
            // exception is only logged and the dialog setup below still runs.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            // The dialog cannot be cancelled, so the screen stays blocked until a callback or
            // handleData dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The spinner layout is set after show, replacing the content the dialog builds when
            // it is shown; the transparent background leaves only that layout visible.
            progressDialog.setContentView(R.layout.progressbar_dialog);

            ApiRequest request = new ApiRequest();
            request.setPhoneNumber(phoneNumber);
            request.setUserType("electrician");
            service.getAddUserResponse(request)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            // Only a successful HTTP reply dismisses the dialog here; non-success
                            // and failure paths rely on handleData to close it.
                            if (response.isSuccessful()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Code 1 means a code was sent: number entry and Get OTP are
                                // hidden, while code entry, timer, resend and login are shown.
                                if (response.body().getCode() == 1) {
                                    phoneLayout.setVisibility(View.GONE);
                                    enterDetail.setText("Enter OTP");
                                    otpLayout.setVisibility(View.VISIBLE);
                                    timer.setVisibility(View.VISIBLE);
                                    resend.setVisibility(View.VISIBLE);
                                    getOtp.setVisibility(View.GONE);
                                    loginButton.setVisibility(View.VISIBLE);
                                    startTimer();
                                } else {
                                    // Any other code shows the server message, or the generic API
                                    // error string when that message is null or empty.
                                    if (response.body() != null &&
                                            response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                        handleData(response.body().getMessage());
                                    } else {
                                        handleData(getString(R.string.api_error));
                                    }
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
     * Asks for a new code for the stored phoneNumber, sending no user type. Code 1 starts a fresh
     * 60-second countdown; any other code shows the server message.
     */
    private void callResendOtpApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {

            progressDialog = new ProgressDialog(NewLoginActivity.this);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            ApiRequest request = new ApiRequest();
            request.setPhoneNumber(phoneNumber);
            service.resendOtpResponse(request)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            if (response.isSuccessful()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (response.body().getCode() == 1) {
                                    startTimer();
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
     * Sends phone, code and user type. Code 0, or any code other than 1, shows the server message.
     * Code 1 stores the session and then branches on whether a profile exists.
     */
    private void callOtpVerifyApi() {
        // The timer is cancelled before the network check and Resend enabled at once, since
        // cancel() does not run onFinish and a failed check must be able to ask for a new code.
        cancelTimer();
        if (cTimer != null) {
            cTimer.onFinish();
        }
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(NewLoginActivity.this);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            ApiRequest request = new ApiRequest();
            request.setPhoneNumber(phoneNumber);
            request.setOtp(otp);
            request.setUserType("electrician");
            service.verifyOtp(request)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            if (response.isSuccessful()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (response.body().getCode() == 0) {
                                    handleData(response.body().getMessage());
                                } else {
                                    if (response.body().getCode() == 1) {
                                        // Token, number and start fragment are saved before the
                                        // branch, so both following paths find them in
                                        // preferences.
                                        preferenceHelper.setString("user_token", response.body().getToken());
                                        preferenceHelper.setString("phone_number", phoneNumber);
                                        preferenceHelper.setString("fragment", "home_fragment");

                                        // The token is also copied into the field because
                                        // callUserDetailApi reads it from there for its header.
                                        if (response.body().isProfileCreated()) {
                                            preferenceHelper.setBoolean("profile_created", true);
                                            token = response.body().getToken();
                                            callUserDetailApi();
                                        } else {
                                            // With no profile, the view returns to Aadhaar entry
                                            // and otpType flips, so the same buttons now drive the
                                            // Aadhaar send and verify calls.
                                            preferenceHelper.setBoolean("profile_created", false);
                                            aadhaarLayout.setVisibility(View.VISIBLE);
                                            getOtp.setVisibility(View.VISIBLE);
                                            loginButton.setVisibility(View.GONE);
                                            otpLayout.setVisibility(View.GONE);
                                            resend.setVisibility(View.GONE);
                                            timer.setVisibility(View.GONE);
                                            enterDetail.setText("Enter Aadhar Number");
                                            otpType = "aadhaar";
                                        }
                                    } else {
                                        handleData(response.body().getMessage());
                                    }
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
     * Loads the user with the token header and picks the next screen from the result. A missing or
     * unverified Aadhaar number leads to Aadhaar entry. A verified one with both address2 and the
     * front image leads home. A verified one without them opens registration, prefilled with the
     * stored details.
     */
    private void callUserDetailApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(NewLoginActivity.this, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            // The shared map is emptied first so headers from an earlier call do not linger.
            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);

            service.getUserDetails(map).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.body().getCode() == 1) {
                            user = response.body().getUserData();
                            if (user.getAadharcardNumber() != null) {
                                if (user.isAadharVerified()) {
                                    // Both address2 and the front image must be non-null to reach
                                    // the home screen; if either is null, the registration screen
                                    // opens instead.
                                    if (user.getAddress2() != null &&  user.getAadharcardfrontimage() != null) {
                                        Intent intent = new Intent(NewLoginActivity.this, HomeScreenActivity.class);
                                        user = response.body().getUserData();
                                        // The whole user object is saved as JSON under
                                        // "user_data", along with the start fragment and start
                                        // flag, before the home screen opens.
                                        String userData = new Gson().toJson(user);
                                        preferenceHelper.setString("user_data", userData);
                                        preferenceHelper.setString("fragment", "home_fragment");
                                        preferenceHelper.setBoolean("activity_start", true);
                                        // profile_completed is rewritten on every login with the
                                        // result of Constants.isProfileCompleted, so an earlier
                                        // value never survives.
                                        if (Constants.isProfileCompleted(NewLoginActivity.this, user)) {
                                            preferenceHelper.setBoolean("profile_completed", true);
                                        } else {
                                            preferenceHelper.setBoolean("profile_completed", false);
                                        }
                                        startActivity(intent);
                                        // finish removes the login screen only on the home path;
                                        // on the registration path it stays under the new screen.
                                        finish();
                                    } else {
                                        // The registration bundle uses the keys address, name,
                                        // dob, mobile and aadhaar, taken from the stored user plus
                                        // the phone number entered here.
                                        Intent intent = new Intent(NewLoginActivity.this, NewRegistrationActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("address", user.getAddress());
                                        bundle.putString("name", user.getFullName());
                                        bundle.putString("dob", user.getDateOfBirth());
                                        bundle.putString("mobile", phoneNumber);
                                        bundle.putString("aadhaar", user.getAadharcardNumber());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } else {
                                    // An Aadhaar number that is on record but unverified sends the
                                    // user through the Aadhaar stage again.
                                    aadhaarLayout.setVisibility(View.VISIBLE);
                                    otpLayout.setVisibility(View.GONE);
                                    getOtp.setVisibility(View.VISIBLE);
                                    loginButton.setVisibility(View.GONE);
                                    resend.setVisibility(View.GONE);
                                    timer.setVisibility(View.GONE);
                                    enterDetail.setText("Enter Aadhaar Number");
                                    otpType = "aadhaar";
                                }
                            } else {
                                aadhaarLayout.setVisibility(View.VISIBLE);
                                otpLayout.setVisibility(View.GONE);
                                getOtp.setVisibility(View.VISIBLE);
                                loginButton.setVisibility(View.GONE);
                                resend.setVisibility(View.GONE);
                                timer.setVisibility(View.GONE);
                                enterDetail.setText("Enter Aadhar Number");
                                otpType = "aadhaar";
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
     * Posts the number as a raw JSON body and, on status "SUCCESS", stores the returned
     * referenceId and moves the view to Aadhaar code entry. Any other status only shows the
     * returned message as a toast and leaves the view as it was.
     */
    public void sendAadhaarOTP(String aadhaarNumber) {
        if (NetworkConnectivity.isNetworkAvailable(this)) {

            progressDialog = new ProgressDialog(NewLoginActivity.this, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            // The one-entry map becomes a JSON object with the key spelled as written, e.g.
            // {"addhar":"123412341234"}.
            Map<String, String> request = new ArrayMap<>();
            request.put("addhar", aadhaarNumber);
            aadhaarNo = aadhaarNumber;
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, (new JSONObject(request)).toString());
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

            service.sendAadhaarOTP(body).enqueue(new Callback<VerifyModel>() {
                @Override
                public void onResponse(Call<VerifyModel> call, Response<VerifyModel> response) {
                    // The dialog is closed at the start of every response, before the body is
                    // examined.
                    progressDialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        // When the reply carries no verify data, nothing further is shown.
                        if (response.body().getVerifyData() != null) {
                            if (response.body().getVerifyData().getStatus().equals("SUCCESS")) {
                                Toast.makeText(NewLoginActivity.this, response.body().getVerifyData().getMessage(), Toast.LENGTH_SHORT).show();
                                referenceId = response.body().getVerifyData().getReferenceId();
                                loginButton.setText("Verify OTP");
                                loginButton.setVisibility(View.VISIBLE);
                                getOtp.setVisibility(View.GONE);
                                // The number field is locked once a code is sent, so resend reads
                                // the same number that aadhaarNo holds.
                                aadhaarNumberText.setEnabled(false);
                                enterDetail.setText("Enter Aadhaar OTP");
                                resend.setVisibility(View.VISIBLE);
                                timer.setVisibility(View.VISIBLE);
                                otpLayout.setVisibility(View.VISIBLE);
                                // Any text left over from the phone stage is cleared so it is not
                                // submitted as the Aadhaar code.
                                otpText.setText("");
                                Constants.hideKeyboard(NewLoginActivity.this);
                                startTimer();
                            } else {
                                Toast.makeText(NewLoginActivity.this, response.body().getVerifyData().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Error bodies are read as {"data":{"message":...}}; a body that does not
                        // parse shows the general error.
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            handleData(jObjError.getJSONObject("data").getString("message"));
                        } catch (Exception e) {
                            handleData(getString(R.string.api_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerifyModel> call, Throwable t) {
                    // A transport failure shows the exception's own message instead of the generic
                    // error string.
                    handleData(t.getMessage());
                }
            });

        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Posts the code with its reference. Status "VALID" collects name, address, date of birth and
     * gender and opens registration. Any other or missing status shows a toast and clears the code
     * field for another try.
     */
    public void verifyAadhaarOTP(String referenceId, String otp) {
        if (NetworkConnectivity.isNetworkAvailable(this)) {

            progressDialog = new ProgressDialog(NewLoginActivity.this, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            Map<String, String> request = new ArrayMap<>();
            request.put("otp", otp);
            request.put("ref_id", referenceId);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, (new JSONObject(request)).toString());
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            service.verifyAadhaarOTP(body).enqueue(new Callback<VerifyModel>() {
                @Override
                public void onResponse(Call<VerifyModel> call, Response<VerifyModel> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getVerifyData() != null) {
                            if (response.body().getVerifyData().getStatus() != null) {
                                if (response.body().getVerifyData().getStatus().equals("VALID")) {
                                    name = response.body().getVerifyData().getName();
                                    fullAddress = response.body().getVerifyData().getAddress();
                                    dateOfBirth = response.body().getVerifyData().getDob();
                                    gender = response.body().getVerifyData().getGender();

                                    // Gender is reduced to two labels: "M" or "male" in any case
                                    // becomes "Male", and every other value becomes "Female".
                                    if (gender.equalsIgnoreCase("M") || gender.equalsIgnoreCase("Male")) {
                                        gender = "Male";
                                    } else {
                                        gender = "Female";
                                    }

                                    // Reformats the date of birth, e.g. "05-03-1990" parses as
                                    // local midnight and formats to "1990-03-05T00:00:00.000Z";
                                    // the Z is a literal, so no time-zone shift is applied.
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    Date date;
                                    try {
                                        date = inputFormat.parse(dateOfBirth);
                                        dateOfBirth = outputFormat.format(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(NewLoginActivity.this, NewRegistrationActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("address", fullAddress);
                                    bundle.putString("name", name);
                                    bundle.putString("gender", gender);
                                    bundle.putString("dob", dateOfBirth);
                                    bundle.putString("mobile", phoneNumber);
                                    bundle.putString("aadhaar", aadhaarNo);
                                    intent.putExtras(bundle);
                                    // This activity is not finished here, so pressing back from
                                    // registration returns to Aadhaar code entry.
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(NewLoginActivity.this, response.body().getVerifyData().getMessage(), Toast.LENGTH_SHORT).show();
                                    otpText.setText("");
                                    otpText.clearFocus();
                                }
                            } else {
                                Toast.makeText(NewLoginActivity.this, response.body().getVerifyData().getMessage(), Toast.LENGTH_SHORT).show();
                                otpText.setText("");
                                otpText.clearFocus();
                            }
                        }
                    } else {
                        // Error bodies are read the same way as in sendAadhaarOTP, falling back to
                        // the generic error when the body does not parse or lacks data.message.
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            handleData(jObjError.getJSONObject("data").getString("message"));
                        } catch (Exception e) {
                            handleData(getString(R.string.api_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerifyModel> call, Throwable t) {
                    handleData(t.getMessage());
                }
            });

        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    // resend otp timer
    void startTimer() {
        // Runs a 60-second countdown that ticks once a second. Resend stays disabled and grey
        // until onFinish re-enables it, turns the label red and hides the timer.
        timer.setVisibility(View.VISIBLE);
        resend.setEnabled(false);
        resend.setText(Html.fromHtml("<font color='gray'>If you did not receive a code!</font> <font color='black'>Resend</font>"));
        cTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Seconds are truncated, not rounded, and not zero-padded: 42 700 ms left shows
                // "00:42", and 5 300 ms shows "00:5".
                int seconds = (int) (millisUntilFinished / 1000);
                timer.setText("00:" + seconds);

            }

            // callOtpVerifyApi also calls this by hand after cancelling, to re-enable resend at
            // once.
            public void onFinish() {
                timer.setVisibility(View.INVISIBLE);
                resend.setEnabled(true);
                resend.setText(Html.fromHtml("If you did not receive a code! <font color='red'>Resend</font>"));
            }
        };
        cTimer.start();
    }

    // cancel timer
    void cancelTimer() {
        // Cancelling only stops the ticks; the timer label and the resend state are left as they
        // were.
        if (cTimer != null)
            cTimer.cancel();
    }

    // show message dialog
    private void handleData(String message) {
        // Every error path ends here, so any progress dialog still showing is closed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog = new AlertDialog.Builder(NewLoginActivity.this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise keep writing to the views of a destroyed activity.
        cancelTimer();
        super.onDestroy();
    }
}
