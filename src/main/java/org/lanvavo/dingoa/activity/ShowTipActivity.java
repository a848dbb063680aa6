/*
 * Displays a fixed help text chosen by the type extra. Type 1, also the default when the extra is
 * missing, sets the approval title and text from string resources; any other type leaves the
 * layout's own texts. The page makes no requests, so all four network callbacks are empty.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;

import xtom.frame.net.NetRequest;

/**
 * 使用说明：按 type 显示一段说明（1 为审批类型页的审批说明）。
 */
public class ShowTipActivity extends BaseActivity {
    private ImageButton left;
    private TextView title;
    private TextView tip;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_showtip);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        // A missing extra falls back to 1, so the approval help is shown by default.
        type = mIntent.getIntExtra("type", 1);
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        tip = (TextView) findViewById(R.id.showtip_text);
    }

    @Override
    protected void setListener() {
        // Only type 1 is handled; other values keep whatever the layout defines.
        if (type == 1) {
            title.setText(R.string.showtip_approve_title);
            tip.setText(R.string.showtip_approve);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
