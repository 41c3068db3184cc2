/*
 * Gathers the shared string keys, REST path prefixes, numeric limits and language codes used
 * across the app, plus three static helpers. setLocale saves a language code under
 * SELECTED_LANGUAGE, applies it to the context's resources and can restart the home screen.
 * isProfileCompleted reads verification and document fields from a UserResponse and records
 * PROFILE_COMPLETED and PROFILE_APPROVED through PreferenceHelper as a side effect of returning
 * its answer. hideKeyboard dismisses the soft keyboard for an activity.
 */
package com.valvotia.loyalty.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Model.UserResponse;

import java.util.Locale;

public class Constants {

    public static final String TRANSFERRED_POINTS = "transferred_points";
    public static final String TOTAL_POINTS = "total_points";
    public static final String EARNED_POINTS = "earned_points";
    public static final String TOTAL_REDEEMED_POINTS = "total_redeemed_points";
    public static final String REDEEMED_POINTS = "redeem_points";
    /**
     * Payout channel names, stored as these exact case-sensitive strings.
     */
    public static final String PAYTM = "Paytm";
    public static final String UPI = "Upi";
    public static final String BANK = "Bank";
    public static final String USER_DATA = "user_data";
    public static final String USER_TOKEN = "user_token";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String PROFILE_COMPLETED = "profile_completed";
    public static final String PROFILE_APPROVED = "profile_approved";
    public static final String PROFILE_CREATED = "profile_created";
    public static final String PROFILE_UPDATED = "profile_updated";
    public static final String NEW_USER = "new_user";
    public static final String REFERRAL_CODE = "referral_code";
    public static final String FIRE_BASE_TOKEN = "fire_base_token";
    public static final String ACTIVITY_START = "activity_start";
    public static final String FRAGMENT = "fragment";
    public static final String HOME_FRAGMENT = "home_fragment";
    public static final String REWARDS_FRAGMENT = "rewards_fragment";
    public static final String SCAN_CODE_FRAGMENT = "scan_code_fragment";
    public static final String TRANSACTION_FRAGMENT = "transaction_fragment";
    public static final String SETTINGS_FRAGMENT = "settings_fragment";
    public static final String REWARD_FLAG = "reward_flag";

    /**
     * CONTENT_TYPE is the standard HTTP header name; USER_TYPE_HEADER names a header and USER_TYPE
     * is a value meant for it.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String USER_TYPE_HEADER = "userType";
    public static final String USER_TYPE = "electrician";
    /**
     * Point limits with MINIMUM_TRANSFER_POINTS (100) below MAXIMUM_TRANSFER_POINTS (2000), which
     * is below MAXIMUM_POINTS (10000).
     */
    public static final int MAXIMUM_POINTS = 10000;
    public static final int MAXIMUM_TRANSFER_POINTS = 2000;
    public static final int MINIMUM_TRANSFER_POINTS = 100;
    public static final String TOKEN = "token";
    public static final String NIGHT_MODE = "night_mode";
    public static final String GAMIFY_READ_TOKEN = "YOUR_GAMIFY_READ_TOKEN";
    public static final String GAMIFY_WRITE_TOKEN = "YOUR_GAMIFY_WRITE_TOKEN";

    /**
     * Path prefixes that GetDataService joins with endpoint paths inside Retrofit annotations,
     * which is only legal because these are compile-time constant strings; changing one moves
     * every endpoint built on it.
     */
    public static final String SUB_URL1 = "/api/v1";
    public static final String SUB_URL2 = "/api";
    public static final String SUB_URL_USER = "/public/api/v1";
    public static final String SUB_URL = "/api/mobile";
    public static final String GAMIFY_SUB_URL = "/api/customer";

    /**
     * Codes passed to setLocale and turned into a Locale there; SELECTED_LANGUAGE is the
     * preference key under which the code is saved, not a code itself.
     */
    public static final String ENGLISH = "en";
    public static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    public static final String HINDI = "hi";
    public static final String MARATHI = "mr";
    public static final String GUJARATI = "gu";
    public static final String KANNADA = "kn";
    public static final String TAMIL = "ta";
    public static final String MALYALAM = "ml";
    public static final String TELGU = "te";
    public static final String HINGLISH = "ar";
    public static final String TINGLISH = "aa";

    /**
     * Saves the code before touching resources, so the choice is kept even when openMainActivity
     * is false and nothing restarts.
     */
    public static void setLocale(Context context, String lang, boolean openMainActivity) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        preferenceHelper.setString(SELECTED_LANGUAGE, lang);
        Locale myLocale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the Configuration owned by the context's Resources in place; only views inflated
        // afterwards pick up the new strings.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK with it discards
        // the existing task so every screen is rebuilt under the new locale.
        if (openMainActivity) {
            Intent refresh = new Intent(context, HomeScreenActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(refresh);
        }
    }

    /**
     * Call verification plus Aadhaar verification marks the profile both completed and approved.
     * Otherwise approval is reset to false and completion depends only on the Aadhaar images: both
     * must be non-null and the front non-empty. The back image is only null-checked, so front
     * "a.jpg" with back "" returns true.
     */
    public static boolean isProfileCompleted(Context context, UserResponse userResponse) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        if (userResponse.isCallverification() && userResponse.isAadharVerified()) {
            preferenceHelper.setBoolean(PROFILE_COMPLETED, true);
            preferenceHelper.setBoolean(PROFILE_APPROVED, true);
            return true;
        } else {
            preferenceHelper.setBoolean(PROFILE_APPROVED, false);
            if (userResponse.getAadharcardfrontimage() != null && userResponse.getAadharcardbackimage() != null) {
                if (userResponse.getAadharcardfrontimage().isEmpty()) {
                    preferenceHelper.setBoolean(PROFILE_COMPLETED, false);
                    return false;
                } else {
                    preferenceHelper.setBoolean(PROFILE_COMPLETED, true);
                    return true;
                }
            } else {
                preferenceHelper.setBoolean(PROFILE_COMPLETED, false);
                return false;
            }
        }
    }

    /**
     * With no focused view, a new View is created so getWindowToken still has an object to call
     * on; flag 0 requests the default hide behaviour.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

}
