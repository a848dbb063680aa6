/*
 * Callbacks a payment handler uses to report the outcome and to show or hide a progress dialog
 * during payment.
 */
package org.lanvavo.dingoa.interface2;

/**
 * 支付宝/微信支付结果回调。
 */
public interface PayListener {
    void doWhenPaySuccess();

    void doWhenPayFailed();

    /** 支付结果确认中 */
    void doWhenPaying();

    /** 登录失效，需重新登录 */
    void dealWithLogoutClick();

    void showPayProgressDialog(String text);

    void cancelPayProgressDialog();
}
