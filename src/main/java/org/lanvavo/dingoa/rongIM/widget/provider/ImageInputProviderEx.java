/*
 * Picture plugin. It asks a picker app for one or more images through the extension, which hands
 * the result back to onActivityResult here. Each chosen image is then sent as its own image
 * message.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.R;

/**
 * 图片插件：从相册选一张或多张图片，逐张作为图片消息发到当前会话。
 */
public class ImageInputProviderEx extends ProviderFromIPluginModule {
    /**
     * Used both to start the picker and to recognise its answer.
     */
    private static final int REQUEST_IMAGE = 22;

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_file_icon_picture);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Lets pickers that support it return several images at once.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Passing this plugin to the extension routes the result back to this provider's
        // onActivityResult.
        extension.startActivityForPluginResult(intent, REQUEST_IMAGE, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, empty results and answers to other requests are ignored.
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null)
            return;
        // A multiple choice comes as ClipData, a single one as the data URI.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Images are sent one by one in pick order, to targetId and conversationType as they stand
        // when the result arrives. The null callbacks mean no progress or errors are reported
        // here.
        for (Uri uri : uris) {
            // The same URI is passed as both the thumbnail and the local picture.
            Message message = Message.obtain(targetId, conversationType, ImageMessage.obtain(uri, uri));
            RongIM.getInstance().sendImageMessage(message, null, null, (RongIMClient.SendImageMessageCallback) null);
        }
    }
}
