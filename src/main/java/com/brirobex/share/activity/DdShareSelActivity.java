/*
 * Replaces the recent list with all teams and companies from GroupListDBClient and all friends
 * from PersionDBClient. Confirming, sending, result handling and the exit animation come from
 * DdShareRecentActivity, whose RESULT_OK also closes the recent screen that opened this one.
 */
package com.brirobex.share.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirobex.share.adapter.DdShareSelAdapter;

import java.util.ArrayList;

import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseManager;

/**
 * 盯盯内分享的全部联系人：企业、团队（本地库）和盯盯好友。点一个对象后的确认与发送同 DdShareRecentActivity。
 */
public class DdShareSelActivity extends DdShareRecentActivity {

    @Override
    protected void fillList(RecyclerView recyclerView) {
        ArrayList<Group> groups = GroupListDBClient.get(mappContext).select(getUser_2().getId());
        ArrayList<SimpleUser> users = PersionDBClient.get(mappContext).select();
        // A null query result becomes an empty list, so the adapter always gets lists.
        DdShareSelAdapter adapter = new DdShareSelAdapter(this, groups == null ? new ArrayList<Group>() : groups,
                users == null ? new ArrayList<SimpleUser>() : users);
        adapter.setnote_names(getApplicationContext().getnote_names());
        adapter.setSeluserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags other than Group or SimpleUser are ignored; a group is named by its short
                // name when it has one, else by its nickname.
                Object target = v.getTag();
                if (target instanceof Group) {
                    Group group = (Group) target;
                    confirmShare(group, isNull(group.getShort_name()) ? group.getNickname() : group.getShort_name());
                } else if (target instanceof SimpleUser) {
                    confirmShare((BaseManager) target, ((SimpleUser) target).getNickname());
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
