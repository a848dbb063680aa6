/*
 * Chat input plugin titled "任务" that opens the send-task screen. A private chat preselects the
 * other party as assignee and a group chat preselects the group. Every case also sends chat_type
 * and chat_targetId so the task screen knows its source conversation.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SendTaskActivityNew;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 任务插件：打开发任务页，单聊时执行人预选对方，群聊时预选本群（与会话页“转为任务”相同的参数）。
 */
public class TaskInputProvider extends ProviderFromIPluginModule {

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_line_task);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "任务";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent intent = new Intent(context, SendTaskActivityNew.class);
        // chat_type is 1 for private and 2 for group chats. Any other conversation type keeps 0,
        // gets no preselection, but still passes chat_targetId.
        int chat_type = 0;
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            // Name and avatar come from the SDK cache and are "" when not cached, so
            // sendtousername can be empty even though sendtouserid is set.
            SimpleUser user = getTargetUser();
            intent.putExtra("sendtota", true);
            intent.putExtra("sendtouserid", targetId);
            intent.putExtra("sendtousername", user.getNickname());
            intent.putExtra("sendtouseravatar", user.getAvatar());
            intent.putExtra("entry", "7");
            chat_type = 1;
        } else if (conversationType == Conversation.ConversationType.GROUP) {
            // Without a stored group the task screen falls back to the "groupid" extra.
            intent.putExtra("sendtogroup", true);
            intent.putExtra("sendgroupinfo", getTargetGroup());
            intent.putExtra("groupid", targetId);
            intent.putExtra("entry", "8");
            chat_type = 2;
        }
        // These two extras are added in every branch, after the type-specific ones.
        intent.putExtra("chat_type", chat_type);
        intent.putExtra("chat_targetId", targetId);
        context.startActivity(intent);
    }
}
