/*
 * Runs sign-in by phone number. A mobile number is sent to the server to request a one-time code,
 * and the screen then slides from the number form to the code form with a 60-second Resend
 * countdown. A verified code leads either to registration or, after the user's details are fetched
 * and cached, to the home screen. The number typed at login is kept in a field and reused by the
 * resend and verify calls, and the token from verification is kept for the user-details call, so
 * these calls rely on running in that order. Each network call replaces the shared progress
 * dialog, and handleData closes it and shows any message in an alert.
 */
package com.valvotia.loyalty.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * Replaced by each API call before it is shown; the success paths and handleData dismiss
     * whichever instance is current at that moment.
     */
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    /**
     * phoneNumber is set only by the login click and then reused by resend and verify; token holds
     * the verified user token for the user-details call.
     */
    String phoneNumber, otp, fcmToken, token;
    ConstraintLayout loginLayout, registerLayout, otpLayout;
    EditText txtMobileNumber, txtOtp;
    ImageView img;
    TextView btnLogin, btnRegister, btnVerify, txtResend, txtTimer;
    /**
     * Whether the number typed for the current login click passed the checks; it is reset to true
     * on every click.
     */
    boolean flag;
    /**
     * Null until the first countdown starts, so it is checked before cancel or onFinish is called
     * on it.
     */
    CountDownTimer cTimer = null;
    PreferenceHelper preferenceHelper;
    GetDataService service;
    /**
     * Header map shared across user-details calls; it is emptied before each call fills it again.
     */
    Map<String, String> map;
    UserResponse user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        map = new HashMap<String, String>();
        // One Retrofit service instance serves all four API calls made from this screen.
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        preferenceHelper = new PreferenceHelper(this);
        // A token already in preferences means Firebase is not asked again; when the lookup fails
        // nothing is saved, so the next launch asks again.
        fcmToken = preferenceHelper.getString("fire_base_token");
        if (fcmToken != null && !fcmToken.isEmpty()) {
            Log.e("fcm token", "token already stored");
        } else {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Reached only when the task succeeded, so the result holds a token to
                            // store under the same key that was read above.
                            fcmToken = task.getResult().getToken();
                            preferenceHelper.setString("fire_base_token", fcmToken);
                        }
                    });
        }

        loginLayout = findViewById(R.id.login_layout);
        otpLayout = findViewById(R.id.otp_layout);
        // Only the number form is visible at first; the code form appears through slideUp once the
        // server accepts the number.
        otpLayout.setVisibility(View.GONE);
        registerLayout = findViewById(R.id.registration_layout);
        registerLayout.setVisibility(View.GONE);
        img = findViewById(R.id.img);
        txtMobileNumber = findViewById(R.id.mobile_number);
        txtMobileNumber.setHint("Mobile Number");
        txtResend = findViewById(R.id.resend);
        txtTimer = findViewById(R.id.timer);
        txtOtp = findViewById(R.id.otp);

        btnLogin = findViewById(R.id.btn_login);
        btnVerify = findViewById(R.id.btn_verify);
        btnRegister = findViewById(R.id.btn_registration);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts as valid and is cleared for an empty number or one shorter than ten
                // characters after trimming; a longer number, e.g. 12 digits, still passes.
                flag = true;
                phoneNumber = txtMobileNumber.getText().toString().trim();
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    txtMobileNumber.setError("Enter Mobile Number");
                    flag = false;
                } else if (phoneNumber.length() < 10) {
                    txtMobileNumber.setError("Enter Valid Mobile Number");
                    flag = false;
                }

                if (flag) {
                    callAddUserApi();
                }
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is not trimmed; only an empty field is rejected here, and any other
                // check is left to the server.
                otp = txtOtp.getText().toString();
                if (otp.isEmpty()) {
                    handleData("Please enter valid OTP");
                } else {
                    callOtpVerifyApi();
                }

            }
        });

        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the number from the last login click; the Resend text is disabled while the
                // countdown runs, so this only fires after the minute ends or after onFinish is
                // called directly.
                callResendOtpApi();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the start removes this screen from the back stack, so Back from
                // the welcome screen does not return here.
                Intent i = new Intent(LoginActivity.this, WelcomeActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                finish();
            }
        });
    }

    /**
     * Shows the timer text, disables Resend with a gray link and counts down one minute, after
     * which Resend is enabled again; a new timer replaces the field each time.
     */
    void startTimer() {
        txtTimer.setVisibility(View.VISIBLE);
        txtResend.setEnabled(false);
        txtResend.setText(Html.fromHtml("If you don't receive a code! <font color='gray'>Resend</font>"));
        // Sixty seconds in one-second ticks.
        cTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, e.g. 42700 ms gives 42 and shows 00:42; the fixed minutes
                // part holds because the count starts at one minute.
                int t = (int) (millisUntilFinished / 1000);
                txtTimer.setText(String.format(Locale.US, "00:%02d", t));
            }

            public void onFinish() {
                txtTimer.setVisibility(View.INVISIBLE);
                // Resend becomes clickable and its link turns red once the minute runs out.
                txtResend.setEnabled(true);
                txtResend.setText(Html.fromHtml("If you don't receive a code! <font color='red'>Resend</font>"));
            }
        };
        cTimer.start();
    }

    /**
     * Does nothing when no countdown has been started yet.
     */
    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    private void callResendOtpApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            // The dialog is shown first and only then given the transparent window and custom
            // layout, because it builds its default content when first shown and would replace a
            // layout set earlier.
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            ApiRequest model = new ApiRequest();
            model.setPhoneNumber(phoneNumber);
            Call<ApiResponse> call = service.resendOtpResponse(model);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Only a successful HTTP status reaches the code check; code 1 restarts the
                    // countdown and any other code shows the server's message.
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (response.body().getCode() == 1) {
                            startTimer();
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        // handleData also dismisses the progress dialog on these error paths.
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
     * Call verify otp api.
     */
    private void callOtpVerifyApi() {
        // Stops the countdown once verification starts and enables Resend at once, since
        // cancel() does not run onFinish and a failed check must be able to ask for a new code.
        cancelTimer();
        if (cTimer != null)
            cTimer.onFinish();
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            ApiRequest model = new ApiRequest();
            model.setPhoneNumber(phoneNumber);
            model.setOtp(otp);
            // The same fixed user type is sent as when the number was first submitted.
            model.setUserType("electrician");
            Call<ApiResponse> call = service.verifyOtp(model);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Code 0 and any code other than 1 show the server's message and leave the
                        // user on the code form.
                        if (response.body().getCode() == 0) {
                            handleData(response.body().getMessage());

                        } else if (response.body().getCode() == 1) {
                            // Token, number and starting fragment are saved before branching, so
                            // they are stored on both paths.
                            preferenceHelper.setString("user_token", response.body().getToken());
                            preferenceHelper.setString("phone_number", phoneNumber);
                            preferenceHelper.setString("fragment", "home_fragment");
                            // With a profile, the token is kept in a field for the details call;
                            // without one, the user goes to registration and this screen closes.
                            if (response.body().isProfileCreated()) {
                                preferenceHelper.setBoolean("profile_created", true);
                                token = response.body().getToken();
                                callUserDetailApi();
                            } else {
                                preferenceHelper.setBoolean("profile_created", false);
                                Intent i = new Intent(LoginActivity.this, RegistrationActivity.class);
                                startActivity(i);
                                finish();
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

    private void callUserDetailApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            // Unlike the other calls, this dialog uses the app's alert dialog style.
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            // Removes headers left from an earlier call so each request carries only these two.
            if (!map.isEmpty())
                map.clear();
            map.put("Content-Type", "application/json");
            // The user token from verification is sent as a header named token.
            map.put("token", token);
            Call<ApiResponse> call = service.getUserDetails(map);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (response.body().getCode() == 0) {
                            handleData(response.body().getMessage());

                        } else if (response.body().getCode() == 1) {
                            // The user object is saved as Gson JSON under user_data, along with
                            // flags for the start fragment, the activity start and whether
                            // Constants.isProfileCompleted accepted it, before the home screen
                            // replaces this one.
                            user = response.body().getUserData();
                            String json = new Gson().toJson(user);
                            preferenceHelper.setString("user_data", json);
                            preferenceHelper.setString("fragment", "home_fragment");
                            preferenceHelper.setBoolean("activity_start", true);
                            if (Constants.isProfileCompleted(LoginActivity.this, user)) {
                                preferenceHelper.setBoolean("profile_completed", true);
                            } else {
                                preferenceHelper.setBoolean("profile_completed", false);
                            }
                            Intent i = new Intent(LoginActivity.this, HomeScreenActivity.class);
                            startActivity(i);
                            finish();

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

    private void callAddUserApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            ApiRequest model = new ApiRequest();
            model.setPhoneNumber(phoneNumber);
            model.setUserType("electrician");
            Call<ApiResponse> call = service.getAddUserResponse(model);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // On code 1 the number form slides down and is hidden while the code form
                        // slides up, and the countdown starts so Resend stays disabled for a
                        // minute.
                        if (response.body().getCode() == 1) {
                            slideDown(loginLayout);
                            loginLayout.setVisibility(View.INVISIBLE);
                            slideUp(otpLayout);
                            startTimer();

                        } else {
                            // Falls back to the generic error text when the body has no message or
                            // an empty one.
                            if (response.body() != null && response.body().getMessage() != null &&
                                    !response.body().getMessage().isEmpty()) {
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
     * Handling the error and success.
     *
     * @param msg error message.
     */
    private void handleData(String msg) {
        // Every path that reports a message closes the progress dialog here first.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            // The alert's only button just dismisses it, leaving the user on whichever form is
            // showing.
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Makes the view visible, then moves it up over 500 ms from one full height of its own below
     * to its laid-out place.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        // The height is taken relative to the view when the animation starts, since a view that
        // was GONE has not been laid out yet.
        TranslateAnimation animate = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.ABSOLUTE, 0);
        animate.setDuration(500);
        // Keeps the view at its end position after the animation finishes instead of snapping
        // back.
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    public void slideDown(View view) {
        // Moves the view down by its current height in pixels over 500 ms; the caller hides it
        // right after starting, and fill-after holds it at the end position.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer update the views of a destroyed screen.
        cancelTimer();
        super.onDestroy();
    }
}
