package org.lanvavo.dingoa.activity;

import android.content.Intent;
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
import org.lanvavo.dingoa.adapter.GongGaoRecyclerListAdapter;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.entity.GongGao;

import xtom.frame.net.NetRequest;

/**
 * 团队的公告记录（团队主页打开，extra "workgroup_id"、"groupname"、"groupusernum"）：本地公告表
 * （GongGaoDBClient，群聊收到和自己发出的公告）中该团队的公告，最新的在前；已阅人数按团队人数显示。
 * 点击打开公告详情。
 */
public class GongGaoListActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private RecyclerView recyclerView;
    private GongGaoRecyclerListAdapter adapter;
    private String workgroup_id, groupname;
    private int groupusernum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_recycler);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uid = getUser_2().getId();
        ArrayList<GongGao> list = GongGaoDBClient.get(mappContext, uid).selectbygroup(uid, workgroup_id);
        Collections.reverse(list);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        emptyview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
        groupname = mIntent.getStringExtra("groupname");
        groupusernum = mIntent.getIntExtra("groupusernum", 0);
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
        title.setText(isNull(groupname) ? "公告" : groupname + "的公告");
        adapter = new GongGaoRecyclerListAdapter(this, new ArrayList<GongGao>(), groupusernum);
        adapter.setnote_names(getApplicationContext().getnote_names());
        adapter.setitemlistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GongGao gg = (GongGao) v.getTag();
                Intent intent = new Intent(mContext, GongGaoInfoActivity.class);
                intent.putExtra("id", gg.getid());
                intent.putExtra("groupid", gg.getworkgroup_id());
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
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
