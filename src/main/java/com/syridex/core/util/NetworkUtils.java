/*
 * Tells whether the active network is Wi-Fi; having no connectivity service or no active network
 * counts as not Wi-Fi.
 */
package com.syridex.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syridex.corenew.base.BaseApplication;

public class NetworkUtils {

    public static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
