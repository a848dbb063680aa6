/*
 * Lists the widget provider's waiting reports when multi_wait_report is set, or all local reports
 * otherwise. It reuses ReportListActivity's row display and click handling.
 */
package org.lanvavo.dingoa.activity;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.widget.TodayWorksProvider;

/**
 * 待看的汇报（桌面小部件上合并成一行的“新的汇报”打开，extra "titlestr"、"multi_wait_report"）：
 * 今日工作交给小部件的待看汇报，点击打开汇报详情。不是待看汇报时列出本地的全部汇报。
 */
public class ReportListActivity2 extends BaseWorkListActivity {
    private String titlestr;
    private boolean multi_wait_report;

    @Override
    protected void getExras() {
        titlestr = mIntent.getStringExtra("titlestr");
        multi_wait_report = mIntent.getBooleanExtra("multi_wait_report", false);
    }

    @Override
    protected void setListener() {
        title.setText(isNull(titlestr) ? "汇报" : titlestr);
        ArrayList<WorkList> reports = multi_wait_report ? TodayWorksProvider.get(mappContext).getWaitreportlist() : null;
        if (reports == null) {
            // In waiting mode a null provider list becomes an empty list; it does not fall back to
            // all reports.
            reports = multi_wait_report ? new ArrayList<WorkList>()
                    : ReportListActivity.reports(mappContext, getUser_2().getId(), null);
        }
        ReportListActivity.showReports(this, listView, emptyview, reports);
        finishOnClick(back);
    }
}
