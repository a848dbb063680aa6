package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;

import xtom.frame.net.NetRequest;

/**
 * 团队的任务记录（团队主页打开，extra "groupinfo"）：本地工作表中该团队下的任务，点击打开任务详情。
 */
public class GroupWorkActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private RecyclerView recyclerView;
    private Group groupinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_recycler);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        groupinfo = mIntent.getParcelableExtra("groupinfo");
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
        title.setText("任务记录");
        String uid = getUser_2().getId();
        String groupid = groupinfo == null ? "" : groupinfo.getGroup_id();
        StoreTaskActivity.showTasks(this, recyclerView, emptyview, StoreTaskActivity.tasks(mappContext, uid, groupid), uid);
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
