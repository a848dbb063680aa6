package xtom.frame.util;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 设备标识：系统的ANDROID_ID，取不到时为空串
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null result is turned into an empty string, so callers only have to test for "".
        return id == null ? "" : id;
    }

    /**
     * 设备序列号：有ANDROID_ID时用它，否则首次生成一个随机串保存在配置中，之后一直使用
     */
    public static String getDeviceSn(Context context) {
        String sn = getDeviceId(context);
        if (!"".equals(sn))
            return sn;
        // Used only when there is no ANDROID_ID.
        sn = PrefsUtil.getString2(context, "device_sn");
        if (sn == null || "".equals(sn)) {
            // A 36-character UUID loses its four dashes, leaving 32 hex characters. It is saved so
            // later calls return the same value until the preferences are cleared.
            sn = UUID.randomUUID().toString().replace("-", "");
            PrefsUtil.putString2(context, "device_sn", sn);
        }
        return sn;
    }

    /**
     * 屏幕信息，例如 "width=1080,height=1920,density=3.0,dpi=480"
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return "width=" + dm.widthPixels + ",height=" + dm.heightPixels + ",density="
                + dm.density + ",dpi=" + dm.densityDpi;
    }
}
