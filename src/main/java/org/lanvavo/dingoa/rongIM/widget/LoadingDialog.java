/*
 * Dialog without a title that uses the chat_loading_dialog layout. Touches outside it do not close
 * it, but the back key still can, because the dialog stays cancelable.
 */
package org.lanvavo.dingoa.rongIM.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import org.lanvavo.dingoa.R;

/**
 * 连接聊天服务器时显示的等待框。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
