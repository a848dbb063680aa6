package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;

import xtom.frame.net.NetRequest;

/**
 * 团队签到记录（团队主页，管理者打开，extra "groupinfo"）。代码中没有签到记录的接口，列出本地记下的
 * 该团队最新签到（QiandaoLastDBClient）。
 */
public class GroupQianDaoListActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    private Group groupinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_list);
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
        listView = (ListView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        title.setText(groupinfo == null ? "签到记录" : groupinfo.getShort_nameOrNick_name() + "的签到");
        QianDaoHisActivity.showSigns(this, listView, emptyview, getUser_2().getId(),
                groupinfo == null ? "" : groupinfo.getGroup_id(), null);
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
