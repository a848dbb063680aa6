/*
 * Reads the MIUI version name from the Android system properties through reflection, and falls
 * back to an empty string.
 */
package org.lanvavo.dingoa;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 系统 ROM 信息
 */
public class OSUtils {

	/**
	 * MIUI 版本名（如 "V10"），非 MIUI 系统返回空串。
	 */
	public static String MIUIVersion() {
		String version = getSystemProperty("ro.miui.ui.version.name");
		return TextUtils.isEmpty(version) ? "" : version;
	}

	private static String getSystemProperty(String key) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class, String.class);
			// The method is static, so the receiver argument is ignored. An unset key returns the
			// empty default, and any reflection failure also yields an empty string.
			return (String) get.invoke(clazz, key, "");
		} catch (Exception e) {
			return "";
		}
	}
}
