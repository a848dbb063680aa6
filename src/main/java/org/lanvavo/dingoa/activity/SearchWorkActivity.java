/*
 * Searches the user's locally stored works and votes by keyword on each text change and lists them
 * as "[type] content" rows. result and rows are filled together in the same order, so a click
 * position maps to the matching work. openWork then opens the detail page for its category.
 * typeName and openWork are static and use the same category codes.
 */
package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.VoteDBClient;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.schoolCollege.listener.TextWatcherImp;

/**
 * 搜索工作库：按内容在本地工作表（任务、审批、汇报、OKR 等）和投票中搜索，结果按类型打开
 * 对应的详情页（与今日工作列表相同）。
 */
public class SearchWorkActivity extends BaseWorkListActivity {
    /**
     * Kept index-aligned with rows; both are cleared and refilled on every search.
     */
    private ArrayList<WorkList> result = new ArrayList<WorkList>();
    private ArrayList<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void setListener() {
        title.setText("搜索");
        searchEdit.setVisibility(View.VISIBLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openWork(mContext, result.get(position));
            }
        });
        searchEdit.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        finishOnClick(back);
    }

    private void search(String key) {
        result.clear();
        rows.clear();
        if (!isNull(key)) {
            String uid = getUser_2().getId();
            ArrayList<WorkList> works = WorkDBClient.get(mappContext, uid).select_search_store(uid, key);
            // Works are added before votes, and a query that returns null simply adds nothing.
            if (works != null) {
                result.addAll(works);
            }
            ArrayList<WorkList> votes = VoteDBClient.get(mappContext, uid).select_search(uid, key);
            if (votes != null) {
                result.addAll(votes);
            }
            for (WorkList work : result) {
                // For example, a category "11" item with content "Q3 goals" shows as "[OKR] Q3
                // goals". Any unlisted category, including null, is labeled as a task.
                rows.add("[" + typeName(work.category) + "] " + work.content);
            }
        }
        // The adapter wraps rows directly, so changing rows in place and then notifying refreshes
        // the list. An empty key leaves it empty, and the ListView shows its empty view.
        adapter.notifyDataSetChanged();
    }

    static String typeName(String category) {
        if ("6".equals(category)) {
            return "审批";
        } else if ("7".equals(category)) {
            return "汇报";
        } else if ("8".equals(category)) {
            return "记事";
        } else if ("11".equals(category)) {
            return "OKR";
        } else if ("12".equals(category)) {
            return "投票";
        }
        return "任务";
    }

    /** 按类型打开详情页，参数与今日工作列表相同 */
    static void openWork(Context context, WorkList work) {
        Intent intent;
        if ("6".equals(work.category)) {
            intent = new Intent(context, ApproveDetailNewActivity.class);
            intent.putExtra("approve_id", work.id);
        } else if ("7".equals(work.category)) {
            intent = new Intent(context, ReportInfoNewActivity.class);
            intent.putExtra("report_id", work.id);
        } else if ("8".equals(work.category)) {
            intent = new Intent(context, NoteActivity.class);
            intent.putExtra("entry", "1");
            // Notes, OKRs and votes receive their id as a String, while approvals, reports and
            // tasks receive the id field's own value.
            intent.putExtra("nId", String.valueOf(work.id));
            intent.putExtra("type", "3");
        } else if ("11".equals(work.category)) {
            intent = new Intent(context, OKRInfoActivity.class);
            intent.putExtra("okr_id", String.valueOf(work.id));
        } else if ("12".equals(work.category)) {
            intent = new Intent(context, TouPiaoActivity.class);
            intent.putExtra("vote_id", String.valueOf(work.id));
        } else {
            intent = new Intent(context, TaskInfoActivity.class);
            // The task id is sent only when positive, while do_uid and do_nickname are always
            // sent.
            if (work.id > 0) {
                intent.putExtra("work_id", work.id);
            }
            intent.putExtra("do_uid", work.do_uid);
            intent.putExtra("do_nickname", work.do_nickname);
        }
        // Every category also receives the local creation time.
        intent.putExtra("work_creattime", work.local_create_time);
        context.startActivity(intent);
    }
}
