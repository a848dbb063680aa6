/*
 * Base for the file manager's screens: each instance is added to ActivityStack after
 * super.onCreate and removed after super.onDestroy, so the stack holds it only between those two
 * points.
 */
package com.brirobex.filemanager.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import xtom.frame.ActivityStack;

/**
 * 文件管理模块页面的基类：FragmentActivity（页面内用 Fragment 切换列表），与应用其他页面一样登记在
 * ActivityStack 中。
 */
public abstract class BaseActivity extends FragmentActivity {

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
