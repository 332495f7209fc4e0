/*
 * Forwards a named event, with the caller's context, to the MobclickAgent analytics library.
 */
package com.syridex.core.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class Analytics {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
