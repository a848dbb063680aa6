/*
 * Lists one team's OKRs from the local work table and opens an OKR's detail when tapped. okrs
 * fetches the category "11" works and reverses them. showOkrs turns them into two-line text rows
 * and sets the click handler. Both are static, so other screens can reuse them with their own list
 * and empty view.
 */
package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.WorkList;

/**
 * 团队的 OKR 记录（团队主页打开，extra "groupid"）：本地工作表（含还在发送的）中该团队的 OKR
 * （category "11"），点击打开 OKR 详情。
 */
public class GroupOKRActivity extends BaseWorkListActivity {
    private String groupid;

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void setListener() {
        title.setText("OKR记录");
        // A missing groupid is turned into an empty string instead of being passed as null.
        showOkrs(this, listView, emptyview, okrs(mappContext, getUser_2().getId(), groupid == null ? "" : groupid));
        finishOnClick(back);
    }

    /** 本地的 OKR，后存的在前；groupid 不为 null 时只取该团队的 */
    static ArrayList<WorkList> okrs(Context context, String uid, String groupid) {
        ArrayList<WorkList> okrs = storeWorks(context, uid, "11", groupid);
        Collections.reverse(okrs);
        return okrs;
    }

    static void showOkrs(final Context context, ListView listView, TextView emptyview, final ArrayList<WorkList> okrs) {
        ArrayList<String> rows = new ArrayList<String>();
        for (WorkList okr : okrs) {
            // Row text is the OKR title, a newline, then the poster's nickname and creation time
            // separated by two spaces.
            rows.add(OKRInfoActivity.titleOf(okr) + "\n" + okr.post_nickname + "  " + okr.create_time);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were built from okrs in order, so position indexes the same list. The
                // detail screen gets the numeric id as a string and the local creation time.
                WorkList okr = okrs.get(position);
                Intent intent = new Intent(context, OKRInfoActivity.class);
                intent.putExtra("okr_id", String.valueOf(okr.id));
                intent.putExtra("work_creattime", okr.local_create_time);
                context.startActivity(intent);
            }
        });
    }
}
