/*
 * Chat input plugin titled "汇报" that chooses between two screens. A group chat whose group is in
 * the local database opens the report-type screen for that group. Any other case opens the team
 * picker for reports, and a private chat also preselects the other party.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ReportTypeActivity;
import org.lanvavo.dingoa.activity.SelGroupActivity;
import org.lanvavo.dingoa.entity.Group;

/**
 * 汇报插件：群聊打开本群的汇报类型页；单聊（或本地没有该群时）先选团队，对方预选为汇报对象。
 */
public class ReportInputProvider extends ProviderFromIPluginModule {

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_line_report);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "汇报";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        // The local group lookup is only tried in group chats; every other conversation type gets
        // null here and falls through to the team picker.
        Group group = conversationType == Conversation.ConversationType.GROUP ? getTargetGroup() : null;
        Intent intent;
        if (group != null) {
            intent = new Intent(context, ReportTypeActivity.class);
            intent.putExtra("title", "汇报类型");
            // The report-type screen receives the whole Group plus its id and nickname separately,
            // with entry "2".
            intent.putExtra("fromgroup", true);
            intent.putExtra("groupinfo", group);
            intent.putExtra("workgroup_id", group.getGroup_id());
            intent.putExtra("workgroup_name", group.getNickname());
            intent.putExtra("entry", "2");
        } else {
            intent = new Intent(context, SelGroupActivity.class);
            intent.putExtra("fromtype", "report");
            // Only private chats add the other party and entry "4". Other conversation types, and
            // groups not found locally, open the picker with only fromtype "report".
            if (conversationType == Conversation.ConversationType.PRIVATE) {
                intent.putExtra("user", getTargetUser());
                intent.putExtra("entry", "4");
            }
        }
        context.startActivity(intent);
    }
}
