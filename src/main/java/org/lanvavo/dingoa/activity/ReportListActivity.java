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
 * 团队的汇报记录（团队主页打开，extra "groupid"、"workgroup_name"）：本地工作表中该团队的汇报
 * （category "7"），每行是汇报标题、提交人和时间，点击打开汇报详情。
 */
public class ReportListActivity extends BaseActivity {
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
        title.setText("汇报记录");
        String uid = getUser_2().getId();
        showReports(this, listView, emptyview, reports(mappContext, uid, groupid == null ? "" : groupid));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 本地的汇报；groupid 不为 null 时只取该团队的 */
    static ArrayList<WorkList> reports(Context context, String uid, String groupid) {
        ArrayList<WorkList> reports = new ArrayList<WorkList>();
        ArrayList<WorkList> all = WorkDBClient.get(context, uid).select_for_store(uid);
        if (all != null) {
            for (WorkList work : all) {
                if ("7".equals(work.category) && (groupid == null || groupid.equals(work.workgroup_id))) {
                    reports.add(0, work);
                }
            }
        }
        return reports;
    }

    static void showReports(final Context context, ListView listView, TextView emptyview, final ArrayList<WorkList> reports) {
        ArrayList<String> rows = new ArrayList<String>();
        for (WorkList report : reports) {
            String name = report.period_summary_name == null || report.period_summary_name.length() == 0
                    ? report.content : report.period_summary_name;
            rows.add(name + "\n" + report.post_nickname + "  " + report.create_time);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkList report = reports.get(position);
                Intent intent = new Intent(context, ReportInfoNewActivity.class);
                intent.putExtra("report_id", report.id);
                intent.putExtra("work_creattime", report.local_create_time);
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
