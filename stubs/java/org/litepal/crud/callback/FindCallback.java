// Stand-in for LitePal's FindCallback (org.litepal.crud.callback): receives the row an async find
// read, or null, on the main thread.
package org.litepal.crud.callback;

public interface FindCallback {

    <T> void onFinish(T t);
}
