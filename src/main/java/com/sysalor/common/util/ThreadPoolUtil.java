/*
 * Runs background work on one shared pool with a bounded queue and a counting thread factory;
 * callers hand tasks in through execute.
 */
package com.sysalor.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {

    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>(16);;
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        // Counts every thread the pool has ever created, so names run PTN:0, PTN:1 and so on, and
        // a replacement thread never reuses a number.
        public final AtomicInteger threadCount = new AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, new StringBuilder("PTN:")
                    .append(threadCount.getAndIncrement())
                    .toString());
        }
    };
    /**
     * Tasks fill six core threads, then the 16-slot queue, then up to four extra threads that end
     * after 3000 ms idle; with 10 running and 16 waiting, the 27th task goes to the handler below.
     */
    public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            6,
            10,
            3000,
            TimeUnit.MILLISECONDS,
            workQueue,
            threadFactory,
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    // A rejected task is dropped; the pool stays open for later tasks.
                }
            }
    );

    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }
}
