package com.midalor.androidversion.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备标识：Android 10起普通应用读不到IMEI，改用ANDROID_ID；取不到时由设备信息生成固定的串号。
 */
public class MobileInfoUtil {

    public static String getIMEI(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            String info = Build.BRAND + Build.MODEL + Build.DEVICE + Build.BOARD + Build.MANUFACTURER + Build.PRODUCT;
            id = "35" + String.format("%013d", Math.abs((long) info.hashCode()));
        }
        return id;
    }
}
