/*
 * Gives colors, string arrays and a layout inflater from the application context to code that has
 * no Context of its own. ContextCompat returns the color correctly on older platform versions too.
 */
package com.syridex.common.util;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;

import com.syridex.corenew.base.BaseApplication;

public class ResourceUtil {

    public static int getColor(int id) {
        return ContextCompat.getColor(BaseApplication.context, id);
    }

    public static LayoutInflater getInflater() {
        return LayoutInflater.from(BaseApplication.context);
    }

    public static String[] getStringArray(int id) {
        return BaseApplication.context.getResources().getStringArray(id);
    }
}
