/*
 * A stand-in for the Baidu map SDK's SDKInitializer (no registry serves it). It keeps the
 * application context, which the stand-in GeoCoder hands to Android's Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
