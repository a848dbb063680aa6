/*
 * Chat input plugin titled "投票" that opens SendTouPiaoActivity to start a vote in the current
 * conversation.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SendTouPiaoActivity;

/**
 * 投票插件（群聊）：打开本群的发起投票页。
 */
public class VoteInputProvider extends ProviderFromIPluginModule {

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_line_vote);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "投票";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent intent = new Intent(context, SendTouPiaoActivity.class);
        // The conversation's targetId goes straight in as the workgroup id with entry "2", without
        // a local group lookup or a check of the conversation type.
        intent.putExtra("workgroup_id", targetId);
        intent.putExtra("entry", "2");
        context.startActivity(intent);
    }
}
