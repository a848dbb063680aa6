/*
 * Shows an OKR's objective, poster, time and content from the local work table, reusing the
 * work-detail layout with its list hidden. The OKR is looked up by id first. When that finds
 * nothing, it is looked up by local creation time in the sending table, so an OKR still being sent
 * can also be shown. titleOf picks the displayed objective.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.WorkList;

/**
 * OKR 详情：按 OKR id（extra "okr_id"）从本地工作表读出，还在发送的按本地创建时间
 * （"work_creattime"）从发送表读出；显示目标、发起人、时间和内容。代码中没有 OKR 详情的接口。
 */
public class OKRInfoActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title, okrTitle, okrInfo, okrContent;
    private String okr_id;
    private long work_creattime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        okr_id = mIntent.getStringExtra("okr_id");
        work_creattime = mIntent.getLongExtra("work_creattime", 0);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        okrTitle = (TextView) findViewById(R.id.detail_title);
        okrInfo = (TextView) findViewById(R.id.detail_info);
        okrContent = (TextView) findViewById(R.id.detail_content);
        // The detail layout's list is hidden, since only this single record is shown.
        findViewById(R.id.listview).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("OKR详情");
        String uid = getUser_2().getId();
        WorkDBClient db = WorkDBClient.get(mappContext, uid);
        WorkList okr = null;
        // A null, empty or "0" id skips the id lookup.
        if (!isNull(okr_id) && !"0".equals(okr_id)) {
            okr = db.select(okr_id, uid);
        }
        // The creation-time lookup runs only when nothing was found by id and a non-zero time was
        // passed; with neither, the not-found text is shown.
        if (okr == null && work_creattime != 0) {
            okr = db.select_sending(work_creattime, uid);
        }
        if (okr == null) {
            okrTitle.setText("OKR不存在或已删除");
        } else {
            okrTitle.setText(titleOf(okr));
            // For example, poster A with time T while still sending shows "A  T  发送中"; other send
            // states add nothing.
            okrInfo.setText(okr.post_nickname + "  " + okr.create_time
                    + ("sending".equals(okr.sendsuccess) ? "  发送中" : ""));
            okrContent.setText(okr.content);
        }
        finishOnClick(back);
    }

    /** OKR 的目标（period_summary_name），没有时用内容 */
    static String titleOf(WorkList okr) {
        // A null or empty objective falls back to the content, which may itself be null.
        return okr.period_summary_name == null || okr.period_summary_name.length() == 0
                ? okr.content : okr.period_summary_name;
    }
}
