package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.WorkList;

import xtom.frame.net.NetRequest;

/**
 * 多人任务（桌面小部件上已发出的多人任务）：按多人任务 id（extra "multi_work_id"）从本地工作表
 * 读出各执行人的工作，每人一行，点击打开任务详情；标题为任务内容（"workcontent"）。
 */
public class MultiworkListActivity2 extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    private String multi_work_id, workcontent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        multi_work_id = mIntent.getStringExtra("multi_work_id");
        workcontent = mIntent.getStringExtra("workcontent");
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
        title.setText(isNull(workcontent) ? "多人任务" : workcontent);
        String uid = getUser_2().getId();
        ArrayList<WorkList> works = WorkDBClient.get(mappContext, uid).select_bymulid(multi_work_id, uid);
        MultiworkListActivity.showWorks(this, listView, emptyview, works == null ? new ArrayList<WorkList>() : works);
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
