/*
 * Small static helpers: the app's version name from the package manager, a timestamp suited to
 * file names, and a duration formatter.
 */
package xtom.frame.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    public static final String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
        return info.versionName;
    }

    @SuppressLint("SimpleDateFormat")
    public static final String getTimestamp() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        return format.format(nowDate);
    }
    
    /**
     * Hours appear only from 3600 seconds on and are not zero-padded: 3725 gives 1:02:05, 125
     * gives 00:02:05, and 36000 gives 10:00:00.
     */
    public static String formatDuration(int seconds) {
        String result;
        if (seconds >= 3600) {
            result = String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        } else {
            result = String.format("00:%02d:%02d", seconds % 3600 / 60, seconds % 60);
        }
        return result;
    }
}
