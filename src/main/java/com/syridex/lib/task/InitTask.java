/*
 * Reads the JSON saved under selfinfo in the preferences and, when there is some, parses it into
 * AppConfig.selfinfo.
 */
package com.syridex.lib.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syridex.common.prefs.PrefsHelper;
import com.syridex.core.AppConfig;
import com.syridex.core.bean.Selfinfo;

/**
 * Restores the signed-in user that ApiRequest saved under "selfinfo".
 */
public class InitTask implements Runnable {
    public InitTask(Context context) {
    }

    @Override
    public void run() {
        String json = PrefsHelper.getInstance().getString("selfinfo", "");
        // An empty or missing entry leaves AppConfig.selfinfo as it was.
        if (!TextUtils.isEmpty(json)) {
            // Malformed JSON makes Gson throw out of run.
            AppConfig.selfinfo = new Gson().fromJson(json, Selfinfo.class);
        }
    }
}
