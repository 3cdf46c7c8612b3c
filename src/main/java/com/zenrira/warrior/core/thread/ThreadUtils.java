/*
 * Runs work on a shared thread pool that is built on first use, or posts it to the Android main
 * thread. execute builds the pool on its first call through the synchronized initExecutor. After
 * that, execute drops a task with a log line when the pool is shut down or its queue holds 128
 * items. setExecutor can swap in a caller's pool, which execute then uses under the same checks.
 */
package com.zenrira.warrior.core.thread;

import android.os.Handler;
import android.os.Looper;

import common.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    private static final String TAG             = "ThreadUtils";
    private static final int    KEEP_ALIVE_SECONDS   = 30;
    private static final int    CPU_COUNT    = Runtime.getRuntime().availableProcessors();
    /**
     * Keeps the core size between 2 and 4: on 8 CPUs it is min(7, 4) = 4 with a maximum of 17, and
     * on 2 CPUs it is max(2, 1) = 2 with a maximum of 5.
     */
    private static final int    CORE_POOL_SIZE   = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int    MAX_POOL_SIZE   = CPU_COUNT * 2 + 1;
    private static Handler     mainHandler    =  new Handler(Looper.getMainLooper());
    private static ThreadPoolExecutor executor ;

    /**
     * Holds at most 128 waiting tasks, and threads beyond the core size start only once this queue
     * is full.
     */
    private static final BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<>(128);

    /**
     * 一个可以调用创建线程的工厂
     */
    private static final ThreadFactory threadFactory=new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "BSYThread #" + threadCount.getAndIncrement());
        }
    };

    private static synchronized void initExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    poolQueue, threadFactory);
            // Lets core threads end after 30 idle seconds too, so an idle pool shrinks to no
            // threads.
            executor.allowCoreThreadTimeOut(true);
        }
    }

    public static void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void setExecutor(ThreadPoolExecutor poolExecutor)
    {
        executor=poolExecutor;
    }

    public static void postToMainThreadDelayed(Runnable r, long delayedMillis) {
        mainHandler.postDelayed(r, delayedMillis);
    }


    /**
     * use default thread pool
     * 线程池已关闭或队列已满时不添加任务，只记录日志
     * 目前默认最大队列为128
     */
    public static void execute(Runnable command) {
        // On the first call the pool is built and the task is submitted without the shutdown and
        // queue-size checks.
        if (executor == null){
            initExecutor();
        }else {

            if (executor.isShutdown()){
                Logger.error(TAG,"线程池已经关闭,添加任务失败");
                return;
            }

            if (executor.getQueue().size () == 128) {
                Logger.error(TAG,"线程池爆满警告，请查看是否开启了过多的耗时线程");
                return;
            }
        }
        executor.execute(command);
    }


}
