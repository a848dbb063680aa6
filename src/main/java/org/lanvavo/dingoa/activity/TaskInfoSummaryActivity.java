/*
 * Collects a summary or acceptance text for a task in the shared work form, hiding the title
 * field, the second row and the info block. It then saves the text locally as a pending work
 * record. A type of 200 switches every label to acceptance; any other value, including the default
 * 100, means a summary. The caller gets RESULT_OK only after the record is saved.
 */
package org.lanvavo.dingoa.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.NewWorkParam;

import xtom.frame.util.ToastUtil;

/**
 * 任务小结：执行人添加小结（extra "type" 100），发布人验收（200），"targetname" 为对方名字，
 * "work_id" 为任务 id。提交后返回 RESULT_OK，任务详情重新读取任务。
 * 代码中没有提交小结、验收的接口，所以内容和其他待发工作一样存在 NewWorkParam 里
 * （category 2 任务，workgroup_id 为任务 id，title 为“小结”或“验收”）。
 */
public class TaskInfoSummaryActivity extends BaseWorkFormActivity {
    private TextView target;
    private EditText contentEdit;
    private String work_id, targetname;
    private int type;

    @Override
    protected void getExras() {
        work_id = mIntent.getStringExtra("work_id");
        // Defaults to 100, so a missing type behaves as adding a summary.
        type = mIntent.getIntExtra("type", 100);
        targetname = mIntent.getStringExtra("targetname");
    }

    @Override
    protected void findView() {
        super.findView();
        contentEdit = (EditText) findViewById(R.id.edit_content);
        target = (TextView) findViewById(R.id.row_1);
        findViewById(R.id.edit_title).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        boolean check = type == 200;
        title.setText(check ? "验收" : "添加小结");
        showSubmit("提交");
        contentEdit.setHint(check ? "验收意见" : "小结内容");
        // The target line names the other party: the executor when accepting, the publisher when
        // summarising. Nothing is shown when no name was passed.
        target.setText(isNull(targetname) ? "" : (check ? "执行人：" : "发布人：") + targetname);
        finishOnClick(back);
    }

    @Override
    protected void submit() {
        boolean check = type == 200;
        // The content is trimmed, so input that is only whitespace counts as empty and is
        // rejected.
        String content = contentEdit.getText().toString().trim();
        if (isNull(content)) {
            ToastUtil.showLongToast(mContext, check ? "请输入验收意见" : "请输入小结内容");
            return;
        }
        NewWorkParam param = new NewWorkParam();
        // The current user's id must be numeric for parseInt to succeed.
        param.setMyuid(Integer.parseInt(getUser_2().getId()));
        param.setCategory(2);
        param.setWorkgroup_id(work_id);
        param.setTitle(check ? "验收" : "小结");
        param.setContent(content);
        // stopped 0 and the current time in milliseconds are set before save writes the record.
        param.setStopped(0);
        param.setLocal_create_time(System.currentTimeMillis());
        param.save();
        setResult(RESULT_OK);
        finish();
    }
}
