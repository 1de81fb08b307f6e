package com.midalor.androidversion;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示的统一入口。
 */
public class ToastUtil {

    private ToastUtil() {
    }

    // 短时间显示
    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // 长时间显示
    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // 自定义显示时长（Toast.LENGTH_SHORT / Toast.LENGTH_LONG）
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
