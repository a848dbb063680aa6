package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.QiandaoLastDBClient;
import org.lanvavo.dingoa.entity.LastSign;

import xtom.frame.net.NetRequest;

/**
 * 签到记录（团队主页，非管理者打开，extra "workgroup_id"、"myhistory"）。代码中没有签到记录的
 * 接口，本地只记每个团队的最新签到（QiandaoLastDBClient），所以列出它（"myhistory" 时只列自己的）。
 */
public class QianDaoHisActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    private String workgroup_id;
    private boolean myhistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
        myhistory = mIntent.getBooleanExtra("myhistory", false);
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
        title.setText("签到记录");
        showSigns(this, listView, emptyview, getUser_2().getId(), workgroup_id, myhistory ? getUser_2().getId() : null);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 团队的最新签到；onlyUid 不为 null 时只列这个人的 */
    static void showSigns(Context context, ListView listView, TextView emptyview, String uid, String groupid, String onlyUid) {
        ArrayList<String> rows = new ArrayList<String>();
        try {
            LastSign last = QiandaoLastDBClient.get(context, uid).selectLastName(Integer.parseInt(groupid));
            if (last != null && (onlyUid == null || onlyUid.equals(last.getUid()))) {
                rows.add(last.getUsernickname());
            }
        } catch (NumberFormatException e) {
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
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
