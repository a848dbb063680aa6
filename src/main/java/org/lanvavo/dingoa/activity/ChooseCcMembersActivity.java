/*
 * Lets the user pick carbon-copy recipients from a team's members or from all contacts.
 * setListener loads the candidates from the local user database, skips the current user, and marks
 * those already chosen by matching client ids against the passed list. Marked users start out in
 * selUsers. The adapter reports each tick through changeCcUsers, and the confirm button turns
 * selUsers into Ccpersion objects that are returned as the result.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.ChooseCcMemberAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.Ccpersion;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 选抄送人：列出团队成员（extra "groupid"，没有时列出全部联系人），已选的（extra "ccpersions"）
 * 打勾；勾选变化由列表通过 changeCcUsers 告诉本页。“确定”把选中的人放在 "ccpersions" 里返回。
 */
public class ChooseCcMembersActivity extends BaseWorkListActivity {
    private ChooseCcMemberAdapter adapter;
    private ArrayList<SimpleUser> users = new ArrayList<SimpleUser>();
    /**
     * Holds the users currently ticked. It is filled first from the incoming list, then kept up to
     * date by changeCcUsers, and read only when confirming.
     */
    private ArrayList<SimpleUser> selUsers = new ArrayList<SimpleUser>();
    private String groupid;
    private ArrayList<Ccpersion> ccpersions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_recycler;
    }

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
        ccpersions = mIntent.getParcelableArrayListExtra("ccpersions");
    }

    @Override
    protected void setListener() {
        title.setText("选择抄送人");
        right.setText("确定");
        right.setVisibility(View.VISIBLE);
        // A logged-in user is required here. myid is used both as the database key and to leave
        // the current user out of the list.
        String myid = getUser_2().getId();
        AllUserDBClient db = AllUserDBClient.get(mappContext, myid);
        // isNull treats a missing groupid as no team, so all contacts are listed; otherwise only
        // that team's members are listed.
        ArrayList<SimpleUser> list = isNull(groupid) ? db.select_s(myid, "") : db.getGroupUers_s(myid, groupid);
        if (list != null) {
            for (SimpleUser user : list) {
                if (myid.equals(user.getClient_id())) {
                    continue;
                }
                // admin_flag is reset for every listed user and set to 1 only for those already
                // chosen, matched by client id against the Ccpersion ids.
                user.setadmin_flag(0);
                if (ccpersions != null) {
                    for (Ccpersion cc : ccpersions) {
                        if (cc.getId() != null && cc.getId().equals(user.getClient_id())) {
                            user.setadmin_flag(1);
                            selUsers.add(user);
                            break;
                        }
                    }
                }
                users.add(user);
            }
        }
        emptyview.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new ChooseCcMemberAdapter(this, users, "");
        adapter.setnote_names(getApplicationContext().getnote_names());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        finishOnClick(back);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Ccpersion> result = new ArrayList<Ccpersion>();
                for (SimpleUser user : selUsers) {
                    result.add(new Ccpersion(user.getClient_id(), user.getusercode(), user.getAvatar(),
                            user.getAvatar_large(), user.getNickname()));
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("ccpersions", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /** 列表勾选（add 为 true）或取消勾选一个人 */
    public void changeCcUsers(SimpleUser user, boolean add) {
        // Removing first keeps a user at most once: ticking an already ticked user does not add a
        // duplicate, and unticking a user who is not in the list changes nothing.
        selUsers.remove(user);
        if (add) {
            selUsers.add(user);
        }
    }
}
