/*
 * Writes debug messages to the platform log under one fixed tag.
 */
package com.syridex.core;

import android.util.Log;

public class LogUtil {

    public static void log(String message) {
        Log.d("syridex", message);
    }
}
