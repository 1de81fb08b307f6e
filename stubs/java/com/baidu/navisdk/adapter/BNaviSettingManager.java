/*
 * A stand-in for the Baidu navigation SDK's BNaviSettingManager (no registry serves it): the
 * engine's display and voice settings, which the stand-in engine (no map, no voice) keeps only.
 */
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {
    static Bundle sdkParam;
    static int dayNightMode, roadConditionBar, voiceMode, powerSaveMode, realRoadCondition;

    public static void setNaviSdkParam(Bundle bundle) {
        sdkParam = bundle;
    }

    public static void setDayNightMode(int mode) {
        dayNightMode = mode;
    }

    public static void setShowTotalRoadConditionBar(int mode) {
        roadConditionBar = mode;
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
    }

    public static void setPowerSaveMode(int mode) {
        powerSaveMode = mode;
    }

    public static void setRealRoadCondition(int mode) {
        realRoadCondition = mode;
    }
}
