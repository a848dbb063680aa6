/*
 * Builds a fixed-size thread pool whose idle threads all time out.
 */
package org.lanvavo.dingoa.rxbus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：最多 maxThreads 个线程，超出的任务排队等待，空闲 60 秒的线程退出。
 */
public class CachedQueueExecutor {

    public static ExecutorService newCachedQueueThreadPool(int maxThreads) {
        // Core and maximum size are both maxThreads, and the unbounded queue means the pool never
        // grows past the core size. allowCoreThreadTimeOut lets even core threads exit after 60
        // idle seconds, so an idle pool holds no threads. maxThreads must be at least 1, or the
        // constructor throws.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
