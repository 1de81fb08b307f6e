package com.midalor.androidversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midalor.androidversion.service.DaemonService;

/**
 * 守护广播：收到 "openservice" 时（重新）启动后台定位服务 DaemonService。
 */
public class AutoReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("openservice".equals(intent.getAction())) {
			context.startService(new Intent(context, DaemonService.class));
		}
	}
}
