/*
 * Reads Android system properties through reflection on android.os.SystemProperties.get, and uses
 * the ro.miui.ui.version.name key to answer isMiui and to return its value as the version.
 */
package xtom.frame.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyUtils {
    
    public static String getMiuiVersion() {
        return isMiui() ? getSystemProperty("ro.miui.ui.version.name", null) : "";
    }
    
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", null));
    }
    
    /**
     * Any reflection failure is printed and yields defaultValue; invoke ignores the receiver for
     * this static method. With null as the default, a missing key or a failure gives null or
     * empty, which isMiui treats as false.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(clazz, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
