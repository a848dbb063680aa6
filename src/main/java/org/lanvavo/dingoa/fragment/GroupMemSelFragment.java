/*
 * Lists the members of one group for the member picker. onCreate reads the group from the
 * "groupinfo" argument before calling the parent. loadUsers fetches that group's members from the
 * AllUserDBClient store for the logged-in user, keeping only allowed client ids if
 * setCanChooseUserlist supplied a list. getTitle prefers the group's short name and falls back to
 * its nickname.
 */
package org.lanvavo.dingoa.fragment;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 选人页中一个团队/企业/部门的成员（本地库 AllUserDBClient）。setCanChooseUserlist 给了名单时只列出名单里的人。
 */
public class GroupMemSelFragment extends DdFriendFragment {
    private Group groupinfo;
    private ArrayList<String> canchooselist;
    private ArrayList<SimpleUser> signGroupUsers;

    /**
     * 考勤规则选人时已在该规则里的人；没有调用方传入，只记下
     */
    public void setSignGroupLUserist(ArrayList<SimpleUser> signGroupUsers) {
        this.signGroupUsers = signGroupUsers;
    }

    public void setCanChooseUserlist(ArrayList<String> canchooselist) {
        this.canchooselist = canchooselist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            groupinfo = getArguments().getParcelable("groupinfo");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        if (groupinfo == null) {
            return "成员";
        }
        return isNull(groupinfo.getShort_name()) ? groupinfo.getNickname() : groupinfo.getShort_name();
    }

    @Override
    protected ArrayList<SimpleUser> loadUsers() {
        ArrayList<SimpleUser> shown = new ArrayList<SimpleUser>();
        // Without a group the result is an empty list, not null, so callers can iterate it
        // directly.
        if (groupinfo == null) {
            return shown;
        }
        String uid = getUser().getId();
        ArrayList<SimpleUser> users = AllUserDBClient.get(mappContext, uid).getGroupUers_s(uid, groupinfo.getGroup_id());
        if (users != null) {
            for (SimpleUser user : users) {
                // A null list means no restriction. An empty list filters out every member. The
                // check compares client ids, not user objects.
                if (canchooselist == null || canchooselist.contains(user.getClient_id())) {
                    shown.add(user);
                }
            }
        }
        return shown;
    }
}
