/*
 * Holds the screen size in pixels and converts dp to pixels with the display density.
 */
package com.syridex.common.util;

import com.syridex.corenew.base.BaseApplication;

public class DensityUtil {
    /**
     * Screen size in pixels, filled by AppUtils.init.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, which gives 5.
        return (int) (dp * BaseApplication.context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
