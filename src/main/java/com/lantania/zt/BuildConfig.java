package com.lantania.zt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lantania.zt";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.2";
    public static final int VERSION_CODE = 4;
}
