package com.midalor.androidversion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hctest.androidversion";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tryuse";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "3.293";
    public static final String releaseTime = "20191217";
}
