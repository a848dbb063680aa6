/*
 * Reads the ro.miui.ui.version.name system property by reflection on the hidden
 * android.os.SystemProperties class. isMiui treats any non-empty value as a match, and
 * getMiuiVersion returns that value, or an empty string when there is no match.
 */
package com.brirobex.filemanager;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class MiuiDetector {


    public static String getMiuiVersion() {
        return isMiui()? getSystemProperty("ro.miui.ui.version.name", null):"";
    }


    public static boolean isMiui() {

        String miui = getSystemProperty("ro.miui.ui.version.name",null);
        return !TextUtils.isEmpty(miui);
    }


    /**
     * Falls back to defaultValue when the class or method lookup or the invoke throws. The stack
     * trace is printed and nothing is rethrown, so callers cannot tell a failure from a missing
     * property.
     */
    private static String getSystemProperty(String propName, String defaultValue) {

        String miui = defaultValue;
        try {
            Class<?> sysProp = Class.forName("android.os.SystemProperties");
            Method getm = sysProp.getMethod("get", String.class, String.class);
             miui = (String) getm.invoke(sysProp, propName, defaultValue);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return miui;
    }

}
