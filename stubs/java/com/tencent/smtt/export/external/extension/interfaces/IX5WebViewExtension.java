// Stand-in for the X5 web engine (com.tencent.smtt.export.external.extension.interfaces): the extra
// controls of a WebView running on the X5 core. No X5 core runs here, so no WebView has them
// (WebView.getX5WebViewExtension() is null).
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {

    Object invokeMiscMethod(String method, Bundle data);
}
