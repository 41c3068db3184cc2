/*
 * Builds a settings screen of collapsible panels (language, contact form, catalogue, news,
 * schemes, social media, apps) plus rows and images that open other screens, the dialer or web
 * addresses. All wiring happens in onCreateView: it binds views, reads the saved language,
 * night-mode value and token from PreferenceHelper, and attaches listeners that share one set of
 * visibility booleans, so opening a panel closes the others. Two listeners start network work. The
 * contact form's submit calls callContactUsApi, and the catalogue header calls callCatalogueApi;
 * both show the shared progressDialog. Their callbacks end in handleResponse, which fills and
 * opens the catalogue list, or in handleData, which closes the spinner and shows an alert.
 */
package com.valvotia.loyalty.Fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.Activity.AboutUsActivity;
import com.valvotia.loyalty.Activity.CatalogueDetailActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Adapter.CatalogueListAdapter;
import com.valvotia.loyalty.Adapter.SocialMediaAdapter;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.CatalogueDataResponse;
import com.valvotia.loyalty.Model.CatalogueResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {

    /**
     * Root of the inflated layout. The language listener also looks up the checked radio button
     * through it.
     */
    View view;
    TextView txtLanguage,txtEarnRewards,txtAboutUs,txtTerms,txtPrivacy,txtNews,txtCatalogue,btnCall,txtSchemes,
            txtSocialMedia,txtApps,seeAllCatalogue;
    ImageView gmCatalogue,gmWorld,gbus,gkonnect,ifi;
    CardView languageLayout,contactLayout,socialMediaLayout,earnRewardsLayout,aboutUsLayout,termsLayout,
                privacyLayout,faqLayout;
    View catalogueListLayout,schemeListLayout,newsListLayout,socialMediaListLayout,appsListLayout;
    /**
     * Each flag records whether its panel is open. A header listener reads its own flag to decide
     * between closing and opening, and clears the other flags when it opens.
     */
    boolean isLanguageVisible,isContactUsVisible,isSocialMediaVisible,isEarnVisible,isAboutUsVisible,isPrivacyVisible,
            isTermsVisible,isCatalogueVisible,isNewsVisible,isActiveSchemesVisible,isAppsVisible;
    RadioGroup selectLanguageRadio;
    /**
     * selectedLang holds the language code read from preferences when the view is built. token is
     * sent as a request header by callContactUsApi.
     */
    String selectedLang,userType,token;
    RadioButton btnSelectRadio,btnTinglish,btnMalyam,btnTelgu,btnGujrati,btnKannad,btnMarathi,btnTamil,btnHindi,
            btnEnglish,btnHinglish;
    Button btnSubmit;
    EditText txtMessage,txtSubject,txtMobileNo;
    /**
     * flag collects the outcome of the three contact-form checks within one click. langFlag is set
     * true just before the saved language's button is checked, so the radio listener ignores the
     * one change that this programmatic check causes.
     */
    boolean flag,langFlag;
    /**
     * Values from the last submit that passed validation. callContactUsApi reads them when it
     * builds the request.
     */
    String mobileNumber,subject,message;
    PreferenceHelper preferenceHelper;
    /**
     * service comes from getRetrofitInstance2 and is used for the catalogue fetch. service1 comes
     * from getRetrofitInstance and is used for the contact query.
     */
    GetDataService service,service1;
    /**
     * Holds only the entries whose category matches "Catalogue". handleResponse fills it, and the
     * catalogue header and "see all" reuse it, so a non-empty list skips a second fetch.
     */
    ArrayList<CatalogueResponse> catalogueResponseArrayList;
    CatalogueListAdapter catalogueListAdapter;
    RecyclerView catalogueList,newsList,schemesList;
    RecyclerView socialMediaRecyclerView;
    ConstraintLayout txtContactUsLayout;
    SwitchCompat nightSwitch;
    /**
     * nightFlag is the raw int stored under "night_mode". nightMode is the boolean derived from
     * it, and the switch listener updates it.
     */
    int nightFlag;
    boolean nightMode;
    ArrayList<Integer> socialMediaListIcons;
    SocialMediaAdapter socialMediaAdapter;
    /**
     * One spinner shared by both requests. Each call replaces the reference, and handleData and
     * onDestroy close whichever dialog it points to at that moment.
     */
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    /**
     * Header map for the contact request, reused across sends and refilled each time.
     */
    Map<String ,String> map;
    /**
     * Inflates the layout, binds every view and attaches all listeners. No request starts here, so
     * the catalogue loads on the first tap of its header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Preferences are read once per view creation. A token stored later is not seen until the
        // view is built again.
        preferenceHelper = new PreferenceHelper(getContext());
        service = RetrofitClientInstance.getRetrofitInstance2().create(GetDataService.class);
        service1 = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        userType = preferenceHelper.getString("electrician");
        token = preferenceHelper.getString("user_token");
        map = new HashMap<>();
        catalogueResponseArrayList = new ArrayList<>();
        languageLayout = view.findViewById(R.id.language_layout);
        contactLayout = view.findViewById(R.id.contact_us_layout);
        aboutUsLayout = view.findViewById(R.id.about_us);
        privacyLayout = view.findViewById(R.id.privacy_policy);
        termsLayout = view.findViewById(R.id.terms_conditions);
        faqLayout = view.findViewById(R.id.faq);
        txtLanguage = view.findViewById(R.id.txt_language);
        txtEarnRewards = view.findViewById(R.id.txt_earn_rewards);
        txtAboutUs = view.findViewById(R.id.txt_about_us);
        txtTerms = view.findViewById(R.id.txt_terms_conditions);
        txtPrivacy = view.findViewById(R.id.txt_privacy_policy);
        selectLanguageRadio = view.findViewById(R.id.radio_lang);
        btnEnglish = view.findViewById(R.id.english);
        btnHindi = view.findViewById(R.id.hindi);
        btnHinglish = view.findViewById(R.id.hinglish);
        btnTamil = view.findViewById(R.id.tamil);
        btnTelgu = view.findViewById(R.id.telgu);
        btnGujrati = view.findViewById(R.id.gujrati);
        btnMalyam = view.findViewById(R.id.malyalam);
        btnKannad = view.findViewById(R.id.kannada);
        btnMarathi = view.findViewById(R.id.marathi);
        btnTinglish = view.findViewById(R.id.tinglish);
        txtMobileNo = view.findViewById(R.id.mobile_number);
        txtSubject = view.findViewById(R.id.subject);
        txtMessage = view.findViewById(R.id.message);
        btnSubmit = view.findViewById(R.id.btn_submit);
        // Each empty field gets its own error. The checks are not short-circuited, so the user
        // sees every missing field at once. For example, with only the mobile number filled,
        // subject and message both show errors, flag ends false and nothing is sent.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on every click so a failed earlier attempt does not block a later valid
                // one.
                flag = true;
                mobileNumber = txtMobileNo.getText().toString();
                subject = txtSubject.getText().toString();
                message = txtMessage.getText().toString();
                if(mobileNumber == null || mobileNumber.isEmpty()){
                    txtMobileNo.setError("Enter Mobile Number");
                    flag= false;
                }
                if(subject == null || subject.isEmpty()){
                    txtSubject.setError("Enter Subject");
                    flag= false;
                }
                if(message == null || message.isEmpty()){
                    txtMessage.setError("Enter Message");
                    flag= false;
                }
                if(flag){
                    callContactUsApi();
                }
            }
        });
        // Registered before the saved language is checked further down, so that check fires this
        // listener once. langFlag absorbs that first event instead of restarting the app.
        selectLanguageRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(langFlag){
                    langFlag = false;
                }else{
                    // find the radiobutton by returned id
                    btnSelectRadio = view.findViewById(checkedId);
                    String language;
                    // The code is chosen by comparing the button's visible label with each string
                    // resource, ignoring case. Changing a label in resources therefore changes
                    // which code is stored, unless the matching resource string changes with it.
                    if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.english))){
                        language = "en";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.hindi))){
                        language = "hi";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.hinglish))){
                        language = "ar";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.tamil))){
                        language = "ta";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.telgu))){
                        language = "te";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.gujrati))){
                        language = "gu";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.malyalam))){
                        language = "ml";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.kannada))){
                        language = "kn";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.marathi))){
                        language = "mr";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else if(btnSelectRadio.getText().toString().equalsIgnoreCase(getContext().getString(R.string.tinglish))){
                        language = "aa";
                        preferenceHelper.setString("Locale.Helper.Selected.Language", language);
                    }else{
                        language = "en";
                    }
                    // The chosen locale is applied first, then the home screen is started fresh so
                    // it is built with the new resources.
                    Constants.setLocale(getContext(),language,false);
                    preferenceHelper.setString("fragment","home_fragment");
                    Intent intent = new Intent(getContext(), HomeScreenActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the current task before the home
                    // activity starts, so Back cannot return to screens built with the old locale.
                    // The current activity is then finished as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        seeAllCatalogue = view.findViewById(R.id.see_all);
        seeAllCatalogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "See all" acts only after a fetch has kept at least one catalogue entry. Before
                // that, a tap does nothing.
                if(catalogueResponseArrayList.size() >0){
                    Intent intent = new Intent(getContext(), CatalogueDetailActivity.class);
                    // An ArrayList goes through putExtra's Serializable overload, so its elements
                    // must be serializable when the intent is written.
                    intent.putExtra("data",catalogueResponseArrayList);
                    startActivity(intent);
                }
            }
        });
        btnCall = view.findViewById(R.id.btn_call);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getContext().getString(R.string.call_number), null));
                startActivity(intent);
            }
        });
        // The icons are handed to SocialMediaAdapter in this order when the social media panel
        // opens.
        socialMediaListIcons = new ArrayList<>();
        socialMediaListIcons.add(R.drawable.internet);
        socialMediaListIcons.add(R.drawable.facebook);
        socialMediaListIcons.add(R.drawable.instagram);
        socialMediaListIcons.add(R.drawable.youtube);
        socialMediaListIcons.add(R.drawable.twitter);
        socialMediaListIcons.add(R.drawable.pinterest);
        socialMediaListIcons.add(R.drawable.linkedin);
        socialMediaListIcons.add(R.drawable.googleplus);
        socialMediaRecyclerView = view.findViewById(R.id.social_media_list);
        // Horizontal layout: the icons scroll sideways in a single row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        socialMediaRecyclerView.setLayoutManager(layoutManager);
        gmCatalogue = view.findViewById(R.id.gm_catalogue);
        gmWorld = view.findViewById(R.id.gm_world);
        gbus = view.findViewById(R.id.g_bus);
        gkonnect = view.findViewById(R.id.gm_konnect);
        ifi = view.findViewById(R.id.i_fi);
        // Each app image opens a fixed web address through ACTION_VIEW, and the system picks the
        // app that handles it. If no app can handle it, startActivity throws
        // ActivityNotFoundException.
        gmCatalogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valvotia.gmcatalogue"));
                startActivity(intent);
            }
        });
        gmWorld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valvotia.world"));
                startActivity(intent);
            }
        });
        gbus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gvs.knx"));
                startActivity(intent);
            }
        });
        gkonnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valvotia.iot"));
                startActivity(intent);
            }
        });
        ifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valvotia.ifi"));
                startActivity(intent);
            }
        });
        txtCatalogue = view.findViewById(R.id.txt_catalogue);
        txtNews = view.findViewById(R.id.txt_news);
        txtSchemes = view.findViewById(R.id.txt_schemes);
        txtSocialMedia = view.findViewById(R.id.txt_social_media);
        txtApps = view.findViewById(R.id.txt_apps);
        catalogueList = view.findViewById(R.id.catalogue_list);
        // Each list gets its own LinearLayoutManager because a layout manager can be attached to
        // only one RecyclerView at a time.
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        catalogueList.setLayoutManager(layoutManager1);
        newsList = view.findViewById(R.id.news_list);
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        newsList.setLayoutManager(layoutManager2);
        schemesList = view.findViewById(R.id.schemes_list);
        RecyclerView.LayoutManager layoutManager3 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        schemesList.setLayoutManager(layoutManager3);
        catalogueListLayout = view.findViewById(R.id.catalogue_list_layout);
        newsListLayout = view.findViewById(R.id.news_list_layout);
        schemeListLayout = view.findViewById(R.id.schemes_list_layout);
        socialMediaListLayout = view.findViewById(R.id.social_media_list_layout);
        appsListLayout = view.findViewById(R.id.apps_list_layout);
        txtContactUsLayout = view.findViewById(R.id.txt_contact_us_layout);
        nightSwitch = view.findViewById(R.id.night_switch);
        // All flags start false, so the first tap on any header opens its panel.
        isLanguageVisible = false;
        isContactUsVisible = false;
        isSocialMediaVisible = false;
        isEarnVisible = false;
        isAboutUsVisible = false;
        isTermsVisible = false;
        isPrivacyVisible = false;
        isCatalogueVisible = false;
        isNewsVisible = false;
        isActiveSchemesVisible = false;
        isAppsVisible = false;
        // Only the two Configuration night constants are recognised by the switch below. A missing
        // or other stored value falls to its default branch and means day mode.
        nightFlag = preferenceHelper.getInt("night_mode");
        selectedLang = preferenceHelper.getString("Locale.Helper.Selected.Language");
        // Set just before the programmatic setChecked calls below, which fire the radio listener
        // once while langFlag is still true.
        langFlag = true;
        // No saved language counts as English, so the English button is checked.
        if (selectedLang == null || selectedLang.isEmpty()) {
            selectedLang = "en";
        }
        // Maps the stored code back to its button. For example, "ta" checks the Tamil button; the
        // listener then sees the change, finds langFlag true, and only clears it.
        if(selectedLang.equalsIgnoreCase("en")){
            btnEnglish.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("hi")){
            btnHindi.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("ar")){
            btnHinglish.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("ta")){
            btnTamil.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("te")){
            btnTelgu.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("gu")){
            btnGujrati.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("ml")){
            btnMalyam.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("kn")){
            btnKannad.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("mr")){
            btnMarathi.setChecked(true);
        }else if(selectedLang.equalsIgnoreCase("aa")){
            btnTinglish.setChecked(true);
        }else{
            btnEnglish.setChecked(true);
        }
        // For example, a stored UI_MODE_NIGHT_YES gives nightMode true and the switch starts on.
        // UI_MODE_NIGHT_NO or anything else gives false.
        switch(nightFlag){
            case Configuration.UI_MODE_NIGHT_YES:
                nightMode = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                nightMode = false;
                break;
            default:
                nightMode = false;
        }
        // The switch is set before its listener is attached, so restoring the saved state neither
        // writes the preference nor calls changeMode.
        if(nightMode){
            nightSwitch.setChecked(true);
        }else{
            nightSwitch.setChecked(false);
        }
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle stores the matching Configuration constant, which the switch
                // statement above reads back the next time the view is built, then calls
                // HomeScreenActivity.changeMode.
                if(isChecked){
                    nightMode = true;
                    preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_YES);
                    HomeScreenActivity.changeMode();
                }else{
                    nightMode = false;
                    preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);
                    HomeScreenActivity.changeMode();
                }
            }
        });
        // Toggles the language panel. Opening it hides the contact form and the five list panels
        // and clears their flags.
        txtLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLanguageVisible){
                    languageLayout.setVisibility(View.GONE);
                    isLanguageVisible = false;
                }else{
                    languageLayout.setVisibility(View.VISIBLE);
                    contactLayout.setVisibility(View.GONE);
                    isLanguageVisible = true;
                    isContactUsVisible = false;
                    isSocialMediaVisible = false;
                    isEarnVisible = false;
                    isAboutUsVisible = false;
                    isTermsVisible = false;
                    isPrivacyVisible = false;
                    newsListLayout.setVisibility(View.GONE);
                    catalogueListLayout.setVisibility(View.GONE);
                    schemeListLayout.setVisibility(View.GONE);
                    socialMediaListLayout.setVisibility(View.GONE);
                    appsListLayout.setVisibility(View.GONE);
                    isCatalogueVisible = false;
                    isNewsVisible = false;
                    isActiveSchemesVisible = false;
                    isAppsVisible = false;
                }
            }
        });
        // Toggles the contact form. Opening it also empties the three fields, so every open starts
        // with a blank form.
        txtContactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isContactUsVisible){
                    contactLayout.setVisibility(View.GONE);
                    isContactUsVisible = false;
                }else{
                    languageLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.VISIBLE);
                    isLanguageVisible = false;
                    isContactUsVisible = true;
                    isSocialMediaVisible = false;
                    isEarnVisible = false;
                    isAboutUsVisible = false;
                    isTermsVisible = false;
                    isPrivacyVisible = false;
                    txtMobileNo.setText("");
                    txtSubject.setText("");
                    txtMessage.setText("");
                    newsListLayout.setVisibility(View.GONE);
                    catalogueListLayout.setVisibility(View.GONE);
                    schemeListLayout.setVisibility(View.GONE);
                    socialMediaListLayout.setVisibility(View.GONE);
                    appsListLayout.setVisibility(View.GONE);
                    isCatalogueVisible = false;
                    isNewsVisible = false;
                    isActiveSchemesVisible = false;
                    isAppsVisible = false;
                }
            }
        });
        // The About Us, FAQ, Privacy Policy and Terms rows all close every panel and then open
        // AboutUsActivity. Only the "page" extra differs between them.
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                isLanguageVisible = false;
                isContactUsVisible = false;
                isSocialMediaVisible = false;
                isEarnVisible = false;
                isAboutUsVisible = false;
                isTermsVisible = false;
                isPrivacyVisible = false;
                newsListLayout.setVisibility(View.GONE);
                catalogueListLayout.setVisibility(View.GONE);
                schemeListLayout.setVisibility(View.GONE);
                socialMediaListLayout.setVisibility(View.GONE);
                appsListLayout.setVisibility(View.GONE);
                isCatalogueVisible = false;
                isNewsVisible = false;
                isActiveSchemesVisible = false;
                isAppsVisible = false;
                Intent intent = new Intent(getContext(), AboutUsActivity.class);
                // AboutUsActivity receives the page name as a plain string in the "page" extra.
                intent.putExtra("page", "About Us");
                startActivity(intent);
            }
        });
        faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                isLanguageVisible = false;
                isContactUsVisible = false;
                isSocialMediaVisible = false;
                isEarnVisible = false;
                isAboutUsVisible = false;
                isTermsVisible = false;
                isPrivacyVisible = false;
                newsListLayout.setVisibility(View.GONE);
                catalogueListLayout.setVisibility(View.GONE);
                schemeListLayout.setVisibility(View.GONE);
                socialMediaListLayout.setVisibility(View.GONE);
                appsListLayout.setVisibility(View.GONE);
                isCatalogueVisible = false;
                isNewsVisible = false;
                isActiveSchemesVisible = false;
                isAppsVisible = false;
                Intent intent = new Intent(getContext(), AboutUsActivity.class);
                intent.putExtra("page", "FAQ");
                startActivity(intent);
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                isLanguageVisible = false;
                isContactUsVisible = false;
                isSocialMediaVisible = false;
                isEarnVisible = false;
                isAboutUsVisible = false;
                isTermsVisible = false;
                isPrivacyVisible = false;
                newsListLayout.setVisibility(View.GONE);
                catalogueListLayout.setVisibility(View.GONE);
                schemeListLayout.setVisibility(View.GONE);
                socialMediaListLayout.setVisibility(View.GONE);
                appsListLayout.setVisibility(View.GONE);
                isCatalogueVisible = false;
                isNewsVisible = false;
                isActiveSchemesVisible = false;
                isAppsVisible = false;
                Intent intent = new Intent(getContext(), AboutUsActivity.class);
                intent.putExtra("page", "Privacy Policy");
                startActivity(intent);
            }
        });
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                isLanguageVisible = false;
                isContactUsVisible = false;
                isSocialMediaVisible = false;
                isEarnVisible = false;
                isAboutUsVisible = false;
                isTermsVisible = false;
                isPrivacyVisible = false;
                newsListLayout.setVisibility(View.GONE);
                catalogueListLayout.setVisibility(View.GONE);
                schemeListLayout.setVisibility(View.GONE);
                socialMediaListLayout.setVisibility(View.GONE);
                appsListLayout.setVisibility(View.GONE);
                isCatalogueVisible = false;
                isNewsVisible = false;
                isActiveSchemesVisible = false;
                isAppsVisible = false;
                Intent intent = new Intent(getContext(), AboutUsActivity.class);
                intent.putExtra("page", "Terms & Conditions");
                startActivity(intent);
            }
        });
        // If the catalogue panel is open, a tap closes it. If cached entries exist, a tap opens it
        // at once. If the list is empty, the tap fetches instead, and handleResponse opens the
        // panel when the data arrives. If the fetch fails, only an alert appears and the panel
        // stays closed.
        txtCatalogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCatalogueVisible){
                    catalogueListLayout.setVisibility(View.GONE);
                    isCatalogueVisible = false;
                }else{
                    // Example: on the first tap the list is empty, so a fetch runs. If it keeps
                    // four entries, later taps toggle the panel without any network call.
                    if(catalogueResponseArrayList != null && catalogueResponseArrayList.size() >0) {
                        newsListLayout.setVisibility(View.GONE);
                        catalogueListLayout.setVisibility(View.VISIBLE);
                        schemeListLayout.setVisibility(View.GONE);
                        socialMediaListLayout.setVisibility(View.GONE);
                        appsListLayout.setVisibility(View.GONE);
                        isCatalogueVisible = true;
                        isNewsVisible = false;
                        isActiveSchemesVisible = false;
                        isSocialMediaVisible = false;
                        isAppsVisible = false;
                        languageLayout.setVisibility(View.GONE);
                        contactLayout.setVisibility(View.GONE);
                        isLanguageVisible = false;
                        isContactUsVisible = false;
                        isEarnVisible = false;
                        isAboutUsVisible = false;
                        isTermsVisible = false;
                        isPrivacyVisible = false;
                    }else{
                        callCatalogueApi();
                    }
                }
            }
        });
        // Toggles the news panel and closes all other panels when opening.
        txtNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNewsVisible){
                    newsListLayout.setVisibility(View.GONE);
                    isNewsVisible = false;
                }else{
                    newsListLayout.setVisibility(View.VISIBLE);
                    catalogueListLayout.setVisibility(View.GONE);
                    schemeListLayout.setVisibility(View.GONE);
                    socialMediaListLayout.setVisibility(View.GONE);
                    appsListLayout.setVisibility(View.GONE);
                    isCatalogueVisible = false;
                    isNewsVisible = true;
                    isActiveSchemesVisible = false;
                    isSocialMediaVisible = false;
                    isAppsVisible = false;
                    languageLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                    isLanguageVisible = false;
                    isContactUsVisible = false;
                    isEarnVisible = false;
                    isAboutUsVisible = false;
                    isTermsVisible = false;
                    isPrivacyVisible = false;
                }
            }
        });
        // Toggles the schemes panel with the same rule: opening it closes everything else.
        txtSchemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isActiveSchemesVisible){
                    schemeListLayout.setVisibility(View.GONE);
                    isActiveSchemesVisible = false;
                }else{
                    newsListLayout.setVisibility(View.GONE);
                    catalogueListLayout.setVisibility(View.GONE);
                    schemeListLayout.setVisibility(View.VISIBLE);
                    socialMediaListLayout.setVisibility(View.GONE);
                    appsListLayout.setVisibility(View.GONE);
                    isCatalogueVisible = false;
                    isNewsVisible = false;
                    isActiveSchemesVisible = true;
                    isSocialMediaVisible = false;
                    isAppsVisible = false;
                    languageLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                    isLanguageVisible = false;
                    isContactUsVisible = false;
                    isEarnVisible = false;
                    isAboutUsVisible = false;
                    isTermsVisible = false;
                    isPrivacyVisible = false;
                }
            }
        });
        // Toggles the social media panel. Each time it opens, a new SocialMediaAdapter is built
        // from the icon list and attached.
        txtSocialMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSocialMediaVisible){
                    socialMediaListLayout.setVisibility(View.GONE);
                    isSocialMediaVisible = false;
                }else{
                    newsListLayout.setVisibility(View.GONE);
                    catalogueListLayout.setVisibility(View.GONE);
                    schemeListLayout.setVisibility(View.GONE);
                    socialMediaListLayout.setVisibility(View.VISIBLE);
                    appsListLayout.setVisibility(View.GONE);
                    isCatalogueVisible = false;
                    isNewsVisible = false;
                    isActiveSchemesVisible = false;
                    isSocialMediaVisible = true;
                    isAppsVisible = false;
                    languageLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                    isLanguageVisible = false;
                    isContactUsVisible = false;
                    isEarnVisible = false;
                    isAboutUsVisible = false;
                    isTermsVisible = false;
                    isPrivacyVisible = false;
                    socialMediaAdapter = new SocialMediaAdapter(getContext(),socialMediaListIcons);
                    socialMediaRecyclerView.setAdapter(socialMediaAdapter);
                }
            }
        });
        // Toggles the apps panel, which holds the app images wired above.
        txtApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAppsVisible){
                    appsListLayout.setVisibility(View.GONE);
                    isAppsVisible = false;
                }else{
                    newsListLayout.setVisibility(View.GONE);
                    catalogueListLayout.setVisibility(View.GONE);
                    schemeListLayout.setVisibility(View.GONE);
                    socialMediaListLayout.setVisibility(View.GONE);
                    appsListLayout.setVisibility(View.VISIBLE);
                    isCatalogueVisible = false;
                    isNewsVisible = false;
                    isActiveSchemesVisible = false;
                    isSocialMediaVisible = false;
                    isAppsVisible = true;
                    languageLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                    isLanguageVisible = false;
                    isContactUsVisible = false;
                    isEarnVisible = false;
                    isAboutUsVisible = false;
                    isTermsVisible = false;
                    isPrivacyVisible = false;
                }
            }
        });
        return view;
    }

    /**
     * When offline, shows the internet error alert and sends nothing. When online, shows the
     * spinner, builds headers and an ApiRequest from the values saved by the submit listener, and
     * enqueues the call. Retrofit on Android delivers the callbacks on the main thread, so they
     * can touch views directly.
     */
    private void callContactUsApi() {
        if(NetworkConnectivity.isNetworkAvailable(getContext())){
            progressDialog = new ProgressDialog(getContext(),R.style.AppCompatAlertDialogStyle);
            // show() is wrapped so that a BadTokenException, raised when the window can no longer
            // host a dialog, is logged and the request is still sent.
            try{ progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            // The window exists once show() has run. The background is made transparent and the
            // spinner's content is replaced with the custom layout.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            // Cleared so no entry from an earlier send carries over. Only the content type and the
            // token are sent.
            if(!map.isEmpty()){
                map.clear();
            }
            map.put("Content-Type","application/json");
            map.put("token",token);
            ApiRequest request = new ApiRequest();
            request.setPhoneNumber(mobileNumber);
            request.setMessage(message);
            request.setSubject(subject);
            Call<ApiResponse> call = service1.addQuery(map,request);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    // The progress dialog is dismissed here only for a successful HTTP status with
                    // a body. Every other path reaches handleData, which dismisses it too.
                    if(response.isSuccessful() && response.body() != null) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // A code of 1 is treated as success: the confirmation is shown, the form
                        // panel closes and the fields are emptied. Any other code shows the
                        // server's own message.
                        if(response.body().getCode() == 1){
                            handleData("Your query has been sent successfully.");
                            contactLayout.setVisibility(View.GONE);
                            isContactUsVisible = false;
                            txtMobileNo.setText("");
                            txtSubject.setText("");
                            txtMessage.setText("");
                        }else{
                            handleData(response.body().getMessage());
                        }
                    }else{
                        // A non-2xx status or an empty body both show the generic API error.
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        }else{
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Fetches the full list from the catalogue service without headers. When offline, the internet
     * error alert is shown and nothing is sent.
     */
    private void callCatalogueApi() {

        if(NetworkConnectivity.isNetworkAvailable(getContext())){
            progressDialog = new ProgressDialog(getContext());
            // Same guard as the contact request: a BadTokenException on show() is logged and the
            // fetch still goes ahead.
            try{ progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty", "Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            Call<CatalogueDataResponse> call = service.getCatalogueData();
            call.enqueue(new Callback<CatalogueDataResponse>() {
                @Override
                public void onResponse(Call<CatalogueDataResponse> call, Response<CatalogueDataResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    // On a 2xx status the spinner closes here. A missing body then shows the
                    // generic error, and anything else is passed to handleResponse.
                    if(response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if(response.body()!= null){
                            handleResponse(response.body().getCatalogueResponseArrayList());
                        }else{
                            handleData(getString(R.string.api_error));
                        }
                    }else{
                        // Non-2xx status: handleData closes the spinner and shows the generic
                        // error.
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<CatalogueDataResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        }else{
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Builds the cached catalogue from the fetched items and opens the catalogue panel. An empty
     * result leaves the previous list and adapter untouched, but the panel is still opened.
     */
    private void handleResponse(ArrayList<CatalogueResponse> body) {
        // Example: items with categories "Catalogue", "News" and "CATALOGUE" keep two entries,
        // because the comparison ignores case.
        if(body.size() >0){
            // The old entries are cleared first so a repeat fetch replaces the list instead of
            // appending to it.
            if(!catalogueResponseArrayList.isEmpty()){
                catalogueResponseArrayList.clear();
            }
            for(int i=0; i< body.size(); i++){
                if(body.get(i).getCategory().equalsIgnoreCase("Catalogue")){
                    catalogueResponseArrayList.add(body.get(i));
                }
            }
            // A new adapter is attached over the filtered list, which is the same list that "see
            // all" passes on.
            catalogueListAdapter = new CatalogueListAdapter(getContext(),catalogueResponseArrayList);
            catalogueList.setAdapter(catalogueListAdapter);
        }
        // Opens the catalogue panel and closes the rest, setting the flags the same way an opening
        // tap on the header does.
        newsListLayout.setVisibility(View.GONE);
        catalogueListLayout.setVisibility(View.VISIBLE);
        schemeListLayout.setVisibility(View.GONE);
        socialMediaListLayout.setVisibility(View.GONE);
        appsListLayout.setVisibility(View.GONE);
        isCatalogueVisible = true;
        isNewsVisible = false;
        isActiveSchemesVisible = false;
        isSocialMediaVisible = false;
        isAppsVisible = false;
        languageLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);
        isLanguageVisible = false;
        isContactUsVisible = false;
        isEarnVisible = false;
        isAboutUsVisible = false;
        isTermsVisible = false;
        isPrivacyVisible = false;
    }

    /**
     * Shared end of every error and message path. It closes the spinner first so the alert is not
     * covered by it.
     */
    private void handleData(String msg){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(alertDialog !=null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }else{
            // The alert uses the app name as its title, shows the given message, and has one OK
            // button that closes it. It is kept in alertDialog so a later call can see whether it
            // is still showing.
            alertDialog = new AlertDialog.Builder(getContext())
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

    /** A spinner still open for a pending request closes with the fragment, whose answer is dropped. */
    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
