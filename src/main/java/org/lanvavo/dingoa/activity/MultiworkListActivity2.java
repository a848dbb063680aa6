/*
 * Loads every assignee's work for one multi-person task id from the local work table and shows it
 * through MultiworkListActivity.showWorks. Rows, statuses and clicks therefore behave exactly as
 * in that list.
 */
package org.lanvavo.dingoa.activity;

import java.util.ArrayList;

import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.WorkList;

/**
 * 多人任务（桌面小部件上已发出的多人任务）：按多人任务 id（extra "multi_work_id"）从本地工作表
 * 读出各执行人的工作，每人一行，点击打开任务详情；标题为任务内容（"workcontent"）。
 */
public class MultiworkListActivity2 extends BaseWorkListActivity {
    private String multi_work_id, workcontent;

    @Override
    protected void getExras() {
        multi_work_id = mIntent.getStringExtra("multi_work_id");
        workcontent = mIntent.getStringExtra("workcontent");
    }

    @Override
    protected void setListener() {
        title.setText(isNull(workcontent) ? "多人任务" : workcontent);
        String uid = getUser_2().getId();
        ArrayList<WorkList> works = WorkDBClient.get(mappContext, uid).select_bymulid(multi_work_id, uid);
        // A null query result is replaced by an empty list, so showWorks and its click handler
        // never index into null.
        MultiworkListActivity.showWorks(this, listView, emptyview, works == null ? new ArrayList<WorkList>() : works);
        finishOnClick(back);
    }
}
