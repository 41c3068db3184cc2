/*
 * Lets a loyalty user redeem a code, either decoded by the camera or typed into a field, and sends
 * it with a session token and the device location to a scan endpoint. onCreateView loads the
 * stored user and token, may cover the screen with a verification popup, takes one location
 * reading and wires the scanner and submit button. Both entry points write the shared code field
 * and then call callScanQRCodeApi, which reads that field together with latitude and longitude.
 * handleData then turns every outcome into one popup, and parade plays a sound with confetti when
 * the reply carries a non-zero points total. The camera preview starts in onResume and is released
 * in onPause.
 */
package com.valvotia.loyalty.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.valvotia.loyalty.Activity.EditProfileActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.GPSTracker;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.Position;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most fields are shared by the lifecycle methods and the anonymous listeners, so one request's
 * state (code, map, progressDialog, mDialog) is overwritten by the next.
 */
public class ScanQRCodeFragment extends Fragment {

    View view;
    private CodeScanner mCodeScanner;
    EditText txtQRCode;
    Button btnSubmit;
    KonfettiView konfettiView;
    GetDataService service;
    ProgressDialog progressDialog;
    PreferenceHelper preferenceHelper;
    /**
     * latitude and longitude are assigned only in onCreateView, so every request made while this
     * view lives sends that first reading.
     */
    String token, code, latitude, longitude;
    /**
     * One header map is reused across requests and refilled before each call.
     */
    Map<String, String> map;
    Dialog mDialog;
    /**
     * flag is scratch state that marks whether the current code is worth sending.
     */
    boolean flag;
    AlertDialog alertDialog;
    GPSTracker gpsTracker;
    UserResponse user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan_qr_code, container, false);
        preferenceHelper = new PreferenceHelper(getContext());
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        token = preferenceHelper.getString("user_token");
        map = new HashMap<>();

        // The user object comes from JSON stored under "user_data" and decides whether the
        // verification popup below appears.
        user = new Gson().fromJson(preferenceHelper.getString("user_data"), new TypeToken<UserResponse>() {
        }.getType());

        konfettiView = view.findViewById(R.id.konfettiView);

        // Only users without call verification get the popup, and setup carries on beneath it. A
        // complete profile gets a single OK button with the edit button hidden, while an
        // incomplete one also gets an edit button that opens the profile editor.
        if (!user.isCallverification()) {

            if (Constants.isProfileCompleted(getContext(), user)) {

                mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
                mDialog.setContentView(R.layout.reward_popup);
                TextView txtMsg = mDialog.findViewById(R.id.txt_msg);

                txtMsg.setText(getContext().getString(R.string.need_verification_scan));

                TextView cancel = mDialog.findViewById(R.id.cancel);
                TextView edit = mDialog.findViewById(R.id.edit);
                edit.setVisibility(View.GONE);

                // With edit gone, the cancel button is relabelled to act as the only
                // acknowledgement.
                cancel.setText("OK");
                mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                mDialog.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        // Selecting the home item in the bottom navigation moves the user away
                        // from this scanning screen.
                        HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                    }
                });

            } else {
                mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
                mDialog.setContentView(R.layout.reward_popup);
                TextView txtMsg = mDialog.findViewById(R.id.txt_msg);

                txtMsg.setText(getContext().getString(R.string.need_verification_scan));

                TextView cancel = mDialog.findViewById(R.id.cancel);
                TextView edit = mDialog.findViewById(R.id.edit);

                mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                mDialog.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                    }
                });

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                        Intent intent = new Intent(getContext(), EditProfileActivity.class);
                        // The "page" extra is set to true when the editor is opened from here.
                        intent.putExtra("page", true);
                        startActivity(intent);
                        // The slide animations apply to the EditProfileActivity transition started
                        // just above.
                        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                });


            }

        }


        gpsTracker = new GPSTracker(getContext());
        // Location is read once. With GPS on and a fix available, the doubles become strings, so
        // 12.5 becomes "12.5". With GPS on but no fix, both become "NA". With GPS off, only the
        // settings alert is shown and neither field is assigned here.
        if (gpsTracker.isGPSEnabled) { // check if GPS enabled
            if (gpsTracker.canGetLocation()) {
                gpsTracker.getLocation();
                latitude = String.valueOf(gpsTracker.getLatitude());
                longitude = String.valueOf(gpsTracker.getLongitude());
            } else {
                latitude = "NA";
                longitude = "NA";
            }
        } else {

            // GPS is not enabled
            // Ask user to enable GPS in settings
            gpsTracker.showSettingsAlert();
        }

        CodeScannerView scannerView = view.findViewById(R.id.scanner_view);
        txtQRCode = view.findViewById(R.id.type_code);
        btnSubmit = view.findViewById(R.id.btn_submit);
        mCodeScanner = new CodeScanner(getContext(), scannerView);

        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The request and the dialogs touch views, so the decoded result is handled on the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flag = true;
                        code = result.getText();
                        // An empty decode sends nothing and just restarts the preview so scanning
                        // continues.
                        if (code == null || code.isEmpty()) {
                            flag = false;
                        }
                        if (flag) {
                            callScanQRCodeApi();
                        } else {
                            mCodeScanner.startPreview();
                        }
                    }
                });
            }
        });

        // Tapping the camera view restarts scanning and clears any typed code, so the two sources
        // don't mix.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
                txtQRCode.setText("");

            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed code is trimmed first, so input of only spaces counts as empty and
                // shows the field error instead of sending a request.
                code = txtQRCode.getText().toString().trim();
                flag = true;
                if (code == null || code.isEmpty()) {
                    txtQRCode.setError(getContext().getString(R.string.scan_type_qr_code));
                    flag = false;
                }
                if (flag) {
                    callScanQRCodeApi();
                }
            }
        });
        return view;
    }


    private void callScanQRCodeApi() {
        // Without a network the request is skipped entirely and the internet error popup is shown
        // instead.
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            // show() can throw BadTokenException when the host window is no longer valid. The
            // error is logged and setup continues rather than crashing.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            // The transparent background leaves only the custom spinner layout visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            ApiRequest request = new ApiRequest();
            request.setQRCode(code);
            request.setLatitude(latitude);
            request.setLongitude(longitude);


            // Clearing drops the previous request's headers before this request's headers are put
            // in.
            if (!map.isEmpty()) {
                map.clear();
            }


            map.put("Content-Type", "application/json");
            map.put("token", token);
            // The call is enqueued asynchronously. Retrofit on Android delivers onResponse and
            // onFailure on the main thread, which is why they can update dialogs directly.
            service.scanCode(map, request).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    // A 2xx reply is read from its body. Any other status shows the generic API
                    // error.
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // A body code of 1 means the scan was accepted. The points total is then
                        // compared as text, so "15.50" is stored under "total_points" and starts
                        // the confetti, while "0.00" or "0.0" shows the message only.
                        if (response.body().getCode() == 1) {

                            handleData(response.body().getMessage(), true);
                            if (!response.body().getTotalPoints().equalsIgnoreCase("0.00") &&
                                    !response.body().getTotalPoints().equalsIgnoreCase("0.0")) {

                                preferenceHelper.setString("total_points", response.body().getTotalPoints());
                                parade();
                            }


                        } else if (response.body().getErrorMessageArrayList() != null &&
                                response.body().getErrorMessageArrayList().size() > 0) {
                            handleData(response.body().getErrorMessageArrayList().get(0).getMsg(), false);
                        } else {
                            handleData(response.body().getMessage(), false);
                        }

                    } else {
                        handleData(getString(R.string.api_error), false);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    // A transport failure such as a timeout shows the same generic error as a
                    // non-2xx reply.
                    handleData(getString(R.string.api_error), false);
                }
            });

        } else {
            handleData(getString(R.string.internet_error), false);
        }
    }

    /**
     * Closes any progress dialog and shows the outcome popup; the success parameter only picks
     * button labels and handlers.
     */
    private void handleData(String msg, final boolean success) {
        // The failure paths reach this point without closing the spinner, so it is closed here for
        // every outcome.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
        mDialog.setContentView(R.layout.scan_qr_dialog);
        TextView txtMsg = mDialog.findViewById(R.id.txt_msg);

        // Literal backslash-n sequences in server text become real line breaks, so
        // "Added\\nThanks" shows on two lines.
        txtMsg.setText(msg.replace("\\n", "\n"));

        TextView close = mDialog.findViewById(R.id.close);
        TextView reScan = mDialog.findViewById(R.id.re_scan);
        TextView call = mDialog.findViewById(R.id.call_customer);

        View view = mDialog.findViewById(R.id.view2);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.show();
        // The call button and its divider are shown first, but both branches below hide them
        // again. The branches differ in the re-scan label and in what the call button would do.
        call.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        if (success) {
            call.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            reScan.setText("Scan another QR Code");
            close.setText("Close");

            // Close leaves the scanner by switching the bottom navigation to home.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);

                }
            });

            // Re-scan clears the typed code and restarts the camera so the next code can be read.
            reScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    txtQRCode.setText("");
                    mCodeScanner.startPreview();
                }
            });

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    txtQRCode.setText("");
                    mCodeScanner.startPreview();
                }
            });
        } else {

            call.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            // A failed scan offers to retry with the same Close and Re-Scan pair.
            reScan.setText("Re-Scan");
            close.setText("Close");

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);


                }
            });

            reScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    txtQRCode.setText("");
                    mCodeScanner.startPreview();
                }
            });

            // In this branch the call button dials the support number from resources.
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    txtQRCode.setText("");
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + getContext().getString(R.string.call_number)));
                    // ACTION_CALL needs the CALL_PHONE runtime permission. Without it the handler
                    // returns after dismissing the popup, so no call is placed and no request is
                    // made.
                    if (ActivityCompat.checkSelfPermission(getContext(),
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Replaces the content of R.id.container with the given fragment under the tag and returns
     * true. A null fragment commits nothing and returns false.
     */
    private Boolean loadfragment(Fragment fragment, String tag) {
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, tag)
                    .commit();
            return true;
        }
        return false;
    }


    /**
     * The preview restarts each time the fragment becomes visible again, balancing the release in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        // Releasing the camera while paused frees it for other apps. The scanner reacquires it on
        // the next startPreview.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    /**
     * This method has an empty body, so calling it has no effect.
     */
    public void scanError() {
    }


    /**
     * Plays a short sound and fires two confetti bursts from the vertical middle of the left and
     * right edges, aimed up and inward at -45 and 225 degrees.
     */
    public void parade() {

        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.circles);
        // The player lets its resources go once the sound has played.
        mp.setOnCompletionListener(player -> player.release());
        mp.start();

        // Both parties share this emitter config, which emits 30 particles a second for 3 seconds,
        // about 90 per side and 180 in all.
        EmitterConfig emitter = new Emitter(3L, TimeUnit.SECONDS).perSecond(30);

        // The two bursts differ only in angle and start position, so they mirror each other across
        // the screen.
        konfettiView.start(
                new PartyFactory(emitter)
                        .angle(-45)
                        .spread(30)
                        .colors(Arrays.asList(0xFCE18A, 0xFF726D, 0xF4306D, 0xB48DEF))
                        .setSpeedBetween(10f, 30f)
                        .position(new Position.Relative(0, 0.5))
                        .build(),
                new PartyFactory(emitter)
                        .angle(225)
                        .spread(30)
                        .colors(Arrays.asList(0xFCE18A, 0xFF726D, 0xF4306D, 0xB48DEF))
                        .setSpeedBetween(10f, 30f)
                        .position(new Position.Relative(1, 0.5))
                        .build()
        );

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
