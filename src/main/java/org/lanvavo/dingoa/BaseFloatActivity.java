/*
 * Registers each floating page in ActivityStack when it is created and removes it when it is
 * destroyed, so stack-wide operations reach it like any other page.
 */
package org.lanvavo.dingoa;

import android.app.Activity;
import android.os.Bundle;

import xtom.frame.ActivityStack;

/**
 * 浮在其他页面之上的页面（图片预览）的基类：普通 Activity，与其他页面一样登记在 ActivityStack 中。
 */
public abstract class BaseFloatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
