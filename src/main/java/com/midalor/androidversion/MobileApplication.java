package com.midalor.androidversion;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 打开的Activity管理器：各界面在onCreate中登记，exit()时全部关闭。
 */
public class MobileApplication {
    private static MobileApplication instance;
    private final List<Activity> activityList = new LinkedList<Activity>();

    private MobileApplication() {
    }

    public static synchronized MobileApplication getInstance() {
        if (instance == null) {
            instance = new MobileApplication();
        }
        return instance;
    }

    // 添加Activity到容器中（已关闭的顺便移除）
    public synchronized void addActivity(Activity activity) {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            if (activityList.get(i).isFinishing()) {
                activityList.remove(i);
            }
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    // 关闭所有登记过的Activity
    public synchronized void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
