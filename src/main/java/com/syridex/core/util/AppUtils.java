/*
 * Copies the display's pixel size from the application context into DensityUtil's static fields;
 * code that reads those fields needs this to have run first.
 */
package com.syridex.core.util;

import android.util.DisplayMetrics;

import com.syridex.common.util.DensityUtil;
import com.syridex.corenew.base.BaseApplication;

public class AppUtils {

    /**
     * Reads the screen size into DensityUtil.
     */
    public static void init() {
        DisplayMetrics metrics = BaseApplication.context.getResources().getDisplayMetrics();
        DensityUtil.screenWidth = metrics.widthPixels;
        DensityUtil.screenHeight = metrics.heightPixels;
    }
}
