/*
 * Shows one team's announcements from the local announcement table, newest first, and opens the
 * detail screen when a row is tapped. getExras reads the team id, name and member count from the
 * intent. setListener builds the title, the adapter, which is given the member count, and the
 * click handler. onResume reloads the list every time the screen comes back, so announcements
 * stored while the user was away also appear.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.GongGaoRecyclerListAdapter;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.entity.GongGao;

/**
 * 团队的公告记录（团队主页打开，extra "workgroup_id"、"groupname"、"groupusernum"）：本地公告表
 * （GongGaoDBClient，群聊收到和自己发出的公告）中该团队的公告，最新的在前；已阅人数按团队人数显示。
 * 点击打开公告详情。
 */
public class GongGaoListActivity extends BaseWorkListActivity {
    private GongGaoRecyclerListAdapter adapter;
    private String workgroup_id, groupname;
    private int groupusernum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_recycler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uid = getUser_2().getId();
        // The query and display depend on the adapter that setListener created; if onResume ran
        // first, adapter would be null. Reloading here rather than once means returning from the
        // detail screen refreshes the list.
        ArrayList<GongGao> list = GongGaoDBClient.get(mappContext, uid).selectbygroup(uid, workgroup_id);
        // Reverses the order the query returned, so the row stored last is shown at the top.
        Collections.reverse(list);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        // The empty view is shown only when the reload returns no announcements for this team.
        emptyview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
        groupname = mIntent.getStringExtra("groupname");
        // Defaults to 0 when the extra is missing; this count goes into the adapter's constructor.
        groupusernum = mIntent.getIntExtra("groupusernum", 0);
    }

    @Override
    protected void setListener() {
        title.setText(isNull(groupname) ? "公告" : groupname + "的公告");
        adapter = new GongGaoRecyclerListAdapter(this, new ArrayList<GongGao>(), groupusernum);
        adapter.setnote_names(getApplicationContext().getnote_names());
        adapter.setitemlistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row view carries its GongGao as the tag; the detail screen receives the
                // announcement id and its team id.
                GongGao gg = (GongGao) v.getTag();
                Intent intent = new Intent(mContext, GongGaoInfoActivity.class);
                intent.putExtra("id", gg.getid());
                intent.putExtra("groupid", gg.getworkgroup_id());
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        finishOnClick(back);
    }
}
