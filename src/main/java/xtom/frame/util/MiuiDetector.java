/*
 * Answers isMiuiDevice by checking build.prop for any of three ro.miui keys, reading the file
 * again for each check.
 */
package xtom.frame.util;

import java.io.IOException;

public class MiuiDetector {
	/**
	 * True only when build.prop loads and every given key is present; a read failure gives false,
	 * and an empty argument list gives true once the file loads.
	 */
	private static boolean hasProperties(String... props) {
		boolean result = false;
		try {
			BuildProp buildProp = BuildProp.load();
			for (String prop : props) {
				if (buildProp.getProperty(prop) == null) {
					return result;
				}
			}
			return true;
		} catch (IOException e) {
		}
		return result;
	}

	public static boolean isMiuiDevice() {
		return hasProperties("ro.miui.ui.version.code") || hasProperties("ro.miui.ui.version.name") || hasProperties("ro.miui.internal.storage");
	}
}
