/*
 * Publishes a team notice entirely from the device. submit checks title, content and team, builds
 * a GongGao whose id comes from the current time, stores it in the local notice table, sends it as
 * an ExMessageContent group message, and then sends two local broadcasts. getExras must run before
 * setListener, because setListener shows the groupname read there.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.entity.GongGao;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingoa.util.BaseUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import xtom.frame.util.ToastUtil;

/**
 * 发布团队公告（团队主页、群聊的公告插件、选团队页、记事转公告打开，extra "workgroup_id"、
 * "groupname"、"title"、"contentstr"）。公告和收到的公告一样以群消息发给团队群（ExMessageContent，
 * extra 中 category "1" 及 notice_id、create_uid、workgroup_id、title、content、create_nickname、
 * create_time，RongCloudEvent 按它存下收到的公告），自己这边存进本地公告表并广播 gonggao.send、
 * gg.change。代码中没有发布公告的接口，公告 id 取发布时间（秒）。
 */
public class SendGonggaoActivity extends BaseWorkFormActivity {
    private TextView groupText;
    private EditText titleEdit, contentEdit;
    /**
     * Both come only from the opening Intent and are never changed on this page.
     */
    private String workgroup_id, groupname;

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
        groupname = mIntent.getStringExtra("groupname");
    }

    @Override
    protected void findView() {
        super.findView();
        titleEdit = (EditText) findViewById(R.id.edit_title);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        groupText = (TextView) findViewById(R.id.row_1);
        // Only row_1 is used, to show the target team; the second row and the info line are
        // hidden.
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("公告");
        showSubmit("发布");
        titleEdit.setHint("公告标题");
        contentEdit.setHint("公告内容");
        titleEdit.setText(mIntent.getStringExtra("title"));
        contentEdit.setText(mIntent.getStringExtra("contentstr"));
        // With no team name the row is left blank rather than showing an empty "发布到：".
        groupText.setText(isNull(groupname) ? "" : "发布到：" + groupname);
        finishOnClick(back);
    }

    @Override
    protected void submit() {
        String ggtitle = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Checks run in order title, content, team, and the first failure only shows a toast and
        // leaves the form open.
        if (isNull(ggtitle)) {
            ToastUtil.showLongToast(mContext, "请输入公告标题");
            return;
        }
        if (isNull(content)) {
            ToastUtil.showLongToast(mContext, "请输入公告内容");
            return;
        }
        if (isNull(workgroup_id)) {
            ToastUtil.showLongToast(mContext, "没有选择团队");
            return;
        }
        User me = getUser_2();
        long now = System.currentTimeMillis();
        String create_time = BaseUtil.TransLongTimeAndDate(now);
        // The id is the send time in whole seconds, for example now = 5,250 ms gives id 5; the
        // same value goes out as notice_id so receivers store it under the same id.
        GongGao gg = new GongGao((int) (now / 1000), workgroup_id, me.getId(), ggtitle, content, me.getNickname(),
                create_time, "1", "1", now);
        // The local copy is written before the message is sent, so it is kept even when no RongIM
        // instance exists.
        GongGaoDBClient.get(mappContext, me.getId()).insert(gg, me.getId());

        JSONObject extra = new JSONObject();
        // Any JSONException is only printed, so the message can go out with whatever fields were
        // already put.
        try {
            extra.put("category", "1");
            extra.put("notice_id", gg.getid());
            extra.put("create_uid", me.getId());
            extra.put("workgroup_id", workgroup_id);
            extra.put("title", ggtitle);
            extra.put("content", content);
            extra.put("create_nickname", me.getNickname());
            extra.put("create_time", create_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (RongIM.getInstance() != null) {
            // The "[公告]" prefix plus title is used both as the message text and as the push text.
            ExMessageContent message = ExMessageContent.obtain("[公告]" + ggtitle, extra.toString());
            RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, workgroup_id, message,
                    "[公告]" + ggtitle, null, null, null);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        // Two broadcasts carry the same GongGao under different actions and extra keys, for
        // listeners on either action.
        broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingoa.gonggao.send").putExtra("gonggao", gg));
        broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingoa.gg.change").putExtra("gginfo", gg));
        ToastUtil.showLongToast(mContext, "公告已发布");
        finish();
    }
}
