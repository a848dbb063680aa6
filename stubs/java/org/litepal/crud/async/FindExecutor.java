// Stand-in for LitePal's FindExecutor (org.litepal.crud.async): the handle an async find returns.
// The query runs on LitePal's worker thread; its result goes to the listener on the main thread,
// whether listen() is called before or after the query finishes.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindCallback;

public class FindExecutor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FindCallback callback;
    private boolean done;
    private Object result;

    /**
     * Here this only stores the callback, while in LitePal listen() is what starts the query.
     */
    public void listen(FindCallback callback) {
        boolean deliver;
        synchronized (this) {
            this.callback = callback;
            deliver = done;
        }
        if (deliver) {
            post();
        }
    }

    /** Called by the worker thread with the row it found (or null). */
    public void finish(Object result) {
        boolean deliver;
        synchronized (this) {
            this.result = result;
            done = true;
            deliver = callback != null;
        }
        if (deliver) {
            post();
        }
    }

    private void post() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FindCallback cb;
                Object r;
                synchronized (FindExecutor.this) {
                    cb = callback;
                    r = result;
                    callback = null;
                }
                if (cb != null) {
                    cb.onFinish(r);
                }
            }
        });
    }
}
