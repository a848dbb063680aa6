// Stands in for the RongCloud IM SDK's event bus (not served). register scans the subscriber's
// public one-argument methods named onEvent, onEventMainThread, onEventBackgroundThread and
// onEventAsync; post hands the event to every registered method whose parameter type accepts it:
// onEvent on the posting thread, onEventMainThread on the main thread (at once when posted there),
// onEventBackgroundThread on a background thread (the posting one unless that is the main
// thread), onEventAsync always on a background thread.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    private static final EventBus sDefault = new EventBus();

    private enum Mode { POSTING, MAIN, BACKGROUND, ASYNC }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final Mode mode;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, Class<?> eventType, Mode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = eventType;
            this.mode = mode;
        }
    }

    private final List<Subscription> subscriptions = new ArrayList<>();
    /**
     * One cached pool runs both BACKGROUND and ASYNC calls, so background calls may overlap; the
     * SDK's bus runs them one at a time on one thread.
     */
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        List<Subscription> found = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            String owner = method.getDeclaringClass().getName();
            if (owner.startsWith("java.") || owner.startsWith("android."))
                continue;
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1)
                continue;
            Mode mode;
            switch (method.getName()) {
                case "onEvent":
                    mode = Mode.POSTING;
                    break;
                case "onEventMainThread":
                    mode = Mode.MAIN;
                    break;
                case "onEventBackgroundThread":
                    mode = Mode.BACKGROUND;
                    break;
                case "onEventAsync":
                    mode = Mode.ASYNC;
                    break;
                default:
                    continue;
            }
            try {
                method.setAccessible(true);
            } catch (RuntimeException e) {
                Log.w("EventBus", "cannot open " + method, e);
            }
            found.add(new Subscription(subscriber, method, method.getParameterTypes()[0], mode));
        }
        synchronized (subscriptions) {
            // An already registered subscriber is skipped without error here; the SDK's bus throws
            // an EventBusException for it.
            for (Subscription s : subscriptions) {
                if (s.subscriber == subscriber)
                    return;
            }
            // A subscriber with no matching methods adds nothing and raises nothing; the SDK's bus
            // throws for it.
            subscriptions.addAll(found);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                Subscription s = subscriptions.get(i);
                if (s.subscriber == subscriber) {
                    s.active = false;
                    subscriptions.remove(i);
                }
            }
        }
    }

    public void post(final Object event) {
        if (event == null)
            return;
        List<Subscription> targets = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.eventType.isInstance(event))
                    targets.add(s);
            }
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (final Subscription s : targets) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    invoke(s, event);
                }
            };
            switch (s.mode) {
                case MAIN:
                    if (onMain)
                        call.run();
                    else
                        new Handler(Looper.getMainLooper()).post(call);
                    break;
                case BACKGROUND:
                    if (onMain)
                        background.execute(call);
                    else
                        call.run();
                    break;
                case ASYNC:
                    background.execute(call);
                    break;
                default:
                    call.run();
            }
        }
    }

    private static void invoke(Subscription s, Object event) {
        if (!s.active)
            return;
        try {
            s.method.invoke(s.subscriber, event);
        } catch (IllegalAccessException e) {
            Log.e("EventBus", "cannot call " + s.method, e);
        } catch (InvocationTargetException e) {
            // The subscriber's exception is rethrown to the posting or pool thread; the SDK's bus
            // logs it and posts a SubscriberExceptionEvent instead.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }
}
