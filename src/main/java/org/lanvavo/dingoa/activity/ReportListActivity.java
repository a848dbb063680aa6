/*
 * Lists one team's locally stored reports as plain text rows. reports() takes category "7" works
 * from storeWorks and reverses their order. showReports turns each report into a row and opens
 * ReportInfoNewActivity by report id on click. Both methods are static so ReportListActivity2
 * reuses them.
 */
package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.WorkList;

/**
 * 团队的汇报记录（团队主页打开，extra "groupid"、"workgroup_name"）：本地工作表中该团队的汇报
 * （category "7"），每行是汇报标题、提交人和时间，点击打开汇报详情。
 */
public class ReportListActivity extends BaseWorkListActivity {
    private String groupid;

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void setListener() {
        title.setText("汇报记录");
        String uid = getUser_2().getId();
        // A null groupid is passed on as "", so this page never takes the null path that
        // ReportListActivity2 uses to list every report.
        showReports(this, listView, emptyview, reports(mappContext, uid, groupid == null ? "" : groupid));
        finishOnClick(back);
    }

    /** 本地的汇报，后存的在前；groupid 不为 null 时只取该团队的 */
    static ArrayList<WorkList> reports(Context context, String uid, String groupid) {
        ArrayList<WorkList> reports = storeWorks(context, uid, "7", groupid);
        Collections.reverse(reports);
        return reports;
    }

    static void showReports(final Context context, ListView listView, TextView emptyview, final ArrayList<WorkList> reports) {
        ArrayList<String> rows = new ArrayList<String>();
        for (WorkList report : reports) {
            // Falls back to the report content when the period summary name is null or empty.
            String name = report.period_summary_name == null || report.period_summary_name.length() == 0
                    ? report.content : report.period_summary_name;
            rows.add(name + "\n" + report.post_nickname + "  " + report.create_time);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were built one per report in list order, so the clicked position indexes
                // the same report.
                WorkList report = reports.get(position);
                Intent intent = new Intent(context, ReportInfoNewActivity.class);
                intent.putExtra("report_id", report.id);
                intent.putExtra("work_creattime", report.local_create_time);
                context.startActivity(intent);
            }
        });
    }
}
