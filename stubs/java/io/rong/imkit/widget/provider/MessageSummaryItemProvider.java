// Stands in for the RongCloud IM SDK (not served): the provider of the built-in message types
// (text, image, file, voice, location, rich content, short video). Each row shows the content's
// one-line summary as text; tapping a file opens the app's file screen (DdFileInfoActivity, with the
// message, so the chat hears of its download), tapping others does nothing more (the app's behaviour
// listener comes first).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirobex.filemanager.activity.DdFileInfoActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

@ProviderTag(messageContent = MessageContent.class)
public class MessageSummaryItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {
    private final Class<? extends MessageContent> contentClass;

    /** One instance per content class; RongContext keys it by that class. */
    public MessageSummaryItemProvider(Class<? extends MessageContent> contentClass) {
        this.contentClass = contentClass;
    }

    public Class<? extends MessageContent> getContentClass() {
        return contentClass;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View view, int position, MessageContent content, UIMessage message) {
        ((TextView) view).setText(getContentSummary(content));
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        return new SpannableString(summary(content));
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        if (content instanceof FileMessage) {
            FileMessage file = (FileMessage) content;
            view.getContext().startActivity(new Intent(view.getContext(), DdFileInfoActivity.class)
                    .putExtra("web_path", file.getMediaUrl() == null ? null : file.getMediaUrl().toString())
                    .putExtra("local_path", file.getLocalPath() == null ? null : file.getLocalPath().getPath())
                    .putExtra("file_name", file.getName()).putExtra("file_size", file.getSize())
                    .putExtra("myuid", RongIM.getInstance().getCurrentUserId())
                    .putExtra("need_complete_broadcast", true).putExtra("message", message.getMessage()));
        }
    }

    static String summary(MessageContent content) {
        if (content instanceof TextMessage)
            return nonNull(((TextMessage) content).getContent());
        if (content instanceof ImageMessage)
            return "[图片]";
        if (content instanceof FileMessage)
            return "[文件] " + nonNull(((FileMessage) content).getName());
        if (content instanceof VoiceMessage)
            return "[语音]";
        if (content instanceof LocationMessage)
            return "[位置] " + nonNull(((LocationMessage) content).getPoi());
        if (content instanceof RichContentMessage)
            return "[图文] " + nonNull(((RichContentMessage) content).getContent());
        if (content instanceof SightMessage)
            return "[小视频]";
        if (content instanceof InformationNotificationMessage)
            return nonNull(((InformationNotificationMessage) content).getMessage());
        return "";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
