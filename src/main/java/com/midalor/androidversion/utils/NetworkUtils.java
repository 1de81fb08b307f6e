/*
 * Answers whether the device has a usable network by combining the active NetworkInfo from
 * ConnectivityManager with an internet check. The connection checks use Utils.context, while
 * isAvailableByPing uses this class's own context field and pingNet pings the host in srvUrl;
 * callers must set both static fields first. getIsInterNet and getIsInterNet1 require a connected
 * network before running the internet check.
 */
package com.midalor.androidversion.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.entity.PingNetEntity;

public class NetworkUtils {

    public static Context context;

    public static String srvUrl;

    private CrashApplication publicValues;

    /**
     * Throwing here keeps the class static-only, even through reflection.
     */
    private NetworkUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static final int NETWORK_TYPE_TD_SCDMA = 17;
    private static final int NETWORK_TYPE_IWLAN = 18;

    private static final int NETWORK_TYPE_GSM = 16;

    /**
     * Network type
     * <ul>
     * <li>{@link NetworkType#NETWORK_2G 2G}</li>
     * <li>{@link NetworkType#NETWORK_3G 3G}</li>
     * <li>{@link NetworkType#NETWORK_4G 4G}</li>
     * <li>{@link NetworkType#NETWORK_UNKNOWN unknown}</li>
     * <li>{@link NetworkType#NETWORK_NO no network}</li>
     * <li>{@link NetworkType#NETWORK_WIFI wifi}</li>
     * </ul>
     */
    public enum NetworkType {
        NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO,
    }


    /**
     * Filters the active network by the application's net type. 1 accepts only connected Wi-Fi, 2
     * accepts only a connected non-Wi-Fi network, and any other value accepts any connected
     * network. No active network gives false in every case.
     */
    public static boolean isConnected1(CrashApplication pvs) {
        NetworkInfo info = getActiveNetworkInfo();
        int mNetType = pvs.getNetType();
        switch (mNetType) {
            case 1:// wifi
                return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
                        && info.isConnected();
            case 2:// 网络
                return info != null && info.getType() != ConnectivityManager.TYPE_WIFI // 不是wifi就是网络
                        && info.isConnected();
            default:// 都可以
                return info != null && info.isConnected();
        }
    }

    /**
     * Return whether network is connected.
     * <p>Must hold {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />}</p>
     *
     * @return {@code true}: connected<br>{@code false}: disconnected
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 使用ping来判断依据
     */

    public static boolean isAvailableByPing() {
        //判断手机系统为6.0或者6.0以上的话调用这个方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 (API 23) and later, asks whether the active network is validated,
            // meaning the system confirmed internet access. An exception, such as with no active
            // network, where the capabilities lookup returns null, falls back to pingNet, as do
            // older versions.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());//获取网络的连接情况
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);//获取是否连接上了互联网
            } catch (Exception e) {
                return pingNet();
            }
        }
        return pingNet();
    }

    /**
     * 用于上传日志的时候
     *
     * @return
     */
    public static boolean isAvailableByPingUpload() {
        //判断手机系统为6.0或者6.0以上的话调用这个方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Every branch ends in pingNet, so this pings srvUrl on any API level and never
            // consults NetworkCapabilities.
            try {
                return pingNet();
            } catch (Exception e) {
                return pingNet();
            }
        }
        return pingNet();
    }

    /**
     * Strips " ms" from the reported time and counts under 500 ms as reachable: "23.4 ms" parses
     * to 23.4 and gives true, "612 ms" gives false. A missing or unparsable time throws inside the
     * try and gives false.
     */
    private static boolean pingNet() {
        //没有访问权限时使用ping来获取是否有网络
        Runtime.getRuntime();
        try {
            String mIpAddress = srvUrl;
            PingNetEntity pingNetEntity = new PingNetEntity(mIpAddress, 1, 1, new StringBuffer());
            pingNetEntity = PingNet.ping(pingNetEntity);
            float time = Float.parseFloat(pingNetEntity.getPingTime().replace(" ms", "")); //获取ping 的时间
            Log.d("lhok::ping", "time=" + time);
            if (time < 500) {
                //ping点通时的操作
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses Utils.context, not this class's context field, so that one must be set before any
     * connection check.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) Utils.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }


    /**
     * Return whether wifi is enabled.
     * <p>Must hold {@code <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />}</p>
     *
     * @return {@code true}: enabled<br>{@code false}: disabled
     */

    public static boolean getWifiEnabled() {
        // Reports only whether the Wi-Fi radio is switched on, not whether a Wi-Fi network is
        // connected.
        @SuppressLint("WifiManagerLeak")
        WifiManager wm = (WifiManager) Utils.context.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    /**
     * 判断网络是否连接
     *
     * @return
     */
    public static boolean getIsInterNet() {
        // Short-circuits: with no connected network, no capability query or ping is made.
        return isConnected() && isAvailableByPing();
    }

    /**
     * 判断网络是否连接
     *
     * @return
     */
    public static boolean getIsInterNet1(CrashApplication pvs) {
        return isConnected1(pvs) && isAvailableByPing();
    }

    /**
     * 检测是否有权限
     *
     * @param context
     * @return true有，false没有
     */
    public static boolean hasPermission(Context context) {
        // 0 is PackageManager.PERMISSION_GRANTED. During an IPC call this also counts the calling
        // process's permissions, not just this app's.
        return context.checkCallingOrSelfPermission("android.permission.INTERNET") == 0;
    }

}
