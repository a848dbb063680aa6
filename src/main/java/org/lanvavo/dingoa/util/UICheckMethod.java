/*
 * Reports whether the device runs MIUI by delegating to MiuiDetector.
 */
package org.lanvavo.dingoa.util;

import xtom.frame.util.MiuiDetector;

/**
 * 系统界面判断。
 */
public class UICheckMethod {
    /** 是否为 MIUI（通知栏样式不同） */
    public static boolean isMIUI() {
        return MiuiDetector.isMiuiDevice();
    }
}
