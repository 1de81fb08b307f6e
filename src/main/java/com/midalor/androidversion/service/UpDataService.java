/*
 * Uploads local data to the server on the IntentService worker thread, one intent at a time, by
 * creating an UpDataToServer with the application object and context.
 */
package com.midalor.androidversion.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.utils.UpDataToServer;

public class UpDataService extends IntentService {
    private Context context;
    private CrashApplication publicValues;

    public UpDataService() {
        // The string names the worker thread.
        super("com.midalor.androidversion.UpDataReceiver");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, since onCreate runs before onHandleIntent.
        context = getApplicationContext();
        publicValues = (CrashApplication) getApplication();
        LogUtil.e("开始上传数据服务");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.e("开始上传数据");
        // The instance is not kept; the work is whatever its constructor does. The service stops
        // itself once the intent queue is empty.
        new UpDataToServer(publicValues, context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("上传服务中止");
    }
}
