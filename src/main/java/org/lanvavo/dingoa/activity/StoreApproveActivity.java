package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.ApprovejlRecyclerAdapter;
import org.lanvavo.dingoa.db.ApproveDBClient;
import org.lanvavo.dingoa.entity.Approve;

import xtom.frame.net.NetRequest;

/**
 * 工作库里的审批：本地审批表（ApproveDBClient）中未删除的审批，最近处理的在前，不显示未读标记；
 * 点击打开审批详情。
 */
public class StoreApproveActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_recycler);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        title.setText("审批");
        String uid = getUser_2().getId();
        ArrayList<Approve> approves = ApproveDBClient.get(mappContext, uid).select_nodel(uid);
        Collections.reverse(approves);
        ApprovejlRecyclerAdapter adapter = new ApprovejlRecyclerAdapter(mContext, approves, uid);
        adapter.setnote_names(getApplicationContext().getnote_names());
        adapter.setnotshowread(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        emptyview.setVisibility(approves.isEmpty() ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }
}
