/*
 * Creates a vote locally and opens it. submit cleans the choice lines into one newline-separated
 * string, requires a title and at least two choices, and stores a Vote with a negative id in
 * VoteDBClient. Only when that insert succeeds does it wrap the vote in a WorkList for the
 * newworksend broadcast and open TouPiaoActivity with the vote id and creation time.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.VoteDBClient;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.Vote;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.ToastUtil;

/**
 * 发起投票（团队主页、选团队页打开，extra "workgroup_id"、"entry"）：填标题和选项（每行一个）。
 * 代码中没有发投票的接口，所以投票存在本地投票表（VoteDBClient）：待投票（vote_status "0"），
 * 选项存在投票内容里，id 取本地创建时间（秒）的负数，与服务器的 id 分开；再打开它的详情。
 */
public class SendTouPiaoActivity extends BaseWorkFormActivity {
    private EditText titleEdit, choicesEdit;
    private String workgroup_id;

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
    }

    @Override
    protected void findView() {
        super.findView();
        titleEdit = (EditText) findViewById(R.id.edit_title);
        choicesEdit = (EditText) findViewById(R.id.edit_content);
        // Both member rows are hidden; the info line stays and shows the two-choice rule.
        findViewById(R.id.row_1).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("投票");
        showSubmit("发起");
        titleEdit.setHint("投票标题");
        choicesEdit.setHint("选项，每行一个");
        ((TextView) findViewById(R.id.form_info)).setText("至少两个选项");
        finishOnClick(back);
    }

    @Override
    protected void submit() {
        String voteTitle = titleEdit.getText().toString().trim();
        StringBuilder choices = new StringBuilder();
        int num = 0;
        // Each line is trimmed and blank lines are dropped, for example "A\n\n B \nC" becomes
        // "A\nB\nC" with num = 3.
        for (String line : choicesEdit.getText().toString().split("\n")) {
            if (line.trim().length() > 0) {
                choices.append(num == 0 ? "" : "\n").append(line.trim());
                num++;
            }
        }
        // The title is checked before the choice count, so a form missing both reports the title
        // first.
        if (isNull(voteTitle)) {
            ToastUtil.showLongToast(mContext, "请输入投票标题");
            return;
        }
        if (num < 2) {
            ToastUtil.showLongToast(mContext, "至少两个选项");
            return;
        }
        User me = getUser_2();
        long now = System.currentTimeMillis();
        String create_time = BaseUtil.TransLongTimeAndDate(now);
        // The id is the negated creation time in whole seconds, for example now = 7,900 ms gives
        // -7, which keeps it below zero.
        Vote vote = new Vote(-(int) (now / 1000), me.getId(), me.getNickname(), "0", voteTitle, choices.toString(),
                create_time, create_time, 0, "", "");
        vote.local_create_time = now;
        // When the insert fails, the page stays open with a toast and nothing is broadcast or
        // opened.
        if (!VoteDBClient.get(mappContext, me.getId()).insert(vote, me.getId())) {
            ToastUtil.showLongToast(mContext, "保存失败");
            return;
        }
        ArrayList<WorkList> works = new ArrayList<WorkList>();
        WorkList work = new WorkList(vote, me.getId());
        // The team id is set on the WorkList only and is not stored in the Vote.
        work.workgroup_id = workgroup_id;
        works.add(work);
        Intent broadcast = new Intent("org.lanvavo.dingoa.newworksend");
        broadcast.putParcelableArrayListExtra("sendwork", works);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(broadcast);
        Intent intent = new Intent(mContext, TouPiaoActivity.class);
        // The detail page gets the negative id as text, for example "-7", together with the
        // creation time.
        intent.putExtra("vote_id", String.valueOf(vote.getId()));
        intent.putExtra("work_creattime", now);
        startActivity(intent);
        finish();
    }
}
