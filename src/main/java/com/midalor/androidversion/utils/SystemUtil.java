package com.midalor.androidversion.utils;

import android.os.Build;

/**
 * 手机系统信息（崩溃日志使用）。
 */
public class SystemUtil {

    // 手机厂商
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    // 手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    // Android系统版本号
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
