// Stand-in for JsBridge (com.github.lzyzsd.jsbridge.CallBackFunction): hands a handler's answer
// back to the page's callback.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
