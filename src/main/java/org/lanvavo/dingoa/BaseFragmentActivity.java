/*
 * Routes status bar setup, token handling, server requests and their results through one
 * BaseActivityHelper, created on first use and released in onDestroy.
 */
package org.lanvavo.dingoa;

import android.os.Bundle;

import xtom.frame.XtomFragmentActivity;
import xtom.frame.net.NetRequest;

/**
 * XtomFragmentActivity 上的页面基类（子类在 super.onCreate 之前调用 setContentView）。
 * 请求经登录令牌/OAuth 令牌检查后发送，结果按 status、error_code 分发到
 * callBackForServerSucess / callBackForServerFailed / callBackForServerData；
 * 公共方法见 BaseActivitySupport。BaseFragment 的对话框方法转到这里。
 */
public abstract class BaseFragmentActivity extends XtomFragmentActivity implements BaseActivitySupport {

    private BaseActivityHelper baseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
    }

    /** 状态栏样式，子类可重写 */
    protected void setStatusBar() {
        getBaseHelper().setStatusBar();
    }

    @Override
    protected void onDestroy() {
        getBaseHelper().release();
        super.onDestroy();
    }

    @Override
    public DingdingApplication getApplicationContext() {
        return (DingdingApplication) super.getApplicationContext();
    }

    @Override
    public BaseActivityHelper getBaseHelper() {
        // The helper is given the parent class's getDataFromServer, not this class's override,
        // because the override forwards back to the helper; passing the override would make each
        // request call itself in a loop.
        if (baseHelper == null)
            baseHelper = new BaseActivityHelper(this, super::getDataFromServer);
        return baseHelper;
    }

    @Override
    protected void addTokenManager() {
        getBaseHelper().addTokenManager();
    }

    @Override
    public void getDataFromServer(NetRequest request) {
        getBaseHelper().getDataFromServer(request);
    }

    @Override
    protected void callBackForGetDataSuccess(NetRequest request, Object data) {
        getBaseHelper().callBackForGetDataSuccess(request, data);
    }

    @Override
    protected void callBackForGetDataFailed(int type, int requestId) {
        // The helper reacts first, then the parent class runs its own failure handling with the
        // type and request id.
        getBaseHelper().callBackForGetDataFailed();
        super.callBackForGetDataFailed(type, requestId);
    }
}
