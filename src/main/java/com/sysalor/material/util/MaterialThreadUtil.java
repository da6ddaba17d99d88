/*
 * Provides static shortcuts that post work to the main thread, either immediately or after a
 * delay, through one shared main-looper Handler, and that run work on a shared background thread
 * pool.
 */
package com.sysalor.material.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MaterialThreadUtil {

    public static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Core size 2 with an unbounded queue. The pool only adds threads beyond the core when the
     * queue is full, which never happens here, so at most two tasks run at once and the rest wait
     * in order.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 4, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static void runOnMainThread(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void runOnSubThread(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delay) {
        // delay is in milliseconds; the runnable runs on the main thread no sooner than that.
        sHandler.postDelayed(runnable, delay);
    }

}
