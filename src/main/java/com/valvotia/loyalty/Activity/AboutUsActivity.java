/*
 * Shows one information page, chosen by the "page" intent extra, in a WebView, either a web page
 * or a PDF loaded through an embedded online document viewer. onCreate first applies the saved
 * night-mode preference, then wires a custom action bar whose refresh button reloads the same
 * address and whose share button sends a locally saved PDF or starts its download. A progress
 * dialog held in a shared field is shown before each load and dismissed by the WebViewClient once
 * the page finishes. callTermsApi and callApi are a second path: they fetch HTML text from the
 * service, render it through handleResponse and report errors through handleData.
 */
package com.valvotia.loyalty.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvotia.loyalty.Common.DownloadFileFromURL;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.Model.StaticPagesResponse;
import com.valvotia.loyalty.Model.TermsResponse;
import com.valvotia.loyalty.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * Shared by every load path; each new load replaces it, and the page-finished callbacks
     * dismiss whichever dialog this field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Kept so handleData can dismiss a previous alert before showing a new one, leaving at most
     * one on screen.
     */
    AlertDialog alertDialog;

    WebView webView;

    SwipeRefreshLayout swipeRefreshLayout;
    String token;

    GetDataService service;
    /**
     * Header map reused across calls to callTermsApi; it is cleared and refilled each time.
     */
    Map<String, String> map;

    /**
     * Page title from the intent; it picks the address to load, the share-button visibility and
     * the action-bar title.
     */
    String page;

    /**
     * Prefix for an online viewer that renders the PDF whose address is appended to it.
     */
    String pdfViewerURL = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    String docUrl;

    PreferenceHelper preferenceHelper;
    /**
     * Raw stored value, compared with Configuration.UI_MODE_NIGHT_YES and UI_MODE_NIGHT_NO.
     */
    int nightModeFlag;
    /**
     * Derived from nightModeFlag and later used to pick a black or white action bar.
     */
    boolean nightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        preferenceHelper = new PreferenceHelper(getApplicationContext());

        // Read before super.onCreate because the theme must be set before AppCompat sets up the
        // window and the layout is inflated.
        nightModeFlag = preferenceHelper.getInt("night_mode");

        // Apply the saved night-mode preference before the layout is inflated
        switch (nightModeFlag) {

            case Configuration.UI_MODE_NIGHT_YES:

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                setTheme(R.style.darkTheme);
                nightMode = true;

                break;

            case Configuration.UI_MODE_NIGHT_NO:

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;

                break;

            // Any stored value other than the two night-mode constants, for example one never
            // saved, is reset to day mode and written back, so later screens read a known value.
            default:

                preferenceHelper.setInt("night_mode", Configuration.UI_MODE_NIGHT_NO);

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);
                nightMode = false;

                break;

        }

        // Called only after setTheme, so the chosen theme is in place when the views below are
        // inflated.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        // Replaces the standard title with the custom layout whose buttons are looked up below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        if (nightMode) {

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        } else {

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        }

        // These views belong to the action bar's custom view, not to the activity layout, so they
        // are looked up there.
        ImageView back = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);

        TextView txt_title = getSupportActionBar().getCustomView().findViewById(R.id.title_text);

        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);

        edit.setVisibility(View.GONE);

        TextView done = getSupportActionBar().getCustomView().findViewById(R.id.done);

        done.setVisibility(View.GONE);

        ImageView refresh = getSupportActionBar().getCustomView().findViewById(R.id.refresh);

        refresh.setVisibility(View.VISIBLE);

        ImageView share = getSupportActionBar().getCustomView().findViewById(R.id.share);


        // Reloads the current page: a fresh progress dialog goes into the shared field, and the
        // WebViewClient set in onCreate dismisses it when the load finishes.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown before its content view is set, and a BadTokenException from
                // show() is only logged so the reload still goes ahead.
                progressDialog = new ProgressDialog(AboutUsActivity.this);

                try {
                    progressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("GM", "Error progressdialog");
                }

                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                progressDialog.setContentView(R.layout.progressbar_dialog);

                // Same title-to-address mapping as in onCreate; a title matching none of the five,
                // such as "Privacy Policy", falls through to the privacy policy PDF.
                if (page.equalsIgnoreCase("About Us")) {

                    webView.loadUrl("https://company.example/about-us");

                } else if (page.equalsIgnoreCase("Terms & Conditions")) {

                    webView.loadUrl(pdfViewerURL + "https://www.company.example/public/live/Dhan-Utsav-TC.pdf");

                } else if (page.equalsIgnoreCase("FAQ")) {

                    webView.loadUrl("https://company.example/dhan-utsav-faq");

                } else if (page.equalsIgnoreCase("How To Use")) {

                    webView.loadUrl(pdfViewerURL + "https://www.company.example/public/live/Dhan_Utsav_Manual.pdf");

                } else if (page.equalsIgnoreCase("Schemes")) {

                    webView.loadUrl(pdfViewerURL + "https://www.company.example/public/live/Dhan-Utsav-Schemes.pdf");

                } else {

                    webView.loadUrl(pdfViewerURL + "https://www.company.example/public/live/Dhan-Utsav-Privacy-Policy.pdf");

                }

            }
        });

        // The share button is only visible for "How To Use" and "Schemes", so the else branch here
        // serves "Schemes".
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(page.equalsIgnoreCase("How To Use")){

                    // Looks for a copy saved earlier under the "Catalogue" folder of external
                    // storage; the file name must match the one the download writes.
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root, "Catalogue");
                    File file = new File(myDir, "Dhan Utsav User Manual.pdf");

                    if (file.exists()) {
                        // FileProvider turns the file into a content URI that another app can
                        // read; the authority must match a provider declared for this package.
                        Uri uri = FileProvider.getUriForFile(AboutUsActivity.this, (getPackageName() + ".fileprovider"), file);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                        startActivity(intent);

                    } else {

                        // When no local copy exists the download is handed off and nothing is
                        // shared on this tap; a later tap finds the file and shares it.
                        new DownloadFileFromURL(AboutUsActivity.this, "Dhan Utsav User Manual", "https://www.company.example/public/live/Dhan_Utsav_Manual.pdf").execute("https://www.company.example/public/live/Dhan_Utsav_Manual.pdf");
                    }

                } else {

                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root, "Catalogue");
                    File file = new File(myDir, "Dhan Utsav Schemes.pdf");

                    if (file.exists()) {
                        Uri uri = FileProvider.getUriForFile(AboutUsActivity.this, (getPackageName() + ".fileprovider"), file);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                        startActivity(intent);

                    } else {

                        new DownloadFileFromURL(AboutUsActivity.this, "Dhan Utsav Schemes", "https://www.company.example/public/live/Dhan-Utsav-Schemes.pdf").execute("https://www.company.example/public/live/Dhan-Utsav-Schemes.pdf");
                    }

                }

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        // Created here because callTermsApi clears and fills it and expects it to be non-null.
        map = new HashMap<>();

        token = preferenceHelper.getString("user_token");

        // page keeps its previous value when the extra is absent.
        if (getIntent().hasExtra("page")) {

            page = getIntent().getStringExtra("page");

        }

        txt_title.setText(page);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is turned off; reloading goes through the refresh button instead.
        swipeRefreshLayout.setEnabled(false);

        webView = findViewById(R.id.web_view);

        // JavaScript is enabled for pages that render their content with scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Shown before the first load and dismissed by the WebViewClient installed further down.
        progressDialog = new ProgressDialog(this);

        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("GM", "Error progressdialog");
        }

        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressDialog.setContentView(R.layout.progressbar_dialog);

        // Matching ignores case, so "about us" picks the same branch; the share button is shown
        // only for the two pages with a downloadable PDF.
        if (page.equalsIgnoreCase("About Us")) {

            webView.loadUrl("https://company.example/about-us");

            share.setVisibility(View.GONE);

        } else if (page.equalsIgnoreCase("Terms & Conditions")) {

            webView.loadUrl(pdfViewerURL + "https://www.company.example/public/live/Dhan-Utsav-TC.pdf");

            share.setVisibility(View.GONE);

        } else if (page.equalsIgnoreCase("FAQ")) {

            webView.loadUrl("https://company.example/dhan-utsav-faq");

            share.setVisibility(View.GONE);

        } else if (page.equalsIgnoreCase("How To Use")) {

            webView.loadUrl(pdfViewerURL + "https://www.company.example/public/live/Dhan_Utsav_Manual.pdf");

            share.setVisibility(View.VISIBLE);

        } else if (page.equalsIgnoreCase("Schemes")) {

            webView.loadUrl(pdfViewerURL + "https://www.company.example/public/live/Dhan-Utsav-Schemes.pdf");

            share.setVisibility(View.VISIBLE);

        } else {

            // Default page: any title not matched above, for example "Privacy Policy", loads the
            // privacy policy PDF with sharing hidden.
            webView.loadUrl(pdfViewerURL + "https://www.company.example/public/live/Dhan-Utsav-Privacy-Policy.pdf");

            share.setVisibility(View.GONE);

        }

        // Set after loadUrl; the dialog is dismissed once a page finishes loading, and it stays up
        // if the load never finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Sends the "Content-Type" and "tokenId" headers to the terms endpoint and shows the returned
     * description as HTML, or passes a message to handleData on any other outcome.
     */
    private void callTermsApi() {

        if (NetworkConnectivity.isNetworkAvailable(this)) {

            // Set to non-cancelable so the user cannot dismiss the spinner while the request runs.
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);

            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("easy omt", "Error progressdialog");
            }

            progressDialog.setCancelable(false);

            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            // Clearing first stops headers from an earlier call from building up in the map.
            if (!map.isEmpty()) {

                map.clear();

            }

            map.put("Content-Type", "application/json");
            map.put("tokenId", token);

            service.getTermsConditions(map).enqueue(new Callback<TermsResponse>() {

                @Override
                public void onResponse(Call<TermsResponse> call, Response<TermsResponse> response) {

                    if (response.isSuccessful()) {

                        if (progressDialog != null && progressDialog.isShowing()) {

                            progressDialog.dismiss();

                        }

                        // A code of 1 marks success; any other code shows the server's message as
                        // an alert.
                        if (response.body().getCode() == 1) {

                            handleResponse(response.body().getTermsDataResponse().getTermsData().getDescription());

                        } else {

                            handleData(response.body().getMessage());

                        }

                    } else {

                        // An HTTP error status gives the generic API error; handleData also
                        // dismisses the progress dialog, which this branch leaves showing.
                        handleData(getString(R.string.api_error));

                    }

                }

                @Override
                public void onFailure(Call<TermsResponse> call, Throwable t) {

                    // Network failures and parse errors both end here with the same generic
                    // message.
                    handleData(getString(R.string.api_error));

                }

            });

        } else {

            // With no connection no request is sent and the user only sees the internet error
            // alert.
            handleData(getString(R.string.internet_error));

        }

    }

    /**
     * Fetches the static pages and shows the HTML matching the current title; success is judged by
     * a message of "success", compared without case.
     */
    private void callApi() {

        if (NetworkConnectivity.isNetworkAvailable(this)) {

            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);

            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("easy omt", "Error progressdialog");
            }

            progressDialog.setCancelable(false);

            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            service.getStaticPagesResponse().enqueue(new Callback<StaticPagesResponse>() {

                @Override
                public void onResponse(Call<StaticPagesResponse> call, Response<StaticPagesResponse> response) {

                    if (response.isSuccessful()) {

                        if (progressDialog != null && progressDialog.isShowing()) {

                            progressDialog.dismiss();

                        }

                        if (response.body().getMessage().equalsIgnoreCase("success")) {

                            // Only "About Us" and "Privacy Policy" are handled; for any other
                            // title the dialog is dismissed and nothing new is loaded.
                            if (page.equalsIgnoreCase("About Us")) {

                                handleResponse(response.body().getStaticPageResponse().getAboutus());

                            } else if (page.equalsIgnoreCase("Privacy Policy")) {

                                handleResponse(response.body().getStaticPageResponse().getPrivacyPolicy());

                            }

                        } else {

                            handleData(response.body().getMessage());

                        }

                    } else {

                        handleData(getString(R.string.api_error));

                    }

                }

                @Override
                public void onFailure(Call<StaticPagesResponse> call, Throwable t) {

                    handleData(getString(R.string.api_error));

                }

            });

        } else {

            handleData(getString(R.string.internet_error));

        }

    }

    /**
     * Loads the given HTML text into the WebView and installs a client that dismisses the progress
     * dialog when rendering ends.
     */
    private void handleResponse(String description) {

        // A null base URL means relative links in the HTML have no base address to resolve
        // against.
        webView.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

        // Replaces the client set in onCreate; this one checks for null before dismissing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (progressDialog != null && progressDialog.isShowing()) {

                    progressDialog.dismiss();

                }

            }
        });

    }

    /**
     * Ends any loading state and shows the message in a single alert with the app name as its
     * title and an "Ok" button that just closes it.
     */
    void handleData(String message) {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();

        }

        // Closing an earlier alert first means repeated errors replace each other instead of
        // stacking.
        if (alertDialog != null && alertDialog.isShowing()) {

            alertDialog.dismiss();

        }

        alertDialog = new AlertDialog.Builder(this)

                .setTitle(getString(R.string.app_name))

                .setMessage(message)

                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();

    }

}
