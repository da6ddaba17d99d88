/*
 * Sends tasks either to the main thread, at once or after a delay in milliseconds, through one
 * shared main-looper Handler, or to a small background pool.
 */
package com.sysalor.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The queue is unbounded, so it never fills and the pool never grows past its two core
     * threads; further tasks wait in arrival order.
     */
    public static ThreadPoolExecutor subThreadPool = new ThreadPoolExecutor(2, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    public static void runOnSubThread(Runnable runnable) {
        subThreadPool.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long duration) {
        mainHandler.postDelayed(runnable, duration);
    }
}
