/*
 * Holds the signed-in user's info; a non-null value means logged in.
 */
package com.syridex.core;

import com.syridex.core.bean.Selfinfo;

public class AppConfig {
    public static Selfinfo selfinfo;

    public static boolean isLoggedIn() {
        return selfinfo != null;
    }
}
