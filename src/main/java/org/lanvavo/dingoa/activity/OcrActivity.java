/*
 * Shows a card-scan screen whose only action is switching to manual entry. The button opens the
 * customer page through CRMActivity.startAction with the add-customer title. It passes on the
 * group, category and count_before received in the intent, then closes this screen.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.crm.CRMActivity;
import org.lanvavo.dingoa.entity.Group;

/**
 * 扫名片添加客户。识别名片要用相机和第三方的名片识别服务，这里都没有，所以只提示不能识别，
 * 并可改为手动添加（打开客户页，带上 category 和 count_before，与手动添加的入口相同）。
 */
public class OcrActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private Button handBtn;
    private String category;
    private Group groupinfo;
    private int count_before;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ocr);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        category = mIntent.getStringExtra("category");
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        // count_before is 1 when the caller does not pass it.
        count_before = mIntent.getIntExtra("count_before", 1);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        handBtn = (Button) findViewById(R.id.ocr_hand);
    }

    @Override
    protected void setListener() {
        title.setText("扫名片");
        finishOnClick(back);
        handBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string and "1" are fixed arguments, the same ones the manual add entry
                // passes.
                CRMActivity.startAction(mContext, groupinfo, getResources().getString(R.string.add_customer),
                        "", "1", category, count_before);
                // Finishing here means that pressing back on the customer page skips this screen.
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
