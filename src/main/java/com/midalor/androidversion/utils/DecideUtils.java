/*
 * Reports whether the app holds the CAMERA permission; it only checks the permission and never
 * requests it.
 */
package com.midalor.androidversion.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public class DecideUtils {
    public static boolean isCameraUseable(Context context) {
        boolean canUseCamera = false;

        //Android M+ asks for permission at runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = context.checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) canUseCamera = true;
        } else {
            // Context.checkSelfPermission exists only from API 23, so older versions go through
            // the support library's PermissionChecker.
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) canUseCamera = true;
        }

        return canUseCamera;
    }
}
