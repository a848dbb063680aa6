/*
 * Camera plugin that checks the CAMERA permission and then starts TakingPicturesActivity from the
 * host activity. Both the permission answer and the photo result go to that activity rather than
 * to this plugin, and the activity matches them by the two public request codes.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.imkit.RongExtension;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.rongIM.activity.TakingPicturesActivity;

/**
 * 拍照插件：有相机权限时打开拍照页，没有时先申请（请求码 101）。拍好的照片由会话页
 * （ChatActivity 的请求码 24）作为图片消息发出；权限申请的结果也由会话页处理。
 */
public class CameraInputProviderEx extends ProviderFromIPluginModule {
    /**
     * Public so that the host activity can recognise the answer to the permission request.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 101;
    public static final int REQUEST_TAKE_PICTURE = 24;

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.chat_plugin_camera);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "拍照";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Activity activity = currentFragment.getActivity();
        // Without the permission, the click only asks for it and launches nothing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        // The photo page is started on the activity, not through the extension, so the activity's
        // onActivityResult receives request code 24.
        activity.startActivityForResult(new Intent(activity, TakingPicturesActivity.class), REQUEST_TAKE_PICTURE);
    }
}
