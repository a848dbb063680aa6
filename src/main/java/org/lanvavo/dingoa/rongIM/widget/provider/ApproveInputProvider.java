/*
 * Chat plugin that opens ApproveTypeActivity with the current conversation filled in. It chooses
 * group extras or one-to-one extras by the conversation type.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApproveTypeActivity;
import org.lanvavo.dingoa.entity.Group;

import xtom.frame.util.PrefsUtil;

/**
 * 审批插件：打开审批类型页。群聊带上本群；单聊带上对方（预选为审批人）和会话页记下的来源
 * "approve_from"。会话类型和会话 id 一并传入。
 */
public class ApproveInputProvider extends ProviderFromIPluginModule {

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_approve);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "审批";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The base class handling runs first. context, conversationType and targetId, used below,
        // are fields of the base class.
        super.onClick(currentFragment, extension);
        Intent intent = new Intent(context, ApproveTypeActivity.class);
        intent.putExtra("title", "审批类型");
        // Only GROUP takes this branch. Every other conversation type is treated as one-to-one.
        if (conversationType == Conversation.ConversationType.GROUP) {
            Group group = getTargetGroup();
            // When getTargetGroup finds no group, fromgroup is false and groupinfo is null.
            // workgroup_id is still the target id, and workgroup_name is then left out.
            intent.putExtra("fromgroup", group != null);
            intent.putExtra("groupinfo", group);
            intent.putExtra("workgroup_id", targetId);
            if (group != null)
                intent.putExtra("workgroup_name", group.getNickname());
            intent.putExtra("entry", "2");
            intent.putExtra("chat_type", 2);
        } else {
            intent.putExtra("user", getTargetUser());
            // The value is read from preferences under the key "approve_from".
            intent.putExtra("from", PrefsUtil.getInt2(context, "approve_from"));
            intent.putExtra("entry", "4");
            intent.putExtra("chat_type", 1);
        }
        // This is set after both branches, so the target id is always present.
        intent.putExtra("chat_targetId", targetId);
        context.startActivity(intent);
    }
}
