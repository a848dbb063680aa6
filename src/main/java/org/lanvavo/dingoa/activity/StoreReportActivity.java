/*
 * Reuses ReportListActivity's static reports query and showReports renderer for the current user,
 * with null as the query's last argument.
 */
package org.lanvavo.dingoa.activity;

/**
 * 工作库里的汇报：本地工作表中的全部汇报（category "7"），点击打开汇报详情。
 */
public class StoreReportActivity extends BaseWorkListActivity {
    @Override
    protected void setListener() {
        title.setText("汇报");
        ReportListActivity.showReports(this, listView, emptyview,
                ReportListActivity.reports(mappContext, getUser_2().getId(), null));
        finishOnClick(back);
    }
}
