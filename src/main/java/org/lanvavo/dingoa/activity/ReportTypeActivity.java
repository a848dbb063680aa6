/*
 * Lets the user pick a report type from a fixed list, then opens ReportNewActivity with the chosen
 * index and the extras this page received. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, closes this page when "closelastpage" is sent.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 选择汇报类型，再打开写汇报页（ReportNewActivity），类型编号与它的页面对应：通用 0、日报 1、
 * 周报 2、月报 3、计划 4。团队（groupinfo）、入口（entry）、汇报对象（user）和带过来的正文
 * （contentstr）原样交给写汇报页。收到 closelastpage 广播时关闭。
 */
public class ReportTypeActivity extends BaseWorkListActivity {
    /**
     * The array index is the report type passed on, so reordering the entries changes which type
     * number each label sends.
     */
    private static final String[] TYPES = {"通用汇报", "日报", "周报", "月报", "计划"};

    private String entry;
    private boolean fromgroup;
    private Group groupinfo;
    private SimpleUser user;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed in onDestroy before super.onDestroy, so each
        // registration has exactly one removal.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, new IntentFilter("org.lanvavo.dingoa.closelastpage"));
    }

    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void getExras() {
        entry = mIntent.getStringExtra("entry");
        fromgroup = mIntent.getBooleanExtra("fromgroup", false);
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        user = mIntent.getParcelableExtra("user");
    }

    @Override
    protected void setListener() {
        title.setText("汇报类型");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TYPES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ReportNewActivity.class);
                // position serves as both report_type and the title index. For example, tapping
                // the third row sends type 2 with title "周报".
                intent.putExtra("report_type", position);
                intent.putExtra("title", TYPES[position]);
                // entry defaults to "3" when the caller passed none.
                intent.putExtra("entry", entry == null ? "3" : entry);
                intent.putExtra("fromgroup", fromgroup);
                intent.putExtra("groupinfo", groupinfo);
                // Team id and name are only extracted when a group was passed, while groupinfo
                // itself is always put, possibly as null.
                if (groupinfo != null) {
                    intent.putExtra("workgroup_id", groupinfo.getGroup_id());
                    intent.putExtra("workgroup_name", groupinfo.getNickname());
                }
                if (user != null) {
                    intent.putExtra("user", user);
                }
                // contentstr is read from the launching intent at click time rather than stored in
                // getExras.
                intent.putExtra("contentstr", mIntent.getStringExtra("contentstr"));
                startActivity(intent);
            }
        });
        finishOnClick(back);
    }
}
