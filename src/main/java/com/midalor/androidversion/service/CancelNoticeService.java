package com.midalor.androidversion.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.midalor.androidversion.R;

/**
 * 取消 DaemonService 的前台通知：以同一 NOTICE_ID 进入前台，稍后退出前台并移除通知，再结束自身；
 * DaemonService 仍留在前台。
 */
public class CancelNoticeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= 18) {
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.aboutus);
			startForeground(DaemonService.NOTICE_ID, builder.build());
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					stopForeground(true);
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(DaemonService.NOTICE_ID);
					stopSelf();
				}
			}, 1000);
		}
		return START_NOT_STICKY;
	}
}
