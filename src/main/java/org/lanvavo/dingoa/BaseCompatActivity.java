/*
 * Wires an AppCompat-based page into the shared request, token and dialog logic by forwarding each
 * request, result and failure callback to a lazily created BaseActivityHelper. The helper is given
 * super::getDataFromServer as its sender, so its checked sends reach the framework directly
 * instead of looping back through the override here. onCreate applies the status bar after super,
 * and onDestroy releases listeners and dialogs before super.
 */
package org.lanvavo.dingoa;

import android.os.Bundle;

import xtom.frame.XtomCompatActivity;
import xtom.frame.net.NetRequest;

/**
 * XtomCompatActivity（AppCompatActivity）上的页面基类，与 BaseFragmentActivity 相同（子类在
 * super.onCreate 之后调用 setContentView，可用 setSupportActionBar）。
 * 请求经登录令牌/OAuth 令牌检查后发送，结果按 status、error_code 分发到
 * callBackForServerSucess / callBackForServerFailed / callBackForServerData；
 * 公共方法见 BaseActivitySupport。
 */
public abstract class BaseCompatActivity extends XtomCompatActivity implements BaseActivitySupport {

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
        // The helper is created on first use, and every later call returns the same one, so parked
        // requests and dialogs stay in one place for the page.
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
        getBaseHelper().callBackForGetDataFailed();
        // The progress dialog is closed before the framework's own failure handling runs.
        super.callBackForGetDataFailed(type, requestId);
    }
}
