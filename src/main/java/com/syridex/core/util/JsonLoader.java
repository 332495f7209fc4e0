/*
 * Reads a JSON asset as UTF-8 and parses it with Gson into an object of the given class.
 */
package com.syridex.core.util;

import com.google.gson.Gson;
import com.syridex.corenew.base.BaseApplication;

import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonLoader {

    /**
     * The JSON asset at path as a T, or null when it cannot be read.
     */
    public static <T> T load(String assetPath, Class<T> type) {
        InputStream in = null;
        try {
            in = BaseApplication.context.getAssets().open(assetPath);
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), type);
        } catch (Exception e) {
            // Any failure, whether a missing asset or bad JSON, gives null, and the caller cannot
            // tell which one happened.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
