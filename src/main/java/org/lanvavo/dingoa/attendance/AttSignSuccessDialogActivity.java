/*
 * Shows a check-in success message in the same dialog layout the error dialog uses. startAction
 * packs the time, caption, status and point type into extras, and onCreate turns them into one
 * text.
 */
package org.lanvavo.dingoa.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

/**
 * 打卡成功提示（对话框样式）：自动打卡服务打卡成功后打开，显示打卡时间、考勤名称、上班或下班
 * （打卡点类型 "0" 上班、"1" 下班）和结果（signStatus 1 正常、2 迟到、3 早退），点“知道了”关闭。
 */
public class AttSignSuccessDialogActivity extends Activity {

    public static void startAction(Context context, String time, String caption, int signStatus, String type) {
        Intent intent = new Intent(context, AttSignSuccessDialogActivity.class);
        intent.putExtra("time", time);
        intent.putExtra("caption", caption);
        intent.putExtra("sign_status", signStatus);
        intent.putExtra("type", type);
        // NEW_TASK is needed when the context is not an Activity, such as a service. Without it,
        // starting an activity from such a context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_att_error_dialog);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // A type other than "0" or "1", or a missing one, leaves the prefix empty.
        String kind = "0".equals(type) ? "上班" : "1".equals(type) ? "下班" : "";
        // A missing extra defaults to 1. Any value other than 2 or 3 shows normal.
        int status = intent.getIntExtra("sign_status", 1);
        String result = status == 2 ? "迟到" : status == 3 ? "早退" : "正常";
        // Type "0", status 2 and caption "Main office" give "上班打卡成功 <time>\nMain office  迟到". A
        // null caption drops both the caption and its two spaces.
        String caption = intent.getStringExtra("caption");
        ((TextView) findViewById(R.id.att_error_message)).setText(kind + "打卡成功 " + intent.getStringExtra("time")
                + "\n" + (caption == null ? "" : caption + "  ") + result);
        findViewById(R.id.att_error_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
