/*
 * Static helpers around location and app permissions: whether any location provider is on, opening
 * the location settings screen, checking an app-op through AppOpsManager reached by reflection,
 * and an IMEI check that the application's soft mode can bypass. checkOp counts any failure of the
 * reflective call as allowed.
 */
package com.midalor.androidversion.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.midalor.androidversion.CrashApplication;

import java.lang.reflect.Method;

public class OpenPower {
    /**
     * True when either the GPS or the network location provider is enabled; both off gives false.
     */
    public static boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启

        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 判断网络定位是否开启
        boolean networkProvider = locationManager.
                isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider;
    }

    /**
     * 是否可以获取GPS
     */
    public static boolean isGetLocation(Context context) {
        //定位权限
        return OpenPower.checkOp(context, 1);
    }

    /**
     * Started for result with request code 0, so the activity's onActivityResult sees code 0 when
     * the user returns from settings.
     */
    public static void openGPS(Activity app) {
        Intent GPSIntent = new Intent();
        GPSIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        app.startActivityForResult(GPSIntent, 0);

    }

    /**
     * 判断IMEI是否可用
     *
     * @param imei
     * @param context
     * @return
     */
    public static boolean isImei(String imei, Activity context) {
        // Soft mode 1 accepts any IMEI, even null; otherwise null or the fifteen-zero string is
        // rejected and anything else is accepted.
        boolean flg = false;
        CrashApplication pvs = (CrashApplication) context.getApplication();
        if (pvs.getSoftMode() == 1) {
            return true;
        }
        if (imei != null) {
            flg = !imei.equals("000000000000000");
        }
        return flg;
    }

    /**
     * 关闭当前界面
     */
    public static void getAppDetailSettingIntent(Activity context) {
        // Only finishes the given activity; no settings screen is opened.
        context.finish();
    }

    /**
     * 通过AppOpsManager检测权限，检测失败时视为允许
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOp(Context context, int op) {
        // Calls checkOp(int, int, String) by reflection with Binder.getCallingUid and this package
        // name. MODE_ALLOWED gives true and any other mode false, while any exception and any
        // version below KitKat give true.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
        return false;
    }


    /**
     * 始终返回true
     *
     * @param permission Manifest.permission.<>
     */
    public static boolean getPower(Activity activity, String permission) {
        return true;
    }
}
