/*
 * Shows one row per assignee of a multi-person task, with the nickname and a status text, and
 * opens that assignee's task detail on click. getExras fills the works list once. It takes the
 * serialized "worklist" extra, or, when that is absent and "load_db" is set, the local sending
 * table queried by creation time. setListener then renders the list. showWorks and statusText are
 * static and take their views as arguments, so MultiworkListActivity2 reuses the same rows and
 * click handling.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.WorkList;

/**
 * 多人任务：同一条任务发给多人时，每个执行人一行（执行人和状态），点击打开这个执行人的任务详情。
 * 列表合并成一行的多人任务把各执行人的工作放在 extra "worklist" 里；桌面小部件上还在发送的
 * 多人任务只给本地创建时间（"work_creattime"，"load_db" 为 true），从本地发送表读出。
 */
public class MultiworkListActivity extends BaseWorkListActivity {
    /**
     * Filled once and never reset; its order is the row order, so a clicked position indexes it
     * directly.
     */
    private ArrayList<WorkList> works = new ArrayList<WorkList>();

    @Override
    protected void getExras() {
        ArrayList<WorkList> list = (ArrayList<WorkList>) mIntent.getSerializableExtra("worklist");
        // The database is used only when no list came with the intent; a missing "work_creattime"
        // falls back to 0.
        if (list == null && mIntent.getBooleanExtra("load_db", false)) {
            String uid = getUser_2().getId();
            list = WorkDBClient.get(mappContext, uid).select_multi_sending(mIntent.getLongExtra("work_creattime", 0), uid);
        }
        // A null from both sources leaves the list empty, and the empty view is shown.
        if (list != null) {
            works.addAll(list);
        }
    }

    @Override
    protected void setListener() {
        // The first entry's content becomes the title; with no entries the generic title appears
        // instead.
        title.setText(works.isEmpty() ? "多人任务" : works.get(0).content);
        showWorks(this, listView, emptyview, works);
        finishOnClick(back);
    }

    /** 每个执行人一行，点击打开任务详情；已发出的按任务 id，还在发送的按本地创建时间和执行人 */
    static void showWorks(final BaseActivity activity, ListView listView, TextView emptyview, final ArrayList<WorkList> works) {
        // Rows are built in the same order as works, so the click handler can use the position as
        // an index into works.
        ArrayList<String> rows = new ArrayList<String>();
        for (WorkList work : works) {
            rows.add(work.do_nickname + "  " + statusText(work));
        }
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkList work = works.get(position);
                Intent intent = new Intent(activity, TaskInfoActivity.class);
                // A work with a positive id is opened by that id. Otherwise the detail page gets
                // the local creation time plus the assignee's uid and nickname.
                if (work.id > 0) {
                    intent.putExtra("work_id", work.id);
                } else {
                    intent.putExtra("work_creattime", work.local_create_time);
                    intent.putExtra("do_uid", work.do_uid);
                    intent.putExtra("do_nickname", work.do_nickname);
                }
                activity.startActivity(intent);
            }
        });
    }

    /** 与任务列表相同的状态文字 */
    static String statusText(WorkList work) {
        // Send state comes first: a sending or failed work shows that text whatever its
        // task_status holds.
        if ("sending".equals(work.sendsuccess)) {
            return "发送中";
        } else if ("fail".equals(work.sendsuccess)) {
            return "发送失败";
        }
        // Codes are compared as strings. For example, task_status "8" gives 等待验收, while any
        // unlisted code or null gives an empty text.
        String status = work.task_status;
        if ("9".equals(status)) {
            return "已结束";
        } else if ("8".equals(status)) {
            return "等待验收";
        } else if ("7".equals(status)) {
            return "等待审核";
        } else if ("3".equals(status)) {
            return "已忽略";
        } else if ("2".equals(status)) {
            return "待接受";
        }
        return "";
    }
}
