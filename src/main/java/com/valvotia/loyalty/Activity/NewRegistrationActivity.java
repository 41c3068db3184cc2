/*
 * Runs the registration screen: it loads states into one spinner, loads the cities of the chosen
 * state into a second spinner, lets the user capture or pick an Aadhaar image that is cropped and
 * uploaded, and on Proceed sends the profile to the server. Each network step creates a new
 * progress dialog in the shared progressDialog field and sends any error through handleData, which
 * also dismisses that dialog. The shared map is cleared and refilled before each upload or profile
 * call. Registration starts only after the upload has stored aadhaarImageUrl and set
 * imageUploaded, and a successful registration triggers a second profile call before the screen
 * moves on to HomeScreenActivity.
 */
package com.valvotia.loyalty.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launching intent is expected to carry name, address, dob, aadhaar, gender and mobile extras.
 * Name and residential address are shown read-only, and all six values go into the registration
 * request exactly as they were received.
 */
public class NewRegistrationActivity extends AppCompatActivity {
    /**
     * The two request codes tell gallery and camera results apart in onActivityResult, next to
     * UCrop.REQUEST_CROP for the cropper's own result.
     */
    private static final int REQUEST_GALLERY_CODE = 200;
    private static final int CAMERA_REQUEST_CODE = 300;

    /**
     * All bound views are injected by ButterKnife.bind in onCreate, so no listener or helper may
     * touch them before that call.
     */
    @BindView(R.id.sameAsAbove)
    AppCompatCheckBox sameAsAbove;
    @BindView(R.id.stateSpinner)
    AppCompatSpinner stateSpinner;
    @BindView(R.id.citySpinner)
    AppCompatSpinner citySpinner;
    @BindView(R.id.proceed)
    AppCompatButton proceed;
    @BindView(R.id.nameText)
    TextInputEditText nameText;
    @BindView(R.id.referralCodeText)
    TextInputEditText referralCodeText;
    @BindView(R.id.residentialAddressText)
    TextInputEditText residentialAddressText;
    @BindView(R.id.workingAddressText)
    TextInputEditText workingAddressText;
    @BindView(R.id.aadhaarImage)
    ImageView aadhaarImage;
    @BindView(R.id.uploadText)
    TextView uploadText;
    @BindView(R.id.termsAndConditions)
    AppCompatCheckBox termsAndConditions;
    @BindView(R.id.termsAndConditionsText)
    TextView termsAndConditionsText;
    @BindView(R.id.terms_conditions)
    TextView termsConditions;

    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;
    @BindView(R.id.lastNameLayout)
    TextInputLayout lastNameLayout;
    @BindView(R.id.residentialAddressLayout)
    TextInputLayout residentialAddressLayout;
    @BindView(R.id.workingAddressLayout)
    TextInputLayout workingAddressLayout;
    @BindView(R.id.referralCodeLayout)
    TextInputLayout referralCodeLayout;
    @BindView(R.id.lastNameText)
    TextInputEditText lastNameText;


    /**
     * Created in onCreate and replaced by callUploadApi. Both editProfile calls use whichever
     * instance is current.
     */
    GetDataService service;
    /**
     * Reused by the upload and by both profile calls. Each of them clears it and then puts its own
     * token and content-type entries before passing it to the service.
     */
    Map<String, String> map;
    /**
     * Null until a successful registration response fills it. handleCityResponse reads it when
     * cityApiFlag is set.
     */
    UserResponse user;

    //Spinner//
    ArrayAdapter<String> stateAdapter;
    /**
     * stateList/stateIdList and cityList/cityIdList are parallel lists: index i of a name list and
     * index i of its id list describe the same entry. Index 0 of each list holds the "State" or
     * "City" placeholder, so spinner positions map directly onto ids.
     */
    ArrayList<String> stateList, cityList, stateIdList, cityIdList;
    /**
     * state holds the selected state's display name, while city holds the selected district's id
     * from cityIdList. Both start as the placeholders that the Proceed validation rejects.
     */
    String state, city;
    ArrayAdapter<String> cityAdapter;
    /**
     * Most of these come from the intent extras. workingAddress and referral are read from the
     * form on Proceed, and aadhaarImageUrl is set by a successful upload.
     */
    String name, dateOfBirth, gender, residentialAddress, workingAddress, mobileNumber, referral,
            aadhaarCard, fcmToken, token, aadhaarImageUrl;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    PreferenceHelper preferenceHelper;
    /**
     * photoUri has to be kept in a field because the camera writes to the EXTRA_OUTPUT location
     * and onActivityResult needs that same URI to start cropping.
     */
    private Uri photoUri, galleryUri;
    /**
     * Set to true only after the upload API returns code 1. Proceed refuses to register until
     * then.
     */
    boolean imageUploaded;
    /**
     * validationFlag is reset on every Proceed click. cityApiFlag, when true, makes the next city
     * list preselect the saved user's city.
     */
    boolean cityApiFlag,validationFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_registration);
        ButterKnife.bind(this);
        preferenceHelper = new PreferenceHelper(this);
        cityApiFlag=false;
        validationFlag=true;
        map = new HashMap<>();
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        // With no extras, the name and address fields stay editable, and the request fields filled
        // from extras stay null.
        if (getIntent().getExtras() != null) {
            name = getIntent().getExtras().getString("name");
            residentialAddress = getIntent().getExtras().getString("address");
            dateOfBirth=getIntent().getExtras().getString("dob");
            aadhaarCard=getIntent().getExtras().getString("aadhaar");
            gender=getIntent().getExtras().getString("gender");
            mobileNumber = getIntent().getExtras().getString("mobile");

            nameText.setText(name);
            residentialAddressText.setText(residentialAddress);

            // Disabling these fields means the name and residential address sent on registration
            // are always the ones from the extras, not edited text.
            nameText.setEnabled(false);
            residentialAddressText.setEnabled(false);

        }
        // This stored token is put under "token" in the map for the upload and for both profile
        // calls.
        token = preferenceHelper.getString("user_token");
        // When checked, the residential address is copied into the working address field. When
        // unchecked, that field is cleared and the keyboard is hidden.
        sameAsAbove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (residentialAddressText.getText().toString() != null) {
                        workingAddressText.setText(residentialAddressText.getText().toString());
                    }
                }
                else {
                    workingAddressText.setText("");
                    Constants.hideKeyboard(NewRegistrationActivity.this);
                }
            }
        });

        // These placeholder strings must match the entries added at index 0 of the lists, because
        // the validation and the state listener compare against them ignoring case.
        city = "City";
        state = "State";
        stateList = new ArrayList<>();
        cityList = new ArrayList<>();
        stateIdList = new ArrayList<>();
        cityIdList = new ArrayList<>();

        // Hides the soft keyboard whenever a spinner is touched. Returning false leaves the touch
        // unconsumed, so the spinner still opens its dropdown.
        stateSpinner.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        citySpinner.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // Starts the state load at once. Its response builds both spinners' adapters and resets
        // the city spinner to the placeholder.
        getStateListApi();
        // The end icon works as a toggle: each tap shows or hides the helper text that explains
        // what the working address is.
        workingAddressLayout.setEndIconOnClickListener(v -> {
            if (workingAddressLayout.isHelperTextEnabled()) {
                workingAddressLayout.setHelperText("");
                workingAddressLayout.setHelperTextEnabled(false);
            } else {
                workingAddressLayout.setHelperText("Working address is where you currently work from.");
                workingAddressLayout.setHelperTextEnabled(true);
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // When the placeholder is picked, the city list is reset to the single "City"
                // entry. Otherwise the state id at the same index is used to fetch that state's
                // cities.
                state = stateList.get(position);
                if (state.equalsIgnoreCase("State")) {
                    if (!cityList.isEmpty()) {
                        cityList.clear();
                    }
                    if (!cityIdList.isEmpty()) {
                        cityIdList.clear();
                    }
                    cityList.add("City");
                    cityIdList.add("City");

                    cityAdapter = new ArrayAdapter<String>(NewRegistrationActivity.this, android.R.layout.simple_spinner_item, cityList);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    citySpinner.setAdapter(cityAdapter);
                } else {
                    // Example: if the server returned states A and B, stateList is ["State", A,
                    // B]; picking position 2 stores "B" in state and fetches cities with
                    // stateIdList.get(2), the id of B.
                    getCityListApi(stateIdList.get(position));


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the id, not the name. Picking position 0 puts "City" back, which fails
                // validation again.
                city = cityIdList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        aadhaarImage.setOnClickListener(v -> {
            selectImage();
        });

        proceed.setOnClickListener(v -> {

            // The checks run in a fixed order and only the first failure is reported: name, state,
            // city, working address, then the uploaded image.
            validationFlag=true;
            if (nameText.getText().toString() == null || nameText.getText().toString().isEmpty()){
                handleData("Please enter your Name");
                validationFlag=false;
            }else if (state.equalsIgnoreCase("State")){
                handleData("Please select State");
                validationFlag=false;
            }else if(city.equalsIgnoreCase("City")){
                handleData("Please select City");
                validationFlag=false;
            } else if(workingAddressText.getText().toString()==null||workingAddressText.getText().toString().isEmpty()){
                handleData("Please enter your working address");
                validationFlag=false;
            }else if(!imageUploaded){
                handleData("Please upload your Aadhaar front image");
                validationFlag=false;
            }

            // Referral may be an empty string when the field is left blank. It is copied along
            // with the working address just before the request is built.
            if (validationFlag){
                if(referralCodeText.getText().toString()!=null){
                    referral = referralCodeText.getText().toString();
                }
                workingAddress = workingAddressText.getText().toString();
                callRegistrationApi();
            }

        });


    }

    /**
     * Wraps text in an HTML font tag; for example ("Hi", "#ff0000") gives <font
     * color=#ff0000>Hi</font>.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Fails fast with the internet error dialog when no network is detected; otherwise it shows a
     * progress dialog and requests the state list asynchronously.
     */
    private void getStateListApi() {
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            try {
                // show() can throw BadTokenException when the activity window is no longer valid.
                // The exception is logged and the request still goes ahead.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progress dialog");
            }
            progressDialog.setCancelable(false);
            // The background and layout are set after show(), so the dialog displays only the
            // custom progress layout over a transparent window.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

            service.getStateList().enqueue(new Callback<StateResponse>() {
                @Override
                public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                    // The dialog is dismissed here only on an HTTP success. The error branches
                    // rely on handleData to dismiss it.
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A code of 1 means success. Any other code shows the server's message
                        // instead of touching the spinners.
                        if(response.body().getCode()==1){
                            handleStateResponse(response.body().getStateArrayList());
                        }else {
                            handleData(response.body().getMessage());
                        }

                    } else {
                        handleData(NewRegistrationActivity.this.getString(R.string.api_error));
                    }

                }

                @Override
                public void onFailure(Call<StateResponse> call, Throwable t) {
                    handleData(NewRegistrationActivity.this.getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Follows the same pattern as getStateListApi, but takes the selected state's id and requests
     * its districts, which fill the city spinner.
     */
    private void getCityListApi(String stateId) {
        if(NetworkConnectivity.isNetworkAvailable(this)){
            progressDialog = new ProgressDialog(this,R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            }catch (WindowManager.BadTokenException e){
                Log.e("GM Loyalty", "Error progressdialog");
            }

            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

            service.getDistrictList(stateId).enqueue(new Callback<CityResponse>() {
                @Override
                public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                    if (response.isSuccessful()){
                        if (progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        if (response.body().getCode()==1){
                            handleCityResponse(response.body().getCityDataArrayList());

                        }else {
                            handleData(response.body().getMessage());
                        }

                    }else {
                        handleData(NewRegistrationActivity.this.getString(R.string.api_error));

                    }

                }

                @Override
                public void onFailure(Call<CityResponse> call, Throwable t) {
                    handleData(NewRegistrationActivity.this.getString(R.string.api_error));

                }
            });
        }else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Rebuilds the state lists as the placeholder followed by the server entries, and also resets
     * the city lists to just the placeholder. A null or empty list leaves every list and adapter
     * unchanged. Example: two states returned give stateList = ["State", A, B] and stateIdList =
     * ["State", idA, idB].
     */
    private void handleStateResponse(ArrayList<StateResponse.States> stateArrayList) {
        if (stateArrayList!=null&&stateArrayList.size()>0){
            if (!stateList.isEmpty()){
                stateList.clear();
            }if (!stateIdList.isEmpty()){
                stateIdList.clear();
            }
            if (!cityList.isEmpty()){
                cityList.clear();
            }
            if (!cityIdList.isEmpty()){
                cityIdList.clear();
            }
            stateList.add("State");
            stateIdList.add("State");
            for (int i = 0; i < stateArrayList.size(); i++) {
                stateList.add(stateArrayList.get(i).getStateName());
                stateIdList.add(stateArrayList.get(i).getStateId());
            }
            // The state adapter wraps stateList directly, so clearing or changing that list
            // changes what the spinner shows.
            stateAdapter = new ArrayAdapter<>(NewRegistrationActivity.this,R.layout.spinner_list_item_simple , stateList);
            stateAdapter.setDropDownViewResource(R.layout.spinner_list_item_simple);
            stateSpinner.setAdapter(stateAdapter);

            // The city spinner gets its own placeholder-only adapter so that no cities from an
            // earlier state stay selectable.
            cityList.add("City");
            cityIdList.add("City");
            cityAdapter = new ArrayAdapter<>(NewRegistrationActivity.this, R.layout.spinner_list_item_simple, cityList);
            cityAdapter.setDropDownViewResource(R.layout.spinner_list_item_simple);
            citySpinner.setAdapter(cityAdapter);
        }
    }
    /**
     * Replaces the city lists with the placeholder followed by the returned districts, keeping
     * names and ids at the same indexes. A null or empty list leaves the previous state's cities
     * in place.
     */
    private void handleCityResponse(ArrayList<CityResponse.CityData> cityDataArrayList) {
        if (cityDataArrayList!=null&&cityDataArrayList.size()>0){
            if (!cityList.isEmpty()){
                cityList.clear();
            }
            if (!cityIdList.isEmpty()){
                cityIdList.clear();
            }
            cityList.add("City");
            cityIdList.add("City");

            for (int i = 0; i < cityDataArrayList.size(); i++) {
                cityList.add(cityDataArrayList.get(i).getDistrictName());
                cityIdList.add(cityDataArrayList.get(i).getDistrictId());

            }
            cityAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item , cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            citySpinner.setAdapter(cityAdapter);

            // The flag is cleared before use, so the preselection is applied once per time the
            // flag is set. It needs user to be non-null at that point.
            if (cityApiFlag){
                cityApiFlag=false;
                if (user.getCity()!=null){
                    // The lookup matches user.getCity() against the district display names in
                    // cityList, not against the ids in cityIdList.
                    int spinnerPosition = cityAdapter.getPosition(user.getCity());
                    citySpinner.setSelection(spinnerPosition);
                }
            }

        }
    }
    /**
     * Always dismisses the progress dialog first. If an alert is already showing, that alert is
     * dismissed and this message is not displayed; otherwise a new alert with an OK button shows
     * the message.
     */
    private void handleData(String msg) {

        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if (alertDialog!=null&&alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog = new AlertDialog.Builder(NewRegistrationActivity.this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    /**
     * Sends the picked or captured image to UCrop. The output file in the cache directory has a
     * fixed name, so each crop overwrites the previous one.
     */
    private void startCrop(Uri uri) {
        String destinationFileName = "SampleCroppedImage";
        destinationFileName += ".jpeg";

        // Starting from the source image's aspect ratio while free-style cropping is enabled lets
        // the user still reshape the frame.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName))).useSourceImageAspectRatio();

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Full JPEG quality here, with the result limited to 500 by 500 pixels below, keeps the
        // uploaded file small without adding compression loss.
        options.setCompressionQuality(100);
        // The photo is loaded for cropping at up to 2048 pixels, so the cut stays sharp.
        options.setMaxBitmapSize(2048);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        uCrop = uCrop.withOptions(options);

        uCrop.withMaxResultSize(500, 500);
        // UCrop returns its result to onActivityResult with UCrop.REQUEST_CROP.
        uCrop.start(NewRegistrationActivity.this);
    }

    /**
     * The cropped file's URI is read from the result intent. If it is missing, a toast is shown
     * and nothing is uploaded.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            saveCroppedImage(resultUri);
        } else {
            Toast.makeText(NewRegistrationActivity.this, "Could not retrieve image", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveCroppedImage(Uri uriTemp) {
        // Only file-scheme URIs are accepted, because the upload builds a java.io.File from the
        // URI path. The cache-file destination in startCrop produces this scheme.
        if (uriTemp != null && uriTemp.getScheme().equals("file")) {
            try {
                uploadCroppedFile(uriTemp);
            } catch (Exception e) {
                Toast.makeText(NewRegistrationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("Main3Activity", uriTemp.toString(), e);
            }
        } else {
            Toast.makeText(NewRegistrationActivity.this, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
    }

    /**
     * Uploads the cropped image file referenced by <code>croppedFileUri</code>.
     *
     * @param croppedFileUri cropped image temp uri
     */
    private void uploadCroppedFile(Uri croppedFileUri) throws Exception {

        // Turns the file URI into a path and then a File, which the multipart upload streams from.
        String croppedFilePath = croppedFileUri.getPath();

        File tempFile = new File(croppedFilePath);

        callUploadApi(tempFile);


    }

    /**
     * Sends the image as a multipart part named "file" with type image/jpeg. On code 1 it stores
     * the returned URL, shows it in the image view and marks the image as uploaded.
     */
    private void callUploadApi(File file) {
        RequestBody requestFile=RequestBody.create(MediaType.parse("image/jpeg"),file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        if(NetworkConnectivity.isNetworkAvailable(this)){
            progressDialog=new ProgressDialog(this,R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            }catch (WindowManager.BadTokenException e){
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            // Clearing first removes any entries left by an earlier call, so only the token goes
            // with the upload.
            if(!map.isEmpty()){
                map.clear();
            }

            map.put("token",token);
            // Replaces the shared service field, which the later editProfile calls then use.
            service=RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            service.uploadFile(map,body).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if(response.isSuccessful()){
                        progressDialog.dismiss();
                        if(response.body().getCode()==1){
                            aadhaarImageUrl=response.body().getFileUrl();

                            // If the returned URL cannot be loaded, Glide falls back to the
                            // bundled Aadhaar card drawable.
                            Glide.with(NewRegistrationActivity.this)
                                    .load(aadhaarImageUrl)
                                    .error(R.drawable.adhar_card)
                                    .into(aadhaarImage);
                            uploadText.setText("Aadhaar Image Uploaded");
                            // This flag is the only thing the Proceed validation checks for the
                            // image, and aadhaarImageUrl is what the registration sends.
                            imageUploaded=true;

                        }else {
                            handleData(response.body().getMessage());
                        }

                    }else {
                        handleData(NewRegistrationActivity.this.getString(R.string.api_error));
                    }

                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    handleData(NewRegistrationActivity.this.getString(R.string.api_error));
                }
            });
        }else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Offers four actions in a list dialog. The clicked item is matched by its label text, so any
     * change to a label has to be made in the array and in its comparison together.
     */
    private void selectImage() {

        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Zoom", "Cancel"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {


                if (options[item].equals("Take Photo")) {

                    // The photo goes to a GMLoyalty folder under the public Pictures directory, in
                    // a file named with the current time in milliseconds, so each capture gets a
                    // new file.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GMLoyalty/";
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    String full_path = path + Calendar.getInstance().getTimeInMillis() + ".jpeg";
                    File image = new File(full_path);
                    try {
                        image.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file is wrapped with FileProvider under this app's authority so the
                    // camera app can write to it. The read and write grant flags give that app
                    // access to the URI.
                    photoUri = FileProvider.getUriForFile(NewRegistrationActivity.this, "com.valvotia.loyalty.fileprovider", image);
                    cIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    cIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(cIntent, CAMERA_REQUEST_CODE);


                } else if (options[item].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, REQUEST_GALLERY_CODE);
                } else if (options[item].equals("Zoom")) {
                    // Zoom opens the uploaded image by its URL in ZoomImageActivity, so it works
                    // only after a successful upload.
                    if (aadhaarImageUrl != null && (!aadhaarImageUrl.isEmpty())) {
                        Intent intent = new Intent(NewRegistrationActivity.this, ZoomImageActivity.class);
                        intent.putExtra("image", aadhaarImageUrl);
                        startActivity(intent);
                    } else {
                        handleData("First Upload Image");
                    }

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /**
     * Routes results by request code: a gallery or camera image is sent on to cropping, and a crop
     * result goes to the success or error handler. Cancelled gallery and camera results fall
     * through to super and do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (requestCode == REQUEST_GALLERY_CODE && resultCode == RESULT_OK) {

            // The picked image's URI comes from the result intent. For the camera branch the saved
            // photoUri is used instead, because the image was written to that location.
            galleryUri = data.getData();
            startCrop(galleryUri);

        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {

            startCrop(photoUri);

        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                handleCropResult(data);
            } else {
                handleCropError(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the registration request from the extras, the selected state and city, the working
     * address, the referral and the uploaded image URL, and sends it with editProfile. On code 1
     * it stores the user and the profile flags, then chains into updateProfileApi.
     */
    private void callRegistrationApi() {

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

            if (!map.isEmpty()) {
                map.clear();
            }

            // The DOB arrives already converted to the ISO-like form by NewLoginActivity.
            map.put("Content-Type", "application/json");
            map.put("token", token);
            // The user type is fixed as "electrician". The Aadhaar verify flag is always sent as
            // 1.
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setName(name);
            apiRequest.setUserType("electrician");
            apiRequest.setAddress1(residentialAddress);
            apiRequest.setDob(dateOfBirth);
            apiRequest.setGender(gender);
            apiRequest.setAddress2(workingAddress);
            apiRequest.setPhoneNumber(mobileNumber);
            apiRequest.setAadharCard(aadhaarCard);
            apiRequest.setAadharFront(aadhaarImageUrl);
            apiRequest.setIsaadharverify(1);
            apiRequest.setReferralCode(referral);
            // district receives the id taken from cityIdList, while state receives the display
            // name taken from stateList.
            apiRequest.setDistrict(city);
            apiRequest.setState(state);

            // A token already saved in preferences is used directly. Otherwise an asynchronous
            // Firebase lookup is started, and it saves the token to preferences when it completes.
            fcmToken = preferenceHelper.getString("fire_base_token");
            if (fcmToken != null && !fcmToken.isEmpty()) {
                Log.e("fcm token", fcmToken);
            } else {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        fcmToken = task.getResult().getToken();
                        preferenceHelper.setString("fire_base_token", fcmToken);
                        Log.e("fcm_token", getString(R.string.fcm_token, fcmToken));


                    }
                });
            }
            // Uses whatever fcmToken holds at this moment. A token fetched by the listener above
            // lands in preferences, and updateProfileApi reads it from there.
            apiRequest.setDeviceId(fcmToken);
            service.editProfile(map,apiRequest).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()){
                        if (progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        if (response.body().getCode()==1){

                            // A new registration marks the profile as created but not updated or
                            // approved. profile_completed is then set again from
                            // Constants.isProfileCompleted for the returned user.
                            preferenceHelper.setBoolean("profile_created",true);
                            preferenceHelper.setBoolean("profile_updated",false);
                            preferenceHelper.setBoolean("profile_completed",false);
                            preferenceHelper.setBoolean("profile_approved",false);
                            preferenceHelper.setBoolean("activity_start",true);
                            user=response.body().getUserData();
                            // The returned user is saved as JSON under "user_data", and its
                            // referral code is saved separately.
                            String userDataList = new Gson().toJson(user);
                            preferenceHelper.setString("user_data",userDataList);
                            if (Constants.isProfileCompleted(NewRegistrationActivity.this, user)){
                                preferenceHelper.setBoolean("profile_completed",true);
                            }else {
                                preferenceHelper.setBoolean("profile_completed",false);
                            }
                            preferenceHelper.setString("referral_code", user.getReferalCode());
                            // The home screen is only reached through this second call, so a
                            // failure there leaves the user on this screen with the registration
                            // already stored.
                            updateProfileApi();

                        }else {
                            handleData(response.body().getMessage());
                        }


                    }else{
                        handleData(NewRegistrationActivity.this.getString(R.string.api_error));
                    }

                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    handleData(NewRegistrationActivity.this.getString(R.string.api_error));
                }
            });


        }else {
            handleData(getString(R.string.internet_error));
        }

    }


    /*update Profile Api*/

    private void updateProfileApi() {
        // Sends a second editProfile request carrying only the user type, the Aadhaar number, the
        // image URL and the saved Firebase token. Its success overwrites the stored user data and
        // opens the home screen.
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            if(!map.isEmpty()){
                map.clear();
            }

            map.put("Content-Type", "application/json");
            map.put("token", token);
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setUserType("electrician");
            apiRequest.setAadharFront(aadhaarImageUrl);
            apiRequest.setAadharCard(aadhaarCard);
            // Reads the token from preferences rather than from the field, so a token saved by the
            // registration's Firebase lookup is picked up here if it has already finished.
            apiRequest.setDeviceId(preferenceHelper.getString("fire_base_token"));
            service.editProfile(map, apiRequest).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        progressDialog.dismiss();
                        if (response.body().getCode() == 1) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }


                            // Replaces the "user_data" saved during registration with the user
                            // returned by this call, and marks the profile as updated.
                            String useredited = new Gson().toJson(response.body().getUserData());
                            preferenceHelper.setString("user_data",useredited);
                            preferenceHelper.setBoolean("profile_updated", true);

                            // Finishing after starting HomeScreenActivity removes this screen from
                            // the back stack, so going back does not return to the registration
                            // form.
                            Intent intent=new Intent(NewRegistrationActivity.this, HomeScreenActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
                            finish();
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(NewRegistrationActivity.this.getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    handleData(NewRegistrationActivity.this.getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }



}
