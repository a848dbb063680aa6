package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
 * 团队的 OKR 记录（团队主页打开，extra "groupid"）：本地工作表（含还在发送的）中该团队的 OKR
 * （category "11"），点击打开 OKR 详情。
 */
public class GroupOKRActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    private String groupid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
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
        title.setText("OKR记录");
        showOkrs(this, listView, emptyview, okrs(mappContext, getUser_2().getId(), groupid == null ? "" : groupid));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 本地的 OKR；groupid 不为 null 时只取该团队的 */
    static ArrayList<WorkList> okrs(Context context, String uid, String groupid) {
        ArrayList<WorkList> okrs = new ArrayList<WorkList>();
        ArrayList<WorkList> all = WorkDBClient.get(context, uid).select_for_store(uid);
        if (all != null) {
            for (WorkList work : all) {
                if ("11".equals(work.category) && (groupid == null || groupid.equals(work.workgroup_id))) {
                    okrs.add(0, work);
                }
            }
        }
        return okrs;
    }

    static void showOkrs(final Context context, ListView listView, TextView emptyview, final ArrayList<WorkList> okrs) {
        ArrayList<String> rows = new ArrayList<String>();
        for (WorkList okr : okrs) {
            rows.add(OKRInfoActivity.titleOf(okr) + "\n" + okr.post_nickname + "  " + okr.create_time);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkList okr = okrs.get(position);
                Intent intent = new Intent(context, OKRInfoActivity.class);
                intent.putExtra("okr_id", String.valueOf(okr.id));
                intent.putExtra("work_creattime", okr.local_create_time);
                context.startActivity(intent);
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
