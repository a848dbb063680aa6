/*
 * Opens the system app-details settings screen for this app so the user can grant permissions they
 * denied, and falls back to the main settings screen when that screen cannot be started.
 */
package org.lanvavo.dingoa.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开系统设置中本应用的详情页，让用户开启被拒绝的权限。
 */
public class PermissionPageUtils {
    private final Activity activity;

    public static PermissionPageUtils getInstance(Activity activity) {
        return new PermissionPageUtils(activity);
    }

    private PermissionPageUtils(Activity activity) {
        this.activity = activity;
    }

    public void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI naming this app's package tells the settings screen which app's
        // details to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // 个别系统没有应用详情页时打开设置首页
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
