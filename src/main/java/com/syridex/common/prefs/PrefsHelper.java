/*
 * Wraps the app's default SharedPreferences in one shared instance that reads booleans and strings
 * with a caller's default and writes them back. Every call looks the preferences up again from
 * BaseApplication.context, so that context must be set before the first use.
 */
package com.syridex.common.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syridex.corenew.base.BaseApplication;

/**
 * The app's default SharedPreferences.
 */
public class PrefsHelper {
    private static final PrefsHelper instance = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
