/*
 * Process-wide event bus keyed by tag, shared through the getInstance singleton. Each register
 * call adds a new subject under its tag. post delivers content to every subject currently under
 * that tag, and unregister removes one and drops the tag when its list empties. All three methods
 * synchronize on the instance, which guards the plain ArrayLists inside the map.
 */
package org.lanvavo.dingoa.rxbus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 按事件名分发的事件总线：register(tag) 得到一个Observable，post(tag, content) 发给该事件名的所有订阅者。
 */
public class RxBus {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile RxBus instance;

    private ConcurrentHashMap<Object, List<Subject<Object, Object>>> subjectMapper = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null)
                    instance = new RxBus();
            }
        }
        return instance;
    }

    public synchronized Observable<Object> register(Object tag) {
        List<Subject<Object, Object>> subjects = subjectMapper.get(tag);
        if (subjects == null) {
            subjects = new ArrayList<>();
            subjectMapper.put(tag, subjects);
        }
        // Each registration gets its own subject. SerializedSubject serializes onNext calls from
        // several threads, and PublishSubject only delivers events posted after subscription.
        Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());
        subjects.add(subject);
        return subject;
    }

    public synchronized void unregister(Object tag, Observable<?> observable) {
        List<Subject<Object, Object>> subjects = subjectMapper.get(tag);
        if (subjects != null) {
            // Removal matches the observable returned by register. Removing the last subject also
            // removes the tag, so posting to it becomes a no-op.
            subjects.remove(observable);
            if (subjects.isEmpty())
                subjectMapper.remove(tag);
        }
    }

    public synchronized void post(Object tag, Object content) {
        List<Subject<Object, Object>> subjects = subjectMapper.get(tag);
        if (subjects != null) {
            // Iterating a copy means a subscriber that registers or unregisters on this thread
            // during delivery cannot break the loop. A tag with no subscribers does nothing.
            for (Subject<Object, Object> subject : new ArrayList<>(subjects))
                subject.onNext(content);
        }
    }
}
