/*
 * A dialog-styled activity that shows the text passed in the "message" extra and closes when its
 * OK button is tapped. A touch outside the dialog doesn't close it, so the user has to press the
 * button.
 */
package org.lanvavo.dingoa.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

/**
 * 打卡失败提示（对话框样式）：自动打卡服务没有页面，失败时用它显示原因（extra "message"），
 * 点“知道了”关闭。
 */
public class AttErrorDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_att_error_dialog);
        setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.att_error_message)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.att_error_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
