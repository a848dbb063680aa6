/*
 * Shows one vote from the local vote table. While the vote is open, the user can pick one choice
 * and mark the vote as voted. setListener looks the vote up by id, falls back to its creation
 * time, and then fills the title, the info line and the choice list. addChoices and removeChoices
 * are public so the choice list can reach them, and they keep selected to at most one entry.
 * Voting only checks that something is selected, then writes the status and the current time.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.ChoiceAdapte;
import org.lanvavo.dingoa.db.VoteDBClient;
import org.lanvavo.dingoa.entity.Vote;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.ToastUtil;

/**
 * 投票详情：按投票 id（extra "vote_id"）或本地创建时间（"work_creattime"）从本地投票表
 * （VoteDBClient）读出，显示标题、发起人、状态和选项（投票内容每行一个选项），待投票时可以
 * 单选一项投票。代码中没有投票的接口，投票只把本地这条投票置为已投票（vote_status "1"）。
 */
public class TouPiaoActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title, voteTitle, voteInfo;
    private ListView listView;
    private Button voteBtn;
    private String vote_id;
    /**
     * 0 means no lookup by time is tried.
     */
    private long work_creattime;
    private Vote vote;
    private ArrayList<String> choices = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        vote_id = mIntent.getStringExtra("vote_id");
        work_creattime = mIntent.getLongExtra("work_creattime", 0);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        voteTitle = (TextView) findViewById(R.id.detail_title);
        voteInfo = (TextView) findViewById(R.id.detail_info);
        listView = (ListView) findViewById(R.id.listview);
        voteBtn = (Button) findViewById(R.id.detail_button);
        findViewById(R.id.detail_content).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("投票");
        String uid = getUser_2().getId();
        VoteDBClient db = VoteDBClient.get(mappContext, uid);
        // A non-numeric id is ignored, leaving vote null so the lookup by time can run.
        try {
            if (!isNull(vote_id)) {
                vote = db.selectone(Integer.parseInt(vote_id), uid);
            }
        } catch (NumberFormatException e) {
        }
        if (vote == null && work_creattime != 0) {
            vote = db.select_bytime(uid, work_creattime);
        }
        finishOnClick(back);
        // If neither lookup finds a row, only the not-found title is shown and no list or button
        // is set up. Back still works because finishOnClick has already run.
        if (vote == null) {
            voteTitle.setText("投票不存在或已删除");
            return;
        }
        voteTitle.setText(vote.getVote_title());
        voteInfo.setText(vote.getSender_name() + "  " + vote.getCreate_time() + "  " + statusText(vote.getVote_status()));
        if (!isNull(vote.getVote_content())) {
            // Each line of the content becomes one choice; for example, "Yes\nNo" gives two rows.
            choices.addAll(Arrays.asList(vote.getVote_content().split("\n")));
        }
        listView.setAdapter(new ChoiceAdapte(this, choices, 1, "1"));
        // Only status "0" shows the button; for any other status the button keeps the visibility
        // the layout gives it.
        if ("0".equals(vote.getVote_status())) {
            voteBtn.setVisibility(View.VISIBLE);
            voteBtn.setText("投票");
            voteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.isEmpty()) {
                        ToastUtil.showLongToast(mContext, "请选择选项");
                        return;
                    }
                    // Stores status "1" and the current time for this vote id. The in-memory vote
                    // keeps its old status, so the info line below is rebuilt with "1" passed
                    // directly.
                    VoteDBClient.get(mappContext, getUser_2().getId()).set_vote_status(vote.getId(), "1",
                            BaseUtil.getnowdaytimestr(), getUser_2().getId());
                    voteInfo.setText(vote.getSender_name() + "  " + vote.getCreate_time() + "  " + statusText("1"));
                    voteBtn.setVisibility(View.GONE);
                    ToastUtil.showLongToast(mContext, "已投票");
                }
            });
        }
    }

    /** 选中的选项（从 1 起的序号） */
    private ArrayList<String> selected = new ArrayList<String>();

    /** 选项列表勾选一项；单选时新的选择替换原来的 */
    public void addChoices(String choice) {
        selected.clear();
        selected.add(choice);
    }

    /**
     * Removing a choice that is not selected changes nothing.
     */
    public void removeChoices(String choice) {
        selected.remove(choice);
    }

    /** 与今日工作列表相同的投票状态文字 */
    static String statusText(String status) {
        // Any other value, including null, gives an empty string; calling equals on the literals
        // keeps a null status safe.
        if ("0".equals(status)) {
            return "待投票";
        } else if ("1".equals(status)) {
            return "已投票";
        } else if ("8".equals(status)) {
            return "已截止";
        } else if ("9".equals(status)) {
            return "已完成";
        }
        return "";
    }
}
