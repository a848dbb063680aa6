/*
 * Lists the current user's announcements from the local table. It reads them again on every
 * resume, so the list shows changes made while another screen was in front. setListener builds an
 * empty adapter and its click handler first, and onResume then fills that adapter. A tap passes
 * the announcement's id and workgroup id to the detail screen.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvavo.dingoa.adapter.GongGaoListAdapter;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.entity.GongGao;

/**
 * 工作库里的公告：本地公告表中的全部公告，最新的在前，点击打开公告详情。
 */
public class StoreGongGaoActivity extends BaseWorkListActivity {
    /**
     * Created in setListener and filled in onResume, so onResume needs setListener to have run
     * first.
     */
    private GongGaoListAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        String uid = getUser_2().getId();
        // The user id is used both to get the database client and as the argument to select.
        ArrayList<GongGao> list = GongGaoDBClient.get(mappContext, uid).select(uid);
        // Reverses select's result in place, so the row it returned last is shown at the top.
        Collections.reverse(list);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        title.setText("公告");
        adapter = new GongGaoListAdapter(this, new ArrayList<GongGao>(), 0);
        adapter.setnote_names(getApplicationContext().getnote_names());
        adapter.setitemlistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the adapter to set each clicked row view's tag to its GongGao.
                GongGao gg = (GongGao) v.getTag();
                Intent intent = new Intent(mContext, GongGaoInfoActivity.class);
                intent.putExtra("id", gg.getid());
                intent.putExtra("groupid", gg.getworkgroup_id());
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyview);
        finishOnClick(back);
    }
}
