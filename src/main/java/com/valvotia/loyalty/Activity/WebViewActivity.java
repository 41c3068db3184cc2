package com.valvotia.loyalty.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.valvotia.loyalty.Model.CatalogueResponse;
import com.valvotia.loyalty.R;

/**
 * Opens the catalogue entry passed in the "data" extra: its URL in a WebView, its title in the
 * action bar.
 */
public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    CatalogueResponse catalogueResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        catalogueResponse = (CatalogueResponse) getIntent().getSerializableExtra("data");
        setTitle(catalogueResponse.getTitle());

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, links on the page would leave for an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(catalogueResponse.getUrl());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
