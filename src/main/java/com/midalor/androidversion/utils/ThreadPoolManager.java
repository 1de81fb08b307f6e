package com.midalor.androidversion.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 全局线程池：后台任务统一经此执行。
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService executor;

    private ThreadPoolManager() {
        // 守护线程：不阻止进程退出
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "pool-worker");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
