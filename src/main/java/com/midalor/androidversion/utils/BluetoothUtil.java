/*
 * Checks whether Bluetooth is ready: it returns true only when the device has an adapter and that
 * adapter is switched on. In each other case a short toast tells the user why, and false is
 * returned.
 */
package com.midalor.androidversion.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.midalor.androidversion.ToastUtil;

public class BluetoothUtil {
    public static boolean isBlueTooth(Context context) {
        //1.获取蓝牙适配器
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //2.如果蓝牙适配器为null
        if (bluetoothAdapter == null) {
            ToastUtil.showShort(context, "设备不支持蓝牙");
            return false;
        } else {
            //3.判断蓝牙是否打开
            if (!bluetoothAdapter.isEnabled()) {
                ToastUtil.showShort(context, "请打开蓝牙");
                return false;
            }else{
                return true;
            }
        }
    }
}
