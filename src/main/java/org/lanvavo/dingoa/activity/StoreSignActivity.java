/*
 * Opens the attendance history page in the shared web screen, unless the launching intent already
 * supplied a url.
 */
package org.lanvavo.dingoa.activity;

import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 工作库里的考勤记录（H5，考勤页面在 H5UrlFactory.getH5DignSignFullHttpUrl 下；工作库的考勤条数
 * 来自考勤统计 statistics/team/gzk），入口（extra "entry"，工作库为 "1"）带给页面。
 */
public class StoreSignActivity extends CommonWebActivity {

    @Override
    protected void getExras() {
        super.getExras();
        if (isNull(url)) {
            String entry = mIntent.getStringExtra("entry");
            // When an entry extra is present, it is appended as the entry query parameter; for
            // example, entry "1" gives history.html?entry=1.
            url = H5UrlFactory.getH5DignSignFullHttpUrl("history.html" + (isNull(entry) ? "" : "?entry=" + entry));
        }
    }
}
