/*
 * A stand-in for the Baidu navigation SDK's BaiduNaviManager (no registry serves it). The
 * navigation engine is not rebuilt: init() reports success, and launchNavigator() keeps the
 * route's points (getRoute(), read by the guide screen) and reports that the guide can open;
 * a route of fewer than two points fails. Callbacks arrive on the main thread.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {
    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface TTSPlayStateListener {
        void playEnd();

        void playStart();
    }

    private static BaiduNaviManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<BNRoutePlanNode> route = new ArrayList<BNRoutePlanNode>();

    public static synchronized BaiduNaviManager getInstance() {
        if (instance == null) {
            instance = new BaiduNaviManager();
        }
        return instance;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName,
                     final NaviInitListener listener, Object ttsCallback, Handler ttsHandler,
                     TTSPlayStateListener ttsStateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthResult(0, "");
                listener.initStart();
                listener.initSuccess();
            }
        });
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                   boolean isGPSNav, final RoutePlanListener listener) {
        final boolean ok = nodes != null && nodes.size() >= 2;
        if (ok) {
            route = new ArrayList<BNRoutePlanNode>(nodes);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return ok;
    }

    /** The points of the last planned route, start first. */
    public List<BNRoutePlanNode> getRoute() {
        return route;
    }
}
