/*
 * Fills in the type choice page address when the caller passed none.
 */
package org.lanvavo.dingoa.attendance;

import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 团队还没有考勤规则时选择考勤类型（H5，考勤页面在 H5UrlFactory.getH5DignSignFullHttpUrl 下），
 * 团队主页打开时带团队 id（extra "groupid"），应用列表打开时不带。
 */
public class AttendanceTypeChooseActivity extends CommonWebActivity {

    @Override
    protected void getExras() {
        super.getExras();
        if (isNull(url)) {
            StringBuilder sb = new StringBuilder("type.html");
            String groupid = mIntent.getStringExtra("groupid");
            // Without a group id the page opens as plain type.html with no query; with one it
            // opens as, for example, type.html?group_id=5.
            if (!isNull(groupid)) {
                sb.append("?group_id=").append(groupid);
            }
            url = H5UrlFactory.getH5DignSignFullHttpUrl(sb.toString());
        }
    }
}
