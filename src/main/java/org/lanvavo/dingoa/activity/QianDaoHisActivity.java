/*
 * Shows a group's latest local check-in as a list of at most one row, optionally only when the
 * check-in belongs to the current user. showSigns is static and receives the context and views, so
 * it can fill a list without this activity.
 */
package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.QiandaoLastDBClient;
import org.lanvavo.dingoa.entity.LastSign;

/**
 * 签到记录（团队主页，非管理者打开，extra "workgroup_id"、"myhistory"）。代码中没有签到记录的
 * 接口，本地只记每个团队的最新签到（QiandaoLastDBClient），所以列出它（"myhistory" 时只列自己的）。
 */
public class QianDaoHisActivity extends BaseWorkListActivity {
    private String workgroup_id;
    private boolean myhistory;

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
        myhistory = mIntent.getBooleanExtra("myhistory", false);
    }

    @Override
    protected void setListener() {
        title.setText("签到记录");
        // With myhistory set, the current user's id becomes the filter; otherwise null lets
        // whoever checked in last be listed.
        showSigns(this, listView, emptyview, getUser_2().getId(), workgroup_id, myhistory ? getUser_2().getId() : null);
        finishOnClick(back);
    }

    /** 团队的最新签到；onlyUid 不为 null 时只列这个人的 */
    static void showSigns(Context context, ListView listView, TextView emptyview, String uid, String groupid, String onlyUid) {
        ArrayList<String> rows = new ArrayList<String>();
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric group id,
            // which lands in the catch and leaves the list empty.
            LastSign last = QiandaoLastDBClient.get(context, uid).selectLastName(Integer.parseInt(groupid));
            // The row is kept only when there is a check-in and either no filter is set or its uid
            // equals the filter.
            if (last != null && (onlyUid == null || onlyUid.equals(last.getUid()))) {
                rows.add(last.getUsernickname());
            }
        } catch (NumberFormatException e) {
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
    }
}
