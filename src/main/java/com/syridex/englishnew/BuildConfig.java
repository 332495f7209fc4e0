package com.syridex.englishnew;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.syridex.zuoyehe";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zuoyehe";

    public static final int VERSION_CODE = 50;
    public static final String VERSION_NAME = "2.0";
}
