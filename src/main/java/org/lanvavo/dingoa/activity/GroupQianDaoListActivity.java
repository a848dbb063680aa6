/*
 * Shows the sign-in records of the team passed as "groupinfo" and hands the list, the empty view
 * and the lookup to QianDaoHisActivity.showSigns.
 */
package org.lanvavo.dingoa.activity;

import org.lanvavo.dingoa.entity.Group;

/**
 * 团队签到记录（团队主页，管理者打开，extra "groupinfo"）。代码中没有签到记录的接口，列出本地记下的
 * 该团队最新签到（QiandaoLastDBClient）。
 */
public class GroupQianDaoListActivity extends BaseWorkListActivity {
    private Group groupinfo;

    @Override
    protected void getExras() {
        groupinfo = mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void setListener() {
        // Without groupinfo the title is generic and the team id passed on is empty rather than
        // null.
        title.setText(groupinfo == null ? "签到记录" : groupinfo.getShort_nameOrNick_name() + "的签到");
        QianDaoHisActivity.showSigns(this, listView, emptyview, getUser_2().getId(),
                groupinfo == null ? "" : groupinfo.getGroup_id(), null);
        finishOnClick(back);
    }
}
