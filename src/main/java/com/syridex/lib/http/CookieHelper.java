/*
 * Saves, clears and returns one cookie string under a preferences key.
 */
package com.syridex.lib.http;

import com.syridex.common.prefs.PrefsHelper;

/**
 * The session cookie of the last sign-in, kept in the preferences.
 */
public class CookieHelper {
    private static final String KEY = "cookie";

    public static void save(String setCookie) {
        if (setCookie != null) {
            // only the name=value part goes back to the server
            int end = setCookie.indexOf(';');
            // A header of sid=abc; Path=/ is stored as sid=abc, and a null header leaves the
            // stored value unchanged.
            PrefsHelper.getInstance().putString(KEY, end < 0 ? setCookie : setCookie.substring(0, end));
        }
    }

    public static void clear() {
        // The empty string makes get return the same value as when nothing was ever saved.
        PrefsHelper.getInstance().putString(KEY, "");
    }

    public static String get() {
        return PrefsHelper.getInstance().getString(KEY, "");
    }
}
