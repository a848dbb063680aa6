/*
 * Converts dp to px using the system resources' density, so no Context is needed.
 */
package org.lanvavo.dingoa.util;

import android.content.res.Resources;

/**
 * 不需要 Context 的尺寸换算（按系统屏幕密度）。
 */
public class UIUtils {
    public static int dip2Px(float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 10dp at density 2.75 gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
