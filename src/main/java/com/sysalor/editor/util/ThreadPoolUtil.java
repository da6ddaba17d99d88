/*
 * Holds one shared static executor for background work and small helpers to submit and cancel
 * tasks on it.
 */
package com.sysalor.editor.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {
    public static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(20);
    //创建线程
    public static ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadCount = new AtomicInteger();
        @Override
        public Thread newThread(Runnable runnable) {

            // Threads are numbered from an increasing counter: "myThreadPool thread:0", then 1,
            // and so on.
            return new Thread(runnable, new StringBuilder("myThreadPool thread:")
                    .append(threadCount.getAndIncrement())
                    .toString());
        }
    };
    //线程池
    public static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4/*核心线程数*/,
            20/*最大线程数*/, 5000L,/*非核心线程闲置时间*/TimeUnit.MILLISECONDS/*闲置时间时间单位*/, workQueue,/*线程队列*/
            threadFactory,/*创建线程*/
            (runnable, executor) -> {

            }/*线程拒绝*/);

    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public static void execute(FutureTask futureTask) {
        threadPool.execute(futureTask);
    }

    public static void cancel(FutureTask futureTask) {
        // Passing true interrupts the task's thread if it is already running; a task cancelled
        // before it starts will not run.
        futureTask.cancel(true);
    }
}
