/*
 * Reacts to connectivity broadcasts by starting UpDataService once a Wi-Fi or mobile network is
 * connected and available. This happens only when the FIRST flag in the "FRIST" preferences is
 * false.
 */
package com.midalor.androidversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.midalor.androidversion.service.UpDataService;

/**
 * 后台广播监听网络变化
 */
public class UpDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions are ignored.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            //得到当前网络信息
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Without network info in the extras, nothing is started.
            if(info != null ){
                if(NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()){
                    //判断是否为wifi或移动网络
                    if(info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE){

                        //获取首次运行标记
                        SharedPreferences preferences = context.getSharedPreferences("FRIST", Context.MODE_PRIVATE);

                        // A missing flag defaults to true and counts as a first run, so the
                        // service stays off until the flag is stored as false.
                        boolean first = preferences.getBoolean("FIRST", true);

                        //非首次运行时开启更新服务
                        if(!first){
                            // startService is called on every qualifying connectivity broadcast.
                            Intent startIntent = new Intent(context, UpDataService.class);
                            context.startService(startIntent);
                        }

                    }
                }

            }

        }
    }
}
