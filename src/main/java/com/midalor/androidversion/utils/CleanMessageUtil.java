package com.midalor.androidversion.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的数据。
 */
public class CleanMessageUtil {

    /**
     * 清除本应用所有的SharedPreference（/data/data/包名/shared_prefs），内存中的缓存一并清空。
     */
    public static void cleanSharedPreference(Context context) {
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".xml")) {
                context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                        .edit().clear().commit();
            }
            file.delete();
        }
    }
}
