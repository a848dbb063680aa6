/*
 * Shows one announcement from the local announcement table, found by id among all of the user's
 * announcements or only those of one group. Everything happens in setListener. An unread
 * announcement is marked read, written back, and announced through two local broadcasts.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.entity.GongGao;

/**
 * 公告详情：按公告 id（extra "id"，int）和团队（"groupid"）从本地公告表读出，显示标题、发布人、
 * 时间和内容。未读的公告打开后记为已读，并广播 gg.read（ggid）与 gonggao.read（workgroup_id），
 * 群聊顶部的公告条和团队主页的未读数据此更新。
 */
public class GongGaoInfoActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title, ggTitle, ggInfo, ggContent;
    private int id;
    private String groupid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        // A missing id defaults to 0.
        id = mIntent.getIntExtra("id", 0);
        groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        ggTitle = (TextView) findViewById(R.id.detail_title);
        ggInfo = (TextView) findViewById(R.id.detail_info);
        ggContent = (TextView) findViewById(R.id.detail_content);
        findViewById(R.id.listview).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("公告详情");
        finishOnClick(back);
        String uid = getUser_2().getId();
        GongGaoDBClient db = GongGaoDBClient.get(mappContext, uid);
        // With no group id, the search covers all of the user's announcements.
        ArrayList<GongGao> list = isNull(groupid) ? db.select(uid) : db.selectbygroup(uid, groupid);
        GongGao gg = null;
        // The loop does not stop at the first match, so if ids repeat, the last match is the one
        // shown.
        for (GongGao item : list) {
            if (item.getid() == id) {
                gg = item;
            }
        }
        // When nothing matches, the message appears in the title area and nothing is marked read.
        if (gg == null) {
            ggTitle.setText("公告不存在或已删除");
            return;
        }
        ggTitle.setText(gg.gettitle());
        ggInfo.setText(gg.getcreate_nickname() + "  " + gg.getcreate_time());
        ggContent.setText(gg.getcontent());
        // Only "0" counts as unread, so reopening a read announcement sends no broadcasts.
        if ("0".equals(gg.getis_read())) {
            gg.setis_read("1");
            // The changed record is handed to db.insert so the read flag is stored before any
            // listener is told.
            db.insert(gg, uid);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
            broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingoa.gg.read").putExtra("ggid", id));
            broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingoa.gonggao.read").putExtra("workgroup_id", gg.getworkgroup_id()));
        }
    }
}
