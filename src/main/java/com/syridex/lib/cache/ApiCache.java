/*
 * Stores each API answer as a string in the private api_cache preferences, keyed by the request
 * key, with one entry per key.
 */
package com.syridex.lib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.syridex.corenew.base.BaseApplication;

/**
 * The last answer of each cached API call, by its request key.
 */
public class ApiCache {
    private static final ApiCache instance = new ApiCache();

    public static ApiCache getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Fetched again on every call from BaseApplication.context, which must already be set.
        return BaseApplication.context.getSharedPreferences("api_cache", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs().getString(key, null);
    }

    public void put(String key, String json) {
        prefs().edit().putString(key, json).apply();
    }
}
