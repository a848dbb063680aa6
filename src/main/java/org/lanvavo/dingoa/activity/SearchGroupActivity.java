/*
 * Takes a numeric team code from an input field and opens GroupPageActivity2 for it, with "搜索团队号"
 * as the source label. The search runs from the button or from the keyboard's search action, and
 * this page stays open afterwards.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;

import xtom.frame.util.ToastUtil;

/**
 * 按团队号查找团队：输入团队号后打开该团队的预览页（GroupPageActivity2 按团队号取团队信息，可申请加入）。
 */
public class SearchGroupActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private EditText codeEdit;
    private Button searchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchgroup);
        super.onCreate(savedInstanceState);
    }

    private void search() {
        String code = codeEdit.getText().toString().trim();
        // The code is trimmed first, then only all-digit codes pass. For example, "1024" opens the
        // preview, while "", "10a" or "1 2" show a toast instead.
        if (isNull(code) || !code.matches("\\d+")) {
            ToastUtil.showLongToast(mappContext, "请输入团队号");
            return;
        }
        Intent intent = new Intent(mContext, GroupPageActivity2.class);
        intent.putExtra("groupcode", code);
        intent.putExtra("fromstr", "搜索团队号");
        startActivity(intent);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        codeEdit = (EditText) findViewById(R.id.searchgroup_code);
        searchBtn = (Button) findViewById(R.id.searchgroup_search);
    }

    @Override
    protected void setListener() {
        title.setText("搜索团队");
        finishOnClick(back);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed. Returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
