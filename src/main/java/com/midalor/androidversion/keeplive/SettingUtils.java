package com.midalor.androidversion.keeplive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * 保活设置：打开系统的电池优化白名单（自启管理）界面。
 */
public class SettingUtils {

    public static void enterWhiteListSetting(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // 没有该界面时打开系统设置
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
