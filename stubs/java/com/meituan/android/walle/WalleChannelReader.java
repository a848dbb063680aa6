// Stand-in for Walle (com.meituan.android.walle.WalleChannelReader), which reads the distribution
// channel written into the APK's signing block. This build writes no channel block, so the caller's
// default is always the answer.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
