package com.valvotia.loyalty.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's stored settings and session values in one SharedPreferences file.
 * Absent keys read null, false or -1.
 */
public class PreferenceHelper {

    private static final String PREFERENCES_NAME = "com.valvotia.loyalty_prefs";

    private final SharedPreferences sharedPreferences;

    public PreferenceHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * A null value removes the key, so it reads null again.
     */
    public void setString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * -1 when absent, which matches neither night mode flag (16 or 32).
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public void setInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Removes every stored value (logout).
     */
    public void clearData() {
        sharedPreferences.edit().clear().apply();
    }
}
