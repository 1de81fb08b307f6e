package com.midalor.androidversion.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 保存应用级Context，供NetworkUtils等工具类使用；在Application.onCreate中初始化。
 */
public class Utils {
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    private Utils() {
    }

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }
}
