package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.NewWorkParam;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 任务小结：执行人添加小结（extra "type" 100），发布人验收（200），"targetname" 为对方名字，
 * "work_id" 为任务 id。提交后返回 RESULT_OK，任务详情重新读取任务。
 * 代码中没有提交小结、验收的接口，所以内容和其他待发工作一样存在 NewWorkParam 里
 * （category 2 任务，workgroup_id 为任务 id，title 为“小结”或“验收”）。
 */
public class TaskInfoSummaryActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, right, target;
    private EditText contentEdit;
    private String work_id, targetname;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_form);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        work_id = mIntent.getStringExtra("work_id");
        type = mIntent.getIntExtra("type", 100);
        targetname = mIntent.getStringExtra("targetname");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (TextView) findViewById(R.id.txt_title_right);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        target = (TextView) findViewById(R.id.row_1);
        findViewById(R.id.edit_title).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        final boolean check = type == 200;
        title.setText(check ? "验收" : "添加小结");
        right.setText("提交");
        right.setVisibility(View.VISIBLE);
        contentEdit.setHint(check ? "验收意见" : "小结内容");
        target.setText(isNull(targetname) ? "" : (check ? "执行人：" : "发布人：") + targetname);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                if (isNull(content)) {
                    ToastUtil.showLongToast(mContext, check ? "请输入验收意见" : "请输入小结内容");
                    return;
                }
                NewWorkParam param = new NewWorkParam();
                param.setMyuid(Integer.parseInt(getUser_2().getId()));
                param.setCategory(2);
                param.setWorkgroup_id(work_id);
                param.setTitle(check ? "验收" : "小结");
                param.setContent(content);
                param.setStopped(0);
                param.setLocal_create_time(System.currentTimeMillis());
                param.save();
                setResult(RESULT_OK);
                finish();
            }
        });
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
