// Stand-in for the X5 web engine (com.tencent.smtt.export.external.interfaces.WebResourceRequest):
// the request a page load error concerns.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();

    boolean isForMainFrame();
}
