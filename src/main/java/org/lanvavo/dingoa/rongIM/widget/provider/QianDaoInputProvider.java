/*
 * Chat input plugin titled "签到" that opens QianDaoActivity for the current conversation. It passes
 * targetId as "groupid" and a display name for the group as "groupname".
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import io.rong.imkit.RongExtension;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.QianDaoActivity;
import org.lanvavo.dingoa.entity.Group;

/**
 * 签到插件（群聊）：打开本群的签到页，群名优先用简称。
 */
public class QianDaoInputProvider extends ProviderFromIPluginModule {

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_line_sign);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "签到";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // super.onClick must run first so that context and targetId are filled before they are
        // used below.
        super.onClick(currentFragment, extension);
        Group group = getTargetGroup();
        String groupname = "";
        // The short name is preferred and the nickname is the fallback. For example, short name ""
        // and nickname "Sales" gives "Sales". A group missing from the local database leaves the
        // name empty.
        if (group != null)
            groupname = TextUtils.isEmpty(group.getShort_name()) ? group.getNickname() : group.getShort_name();
        Intent intent = new Intent(context, QianDaoActivity.class);
        intent.putExtra("groupid", targetId);
        intent.putExtra("groupname", groupname);
        context.startActivity(intent);
    }
}
