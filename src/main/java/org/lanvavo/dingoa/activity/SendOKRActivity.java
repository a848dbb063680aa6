package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 发起 OKR（团队主页、选团队页打开，extra "workgroup_id"、"entry"）：填目标和关键结果。
 * 代码中没有发 OKR 的接口，所以和发任务一样存为本地发送表（WorkDBClient）里一条“发送中”的
 * 工作（category "11"，目标存在 period_summary_name），广播 newworksend，再打开它的详情。
 */
public class SendOKRActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, right;
    private EditText objectiveEdit, resultEdit;
    private String workgroup_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_form);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (TextView) findViewById(R.id.txt_title_right);
        objectiveEdit = (EditText) findViewById(R.id.edit_title);
        resultEdit = (EditText) findViewById(R.id.edit_content);
        findViewById(R.id.row_1).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("OKR");
        right.setText("发送");
        right.setVisibility(View.VISIBLE);
        objectiveEdit.setHint("目标");
        resultEdit.setHint("关键结果");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String objective = objectiveEdit.getText().toString().trim();
        String results = resultEdit.getText().toString().trim();
        if (isNull(objective)) {
            ToastUtil.showLongToast(mContext, "请输入目标");
            return;
        }
        User me = getUser_2();
        long now = System.currentTimeMillis();
        String create_time = BaseUtil.TransLongTimeAndDate(now);
        ArrayList<WorkList> works = new ArrayList<WorkList>();
        works.add(new WorkList(0, workgroup_id == null ? "" : workgroup_id, me.getId(), me.getNickname(), "0",
                create_time, "", "", "", results, "", me.getId(), me.getNickname(), create_time, "", 0, "sending",
                "0", create_time, "1", "0", 1, "11", 0, 0, "", "", now, 0, "", 0, "", objective, "", "", ""));
        WorkDBClient.get(mappContext, me.getId()).insert_sending(works, me.getId());
        Intent broadcast = new Intent("org.lanvavo.dingoa.newworksend");
        broadcast.putExtra("sendwork", works);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(broadcast);
        Intent intent = new Intent(mContext, OKRInfoActivity.class);
        intent.putExtra("work_creattime", now);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }
}
