/*
 * Runs as a started service that posts a high-priority foreground notification each time it is
 * started and removes that notification when destroyed.
 */
package com.midalor.androidversion.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.midalor.androidversion.R;

public class KeepLiveService extends Service {

    /**
     * Each start reposts the notification under the same fixed id, so repeated starts update one
     * notification rather than adding more.
     */
    public void showForegroundNotification() {
        NotificationCompat.Builder builder =new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.aboutus);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        builder.setContentTitle("示例商贸");
        builder.setContentText("示例商贸正在后台运行");

        // 开启该service，允许在前台运行
        startForeground(1111111111, builder.build());
    }

    public void stopForegroundNotification() {
        // 关闭保活所持有的前台service
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        stopForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        showForegroundNotification();
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
