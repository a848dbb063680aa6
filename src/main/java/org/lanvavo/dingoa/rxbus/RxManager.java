/*
 * Ties a set of RxBus subscriptions to one owner's lifetime. on() registers a tag, subscribes the
 * action on the main thread and records the pair. clear() unsubscribes everything and unregisters
 * each observable from the bus. The owner calls on() while alive and clear() once when it goes
 * away.
 */
package org.lanvavo.dingoa.rxbus;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 管理一个页面（或服务）对RxBus的订阅，clear() 时全部取消。
 */
public class RxManager {

    private RxBus mRxBus = RxBus.getInstance();
    /**
     * Maps each registered observable back to its tag, because RxBus.unregister needs both.
     */
    private Map<Observable<?>, String> mObservables = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * 订阅事件，回调在主线程执行
     */
    public void on(String eventName, Action1<Object> action1) {
        Observable<Object> observable = mRxBus.register(eventName);
        mObservables.put(observable, eventName);
        // The error action keeps an onError from being rethrown as OnErrorNotImplementedException;
        // errors are only printed.
        mCompositeSubscription.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    public void clear() {
        // An unsubscribed CompositeSubscription immediately unsubscribes anything added later, so
        // on() calls after clear() never deliver.
        mCompositeSubscription.unsubscribe();
        for (Map.Entry<Observable<?>, String> entry : mObservables.entrySet())
            mRxBus.unregister(entry.getValue(), entry.getKey());
        mObservables.clear();
    }
}
