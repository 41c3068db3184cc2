package com.valvotia.loyalty.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.camerakit.CameraKitView;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.CityResponse;
import com.valvotia.loyalty.Model.StateResponse;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.Model.VerifyModel;
import com.valvotia.loyalty.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity {
    /**
     * Cached profile parsed from the user_data preference; setData fills the form from it,
     * onCreate and the KYC header use it to lock fields, and verifyAadhaarOTP writes the verified
     * name, address and birth date into it.
     */
    UserResponse user;
    /**
     * One shared slot: each network method puts a new dialog here, and handleData and the
     * callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog progressDialog;
    /**
     * Built once in onCreate and used by updateProfileApi; callUplodApi builds a new instance and
     * stores it here again.
     */
    GetDataService service;
    /**
     * Loaded in onCreate; their listeners change section visibility using personalFlag,
     * addressFlag and kycFlag rather than the view that was animated.
     */
    Animation animShow,animHide;
    /**
     * Save-or-discard popup built anew on each back press while backFlag is false.
     */
    Dialog mDialog;
    /**
     * Gallery and camera request codes; onActivityResult tests them before UCrop.REQUEST_CROP, so
     * both must differ from it and from each other.
     */
    private static final int REQUEST_GALLERY_CODE = 200;
    private static final int CAMERA_REQUEST_CODE = 300;
    /**
     * Each *DetailLayout header is a tap target that expands or collapses the matching *EditLayout
     * below it.
     */
    ConstraintLayout personalDetailLayout,addressDetailLayout, kycDetailLayout, socialMediaDetailLayout, personalEditLayout,
            addressEditLayout, kycEditLayout, socialMediaEditLayout;
    FrameLayout profileLayout;
    EditText otpText;
    /**
     * Snapshot of form text taken by callEditProfileApi and read by updateProfileApi, so a save
     * always sends the values from the moment Save or Done was pressed.
     */
    String pinCode,aadharCard,pancard,address1, address2, address3,instagramLink,facebookLink,linkedinLink,twitterLink;
    ImageView profileImg, panCardImg, adharFrontImg, adharBackImg, chequeImg, personalArrow, addressArrow,
            kycArrow, socialMediaArrow;
    /**
     * The Url fields hold server addresses of uploaded images; setData fills profileUrl and
     * aadharFrontUrl from the cached user, callUplodApi fills the one that matches imageType, and
     * updateProfileApi sends all five unchanged, nulls included.
     */
    String firstName,lastName,middleName,mob1,mob2, email,licenceNo,profileUrl, panCardurl, aadharFrontUrl, aadharBackUrl, chequeUrl;
    AppCompatSpinner spSalutation, spGender, spState, spCity;
    EditText txtFirstName, txtLastName, txtMiddleName, txtMob1, txtMob2, txtEmail, txtDob, txtAnniversary,
            txtLicense, txtPincode, txtAddress1, txtAddress2, txtAddress3, txtAdharCard, txtPanCard,
            txtInstagram, txtFacebook, txtLinkedIn, txtTwitter;
    /**
     * Each adapter is backed by the list of the same name, so clearing and refilling a list and
     * then building a new adapter replaces the spinner's items.
     */
    ArrayAdapter<String> salutationAdapter,genderAdapter, stateAdapter,  cityAdapter;
    /**
     * stateList/stateIdList and cityList/cityIdList are parallel: index i of the name list and of
     * the id list describe the same entry, and index 0 is "Select" in all four.
     */
    ArrayList<String> salutationList, genderList,stateList, cityList , stateIdList, cityIdList;
    PreferenceHelper preferenceHelper;
    /**
     * state holds a state name taken from the spinner text, while city holds a district id from
     * cityIdList; dobServer and anniversaryServer hold the yyyy-MM-dd text written by updateLabel.
     */
    String salutation, gender, state, city, referenceId, token, phoneNumber, imageType, dob,dobServer,anniversaryServer,fullAddress,
            anniversary, dateOfBirth, name, aadhaarNo;
    /**
     * Uri handed to the camera as its output; the camera result carries no image, so
     * onActivityResult and the in-dialog camera read the picture from this field.
     */
    private Uri file;
    /**
     * flag is the result of validation in callEditProfileApi; page is set when the screen is
     * opened with a "page" extra; dobFlag tells updateLabel which date field to write; cityApiFlag
     * asks handleCityResponse to select the saved district once.
     */
    boolean flag, page, dobFlag, cityApiFlag;
    /**
     * Header map shared by the edit and upload calls; every user clears it and refills it before
     * sending.
     */
    Map<String, String> map;
    private Uri uri;
    Calendar myCalendar;
    boolean nightMode;
    int nightModeFlag;
    /**
     * otpSent switches the verify button from sending an OTP to checking one; backFlag lets
     * onBackPressed close the screen without asking to save.
     */
    boolean otpSent, backFlag, aadhaarVerified, panVerified;
    /**
     * Tell the animation listeners which edit section should be visible; the header click handlers
     * set them.
     */
    boolean personalFlag, addressFlag, kycFlag;
    /**
     * The one message dialog that handleData keeps open at a time.
     */
    AlertDialog alertDialog;
    AppCompatButton verify,verifyPan;
    /**
     * The theme is chosen before super.onCreate and setContentView so the layout is inflated with
     * the right colours.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        nightModeFlag = preferenceHelper.getInt("night_mode");
        phoneNumber = preferenceHelper.getString("phone_number");
        token = preferenceHelper.getString("user_token");
        map = new HashMap<>();
        // A stored value equal to UI_MODE_NIGHT_YES gives the dark theme; any other value except
        // UI_MODE_NIGHT_NO is saved back as UI_MODE_NIGHT_NO and treated as day mode.
        switch (nightModeFlag) {
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                setTheme(R.style.darkTheme);
                nightMode = true;
                break;
            default:
                preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;
                break;
        }
        // Called only after setTheme, as noted above; calling it first would inflate the views
        // with the default theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Swaps in a custom action bar layout; its edit icon is hidden and its done label shown so
        // the bar acts as a save button.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        if (nightMode) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }
        // These views come from the custom action bar, not from activity_edit_profile, so they are
        // looked up through getCustomView.
        ImageView btnBack = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView text = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        edit.setVisibility(View.GONE);
        TextView done = getSupportActionBar().getCustomView().findViewById(R.id.done);
        done.setVisibility(View.VISIBLE);
        text.setText(R.string.profile);
        backFlag = false;
        // Clearing backFlag first makes the back arrow show the same save prompt as the system
        // back button.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backFlag = false;
                onBackPressed();
            }
        });
        page = false;
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("page")) {
            page = true;
        } else {
            page = false;
        }
        cityApiFlag= false;
        map = new HashMap<>();
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        // The lines below call methods on user directly, so a profile must already be stored under
        // user_data before this screen opens.
        user = new Gson().fromJson(preferenceHelper.getString("user_data"), new TypeToken<UserResponse>() {
        }.getType());
        // Copies of the server's verification state; they decide the verify button label and are
        // set to true after a successful verification.
        aadhaarVerified = user.isAadharVerified();
        panVerified = user.isPanVerified();
        personalDetailLayout = (ConstraintLayout) findViewById(R.id.personal_details_layout);
        addressDetailLayout = (ConstraintLayout) findViewById(R.id.address_details_layout);
        kycDetailLayout = (ConstraintLayout) findViewById(R.id.kyc_details_layout);
        socialMediaDetailLayout = (ConstraintLayout) findViewById(R.id.social_media_details_layout);

        personalEditLayout = (ConstraintLayout) findViewById(R.id.personal_details_edit_layout);
        addressEditLayout = (ConstraintLayout) findViewById(R.id.address_details_edit_layout);
        kycEditLayout = (ConstraintLayout) findViewById(R.id.kyc_details_edit_layout);
        otpText = findViewById(R.id.otp);
        verify = findViewById(R.id.verifyAadhaar);
        verifyPan =findViewById(R.id.verifyPan);
        socialMediaEditLayout = (ConstraintLayout) findViewById(R.id.social_media_details_edit_layout);
        profileLayout = (FrameLayout) findViewById(R.id.profile_layout);

        spSalutation = (AppCompatSpinner) findViewById(R.id.salutation);
        spGender = (AppCompatSpinner) findViewById(R.id.gender);
        spState = (AppCompatSpinner) findViewById(R.id.state);
        spCity = (AppCompatSpinner) findViewById(R.id.city);
        txtFirstName = (EditText) findViewById(R.id.first_name);
        txtMiddleName = (EditText) findViewById(R.id.middle_name);
        txtLastName = (EditText) findViewById(R.id.last_name);
        txtMob1 = (EditText) findViewById(R.id.mobile_number1);
        txtMob2 = (EditText) findViewById(R.id.mobile_number2);
        txtEmail = (EditText) findViewById(R.id.email);
        txtDob = (EditText) findViewById(R.id.dob);
        txtAnniversary = (EditText) findViewById(R.id.anniversary);
        txtLicense = (EditText) findViewById(R.id.licence);
        txtPincode = (EditText) findViewById(R.id.pincode);
        txtAddress1 = (EditText) findViewById(R.id.address1);
        txtAddress2 = (EditText) findViewById(R.id.address2);
        txtAddress3 = (EditText) findViewById(R.id.address3);
        txtAdharCard = (EditText) findViewById(R.id.aadhar);
        txtPanCard = (EditText) findViewById(R.id.pan_card);
        txtInstagram = (EditText) findViewById(R.id.instagram);
        txtFacebook = (EditText) findViewById(R.id.facebook);
        txtLinkedIn = (EditText) findViewById(R.id.linked_in);
        txtTwitter = (EditText) findViewById(R.id.twitter);
        // The same frame is looked up a second time into the same field; both lookups return the
        // same view.
        profileLayout = (FrameLayout) findViewById(R.id.profile_layout);
        profileImg = (ImageView) findViewById(R.id.profile);
        panCardImg = (ImageView) findViewById(R.id.pan_card_img);
        adharFrontImg = (ImageView) findViewById(R.id.aadhar_front);
        adharBackImg = (ImageView) findViewById(R.id.aadhar_back);
        personalArrow = (ImageView) findViewById(R.id.personal_detail_arrow);
        addressArrow = (ImageView) findViewById(R.id.address_detail_arrow);
        kycArrow = (ImageView) findViewById(R.id.kyc_detail_arrow);
        socialMediaArrow = (ImageView) findViewById(R.id.social_media_detail_arrow);
        chequeImg = findViewById(R.id.cheque_img);
        // Empty server dates and a "Select" city mean nothing has been picked yet;
        // updateProfileApi turns "Select" into an empty district.
        dobFlag =false;
        dobServer= "";
        anniversaryServer = "";
        city="Select";
        // Each spinner touch hides the keyboard; returning false leaves the event unconsumed, so
        // the spinner still opens its list.
        spState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
        spCity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
        spGender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });

        // Checks only when the field loses focus, and only the trimmed length: "1234 5678" (9
        // characters) gets the error, while "1234 5678 9012" (14, spaces included) passes.
        txtAdharCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (txtAdharCard.getText().toString().trim().length() < 12) {
                        txtAdharCard.setError("Minimum 12 Characters required");
                    } else {
                        txtAdharCard.setError(null);
                    }
                }
            }
        });
        // Same check for PAN with a 10-character minimum; the content itself is not checked.
        txtPanCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (txtPanCard.getText().toString().trim().length() < 10) {
                        txtPanCard.setError("Minimum 10 Characters required");
                    } else {
                        txtPanCard.setError(null);
                    }
                }
            }
        });
        // After a call verification with Aadhaar verified, the Aadhaar number and every document
        // image (PAN, both Aadhaar sides, cheque) stop reacting to taps.
        if (user.isCallverification() && user.isAadharVerified()) {
            txtAdharCard.setEnabled(false);
            panCardImg.setEnabled(false);
            adharFrontImg.setEnabled(false);
            adharBackImg.setEnabled(false);
            chequeImg.setEnabled(false);
        }
        // The Aadhaar and PAN numbers are locked on their own as soon as that document is
        // verified, even without call verification.
        if(user.isAadharVerified()){
            txtAdharCard.setEnabled(false);
        }
        if(user.isPanVerified()){
            txtPanCard.setEnabled(false);
        }
        // Mobile number and names are read-only here, but callEditProfileApi still reads and sends
        // their current text.
        txtMob1.setEnabled(false);
        txtFirstName.setEnabled(false);
        txtLastName.setEnabled(false);
        txtMob1.setEnabled(false);

        salutationList= new ArrayList<>();
        genderList= new ArrayList<>();
        stateList= new ArrayList<>();
        cityList= new ArrayList<>();

        stateIdList= new ArrayList<>();
        cityIdList= new ArrayList<>();

        // Position 0 is a "Select" placeholder; updateProfileApi sends an empty gender when it is
        // still selected.
        salutationList.add("Select");
        salutationList.add("Mr.");
        salutationList.add("Mrs.");
        salutationList.add("Ms.");
        genderList.add("Select");
        genderList.add("Male");
        genderList.add("Female");
        //salutation
        salutationAdapter = new ArrayAdapter<String>(this , android.R.layout.simple_spinner_item , salutationList);
        salutationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSalutation.setAdapter(salutationAdapter);
        //gender
        genderAdapter = new ArrayAdapter<String>(this , android.R.layout.simple_spinner_item , genderList);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(genderAdapter);

        // Asynchronous; setData runs from this request's callback rather than here, so the state
        // adapter exists before the saved state is selected.
        getStateListApi();

        // By default only the personal section is open; the page branch below can replace that
        // with the KYC section.
        personalEditLayout.setVisibility(View.VISIBLE);

        addressEditLayout.setVisibility(View.GONE);
        kycEditLayout.setVisibility(View.GONE);

        // With the "page" extra the screen opens on KYC: every other section is collapsed, the KYC
        // section is expanded, and a message is shown if KYC is already locked.
        if(page) {
            personalFlag= false;
            addressFlag= false;
            kycFlag= true;
            if(user.isCallverification() && user.isAadharVerified()) {
                handleData("Your KYC verification is done. Now you can not change KYC details.",false);
            }
            // The Aadhaar button says "Send OTP" until verification is done, then disappears; the
            // PAN button is hidden in both cases.
            if (!aadhaarVerified) {
                verify.setText("Send OTP");
            } else {
                verify.setVisibility(View.GONE);
            }
            if (!panVerified) {
                verifyPan.setVisibility(View.GONE);
            } else {
                verifyPan.setVisibility(View.GONE);
            }
            personalEditLayout.setVisibility(View.GONE);
            personalArrow.setImageResource(R.drawable.ic_arrow_down);

            addressEditLayout.setVisibility(View.GONE);
            addressArrow.setImageResource(R.drawable.ic_arrow_down);

            socialMediaEditLayout.setVisibility(View.GONE);
            socialMediaArrow.setImageResource(R.drawable.ic_arrow_down);

            kycEditLayout.setVisibility(View.VISIBLE);
            kycArrow.setImageResource(R.drawable.ic_arrow_up);
        }
        // flag has not been assigned yet in onCreate, so it is still false and all three section
        // flags end false here, after the page branch has run.
        personalFlag= false;
        addressFlag= flag;
        kycFlag= flag;

        animShow = AnimationUtils.loadAnimation( this, R.anim.show);
        animHide = AnimationUtils.loadAnimation( this, R.anim.hide);

        // On start, the show animation makes visible every edit layout whose flag is set.
        animShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if (personalFlag)
                    personalEditLayout.setVisibility(View.VISIBLE);
                if (addressFlag)
                    addressEditLayout.setVisibility(View.VISIBLE);
                if (kycFlag)
                    kycEditLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        // When the hide animation ends, it hides every edit layout whose flag is clear.
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!personalFlag)
                    personalEditLayout.setVisibility(View.GONE);
                if (!addressFlag)
                    addressEditLayout.setVisibility(View.GONE);
                if (!kycFlag)
                    kycEditLayout.setVisibility(View.GONE);


            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        // Accordion: the tap marks this section as current, closes the first other section found
        // open (the else-if chain closes at most one, which relies on only one being open), then
        // toggles this section.
        personalDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personalFlag= true;
                addressFlag= false;
                kycFlag= false;

                // collapse whichever other section is open
                if(addressEditLayout.getVisibility()==View.VISIBLE){
                    addressEditLayout.setVisibility(View.GONE);
                    addressArrow.setImageResource(R.drawable.ic_arrow_down);
                } else if(kycEditLayout.getVisibility()==View.VISIBLE){
                    kycEditLayout.setVisibility(View.GONE);
                    kycArrow.setImageResource(R.drawable.ic_arrow_down);
                } else if(socialMediaEditLayout.getVisibility()==View.VISIBLE){
                    socialMediaEditLayout.setVisibility(View.GONE);
                    socialMediaArrow.setImageResource(R.drawable.ic_arrow_down);
                }
                // A second tap on an open section closes it and clears its flag, so nothing stays
                // marked as current.
                if(personalEditLayout.getVisibility()==View.VISIBLE){
                    personalFlag= false;
                    personalEditLayout.setVisibility(View.GONE);
                    personalArrow.setImageResource(R.drawable.ic_arrow_down);
                } else{
                    personalEditLayout.setVisibility(View.VISIBLE);
                    personalArrow.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // Same accordion logic as the personal header, keyed to the address section.
        addressDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                personalFlag=false;
                addressFlag=true;
                kycFlag= false;

                // collapse whichever other section is open
                if(personalEditLayout.getVisibility()==View.VISIBLE){
                    personalEditLayout.setVisibility(View.GONE);
                    personalArrow.setImageResource(R.drawable.ic_arrow_down);
                } else if(kycEditLayout.getVisibility()==View.VISIBLE){
                    kycArrow.setImageResource(R.drawable.ic_arrow_down);
                    kycEditLayout.setVisibility(View.GONE);
                }  else if(socialMediaEditLayout.getVisibility()==View.VISIBLE){
                    socialMediaEditLayout.setVisibility(View.GONE);
                    socialMediaArrow.setImageResource(R.drawable.ic_arrow_down);
                }
                if(addressEditLayout.getVisibility()==View.VISIBLE){
                    addressFlag= false;
                    addressEditLayout.setVisibility(View.GONE);
                    addressArrow.setImageResource(R.drawable.ic_arrow_down);
                } else{
                    addressEditLayout.setVisibility(View.VISIBLE);
                    addressArrow.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // Same accordion logic for KYC; opening it while KYC is locked shows the lock message but
        // still expands the section so the details can be read.
        kycDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                personalFlag= false;
                addressFlag= false;
                kycFlag= true;

                // collapse whichever other section is open
                if(personalEditLayout.getVisibility()==View.VISIBLE){
                    personalEditLayout.setVisibility(View.GONE);
                    personalArrow.setImageResource(R.drawable.ic_arrow_down);
                } else if(addressEditLayout.getVisibility()==View.VISIBLE){
                    addressEditLayout.setVisibility(View.GONE);
                    addressArrow.setImageResource(R.drawable.ic_arrow_down);

                }  else if(socialMediaEditLayout.getVisibility()==View.VISIBLE){
                    socialMediaEditLayout.setVisibility(View.GONE);
                    socialMediaArrow.setImageResource(R.drawable.ic_arrow_down);
                }

                if(kycEditLayout.getVisibility()==View.VISIBLE){
                    kycFlag= false;
                    kycEditLayout.setVisibility(View.GONE);
                    kycArrow.setImageResource(R.drawable.ic_arrow_down);
                } else{
                    if(user.isCallverification()&&user.isAadharVerified()) {
                        handleData("Your KYC verification is done. Now you can not change KYC details.",false);
                    }
                    kycEditLayout.setVisibility(View.VISIBLE);
                    kycArrow.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // Social media has no flag of its own, so all three flags are cleared; the rest is the
        // same accordion toggle.
        socialMediaDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personalFlag= false;
                addressFlag= false;
                kycFlag= false;

                // collapse whichever other section is open
                if(personalEditLayout.getVisibility()==View.VISIBLE){
                    personalEditLayout.setVisibility(View.GONE);
                    personalArrow.setImageResource(R.drawable.ic_arrow_down);
                } else if(addressEditLayout.getVisibility()==View.VISIBLE){
                    addressEditLayout.setVisibility(View.GONE);
                    addressArrow.setImageResource(R.drawable.ic_arrow_down);
                }  else if(kycEditLayout.getVisibility()==View.VISIBLE){
                    kycEditLayout.setVisibility(View.GONE);
                    kycArrow.setImageResource(R.drawable.ic_arrow_down);
                }

                if(socialMediaEditLayout.getVisibility()==View.VISIBLE){
                    socialMediaEditLayout.setVisibility(View.GONE);
                    socialMediaArrow.setImageResource(R.drawable.ic_arrow_down);
                } else{
                    socialMediaEditLayout.setVisibility(View.VISIBLE);
                    socialMediaArrow.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // imageType is set before the picker opens and read again by selectImage's Zoom option and
        // by the upload callback, so it decides which URL field the uploaded image fills.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageType = "profile";
                selectImage();
            }
        });

        // The Aadhaar front photo can only be picked after at least 12 characters (trimmed) have
        // been entered as the Aadhaar number; an empty field shows a message instead.
        adharFrontImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(txtAdharCard.getText().toString() == null || txtAdharCard.getText().toString().isEmpty())) {
                    if (txtAdharCard.getText().toString().trim().length() < 12) {
                        txtAdharCard.setError("Minimum 12 Characters required");
                    } else {
                        txtAdharCard.setError(null);
                        imageType = "aadhar front";
                        selectImage();
                    }
                } else {
                    handleData("Please enter Aadhar Card Number", false);
                }
            }
        });

        // Same gate as the front side, for the back image.
        adharBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(txtAdharCard.getText().toString() == null || txtAdharCard.getText().toString().isEmpty())) {
                    if (txtAdharCard.getText().toString().trim().length() < 12) {
                        txtAdharCard.setError("Minimum 12 Characters required");
                    } else {
                        txtAdharCard.setError(null);
                        imageType = "aadhar back";
                        selectImage();
                    }
                } else {
                    handleData("Please enter Aadhaar Card Number", false);
                }
            }
        });
        // The cheque image has no precondition and opens the picker directly.
        chequeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageType = "cheque";
                selectImage();
            }
        });

        // Picking "Select" resets the district spinner to its placeholder alone; any other state
        // loads its districts using the id at the same position, for example position 3 sends
        // stateIdList.get(3).
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // state takes the display name, not the id; updateProfileApi sends this name.
                state = stateList.get(position);
                if(state.equalsIgnoreCase("Select")) {
                    if (!cityList.isEmpty())
                        cityList.clear();
                    if (!cityIdList.isEmpty())
                        cityIdList.clear();
                    cityList.add("Select");
                    cityIdList.add("Select");
                    cityAdapter = new ArrayAdapter<String>(EditProfileActivity.this , android.R.layout.simple_spinner_item , cityList);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spCity.setAdapter(cityAdapter);
                } else {
                    getCityListApi(stateIdList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // city takes the id at the chosen position, so index 0 gives "Select", which
        // updateProfileApi turns into an empty district.
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                city = cityIdList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Done in the action bar runs the same validation and save as the Save button in the back
        // prompt.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEditProfileApi();
            }
        });

        // Shared by both date fields: it stores the picked day in myCalendar and lets updateLabel
        // decide from dobFlag whether that day is a birth date or an anniversary.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        // Birth date picker: dobFlag routes the result to the birth date, and the latest allowed
        // day is today minus 18 years, so someone opening it on the 10th of a month can pick at
        // most the 10th of that month 18 years ago.
        txtDob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dobFlag =true;
                myCalendar = Calendar.getInstance();
                Date myDate = new Date();
                Calendar calendarmin = Calendar.getInstance();
                calendarmin.setTime(myDate);
                calendarmin.add(Calendar.YEAR, -18);
                long minDate = calendarmin.getTime().getTime();

                Calendar calendarmax = Calendar.getInstance();
                calendarmax.setTime(myDate);
                calendarmax.add(Calendar.YEAR, 100);
                long maxDate = calendarmax.getTime().getTime();

                DatePickerDialog dialog = new DatePickerDialog(EditProfileActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(minDate);
                dialog.show();
            }
        });

        // The same picker opens when the field gains focus, so a first tap that only focuses the
        // field still shows it.
        txtDob.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    dobFlag =true;
                    myCalendar = Calendar.getInstance();
                    myCalendar = Calendar.getInstance();
                    Date myDate = new Date();
                    Calendar calendarmin = Calendar.getInstance();
                    calendarmin.setTime(myDate);
                    calendarmin.add(Calendar.YEAR, -18);
                    long minDate = calendarmin.getTime().getTime();

                    Calendar calendarmax = Calendar.getInstance();
                    calendarmax.setTime(myDate);
                    calendarmax.add(Calendar.YEAR, 100);
                    long maxDate = calendarmax.getTime().getTime();

                    DatePickerDialog dialog = new DatePickerDialog(EditProfileActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar
                            .get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMaxDate(minDate);
                    dialog.show();
                }
            }
        });
        // Anniversary picker: it needs a birth date first and parses the displayed "dd MMM, yyyy"
        // text; the earliest allowed day is the 18th birthday and the latest is today, so a birth
        // date of "05 Mar, Y" allows "05 Mar, Y+18" up to today.
        txtAnniversary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty birth date shows a message and no picker.
                if (!(txtDob.getText().toString() == null || txtDob.getText().toString().isEmpty())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    dobFlag = false;
                    myCalendar = Calendar.getInstance();


                    SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
                    Date date1 = null;
                    try {
                        date1 = format.parse(txtDob.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calendarmin = Calendar.getInstance();
                    calendarmin.setTime(date1);
                    calendarmin.add(Calendar.YEAR, 18);
                    long minDate = calendarmin.getTime().getTime();

                    Date myDate = new Date();
                    Calendar calendarmax = Calendar.getInstance();
                    calendarmax.setTime(myDate);
                    long maxDate = calendarmax.getTime().getTime();

                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.US);

                    Log.e("min date", "" + sdf.format(minDate));
                    DatePickerDialog dialog = new DatePickerDialog(EditProfileActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar
                            .get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMaxDate(maxDate);
                    dialog.getDatePicker().setMinDate(minDate);
                    dialog.show();
                } else {
                    handleData("Please select Date of Birth",false);
                }
            }
        });

        // Focus version of the anniversary picker with the same limits and the same need for a
        // birth date.
        txtAnniversary.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!(txtDob.getText().toString() == null || txtDob.getText().toString().isEmpty())) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        dobFlag = false;
                        myCalendar = Calendar.getInstance();


                        SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
                        Date date1 = null;
                        try {
                            date1 = format.parse(txtDob.getText().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar calendarmin = Calendar.getInstance();
                        calendarmin.setTime(date1);
                        calendarmin.add(Calendar.YEAR, 18);
                        long minDate = calendarmin.getTime().getTime();

                        Date myDate = new Date();
                        Calendar calendarmax = Calendar.getInstance();
                        calendarmax.setTime(myDate);
                        long maxDate = calendarmax.getTime().getTime();

                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.US);

                        Log.e("min date", "" + sdf.format(minDate));
                        DatePickerDialog dialog = new DatePickerDialog(EditProfileActivity.this, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar
                                .get(Calendar.DAY_OF_MONTH));
                        dialog.getDatePicker().setMaxDate(maxDate);
                        dialog.getDatePicker().setMinDate(minDate);
                        dialog.show();
                    } else {
                        handleData("Please select Date of Birth",false);
                    }
                }
            }
        });

        // One button, two stages: before an OTP has been sent it checks the Aadhaar number and
        // asks for an OTP; after that it requires exactly 6 characters and checks them against the
        // referenceId from the send step.
        verify.setOnClickListener(view -> {
            if (otpSent) {
                if (!otpText.getText().toString().isEmpty()) {
                    if (otpText.getText().length() == 6) {
                        verifyAadhaarOTP(referenceId, otpText.getText().toString());
                    } else {
                        otpText.setError("Enter correct OTP");
                    }
                } else {
                    otpText.setError("Enter OTP");
                }
            } else {

                // A number shorter than 12 trimmed characters gets an error and focus; only a long
                // enough number is sent to sendAadhaarOTP.
                if (txtAdharCard.getText() == null) {
                    txtAdharCard.setError("Enter Aadhaar Number");
                } else {
                    if (txtAdharCard.getText().toString().trim().length() < 12) {
                        txtAdharCard.setError("Minimum 12 Characters required");
                        flag = false;
                        txtAdharCard.requestFocus();
                    }else {
                        sendAadhaarOTP(txtAdharCard.getText().toString());
                    }
                }

            }
        });
    }

    /**
     * The same day is written in two formats: day 5 of month 3 in year Y becomes "Y-03-05" in the
     * server field and "05 Mar, Y" on screen.
     */
    private void updateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
        // dobFlag was set by whichever field opened the picker: true for birth date, false for
        // anniversary.
        if(dobFlag) {

            dobServer = sdf.format(myCalendar.getTime());
            txtDob.setText(sdf1.format(myCalendar.getTime()));
        } else{

            anniversaryServer = sdf.format(myCalendar.getTime());
            txtAnniversary.setText(sdf1.format(myCalendar.getTime()));
        }
    }

    /**
     * Sends the full profile. It reads the fields that callEditProfileApi just filled, so it must
     * run after that method; gender, state and city must be non-null because equalsIgnoreCase is
     * called on them.
     */
    private void updateProfileApi() {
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

            // The shared header map may still hold entries from another call, so it is emptied
            // before the JSON headers and token are added.
            if (!map.isEmpty())
                map.clear();

            map.put("Content-Type", "application/json");
            map.put("token", token);

            ApiRequest apiRequest = new ApiRequest();
            // Every save from this screen sends the user type as "electrician".
            apiRequest.setUserType("electrician");
            apiRequest.setFirstName(firstName);
            apiRequest.setMiddleName(middleName);
            apiRequest.setLastName(lastName);
            apiRequest.setPhoneNumber(mob1);
            apiRequest.setSecondaryContact(mob2);
            apiRequest.setEmail(email);
            // The "Select" placeholder is sent as an empty string, so an unpicked gender clears
            // the value instead of sending the placeholder.
            if (gender.equalsIgnoreCase("Select")) {
                apiRequest.setGender("");
            } else {
                apiRequest.setGender(gender);
            }
            // The displayed birth date is converted to yyyy-MM-dd; if the text does not parse,
            // setDob is skipped and the request carries no birth date.
            if (!(txtDob.getText().toString() == null || txtDob.getText().toString().isEmpty())) {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
                SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    dob = txtDob.getText().toString();
                    apiRequest.setDob(fmt2.format(format.parse(dob)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                apiRequest.setDob("");
            }
            if (!(txtAnniversary.getText().toString() == null || txtAnniversary.getText().toString().isEmpty())) {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
                SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    apiRequest.setAnniversary(fmt2.format(format.parse(txtAnniversary.getText().toString())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                apiRequest.setAnniversary("");
            }
            // city holds the district id from cityIdList, or the id preloaded by setData, and is
            // sent as the district.
            if (city.equalsIgnoreCase("Select")) {
                apiRequest.setDistrict("");
            } else {
                apiRequest.setDistrict(city);
            }
            if(state.equalsIgnoreCase("Select")){
                apiRequest.setState("");
            } else {
                apiRequest.setState(state);
            }
            apiRequest.setPinCode(pinCode);

            apiRequest.setAddress1(address1);
            apiRequest.setAddress2(address2);
            apiRequest.setAddress3(address3);
            apiRequest.setAadharCard(aadharCard);
            apiRequest.setPanCard(pancard);
            apiRequest.setProfilePic(profileUrl);
            apiRequest.setAadharFront(aadharFrontUrl);
            apiRequest.setAadharBack(aadharBackUrl);
            apiRequest.setPanCardImage(panCardurl);
            apiRequest.setCancelledCheque(chequeUrl);
            apiRequest.setInstagram(instagramLink);
            apiRequest.setFacebook(facebookLink);
            apiRequest.setLinkedin(linkedinLink);
            apiRequest.setTwitter(twitterLink);
            // The licence text is sent in the salutation field, the same field setData loads into
            // txtLicense, so the value makes a round trip.
            apiRequest.setSalutation(licenceNo);
            // The push token stored under fire_base_token goes along as the device id.
            apiRequest.setDeviceId(preferenceHelper.getString("fire_base_token"));
            Call<ApiResponse> call = service.editProfile(map, apiRequest);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A code of 1 in the body means success: the returned user replaces the cached
                    // JSON, profile_updated is set and the screen closes without a prompt; any
                    // other code shows the server's message.
                    if (response.isSuccessful()) {
                        progressDialog.dismiss();
                        if (response.body().getCode() == 1) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Gson gson = new Gson();
                            String userData = gson.toJson(response.body().getUserData());
                            preferenceHelper.setString("user_data", userData);
                            preferenceHelper.setBoolean("profile_updated", true);
                            backFlag= true;
                            onBackPressed();
                        } else {
                            handleData(response.body().getMessage(),false);
                        }
                    } else {
                        handleData(getString(R.string.api_error),false);
                    }
                }

                // Network failures and non-2xx replies both end in the generic API error message,
                // which also dismisses the progress dialog.
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    handleData(getString(R.string.api_error),false);
                }
            });
        } else {
            handleData(getString(R.string.internet_error),false);
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Loads the state list. setData is called after success, failure, server error and no network
     * alike, so the form is always filled from the cached user; when the list did not arrive,
     * stateAdapter stays null and the state is not selected.
     */
    private void getStateListApi() {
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

            GetDataService getDataService = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

            Call<StateResponse> call = getDataService.getStateList();

            call.enqueue(new Callback<StateResponse>() {
                @Override
                public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Only code 1 fills the spinners; any other code shows the message but
                        // setData still runs.
                        if (response.body().getCode() == 1) {
                            handleStateResponse(response.body().getStateArrayList());
                        } else {
                            handleData(response.body().getMessage(),false);
                        }
                    } else {
                        handleData(getString(R.string.api_error),false);
                    }
                    setData();
                }

                @Override
                public void onFailure(Call<StateResponse> call, Throwable t) {
                    handleData(getString(R.string.api_error),false);
                    setData();
                }
            });
        } else {
            handleData(getString(R.string.internet_error),false);
            setData();
        }
    }

    /**
     * Loads the districts of one state into the district spinner. Unlike the state request it does
     * not call setData; selecting the saved district happens in handleCityResponse.
     */
    private void getCityListApi(String stateId) {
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

            GetDataService getDataService = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

            Call<CityResponse> call = getDataService.getDistrictList(stateId);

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
                            handleData(response.body().getMessage(),false);
                        }
                    } else {
                        handleData(getString(R.string.api_error),false);
                    }
                }

                @Override
                public void onFailure(Call<CityResponse> call, Throwable t) {
                    handleData(getString(R.string.api_error),false);
                }
            });
        } else {
            handleData(getString(R.string.internet_error),false);
        }
    }

    /**
     * Rebuilds the district lists with the placeholder at index 0 and names and ids at the same
     * positions; a null or empty reply leaves the current lists and adapter unchanged.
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
            cityAdapter = new ArrayAdapter<String>(EditProfileActivity.this , android.R.layout.simple_spinner_item , cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCity.setAdapter(cityAdapter);
            // cityApiFlag is a one-shot set by setData: the first district list after startup
            // selects the user's saved district by exact, case-sensitive name, and later lists
            // from manual state changes do not.
            if(cityApiFlag) {
                cityApiFlag= false;
                if(user.getCity() != null){
                    int spinnerPosition = cityAdapter.getPosition(user.getCity());
                    spCity.setSelection(spinnerPosition);
                }
            }
        }
    }

    /**
     * Copies the cached user into the form, skipping null or empty values so the layout's defaults
     * stay. Choosing the saved state fires the state listener, which starts the district request,
     * so cityApiFlag is set before setSelection.
     */
    private void setData() {
        if (user != null) {
            // The licence field is filled from the salutation value; updateProfileApi sends it
            // back the same way.
            if (user.getSalutation() != null && !user.getSalutation().isEmpty()) {
                txtLicense.setText(user.getSalutation());
            }

            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                txtFirstName.setText(user.getFirstName());
            }
            if (user.getMiddleName() != null && !user.getMiddleName().isEmpty()) {
                txtMiddleName.setText(user.getMiddleName());
            }
            if (user.getLastName() != null && !user.getLastName().isEmpty()) {
                txtLastName.setText(user.getLastName());
            }

            if (user.getMobileNumber() != null && !user.getMobileNumber().isEmpty()) {
                txtMob1.setText(user.getMobileNumber());
            }
            if (user.getSecondaryMobile() != null && !user.getSecondaryMobile().isEmpty()) {
                txtMob2.setText(user.getSecondaryMobile());
            }
            if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                txtEmail.setText(user.getEmail());
            }
            // The gender spinner is selected by exact text, so a stored "Male" or "Female"
            // matches, and any other text gets the position getPosition returns for a missing
            // item.
            if (user.getGender() != null && !user.getGender().isEmpty()) {
                if (user.getGender() != null) {
                    int spinnerPosition = genderAdapter.getPosition(user.getGender());
                    spGender.setSelection(spinnerPosition);
                }
            }
            // Dates are shown exactly as stored; the anniversary picker and updateProfileApi parse
            // the field as "dd MMM, yyyy".
            if (user.getDateOfBirth() != null && !user.getDateOfBirth().isEmpty()) {
                txtDob.setText(user.getDateOfBirth());
            }
            if (user.getAnniversary() != null && !user.getAnniversary().isEmpty()) {
                txtAnniversary.setText(user.getAnniversary());
            }

            // Without the state list (no network or a failed request) the spinners have no adapter.
            if (user.getStateName() != null && !user.getStateName().isEmpty() && stateAdapter != null) {
                if (user.getStateName() != null) {
                    if(user.getCity() != null) {
                        cityApiFlag= true;
                    } else {
                        cityApiFlag= false;
                    }
                    // The saved state name is upper-cased before the lookup, so it matches only if
                    // the state list holds names in capitals, for example "Abc" is searched as
                    // "ABC".
                    int spinnerPosition = stateAdapter.getPosition(user.getStateName().toUpperCase());
                    spState.setSelection(spinnerPosition);
                }
            }

            if (user.getCity() != null && !user.getCity().isEmpty()) {
                if (user.getCity() != null) {
                    // Preloads the saved district id so a save sends it even when the district
                    // spinner is never touched.
                    city = user.getCityId();
                }
                // Districts arrive later from their own request, so here the adapter usually holds
                // only the placeholder; the saved district is selected again in
                // handleCityResponse.
                if (cityAdapter != null) {
                    int spinnerPosition = cityAdapter.getPosition(user.getCity().toUpperCase());
                    spCity.setSelection(spinnerPosition);
                }
            }
            if (user.getPinCode() != null && !user.getPinCode().isEmpty()) {
                txtPincode.setText(user.getPinCode());
            }

            if (user.getAddress() != null && !user.getAddress().isEmpty()) {
                txtAddress1.setText(user.getAddress());
                txtAddress1.setEnabled(false);
            }
            if (user.getAddress2() != null && !user.getAddress2().isEmpty()) {
                txtAddress2.setText(user.getAddress2());
            }
            if (user.getAddress3() != null && !user.getAddress3().isEmpty()) {
                txtAddress3.setText(user.getAddress3());
            }
            if (user.getInstagramId() != null && !user.getInstagramId().isEmpty()) {
                txtInstagram.setText(user.getInstagramId());
            }
            if (user.getFacebookId() != null && !user.getFacebookId().isEmpty()) {
                txtFacebook.setText(user.getFacebookId());
            }
            if (user.getLinkedInProfile() != null && !user.getLinkedInProfile().isEmpty()) {
                txtLinkedIn.setText(user.getLinkedInProfile());
            }
            if (user.getTwittterHandle() != null && !user.getTwittterHandle().isEmpty()) {
                txtTwitter.setText(user.getTwittterHandle());
            }
            if (user.getAadharcardNumber() != null && !user.getAadharcardNumber().isEmpty()) {
                txtAdharCard.setText(user.getAadharcardNumber());
            }
            if (user.getPancardNumber() != null && !user.getPancardNumber().isEmpty()) {
                txtPanCard.setText(user.getPancardNumber());
            }

            // With a stored photo, profileUrl keeps its address for zoom and save; without one, a
            // placeholder is shown and profileUrl is set to empty so Zoom asks for an upload
            // first.
            if (user.getProfilePhotoPath() != null && !user.getProfilePhotoPath().isEmpty()) {
                profileUrl = user.getProfilePhotoPath();
                Glide.with(this)
                        .load(user.getProfilePhotoPath())
                        .error(R.drawable.ic_user)
                        .into(profileImg);
            } else{
                Picasso.with(this).load(R.drawable.ic_user).fit().error(R.drawable.ic_user).into(profileImg);
                profileUrl ="";
            }
            // Only the Aadhaar front is restored here; the other image URL fields are filled only
            // by uploads on this screen.
            if (user.getAadharcardfrontimage() != null && !user.getAadharcardfrontimage().isEmpty()) {
                adharFrontImg.setVisibility(View.VISIBLE);
                aadharFrontUrl = user.getAadharcardfrontimage();
                Glide.with(this)
                        .load(user.getAadharcardfrontimage())
                        .error(R.drawable.adhar_card)
                        .into(adharFrontImg);
            }
        }
    }

    /**
     * Rebuilds both state lists with the placeholder at index 0, and also resets the district
     * lists to the placeholder alone, since no state has been chosen yet; a null or empty reply
     * changes nothing.
     */
    private void handleStateResponse(ArrayList<StateResponse.States> stateArrayList) {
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
            stateList.add("Select");
            stateIdList.add("Select");
            for (int i = 0; i < stateArrayList.size(); i++) {
                stateList.add(stateArrayList.get(i).getStateName());
                stateIdList.add(stateArrayList.get(i).getStateId());
            }
            stateAdapter = new ArrayAdapter<String>(this , android.R.layout.simple_spinner_item , stateList);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spState.setAdapter(stateAdapter);
            cityList.add("Select");
            cityIdList.add("Select");
            cityAdapter = new ArrayAdapter<String>(this , android.R.layout.simple_spinner_item , cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCity.setAdapter(cityAdapter);
        }
    }

    /**
     * Four choices: camera, gallery, zoom on the image already uploaded for the current imageType,
     * or cancel. Camera and gallery results go through onActivityResult to UCrop and then to the
     * upload.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Zoom", "Cancel"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    // The camera writes into a file made ahead of time in an app folder under the
                    // public Pictures directory; the millisecond timestamp gives each shot its own
                    // name.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GMLoyalty/";
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }

                    String fname = path + Calendar.getInstance().getTimeInMillis() + ".jpeg";
                    File sdImageMainDirectory = new File(fname);
                    try {
                        sdImageMainDirectory.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file is shared through a FileProvider whose authority must match the one
                    // declared for the app; the Uri is kept in the file field because the camera
                    // result carries no image.
                    file = FileProvider.getUriForFile(
                            EditProfileActivity.this,
                            "com.valvotia.loyalty.fileprovider",
                            sdImageMainDirectory);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                    // Grants the camera app read and write access to the Uri so it can save the
                    // photo there.
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_GALLERY_CODE);
                } else if (options[item].equals("Zoom")) {
                    if(imageType.equalsIgnoreCase("profile")){
                        if(profileUrl != null && !profileUrl.isEmpty()) {
                            Intent intent = new Intent(EditProfileActivity.this, ZoomImageActivity.class);
                            intent.putExtra("image", profileUrl);
                            startActivity(intent);
                        } else {
                            handleData("First Upload Image",false);
                        }
                    } else if(imageType.equalsIgnoreCase("aadhar front")){
                        if(aadharFrontUrl != null && !aadharFrontUrl.isEmpty()) {
                            Intent intent = new Intent(EditProfileActivity.this, ZoomImageActivity.class);
                            intent.putExtra("image", aadharFrontUrl);
                            startActivity(intent);
                        } else {
                            handleData("First Upload Image",false);
                        }
                    } else if(imageType.equalsIgnoreCase("aadhar back")){
                        if(aadharBackUrl != null && !aadharBackUrl.isEmpty()) {
                            Intent intent = new Intent(EditProfileActivity.this, ZoomImageActivity.class);
                            intent.putExtra("image", aadharBackUrl);
                            startActivity(intent);
                        } else {
                            handleData("First Upload Image",false);
                        }
                    } else if(imageType.equalsIgnoreCase("pan card")){
                        if(panCardurl != null && !panCardurl.isEmpty()) {
                            Intent intent = new Intent(EditProfileActivity.this, ZoomImageActivity.class);
                            intent.putExtra("image", panCardurl);
                            startActivity(intent);
                        } else {
                            handleData("First Upload Image",false);
                        }
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Dismisses any progress dialog, replaces any open message, then shows msg; with flag true, OK
     * also sets profile_updated and closes the screen without the save prompt.
     */
    private void handleData(String msg, final boolean flag) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // An open alert is closed before the new message is shown.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag){
                            preferenceHelper.setBoolean("profile_updated", true);
                            dialog.dismiss();
                            backFlag= true;
                            onBackPressed();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * In-dialog camera: capture writes the photo bytes to a fixed Photos/photo.jpg under external
     * storage, replacing the last one, and shows a preview; Repeat returns to the live camera;
     * Done crops the photo; closing the dialog stops the camera.
     */
    private void openCameraDialog() {
        final androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.camera_view, null);
        mBuilder.setView(mView);
        final androidx.appcompat.app.AlertDialog screen = mBuilder.create();

        CameraKitView cameraView = (CameraKitView) mView.findViewById(R.id.cameraKitView);
        FloatingActionButton fabCapture = mView.findViewById(R.id.fabCapture);
        FloatingActionButton fabDone = mView.findViewById(R.id.fabDone);
        FloatingActionButton fabRepeat = mView.findViewById(R.id.fabRepeat);

        ImageView imageView = mView.findViewById(R.id.imgView);
        View view1 = mView.findViewById(R.id.view1);
        View view2 = mView.findViewById(R.id.view2);
        View view3 = mView.findViewById(R.id.view3);
        View view4 = mView.findViewById(R.id.view4);

        // A one-element array so the capture callback and the Done handler, both inner classes,
        // can share and replace the captured file.
        File[] image = {null};

        // The camera is started by hand because this view lives in a dialog rather than in the
        // activity's own lifecycle.
        cameraView.onStart();

        fabCapture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cameraView.captureImage(new CameraKitView.ImageCallback() {
                    @Override
                    public void onImage(final CameraKitView cameraView, final byte[] photo) {
                        File savedFolder = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Photos");
                        if (!savedFolder.exists()) {
                            savedFolder.mkdirs();
                        }

                        image[0] = new File(savedFolder.getAbsoluteFile() + File.separator + "photo.jpg");
                        if (image[0].exists()) image[0].delete();
                        FileOutputStream outputStream;
                        try {
                            outputStream = new FileOutputStream(image[0].getPath(), false);
                            outputStream.write(photo);
                            outputStream.flush();
                            outputStream.close();

                            Glide.with(EditProfileActivity.this).load(image[0]).into(imageView);

                            cameraView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            fabCapture.setVisibility(View.GONE);
                            fabDone.setVisibility(View.VISIBLE);
                            fabRepeat.setVisibility(View.VISIBLE);
                            view1.setVisibility(View.GONE);
                            view2.setVisibility(View.GONE);
                            view3.setVisibility(View.GONE);
                            view4.setVisibility(View.GONE);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        fabRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setVisibility(View.GONE);
                cameraView.setVisibility(View.VISIBLE);
                fabRepeat.setVisibility(View.GONE);
                fabDone.setVisibility(View.GONE);
                fabCapture.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
            }
        });

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a capture, the earlier value of file is cropped.
                if (image[0] != null) {
                    file = Uri.fromFile(image[0]);
                }
                startCrop(file);
                screen.dismiss();
            }
        });

        screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cameraView.stopVideo();
                cameraView.onStop();
            }
        });
        screen.show();
    }

    /**
     * Gallery results carry the image Uri in data; camera results use the Uri saved in file before
     * launch; crop results go to the success or error handler according to resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if ((requestCode == REQUEST_GALLERY_CODE) && resultCode == RESULT_OK) {
            uri = data.getData();
            startCrop(uri);
        } else if ((requestCode == CAMERA_REQUEST_CODE) && resultCode == RESULT_OK) {
            startCrop(file);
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
     * Compresses the bitmap to JPEG at quality 90 into a byte buffer, then inserts the bitmap into
     * the shared image store and parses the returned location as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    //*** UCROP CODE

    private void startCrop(Uri uri) {
        // Every crop writes to the same file in the cache folder, so each new crop replaces the
        // previous one.
        String destinationFileName = "SampleCroppedImage";
        destinationFileName += ".jpeg";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // Free-style cropping starts from the source's aspect ratio, and the result is capped at
        // 500x500 pixels and saved as JPEG at quality 100.
        uCrop = uCrop.useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        // The photo is loaded for cropping at up to 2048 pixels, so the cut stays sharp.
        options.setMaxBitmapSize(2048);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        uCrop = uCrop.withOptions(options);
        uCrop.withMaxResultSize(500, 500);
        uCrop.start(EditProfileActivity.this);
    }

    /**
     * Uploads the cropped image returned by the cropping tool.
     *
     * @param result Output data from the cropping tool.
     */
    private void handleCropResult(Intent result) {
        // Get data from UCrop.
        final Uri resultUri = UCrop.getOutput(result);
        // A missing output Uri shows a short message and nothing is uploaded.
        if (resultUri != null) {
            saveCroppedImage(resultUri);
        } else {
            Toast.makeText(EditProfileActivity.this, "Could not retrieve image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A cancelled or failed crop ends here with no message, so the image views and URL fields keep
     * their values.
     */
    private void handleCropError(Intent result) {
    }

    private void saveCroppedImage(Uri resultUri) {
        // Only file Uris are accepted because uploadCroppedFile turns the path into a File; the
        // crop output is built with Uri.fromFile, so it has that scheme.
        if (resultUri != null && resultUri.getScheme().equals("file")) {
            try {
                uploadCroppedFile(resultUri);
            } catch (Exception e) {
                Toast.makeText(EditProfileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("Main3Activity", resultUri.toString(), e);
            }
        } else {
            Toast.makeText(EditProfileActivity.this, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the cropped file found at the given uri.
     *
     * @param croppedFileUri Source url of the cropped file
     * @throws Exception When IO error occurs.
     */
    private void uploadCroppedFile(Uri croppedFileUri) throws Exception {
        // For a file Uri the path is the file system path of the cropped image in the cache
        // folder.
        String croppedFilePath = croppedFileUri.getPath();
        File file = new File(croppedFilePath);
        callUplodApi(file);
    }

    /**
     * Uploads the cropped image as a multipart part named "file" with type image/jpeg, sending
     * only the token header; on code 1 the returned URL goes to the field chosen by imageType, for
     * example "aadhar back" fills aadharBackUrl and refreshes adharBackImg.
     */
    private void callUplodApi(File file) {
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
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

            // Clearing the shared map drops the JSON Content-Type left by the edit calls, so only
            // the token goes with the multipart request.
            if (!map.isEmpty()) {
                map.clear();
            }

            map.put("token", token);
            service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            Call<ApiResponse> call = service.uploadFile(map, body);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        progressDialog.dismiss();
                        // The upload changes only the local URL field and preview; the server
                        // profile refers to the image only after the next save sends that URL.
                        if (response.body().getCode() == 1) {
                            if (imageType.equalsIgnoreCase("aadhar back")) {
                                aadharBackUrl = response.body().getFileUrl();
                                Glide.with(EditProfileActivity.this)
                                        .load(aadharBackUrl)
                                        .error(R.drawable.adhar_card_back)
                                        .into(adharBackImg);
                            } else if (imageType.equalsIgnoreCase("aadhar front")) {
                                aadharFrontUrl = response.body().getFileUrl();
                                Glide.with(EditProfileActivity.this)
                                        .load(aadharFrontUrl)
                                        .error(R.drawable.adhar_card)
                                        .into(adharFrontImg);
                            } else if (imageType.equalsIgnoreCase("pan card")) {
                                panCardurl = response.body().getFileUrl();
                                Glide.with(EditProfileActivity.this)
                                        .load(panCardurl)
                                        .error(R.drawable.pancard_service)
                                        .into(panCardImg);
                            } else if (imageType.equalsIgnoreCase("profile")) {
                                profileUrl = response.body().getFileUrl();
                                Glide.with(EditProfileActivity.this)
                                        .load(profileUrl)
                                        .error(R.drawable.ic_user)
                                        .into(profileImg);
                            } else if (imageType.equalsIgnoreCase("cheque")) {
                                chequeUrl = response.body().getFileUrl();
                                Glide.with(EditProfileActivity.this)
                                        .load(chequeUrl)
                                        .error(R.drawable.cheque)
                                        .into(chequeImg);
                            }

                        } else {
                            handleData(response.body().getMessage(),false);
                        }
                    } else {
                        handleData(getString(R.string.api_error),false);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    handleData(getString(R.string.api_error),false);
                }
            });
        } else {
            handleData(getString(R.string.internet_error),false);
        }
    }

    /**
     * With backFlag set the activity closes normally; otherwise a popup asks whether to save,
     * where Cancel closes without saving and Save runs the same validation and save as Done.
     */
    @Override
    public void onBackPressed() {
        if(backFlag) {
            super.onBackPressed();
        } else {
            mDialog = new Dialog(EditProfileActivity.this, R.style.Theme_Transparent);
            mDialog.setContentView(R.layout.reward_popup);

            TextView txt_msg = mDialog.findViewById(R.id.txt_msg);
            txt_msg.setText("Are you sure you want to save your changes?");

            TextView btnCancel = mDialog.findViewById(R.id.cancel);
            TextView btnSave = mDialog.findViewById(R.id.edit);
            btnSave.setText("Save");
            mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            mDialog.show();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting backFlag before calling onBackPressed again makes that second call
                    // take the plain close path instead of reopening the popup.
                    mDialog.dismiss();
                    backFlag= true;
                    onBackPressed();
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If validation fails, callEditProfileApi does not save, the popup is already
                    // gone and the screen stays open.
                    mDialog.dismiss();
                    callEditProfileApi();
                }
            });
        }
    }

    /**
     * Reads every field into the snapshot fields, then validates: flag starts true and each failed
     * check clears it, so updateProfileApi runs only when every check passed.
     */
    public void callEditProfileApi(){
        flag=true;
        if(spSalutation.getSelectedItem()!= null)
            salutation = spSalutation.getSelectedItem().toString();
        else
            salutation = "";
        firstName = txtFirstName.getText().toString();
        middleName = txtMiddleName.getText().toString();
        lastName = txtLastName.getText().toString();
        mob1 = txtMob1.getText().toString();
        mob2 = txtMob2.getText().toString();
        email = txtEmail.getText().toString();
        // The email is checked only when something was entered; an empty email is allowed. This
        // check runs before the Aadhaar check, so setting flag back to true here cannot undo an
        // Aadhaar failure.
        if(!(email == null || email.isEmpty())) {
            if(isValidEmail(email)) {
                flag= true;
            } else {
                flag= false;
                txtEmail.setError("Enter valid Email Address");
                txtEmail.requestFocus();
            }
        }

        if(spGender.getSelectedItem()!= null)
            gender = spGender.getSelectedItem().toString();
        else
            gender = "";
        dob = txtDob.getText().toString();
        anniversary = txtAnniversary.getText().toString();
        if(spState.getSelectedItem()!= null)
            state = spState.getSelectedItem().toString();
        else
            state = "";
        pinCode = txtPincode.getText().toString();
        address1 = txtAddress1.getText().toString();
        address2 = txtAddress2.getText().toString();
        address3 = txtAddress3.getText().toString();
        aadharCard = txtAdharCard.getText().toString();
        licenceNo = txtLicense.getText().toString();
        // A non-empty Aadhaar number needs at least 12 trimmed characters and an uploaded front
        // image; an empty number skips both checks.
        if (!(aadharCard == null || aadharCard.isEmpty())) {
            if (txtAdharCard.getText().toString().trim().length() < 12) {
                txtAdharCard.setError("Minimum 12 Characters required");
                flag = false;
                txtAdharCard.requestFocus();
            } else if ( aadharFrontUrl == null || aadharFrontUrl.isEmpty()) {
                handleData("Upload Aadhar card photo", false);
                flag = false;
            }
        }
        // The PAN text is sent as typed without a length check, unlike the check on focus loss.
        pancard = txtPanCard.getText().toString();
        instagramLink= txtInstagram.getText().toString();
        facebookLink= txtFacebook.getText().toString();
        linkedinLink= txtLinkedIn.getText().toString();
        twitterLink= txtTwitter.getText().toString();

        if(flag) {
            updateProfileApi();
        }
    }
    /**
     * Requests an Aadhaar OTP with the JSON body {"addhar": number}. A local map hides the shared
     * header map, so the headers are untouched; on status "SUCCESS" it keeps the referenceId,
     * marks otpSent, shows the OTP field and relabels the button.
     */
    public void sendAadhaarOTP(String aadhaarNumber) {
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

            Map<String, String> map = new ArrayMap<>();
            map.put("addhar", aadhaarNumber);
            // Kept so that verifyAadhaarOTP can store the number that was actually sent.
            aadhaarNo = aadhaarNumber;
            RequestBody body = RequestBody.create(
                    okhttp3.MediaType.parse("application/json; charset=utf-8"), (new JSONObject(map)).toString());

            RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class).sendAadhaarOTP(body)
                    .enqueue(new Callback<VerifyModel>() {
                        @Override
                        public void onResponse(Call<VerifyModel> call, Response<VerifyModel> response) {
                            progressDialog.dismiss();
                            if (response.isSuccessful() && response.body()!= null) {
                                if (response.body().getVerifyData() != null) {
                                    if (response.body().getVerifyData().getStatus().equals("SUCCESS")) {
                                        Toast.makeText(EditProfileActivity.this, response.body().getVerifyData().getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                        referenceId = response.body().getVerifyData().getReferenceId();
                                        otpSent = true;
                                        otpText.setVisibility(View.VISIBLE);
                                        verify.setText("Verify OTP");
                                    } else {
                                        Toast.makeText(EditProfileActivity.this, response.body().getVerifyData().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // A failed reply is read as JSON with a data.message entry; if
                                // that read fails for any reason, the generic API error is shown.
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    JSONObject data = jObjError.getJSONObject("data");
                                    handleData(data.getString("message"),false);
                                } catch (Exception e) {
                                    handleData(getString(R.string.api_error),false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<VerifyModel> call, Throwable t) {
                            handleData(t.getMessage(),false);
                        }
                    });

        } else {
            handleData(getString(R.string.internet_error),false);
        }

    }

    /**
     * Checks the OTP with {"otp", "ref_id"}. On status "VALID" it copies name, address and birth
     * date into the cached user and calls setAadhaarVerified; any other status clears the OTP
     * field, and otpSent stays true so another code can be tried.
     */
    public void verifyAadhaarOTP(String referenceId, String otp) {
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

            Map<String, String> map = new ArrayMap<>();
            map.put("otp", otp);
            map.put("ref_id", referenceId);
            RequestBody body = RequestBody.create(
                    okhttp3.MediaType.parse("application/json; charset=utf-8"), (new JSONObject(map)).toString());

            RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class).verifyAadhaarOTP(body)
                    .enqueue(new Callback<VerifyModel>() {
                        @Override
                        public void onResponse(Call<VerifyModel> call, Response<VerifyModel> response) {
                            progressDialog.dismiss();
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().getVerifyData() != null) {
                                    if (response.body().getVerifyData().getStatus() != null ) {
                                        if (response.body().getVerifyData().getStatus().equals("VALID")) {
                                            name = response.body().getVerifyData().getName();
                                            fullAddress = response.body().getVerifyData().getAddress();
                                            dateOfBirth = response.body().getVerifyData().getDob();
                                            // The birth date comes as day-month-year and is
                                            // reformatted to a timestamp with a literal Z, so
                                            // "05-03-Y" becomes "Y-03-05T00:00:00.000Z"; if it
                                            // does not parse, the original text is kept.
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                            Date date = null;
                                            try {
                                                date = sdf1.parse(dateOfBirth);
                                                dateOfBirth = sdf2.format(date);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            user.setFirstName(name);
                                            user.setFullName(name);
                                            user.setAadharcardNumber(aadhaarNo);
                                            user.setAddress(fullAddress);
                                            user.setDateOfBirth(dateOfBirth);
                                            setAadhaarVerified(user);
                                        } else {
                                            Toast.makeText(EditProfileActivity.this, response.body().getVerifyData().getMessage(), Toast.LENGTH_SHORT).show();
                                            otpText.setText("");
                                            otpText.clearFocus();
                                        }
                                    } else {
                                        Toast.makeText(EditProfileActivity.this, response.body().getVerifyData().getMessage(), Toast.LENGTH_SHORT).show();
                                        otpText.setText("");
                                        otpText.clearFocus();
                                    }
                                }
                            } else {
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    JSONObject data = jObjError.getJSONObject("data");
                                    handleData(data.getString("message"),false);
                                } catch (Exception e) {
                                    handleData(getString(R.string.api_error),false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<VerifyModel> call, Throwable t) {
                            handleData(t.getMessage(),false);
                        }
                    });

        } else {
            handleData(getString(R.string.internet_error),false);
        }

    }

    /**
     * Saves the Aadhaar result through the same edit endpoint with isaadharverify set to 1,
     * sending only name, address, number and birth date; success is judged by isSuccess rather
     * than code 1, and then the server's user is cached and the screen closes.
     */
    public void setAadhaarVerified(UserResponse userDetails) {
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
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setFirstName(userDetails.getFirstName());
            apiRequest.setAddress1(userDetails.getAddress());
            // The number is read again from the text field rather than from aadhaarNo, so the
            // field and the verified number must still match.
            aadharCard = txtAdharCard.getText().toString();
            apiRequest.setAadharCard(aadharCard);
            userDetails.setCallverification(true);
            apiRequest.setDob(userDetails.getDateOfBirth());
            apiRequest.setIsaadharverify(1);

            if (!map.isEmpty())
                map.clear();

            map.put("Content-Type", "application/json");
            map.put("token", token);

            RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class).editProfile(map, apiRequest).
                    enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            progressDialog.dismiss();
                            if (response.isSuccessful() && response.body()!= null) {
                                if (response.body().isSuccess()) {
                                    Toast.makeText(EditProfileActivity.this, "Aadhaar Verified Successfully", Toast.LENGTH_SHORT).show();
                                    verify.setVisibility(View.GONE);
                                    otpText.setVisibility(View.GONE);
                                    Gson gson = new Gson();
                                    String userdata = gson.toJson(response.body().getUserData());
                                    userDetails.setIsAadharVerified(response.body().getUserData().isAadharVerified());
                                    preferenceHelper.setString("user_data", userdata);
                                    preferenceHelper.setBoolean("profile_updated", true);
                                    aadhaarVerified= true;
                                    flag= false;
                                    backFlag= true;
                                    onBackPressed();
                                } else {

                                    handleData(response.body().getMessage(),false);
                                }
                            } else {
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    JSONObject data = jObjError.getJSONObject("data");
                                    handleData(data.getString("message"),false);
                                } catch (Exception e) {
                                    handleData(getString(R.string.api_error),false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            handleData(getString(R.string.api_error),false);
                        }
                    });
        } else {
            handleData(getString(R.string.internet_error),false);
        }
    }

    /**
     * Checks a PAN with {"panNumber"}; a valid reply passes the PAN the server returned, together
     * with a fresh UserResponse that only receives the verified flag, to setPanVerified, and an
     * invalid one shows the server's message.
     */
    public void verifyPan(String panNumber) {
        if (NetworkConnectivity.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            try {
                if(!progressDialog.isShowing())
                    progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            Map<String, String> map = new ArrayMap<>();
            map.put("panNumber", panNumber);

            RequestBody body = RequestBody.create(
                    okhttp3.MediaType.parse("application/json; charset=utf-8"), (new JSONObject(map)).toString());
            RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class).verifyPan(body)
                    .enqueue(new Callback<VerifyModel>() {
                        @Override
                        public void onResponse(Call<VerifyModel> call, Response<VerifyModel> response) {
                            progressDialog.dismiss();
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().getVerifyData() != null) {
                                    if (response.body().getVerifyData().isValid()) {
                                         UserResponse userDetails = new UserResponse();
                                        setPanVerified(userDetails, response.body().getVerifyData().getPan());
                                    } else {
                                        handleData( response.body().getVerifyData().getMessage(),false);
                                    }
                                } else {
                                    handleData("Could not get PAN details, Try again later.",false);
                                }
                            } else {
                                // A failed reply with a body shows its data.message; if that body
                                // cannot be parsed, only the stack trace is printed and no message
                                // appears.
                                if (response.errorBody() != null) {
                                    try {
                                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                                        JSONObject data = jObjError.getJSONObject("data");
                                        handleData(data.getString("message"),false);
                                    } catch (JSONException | IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    handleData( getString(R.string.api_error),false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<VerifyModel> call, Throwable t) {
                            handleData(getString(R.string.api_error),false);
                        }
                    });

        } else {
            handleData(getString(R.string.internet_error),false);
        }
    }

    /**
     * Saves the PAN result through the edit endpoint with ispanverify set to 1 and only the PAN
     * number; on success it caches the returned user, sets profile_updated and closes the screen
     * without the save prompt.
     */
    public void setPanVerified(UserResponse userDetails, String panNo) {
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
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setPanCard(panNo);
            apiRequest.setIspanverify(1);

            if (!map.isEmpty())
                map.clear();

            map.put("Content-Type", "application/json");
            map.put("token", token);
            RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class).editProfile(map, apiRequest).
                    enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            progressDialog.dismiss();
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().isSuccess()) {
                                    Gson gson = new Gson();
                                    Toast.makeText(EditProfileActivity.this, "PAN Verified Successfully",Toast.LENGTH_SHORT).show();
                                    String userdata = gson.toJson(response.body().getUserData());
                                    // The flag goes to the UserResponse object created in
                                    // verifyPan; the activity's own user is not changed, and the
                                    // cached JSON written next carries the server's value.
                                    userDetails.setIsPanVerified(response.body().getUserData().isPanVerified());
                                    preferenceHelper.setString("user_data", userdata);
                                    preferenceHelper.setBoolean("profile_updated", true);
                                    panVerified= true;
                                    flag= false;
                                    backFlag= true;
                                    onBackPressed();
                                } else {

                                    handleData(response.body().getMessage(),false);
                                }
                            } else {
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    JSONObject data = jObjError.getJSONObject("data");
                                    handleData(data.getString("message"),false);
                                } catch (Exception e) {
                                    handleData(getString(R.string.api_error),false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            handleData(getString(R.string.api_error),false);
                        }
                    });

        } else {
            handleData(getString(R.string.internet_error),false);
        }
    }
}
