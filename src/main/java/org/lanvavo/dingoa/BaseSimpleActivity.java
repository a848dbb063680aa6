/*
 * Gives BaseActivity empty request hooks and result callbacks and makes back close the page, so
 * subclasses that only show content need no stubs.
 */
package org.lanvavo.dingoa;

import android.view.View;

import xtom.frame.net.NetRequest;

/**
 * 不处理 callBackForServerSucess / callBackForServerFailed 的页面的基类：返回键关闭页面，
 * 菜单键不处理，请求前后不做事。另有 finishOnClick，让标题栏的返回键关闭页面。
 */
public abstract class BaseSimpleActivity extends BaseActivity {

    /** 点击 view（标题栏的返回键）时关闭页面 */
    protected void finishOnClick(View view) {
        // The listener calls the activity's finish, so any clickable view can act as the back
        // button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // false leaves the menu key to the default handling.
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
