/*
 * Runs the profile-registration screen: it collects first and last name, an optional referral
 * code, a state and a city, and posts them with the stored phone number and token to the profile
 * endpoint. On start it loads the state list. Choosing a state loads that state's cities through a
 * second request. The register button validates the form and calls callRegistrationApi, which on
 * success saves the returned user and flags in PreferenceHelper and opens HomeScreenActivity.
 * Every failure path goes through handleData, which closes the shared progressDialog and shows an
 * alert.
 */
package com.valvotia.loyalty.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.CityResponse;
import com.valvotia.loyalty.Model.StateResponse;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {
    EditText txtFirstName, txtLastName, txtReferralCode;
    TextView txtTerms, btnRegister;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    UserResponse user;
    PreferenceHelper preferenceHelper;
    /**
     * state holds the chosen state name, but city holds the chosen district id, not its name; both
     * start as the sentinel "Select" so validation can tell that nothing was picked.
     */
    String firstName, lastName, token, referralCode, mobileNumber,
            state, city, fcmToken;
    GetDataService service;
    CheckBox chkTerms;
    /**
     * Request headers for the registration call, rebuilt on each attempt.
     */
    Map<String, String> map;
    /**
     * flag collects the validation result of one register tap; cityApiFlag gates a one-time
     * preselection of the user's city in handleCityResponse.
     */
    boolean flag, cityApiFlag;
    AppCompatSpinner spState, spCity;
    ArrayAdapter<String> stateAdapter, cityAdapter;
    /**
     * Two pairs of parallel lists: index i of a name list and index i of its id list describe the
     * same entry, and index 0 of each is the "Select" placeholder, so a spinner position can index
     * either list directly.
     */
    ArrayList<String> stateList, stateIdList, cityList, cityIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        cityApiFlag = false;
        map = new HashMap<>();
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        preferenceHelper = new PreferenceHelper(RegistrationActivity.this);
        // Both values are read once here and reused by callRegistrationApi: the phone number goes
        // into the request body and the token goes into the headers.
        mobileNumber = preferenceHelper.getString("phone_number");
        token = preferenceHelper.getString("user_token");
        btnRegister = findViewById(R.id.btn_registration);
        txtFirstName = findViewById(R.id.first_name);
        txtLastName = findViewById(R.id.last_name);
        txtReferralCode = findViewById(R.id.referral_code);
        txtFirstName.requestFocus();
        txtTerms = findViewById(R.id.txt_terms);
        chkTerms = findViewById(R.id.chk);
        spState = findViewById(R.id.state);
        spCity = findViewById(R.id.city);
        city = "Select";
        state = "Select";
        stateList = new ArrayList<>();
        cityList = new ArrayList<>();
        stateIdList = new ArrayList<>();
        cityIdList = new ArrayList<>();

        // Hides the soft keyboard when a spinner is touched; returning false leaves the touch
        // unconsumed, so the spinner still opens its dropdown.
        spState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        spCity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // Only the state list is fetched at start; cities load later from the state spinner's
        // listener once a real state is chosen.
        getStateListApi();

        // Tapping the label toggles the checkbox, so the whole text acts as part of the checkbox's
        // tap area.
        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkTerms.isChecked()) {
                    chkTerms.setChecked(false);
                } else {
                    chkTerms.setChecked(true);
                }
            }
        });

        txtTerms.setText(Html.fromHtml("I agree terms and conditions"));

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag starts true and any failed check clears it; name errors accumulate, so both
                // name fields can show errors from a single tap.
                flag = true;
                firstName = txtFirstName.getText().toString().trim();
                lastName = txtLastName.getText().toString().trim();
                referralCode = txtReferralCode.getText().toString().trim();
                if (firstName == null || firstName.isEmpty()) {
                    txtFirstName.setError("Enter first name");
                    flag = false;
                }
                if (lastName == null || lastName.isEmpty()) {
                    txtLastName.setError("Enter last name");
                    flag = false;
                }

                // The state and city checks return at once, so only one alert shows at a time and
                // the terms check is skipped. Example: empty last name and no state gives the
                // field error plus the "Please select State" alert, and no request is made.
                if (state.equalsIgnoreCase("Select")) {
                    handleData("Please select State");
                    flag = false;
                    return;
                }

                if (city.equalsIgnoreCase("Select")) {
                    handleData("Please select City");
                    flag = false;
                    return;
                }

                // The terms check does not return, but clearing flag is enough to stop the request
                // below.
                if (!chkTerms.isChecked()) {
                    handleData("Please accept the terms and conditions");
                    flag = false;
                }
                if (flag) {
                    callRegistrationApi();
                }
            }
        });

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored state is the display name at this position, not its id; the id is
                // looked up from stateIdList only to fetch cities.
                state = stateList.get(position);
                // Going back to the placeholder resets the city spinner to a single "Select"
                // entry, so a city from a different state cannot stay selected.
                if (state.equalsIgnoreCase("Select")) {
                    if (!cityList.isEmpty()) {
                        cityList.clear();
                    }
                    if (!cityIdList.isEmpty()) {
                        cityIdList.clear();
                    }
                    cityList.add("Select");
                    cityIdList.add("Select");
                    cityAdapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.simple_spinner_item, cityList);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spCity.setAdapter(cityAdapter);
                } else {
                    // Example: with stateIdList [Select, 7, 9], picking position 2 requests the
                    // cities of state id "9".
                    getCityListApi(stateIdList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 yields "Select", which the register handler treats as no city chosen.
                city = cityIdList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows a blocking progress dialog, fetches states asynchronously, and passes them to
     * handleStateResponse when the server reports code 1.
     */
    private void getStateListApi() {
        if (NetworkConnectivity.isNetworkAvailable(RegistrationActivity.this)) {
            progressDialog = new ProgressDialog(RegistrationActivity.this,
                    R.style.AppCompatAlertDialogStyle);
            // show() can throw BadTokenException if the activity window is no longer valid; it is
            // caught and logged so the request is still sent.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progress dialog");
            }
            progressDialog.setCancelable(false);
            // The transparent background and custom layout replace the default dialog look with
            // the spinner layout progressbar_dialog; these calls come after show().
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            Call<StateResponse> call = service.getStateList();
            call.enqueue(new Callback<StateResponse>() {
                @Override
                public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                    // The dialog is dismissed here only for a successful HTTP response; on other
                    // outcomes handleData dismisses it.
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A body code of 1 means success; any other code shows the server's
                        // message.
                        if (response.body().getCode() == 1) {
                            handleStateResponse(response.body().getStateArrayList());
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<StateResponse> call, Throwable t) {
                    handleData(getString(R.string.api_error));
                }
            });

        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Rebuilds both spinners from the server list; a null or empty list leaves the current
     * spinners untouched.
     */
    private void handleStateResponse(ArrayList<StateResponse.States> stateArrayList) {
        // All four lists are cleared because a new state list makes any loaded cities stale.
        if (stateArrayList != null && stateArrayList.size() > 0) {
            if (!stateList.isEmpty()) {
                stateList.clear();
            }
            if (!stateIdList.isEmpty()) {
                stateIdList.clear();
            }
            if (!cityList.isEmpty()) {
                cityList.clear();
            }
            if (!cityIdList.isEmpty()) {
                cityIdList.clear();
            }
            // The placeholder goes in first so spinner positions line up with stateIdList.
            // Example: states A (id 7) and B (id 9) give stateList [Select, A, B] and stateIdList
            // [Select, 7, 9].
            stateList.add("Select");
            stateIdList.add("Select");
            for (int i = 0; i < stateArrayList.size(); i++) {
                stateList.add(stateArrayList.get(i).getStateName());
                stateIdList.add(stateArrayList.get(i).getStateId());
            }
            stateAdapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.simple_spinner_item, stateList);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spState.setAdapter(stateAdapter);

            // The city spinner is reset to just the placeholder until a state is chosen.
            cityList.add("Select");
            cityIdList.add("Select");
            cityAdapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.simple_spinner_item, cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCity.setAdapter(cityAdapter);
        }
    }

    /**
     * Same flow as getStateListApi but for one state id; results go to handleCityResponse.
     */
    private void getCityListApi(String stateId) {
        if (NetworkConnectivity.isNetworkAvailable(RegistrationActivity.this)) {
            progressDialog = new ProgressDialog(RegistrationActivity.this,
                    R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            Call<CityResponse> call = service.getDistrictList(stateId);
            call.enqueue(new Callback<CityResponse>() {
                @Override
                public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.body().getCode() == 1) {
                            handleCityResponse(response.body().getCityDataArrayList());
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<CityResponse> call, Throwable t) {
                    handleData(getString(R.string.api_error));
                }
            });

        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Replaces the city lists with the districts of the chosen state, keeping "Select" at index 0
     * so positions map straight into cityIdList.
     */
    private void handleCityResponse(ArrayList<CityResponse.CityData> cityDataArrayList) {
        if (cityDataArrayList != null && cityDataArrayList.size() > 0) {
            if (!cityList.isEmpty()) {
                cityList.clear();
            }
            if (!cityIdList.isEmpty()) {
                cityIdList.clear();
            }
            cityList.add("Select");
            cityIdList.add("Select");
            for (int i = 0; i < cityDataArrayList.size(); i++) {
                cityList.add(cityDataArrayList.get(i).getDistrictName());
                cityIdList.add(cityDataArrayList.get(i).getDistrictId());
            }
            cityAdapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.simple_spinner_item, cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCity.setAdapter(cityAdapter);
            // The flag is cleared first so the preselection runs for one load only; the city's
            // position is looked up by the user's stored city value within cityList.
            if (cityApiFlag) {
                cityApiFlag = false;
                if (user.getCity() != null){
                    int position = cityAdapter.getPosition(user.getCity());
                    spCity.setSelection(position);
                }
            }
        }
    }

    /**
     * Builds the registration request from the validated fields and posts it with token headers;
     * on code 1 it stores the profile state and moves to the home screen.
     */
    private void callRegistrationApi() {
        if (NetworkConnectivity.isNetworkAvailable(RegistrationActivity.this)) {
            progressDialog = new ProgressDialog(RegistrationActivity.this);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            // map is a field reused across taps, so it is cleared before the headers are added
            // again.
            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);
            ApiRequest request = new ApiRequest();
            request.setFirstName(firstName);
            request.setLastName(lastName);
            request.setUserType("electrician");
            request.setPhoneNumber(mobileNumber);
            request.setReferralCode(referralCode);
            // The district field receives the city id from cityIdList, while the state field
            // receives the state name.
            request.setDistrict(city);
            request.setState(state);

            // The device id comes from the push token cached in preferences; if none is cached, a
            // token fetch is started.
            fcmToken = preferenceHelper.getString("fire_base_token");
            if (fcmToken == null || fcmToken.isEmpty()) {
                // This listener completes asynchronously, so setDeviceId below uses whatever
                // fcmToken holds at that moment; a token received here is only saved to
                // preferences for later calls.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                fcmToken = task.getResult().getToken();
                                preferenceHelper.setString("fire_base_token", fcmToken);
                                Log.e("fcm_token", "FCM token received");
                            }
                        });
            } else {
                Log.e("fcm token", "FCM token available");
            }
            request.setDeviceId(fcmToken);
            Call<ApiResponse> call = service.editProfile(map, request);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On success every profile flag is reset to its post-registration value,
                        // and the returned user is saved as JSON under user_data.
                        if (response.body().getCode() == 1) {
                            preferenceHelper.setBoolean("profile_created", true);
                            preferenceHelper.setBoolean("profile_updated", false);
                            preferenceHelper.setBoolean("profile_completed", false);
                            preferenceHelper.setBoolean("profile_approved", false);
                            preferenceHelper.setBoolean("activity_start", true);
                            user = response.body().getUserData();
                            String userData = new Gson().toJson(user);
                            preferenceHelper.setString("user_data", userData);

                            // profile_completed is recomputed from the returned user, replacing
                            // the false written just above.
                            if (Constants.isProfileCompleted(RegistrationActivity.this, user)) {
                                preferenceHelper.setBoolean("profile_completed", true);
                            } else {
                                preferenceHelper.setBoolean("profile_completed", false);
                            }
                            preferenceHelper.setString("referral_code", user.getReferalCode());
                            // finish() removes this screen from the back stack, so pressing back
                            // from the home screen does not return to registration.
                            Intent i = new Intent(RegistrationActivity.this, HomeScreenActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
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

    /**
     * Shared error path for every request: it closes any progress dialog, then shows msg in an
     * alert.
     */
    private void handleData(String msg) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // If an alert is already visible, it is dismissed and msg is not shown; a new alert is
        // built only when none is showing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog = new AlertDialog.Builder(RegistrationActivity.this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
