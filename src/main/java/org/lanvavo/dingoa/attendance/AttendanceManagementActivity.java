/*
 * Opens the attendance H5 page. When the parent CommonWebActivity leaves url empty, getExras
 * builds it from the intent extras.
 */
package org.lanvavo.dingoa.attendance;

import android.os.Bundle;

import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 考勤管理（H5，考勤页面在 H5UrlFactory.getH5DignSignFullHttpUrl 下）。打开方给出的考勤参数
 * 原样带给页面：sign_type（0 设置规则，9 统计，10 管理员审批，12 考勤管理）、id、team_id、
 * entrance、from（1 从上班提醒通知打开）、rule_type、count_before，以及选中团队的 id
 * （extra "groupinfo"）。页面要的用户与团队信息由 h5GetDefaultInfo 给出。
 */
public class AttendanceManagementActivity extends CommonWebActivity {

    @Override
    protected void getExras() {
        super.getExras();
        if (isNull(url)) {
            // sign_type is always present and defaults to 0. For example, sign_type 9 with team_id
            // "t1" gives "index.html?sign_type=9&team_id=t1".
            StringBuilder sb = new StringBuilder("index.html?sign_type=").append(mIntent.getIntExtra("sign_type", 0));
            append(sb, "id", mIntent.getStringExtra("id"));
            append(sb, "team_id", mIntent.getStringExtra("team_id"));
            append(sb, "entrance", mIntent.getStringExtra("entrance"));
            Bundle extras = mIntent.getExtras();
            // The containsKey checks keep an absent key apart from a default value, so "from",
            // "rule_type" and "count_before" appear only when the caller sent them.
            if (extras != null && extras.containsKey("from")) {
                append(sb, "from", String.valueOf(mIntent.getIntExtra("from", 0)));
            }
            if (extras != null && extras.containsKey("rule_type")) {
                // extras.get with String.valueOf accepts a rule_type of any type.
                append(sb, "rule_type", String.valueOf(extras.get("rule_type")));
            }
            if (extras != null && extras.containsKey("count_before")) {
                append(sb, "count_before", String.valueOf(mIntent.getIntExtra("count_before", 1)));
            }
            Group group = mIntent.getParcelableExtra("groupinfo");
            if (group != null) {
                append(sb, "group_id", group.getGroup_id());
            }
            url = H5UrlFactory.getH5DignSignFullHttpUrl(sb.toString());
        }
    }

    /** 只带有值的参数 */
    static void append(StringBuilder sb, String name, String value) {
        // Null and empty values are left out, so absent fields add no empty "&name=" pair.
        if (value != null && value.length() > 0) {
            sb.append('&').append(name).append('=').append(value);
        }
    }
}
