/*
 * Builds the statistics page address from the caller's arguments and starts the shared web
 * activity on it through the weburl extra.
 */
package org.lanvavo.dingoa.attendance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 考勤统计（H5，考勤页面在 H5UrlFactory.getH5DignSignFullHttpUrl 下），团队主页打开：type 0 为团队统计，
 * 2 为某人（user_id）的统计；team_id 为团队，status 为查看权限（1 管理者，4 只看自己），name、avatar
 * 为查看人。这些参数带给页面。
 */
public class AttendanceSignStatisticsActivity extends CommonWebActivity {

    /**
     * p5、p7 在每处调用都是 0，含义看不出，不带给页面。
     */
    public static void startAction(Context context, int type, int user_id, int team_id, int p5, String name,
                                   int p7, int status, String avatar) {
        // The four numbers go in without encoding; for example, type 0, user_id 0, team_id 12 and
        // status 1 give statistics.html?type=0&user_id=0&team_id=12&status=1.
        StringBuilder sb = new StringBuilder("statistics.html?type=").append(type)
                .append("&user_id=").append(user_id)
                .append("&team_id=").append(team_id)
                .append("&status=").append(status);
        // name and avatar are free text, so they are encoded with Uri.encode first, and a null is
        // handed on as null.
        AttendanceManagementActivity.append(sb, "name", name == null ? null : Uri.encode(name));
        AttendanceManagementActivity.append(sb, "avatar", avatar == null ? null : Uri.encode(avatar));
        Intent intent = new Intent(context, AttendanceSignStatisticsActivity.class);
        intent.putExtra("weburl", H5UrlFactory.getH5DignSignFullHttpUrl(sb.toString()));
        intent.putExtra("has_bottom_line", false);
        context.startActivity(intent);
    }
}
