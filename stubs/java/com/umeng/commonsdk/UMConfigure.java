/*
 * A stand-in for the umeng common SDK's UMConfigure (analytics set-up; no registry serves it):
 * only the members the app calls. It records nothing and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
