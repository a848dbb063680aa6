/*
 * Declares a single no-argument callback, onSendMessage, for share flows.
 */
package com.brirobex.share;

public interface DdShareCallBack {
    public void onSendMessage();
}
