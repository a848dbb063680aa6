// Stand-in for the X5 web engine (com.tencent.smtt.sdk.WebChromeClient): browser-side events of an
// X5 WebView, which here is the framework WebView (see WebView).
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

public class WebChromeClient {

    /** true when the message was handled here. */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }
}
