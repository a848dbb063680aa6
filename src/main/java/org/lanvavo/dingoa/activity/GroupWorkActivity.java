/*
 * Lists the local tasks (category "2") of the team passed as "groupinfo" in a recycler layout and
 * hands display and clicks to StoreTaskActivity.showTasks.
 */
package org.lanvavo.dingoa.activity;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;

/**
 * 团队的任务记录（团队主页打开，extra "groupinfo"）：本地工作表中该团队下的任务，点击打开任务详情。
 */
public class GroupWorkActivity extends BaseWorkListActivity {
    private Group groupinfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_recycler;
    }

    @Override
    protected void getExras() {
        groupinfo = mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void setListener() {
        title.setText("任务记录");
        String uid = getUser_2().getId();
        // A missing groupinfo gives an empty team id instead of a null one.
        String groupid = groupinfo == null ? "" : groupinfo.getGroup_id();
        StoreTaskActivity.showTasks(this, recyclerView, emptyview, storeWorks(mappContext, uid, "2", groupid), uid);
        finishOnClick(back);
    }
}
