/*
 * Builds the punch page address from the start extras when none was passed, so the shared web
 * activity loads the attendance page.
 */
package org.lanvavo.dingoa.attendance;

import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 移动考勤打卡（H5，考勤页面在 H5UrlFactory.getH5DignSignFullHttpUrl 下）。从今日工作、
 * 桌面小部件打开时带考勤任务 team_id、考勤组 group_id、排班 schedule_id、team_name，
 * from 为 0；从团队主页打开时只带团队 group_id，from 为 1。这些参数原样带给页面。
 */
public class AttendanceSignActionActivity extends CommonWebActivity {

    @Override
    protected void getExras() {
        super.getExras();
        // Only runs when super.getExras left url empty; an address given by the caller is kept as
        // it is.
        if (isNull(url)) {
            // from is always in the query and is 0 when the extra is missing, so the page starts
            // as sign.html?from=0.
            StringBuilder sb = new StringBuilder("sign.html?from=").append(mIntent.getIntExtra("from", 0));
            AttendanceManagementActivity.append(sb, "team_id", mIntent.getStringExtra("team_id"));
            AttendanceManagementActivity.append(sb, "group_id", mIntent.getStringExtra("group_id"));
            AttendanceManagementActivity.append(sb, "schedule_id", mIntent.getStringExtra("schedule_id"));
            AttendanceManagementActivity.append(sb, "team_name", mIntent.getStringExtra("team_name"));
            url = H5UrlFactory.getH5DignSignFullHttpUrl(sb.toString());
        }
    }
}
