/*
 * Provides Rx thread helpers: a lazily built IO scheduler shared by all callers, backed by
 * CachedQueueExecutor, plus a transformer that subscribes and unsubscribes on it and delivers
 * results on the Android main thread.
 */
package org.lanvavo.dingoa.rxbus;

import android.os.HandlerThread;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <p>
 * Rx线程调度工具类
 */

public class RxSchedulers {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * built scheduler.
     */
    private static volatile Scheduler ioScheduler;

    /**
     * 获取IO线程
     */
    public static Scheduler io() {
        if (ioScheduler == null) {
            // The outer check skips locking once the scheduler exists, and the inner check stops
            // two racing threads from each building an executor.
            synchronized (RxSchedulers.class) {
                if (ioScheduler == null) {
                    ioScheduler = Schedulers.from(CachedQueueExecutor.newCachedQueueThreadPool(100));
                }
            }
        }
        return ioScheduler;
    }

    public static <T> Observable.Transformer<T, T> io_main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(io())
                        .unsubscribeOn(io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private static Scheduler createScheduler(String name) {
        // The thread must be started before getLooper, or no looper is there to run the scheduler
        // on.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return AndroidSchedulers.from(thread.getLooper());
    }

}
