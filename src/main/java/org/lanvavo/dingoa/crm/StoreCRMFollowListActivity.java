/*
 * Opens the CRM customer list for the widget's customer reminder and reloads it when a follow-up
 * is written. onCreate fills in the missing start extras, then registers a local broadcast
 * receiver, which onDestroy unregisters.
 */
package org.lanvavo.dingoa.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;

import xtom.frame.util.PrefsUtil;

/**
 * 客户跟踪（桌面小部件的客户提醒打开，不带参数）：CRM 的客户列表页（type "2"），有公司时为公司客户，
 * 否则为我的客户，与小部件服务打开客户页时的选择相同。写跟进的页面发出 crm.followup.fresh 时重新载入。
 */
public class StoreCRMFollowListActivity extends CRMActivity {
    private BroadcastReceiver freshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Only an intent without type is filled in, so a start that already carries the extras
        // keeps them.
        if (!intent.hasExtra("type")) {
            // A null company picks the person category and the customer_mine title.
            Group company = GroupListDBClient.get(this).getCompany(PrefsUtil.getString2(this, "userId"));
            intent.putExtra("groupinfo", company);
            intent.putExtra("category", company != null ? "company" : "person");
            intent.putExtra("title", getResources().getString(company != null ? R.string.customer_company : R.string.customer_mine));
            intent.putExtra("entry", "1");
            intent.putExtra("type", "2");
            intent.putExtra("has_bottom_line", false);
        }
        // The extras are written first so they are already on the intent when super.onCreate runs.
        super.onCreate(savedInstanceState);
        freshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action reloads the page; its extras are not read.
                reloadUrl();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(freshReceiver,
                new IntentFilter("org.lanvavo.dingoa.crm.followup.fresh"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(freshReceiver);
        super.onDestroy();
    }
}
