package com.midalor.androidversion.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存当前选中的客户ID（0表示未选客户）。
 */
public class SaveCtmData {
    private static final String FILE_NAME = "ctmdata";
    private static final String KEY_CTMID = "ctmid";

    public static int getCtmId(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(KEY_CTMID, 0);
    }

    public static void setCtmId(Context context, int ctmId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_CTMID, ctmId);
        editor.apply();
    }

    public static void clearCtmData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}
