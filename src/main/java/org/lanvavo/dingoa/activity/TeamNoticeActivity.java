/*
 * Reuses the system notice screen for the workmate_notice conversation, with its own title string.
 * After the parent has loaded the list and cleared unread status, it resets the per-user counter
 * and sends the local read broadcast.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.lanvavo.dingoa.R;

import xtom.frame.util.PrefsUtil;

/**
 * 同事通知：列出 IM 系统会话 workmate_notice 的消息；打开即已读，清掉同事通知的未读数
 * （newfriend_unread_&lt;uid&gt;）并广播 org.lanvavo.dingoa.teammsg.read。
 */
public class TeamNoticeActivity extends SystemNoticeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The counter is reset only when a user is logged in, but the broadcast is sent either
        // way.
        if (getUser_2() != null)
            PrefsUtil.putInt2(mappContext, "newfriend_unread_" + getUser_2().getId(), 0);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(new Intent("org.lanvavo.dingoa.teammsg.read"));
    }

    @Override
    protected String getNoticeSender() {
        return "workmate_notice";
    }

    @Override
    protected int getNoticeTitle() {
        return R.string.team_notice_title;
    }
}
