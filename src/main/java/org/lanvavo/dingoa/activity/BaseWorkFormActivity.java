/*
 * Supplies the shared title bar and location handling for form pages. Subclasses extend findView
 * for their own fields, call showSubmit to turn the right title button into a submit button, and
 * call locate when they need a position. The receiver registered by locate stays registered until
 * onDestroy.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;

/**
 * 标题栏加表单的页面的骨架（activity_work_form）：标题栏（返回键、标题、右键），下面两个输入框
 * （edit_title、edit_content）、两行文字（row_1、row_2）和一行说明（form_info），子类找出用到的、
 * 隐去不用的。标题栏右键是提交键：showSubmit 显示它，点击时调用 submit。要当前位置的页面调 locate，
 * 定位结果到了调用 showPosition。
 */
public abstract class BaseWorkFormActivity extends BaseSimpleActivity {
    protected ImageButton back;
    protected TextView title, right;
    /**
     * Assigned only in locate. A null value means no receiver was registered, which onDestroy
     * checks before unregistering.
     */
    private BroadcastReceiver locationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is fixed here, so subclasses fill in and hide parts of it rather than
        // supplying their own.
        setContentView(R.layout.activity_work_form);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (TextView) findViewById(R.id.txt_title_right);
    }

    /** 标题栏右键显示 text，点击时调用 submit */
    protected void showSubmit(String text) {
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** 标题栏右键：检查并提交表单 */
    protected abstract void submit();

    /** 开始定位，定位结果（org.lanvavo.dingoa.location）到了调用 showPosition */
    protected void locate() {
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showPosition();
            }
        };
        // The receiver is registered before the location request starts, so a result broadcast
        // straight away is not missed.
        registerReceiver(locationReceiver, new IntentFilter("org.lanvavo.dingoa.location"));
        getApplicationContext().nowgetlocation();
    }

    /** 显示最近一次定位（调 locate 的页面实现） */
    protected void showPosition() {
    }

    @Override
    protected void onDestroy() {
        // The guard is needed because Android throws IllegalArgumentException when unregistering a
        // receiver that was never registered, which is the case on pages that never call locate.
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
        super.onDestroy();
    }
}
