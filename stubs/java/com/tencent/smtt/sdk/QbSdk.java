// Stand-in for the X5 web engine's set-up (com.tencent.smtt.sdk.QbSdk). The X5 core is downloaded
// from its maker's servers and cannot be had here: initialisation reports at once that the core is
// done and that the X5 view is not in use (false), so web pages use the framework WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public final class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /** Settings of the X5 core; with no core there is nothing to apply them to. */
    public static void initTbsSettings(Map<String, Object> settings) {
    }
}
