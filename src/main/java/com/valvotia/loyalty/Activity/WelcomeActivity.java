package com.valvotia.loyalty.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.PreferenceHelper;

/**
 * Launcher. Shows nothing itself: a user with a stored token and user record goes to the home
 * screen, anyone else to login. Logout clears the preferences and comes back here.
 */
public class WelcomeActivity extends AppCompatActivity {

    PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        // The language chosen in settings, so the app starts in it.
        String language = preferenceHelper.getString(Constants.SELECTED_LANGUAGE);
        if (language != null) {
            Constants.setLocale(this, language, false);
        }

        Intent intent;
        if (preferenceHelper.getString(Constants.USER_TOKEN) != null
                && preferenceHelper.getString(Constants.USER_DATA) != null) {
            intent = new Intent(WelcomeActivity.this, HomeScreenActivity.class);
        } else {
            intent = new Intent(WelcomeActivity.this, NewLoginActivity.class);
        }
        startActivity(intent);
        // Nothing to come back to: Back from the next screen leaves the app.
        finish();
    }
}
