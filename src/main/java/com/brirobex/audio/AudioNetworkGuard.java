/*
 * Checks for a network before audio plays and, on a Wi-Fi connection, holds a Wi-Fi lock until
 * release is called. checkNetwork is the entry point: with no connected network it shows a toast
 * and returns false, and on Wi-Fi it creates the lock once and acquires it. release frees the lock
 * and drops the reference, so a later check creates a new one.
 */
package com.brirobex.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import xtom.frame.util.ToastUtil;

/**
 * 前台播放的联网检查：开始播放前确认有网络（无网络时提示并返回 false），
 * 有网络时持有 WifiLock，避免流式播放时 Wi-Fi 休眠；服务销毁时 release。
 */
public class AudioNetworkGuard {
    private final Context context;
    private WifiManager.WifiLock wifiLock;

    public AudioNetworkGuard(Context context) {
        // The application context is kept when there is one, so the guard does not keep an
        // Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return 是否联网；未联网时提示用户
     */
    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            ToastUtil.showToast(context, "网络不可用，请检查网络设置");
            return false;
        }
        // Only a Wi-Fi connection takes the lock; other connected networks just return true.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            acquireWifiLock();
        }
        return true;
    }

    private void acquireWifiLock() {
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return;
            }
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "dingoa:audio");
            // Not reference-counted: however many times acquire runs, one release frees the lock,
            // which is why acquire is also guarded by isHeld.
            wifiLock.setReferenceCounted(false);
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public void release() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        wifiLock = null;
    }
}
