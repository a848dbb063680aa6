/*
 * Searches the tasks handed over through SearchDataCollect by content or assignee name on every
 * text change. Results are drawn with StoreTaskActivity.showTasks for the current user.
 */
package org.lanvavo.dingoa.activity;

import android.text.Editable;
import android.view.View;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.schoolCollege.listener.TextWatcherImp;
import org.lanvavo.dingoa.util.SearchDataCollect;

/**
 * 在已载入的任务（打开方放在 SearchDataCollect 里）中按内容或执行人搜索，结果点击打开任务详情。
 */
public class SearchTaskActivity extends BaseWorkListActivity {
    private ArrayList<WorkList> workinfos;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_recycler;
    }

    @Override
    protected void getExras() {
        workinfos = SearchDataCollect.getInstance().getWorkinfos();
        // A null handover becomes an empty list, so search can loop over it without a check.
        if (workinfos == null) {
            workinfos = new ArrayList<WorkList>();
        }
    }

    @Override
    protected void setListener() {
        title.setText("搜索任务");
        searchEdit.setVisibility(View.VISIBLE);
        // An initial search with an empty key draws an empty result before any text is typed.
        search("");
        searchEdit.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        finishOnClick(back);
    }

    private void search(String key) {
        // A new list is built each time, and an empty key yields no results rather than all tasks.
        ArrayList<WorkList> result = new ArrayList<WorkList>();
        if (!isNull(key)) {
            for (WorkList work : workinfos) {
                if ((work.content != null && work.content.contains(key))
                        || (work.do_nickname != null && work.do_nickname.contains(key))) {
                    result.add(work);
                }
            }
        }
        StoreTaskActivity.showTasks(this, recyclerView, emptyview, result, getUser_2().getId());
    }
}
