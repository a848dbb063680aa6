package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.GongGaoListAdapter;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.entity.GongGao;

import xtom.frame.net.NetRequest;

/**
 * 工作库里的公告：本地公告表中的全部公告，最新的在前，点击打开公告详情。
 */
public class StoreGongGaoActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    private GongGaoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uid = getUser_2().getId();
        ArrayList<GongGao> list = GongGaoDBClient.get(mappContext, uid).select(uid);
        Collections.reverse(list);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        title.setText("公告");
        adapter = new GongGaoListAdapter(this, new ArrayList<GongGao>(), 0);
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
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyview);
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
