/*
 * Shows every locally stored task of the current user in a RecyclerView, using the recycler layout
 * in place of the list layout.
 */
package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.AllWorkRecyclerAdapter;
import org.lanvavo.dingoa.entity.WorkList;

/**
 * 工作库里的任务：本地工作表（WorkDBClient，含还在发送的）中的全部任务（category "2"），
 * 点击打开任务详情。
 */
public class StoreTaskActivity extends BaseWorkListActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_recycler;
    }

    @Override
    protected void setListener() {
        title.setText("任务");
        String uid = getUser_2().getId();
        // storeWorks with category "2" selects tasks; the trailing null is passed through as
        // given.
        showTasks(this, recyclerView, emptyview, storeWorks(mappContext, uid, "2", null), uid);
        finishOnClick(back);
    }

    /**
     * A package-level helper that other screens can call. It attaches a vertical linear layout and
     * a work adapter over tasks, and shows emptyview only when tasks is empty; tasks must not be
     * null.
     */
    static void showTasks(Context context, RecyclerView recyclerView, TextView emptyview, ArrayList<WorkList> tasks, String uid) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new AllWorkRecyclerAdapter(context, tasks, null, uid));
        emptyview.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
