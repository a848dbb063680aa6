/*
 * Lists approvals from the local table that are not deleted, reading them synchronously in
 * setListener, reversing their order and handing them to ApprovejlRecyclerAdapter with read marks
 * off.
 */
package org.lanvavo.dingoa.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.ApprovejlRecyclerAdapter;
import org.lanvavo.dingoa.db.ApproveDBClient;
import org.lanvavo.dingoa.entity.Approve;

/**
 * 工作库里的审批：本地审批表（ApproveDBClient）中未删除的审批，最近处理的在前，不显示未读标记；
 * 点击打开审批详情。
 */
public class StoreApproveActivity extends BaseWorkListActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_recycler;
    }

    @Override
    protected void setListener() {
        title.setText("审批");
        String uid = getUser_2().getId();
        // The database is read on the main thread, and the adapter is built from the result in the
        // same call.
        ArrayList<Approve> approves = ApproveDBClient.get(mappContext, uid).select_nodel(uid);
        // Reversing flips the order select_nodel returns, which the class comment relies on for
        // newest-first display.
        Collections.reverse(approves);
        ApprovejlRecyclerAdapter adapter = new ApprovejlRecyclerAdapter(mContext, approves, uid);
        adapter.setnote_names(getApplicationContext().getnote_names());
        adapter.setnotshowread(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The empty view shows only when there is no approval left to list.
        emptyview.setVisibility(approves.isEmpty() ? View.VISIBLE : View.GONE);
        finishOnClick(back);
    }
}
