package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.AllWorkRecyclerAdapter;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.WorkList;

import xtom.frame.net.NetRequest;

/**
 * 工作库里的任务：本地工作表（WorkDBClient，含还在发送的）中的全部任务（category "2"），
 * 点击打开任务详情。
 */
public class StoreTaskActivity extends BaseActivity {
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
        title.setText("任务");
        String uid = getUser_2().getId();
        showTasks(this, recyclerView, emptyview, tasks(mappContext, uid, null), uid);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 本地的任务；groupid 不为空时只取该团队的 */
    static ArrayList<WorkList> tasks(Context context, String uid, String groupid) {
        ArrayList<WorkList> tasks = new ArrayList<WorkList>();
        ArrayList<WorkList> all = WorkDBClient.get(context, uid).select_for_store(uid);
        if (all != null) {
            for (WorkList work : all) {
                if ("2".equals(work.category) && (groupid == null || groupid.equals(work.workgroup_id))) {
                    tasks.add(work);
                }
            }
        }
        return tasks;
    }

    static void showTasks(Context context, RecyclerView recyclerView, TextView emptyview, ArrayList<WorkList> tasks, String uid) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new AllWorkRecyclerAdapter(context, tasks, null, uid));
        emptyview.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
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
