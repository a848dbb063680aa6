/*
 * Creates an OKR as one local work entry in the "sending" state. submit needs only the objective,
 * builds a single WorkList for the current user, stores it in WorkDBClient's sending table,
 * broadcasts it as newworksend, and opens OKRInfoActivity. That page finds the entry by the local
 * creation time passed as work_creattime.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.ToastUtil;

/**
 * 发起 OKR（团队主页、选团队页打开，extra "workgroup_id"、"entry"）：填目标和关键结果。
 * 代码中没有发 OKR 的接口，所以和发任务一样存为本地发送表（WorkDBClient）里一条“发送中”的
 * 工作（category "11"，目标存在 period_summary_name），广播 newworksend，再打开它的详情。
 */
public class SendOKRActivity extends BaseWorkFormActivity {
    private EditText objectiveEdit, resultEdit;
    private String workgroup_id;

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
    }

    @Override
    protected void findView() {
        super.findView();
        // The shared form's title field holds the objective and its content field holds the key
        // results; both rows and the info line are hidden.
        objectiveEdit = (EditText) findViewById(R.id.edit_title);
        resultEdit = (EditText) findViewById(R.id.edit_content);
        findViewById(R.id.row_1).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("OKR");
        showSubmit("发送");
        objectiveEdit.setHint("目标");
        resultEdit.setHint("关键结果");
        finishOnClick(back);
    }

    @Override
    protected void submit() {
        String objective = objectiveEdit.getText().toString().trim();
        String results = resultEdit.getText().toString().trim();
        // Only the objective is required, so the key results may be saved empty.
        if (isNull(objective)) {
            ToastUtil.showLongToast(mContext, "请输入目标");
            return;
        }
        User me = getUser_2();
        long now = System.currentTimeMillis();
        String create_time = BaseUtil.TransLongTimeAndDate(now);
        ArrayList<WorkList> works = new ArrayList<WorkList>();
        // A missing team id is stored as "" rather than null. The creator is also the doer, the
        // category is "11", the state is "sending", and the objective goes in the field the class
        // comment names.
        works.add(new WorkList(0, workgroup_id == null ? "" : workgroup_id, me.getId(), me.getNickname(), "0",
                create_time, "", "", "", results, "", me.getId(), me.getNickname(), create_time, "", 0, "sending",
                "0", create_time, "1", "0", 1, "11", 0, 0, "", "", now, 0, "", 0, "", objective, "", "", ""));
        WorkDBClient.get(mappContext, me.getId()).insert_sending(works, me.getId());
        Intent broadcast = new Intent("org.lanvavo.dingoa.newworksend");
        broadcast.putParcelableArrayListExtra("sendwork", works);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(broadcast);
        Intent intent = new Intent(mContext, OKRInfoActivity.class);
        // now is the key OKRInfoActivity uses to find this entry, so it must match the local
        // creation time stored in the WorkList.
        intent.putExtra("work_creattime", now);
        startActivity(intent);
        finish();
    }
}
