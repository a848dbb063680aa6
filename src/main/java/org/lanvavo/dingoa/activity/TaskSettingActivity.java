/*
 * Shows a read-only summary of the task passed in the intent, plus an editable end time. It reuses
 * the work form with the content field, the second row and the info block hidden. Mode 3 only
 * changes the title to extension; saving works the same in both modes. Saving looks the task up
 * again in the local work table by id and writes the new end time there; if the task is not found,
 * nothing is written but the saved toast still appears.
 */
package org.lanvavo.dingoa.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.Ccpersion;
import org.lanvavo.dingoa.entity.WorkDetail;
import org.lanvavo.dingoa.entity.WorkList;

import xtom.frame.util.ToastUtil;

/**
 * 任务设置（extra "mode" 1）与发布人延期（3）：显示任务（"work_detail"）的执行人、开始与截止
 * 时间、重复、汇报周期和抄送人（"ccpersions"），可以改截止时间。
 * 代码中没有修改任务的接口，新的截止时间只改本地工作表（WorkDBClient）里的这条任务。
 */
public class TaskSettingActivity extends BaseWorkFormActivity {
    private TextView infoText;
    private EditText endEdit;
    private WorkDetail work_detail;
    private ArrayList<Ccpersion> ccpersions;
    private int mode;

    @Override
    protected void getExras() {
        work_detail = mIntent.getParcelableExtra("work_detail");
        ccpersions = mIntent.getParcelableArrayListExtra("ccpersions");
        // Any mode other than 3 is shown as task settings; the default is 1.
        mode = mIntent.getIntExtra("mode", 1);
    }

    @Override
    protected void findView() {
        super.findView();
        endEdit = (EditText) findViewById(R.id.edit_title);
        infoText = (TextView) findViewById(R.id.row_1);
        findViewById(R.id.edit_content).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText(mode == 3 ? "延期" : "任务设置");
        showSubmit("保存");
        endEdit.setHint("截止时间 yyyy-MM-dd HH:mm:ss");
        // Without work_detail, the field stays empty and no summary is shown; saving still only
        // checks that the field is not blank.
        if (work_detail != null) {
            endEdit.setText(work_detail.getend_time());
            StringBuilder sb = new StringBuilder();
            sb.append("执行人：").append(nonNull(work_detail.getdo_nickname()));
            sb.append("\n开始时间：").append(nonNull(work_detail.getBegin_time()));
            sb.append("\n截止时间：").append(nonNull(work_detail.getend_time()));
            sb.append("\n重复：").append(nonNull(work_detail.getrepeat_name()));
            sb.append("\n汇报：").append(nonNull(work_detail.getPeriod_schedule_name()));
            sb.append("\n抄送：");
            if (ccpersions != null) {
                for (int i = 0; i < ccpersions.size(); i++) {
                    // Names are joined with "、": A, B and C give A、B、C. A null or empty list
                    // leaves the CC line blank after its label.
                    sb.append(i == 0 ? "" : "、").append(ccpersions.get(i).getNickname());
                }
            }
            infoText.setText(sb.toString());
        }
        finishOnClick(back);
    }

    /**
     * Keeps missing values from showing up as the word null in the summary.
     */
    private String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void submit() {
        String end_time = endEdit.getText().toString().trim();
        // The end time is only checked for being non-blank; its format is not parsed.
        if (isNull(end_time)) {
            ToastUtil.showLongToast(mContext, "请输入截止时间");
            return;
        }
        if (work_detail != null && !isNull(work_detail.getId())) {
            String uid = getUser_2().getId();
            WorkDBClient db = WorkDBClient.get(mappContext, uid);
            WorkList work = db.select(work_detail.getId(), uid);
            if (work != null) {
                // Only end_time changes on the stored row; all other fields keep their local
                // values.
                work.end_time = end_time;
                db.update(work, uid);
            }
        }
        ToastUtil.showLongToast(mContext, "已保存");
        finish();
    }
}
