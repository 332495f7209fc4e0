/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), an analytics service that is not
 * rebuilt: it records what the app reports and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    /**
     * The event ids reported so far, oldest first.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The configuration the app started analytics with, if any.
     */
    public static UMAnalyticsConfig config;

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        public final String appKey;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type,
                                 boolean catchUncaughtExceptions) {
            this.appKey = appKey;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        MobclickAgent.config = config;
    }

    /**
     * Does nothing here; Umeng uses onResume and onPause to time sessions.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }
}
