/*
 * Lets code outside the input area send a file message through the same FileInputProviderEx the
 * file plugin uses; the sender id is filled in first when the message has none.
 */
package org.lanvavo.dingoa.rongIM;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Message;

import org.lanvavo.dingoa.rongIM.widget.provider.FileInputProviderEx;

/**
 * 在输入区域之外发送（或重发）文件消息：与文件插件一样先上传文件，再发出带地址的消息。
 */
public class FileMessageSender {
    private final FileInputProviderEx provider;
    private final String senderUserId;

    /**
     * @param senderUserId 发送者 id，文件的存储路径里用到；消息本身没有发送者时记到消息上
     */
    public FileMessageSender(Context context, String senderUserId) {
        this.senderUserId = senderUserId;
        provider = new FileInputProviderEx();
        provider.setContext(context);
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData) {
        // An existing sender id is kept, and only an empty one is replaced.
        if (TextUtils.isEmpty(message.getSenderUserId()))
            message.setSenderUserId(senderUserId);
        // Uploading and sending are both done by the provider.
        provider.sendMediaMessage(message, pushContent, pushData);
    }
}
