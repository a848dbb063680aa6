/*
 * Shows a report's detail web page, building the address from a report id when no direct URL was
 * given.
 */
package org.lanvavo.dingoa.activity;

import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 汇报详情（H5）。写汇报页提交后直接给出页面地址（extra "weburl"）；从今日工作、汇报列表、
 * 桌面小部件打开时只给汇报 id（"report_id"，int），这时打开列表用的汇报详情页
 * （H5UrlFactory.getReportDetailFromList，参数 workreport_id）。
 */
public class ReportInfoNewActivity extends CommonWebActivity {

    @Override
    protected void getExras() {
        super.getExras();
        // A missing id defaults to 0. For example, id 57 gives the list detail page plus
        // "?workreport_id=57".
        if (isNull(url)) {
            int report_id = mIntent.getIntExtra("report_id", 0);
            url = H5UrlFactory.getReportDetailFromList() + "?workreport_id=" + report_id;
        }
    }
}
