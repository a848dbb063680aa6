/*
 * Two-button confirmation dialog built entirely in its constructor from the passed texts and
 * colours. Each button first dismisses the dialog, then calls the matching method of the listener
 * if one was given; with a null listener a button just closes the dialog.
 */
package com.brirobex.commonview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import xtom.frame.R;

/**
 * 两个按钮的确认对话框：点按钮先关闭对话框，再回调 sel_button_1 / sel_button_2
 */
public class CommonDialog extends Dialog {

    public interface ButtonListener {
        void sel_button_1();

        void sel_button_2();
    }

    /**
     * Adds no methods, so any ButtonListener behaves the same.
     */
    public interface OnSelectListener extends ButtonListener {
    }

    /**
     * @param msg         提示内容
     * @param tips        内容下方的小字，空时不显示
     * @param button1     左边按钮文字
     * @param button2     右边按钮文字
     * @param color1      左边按钮文字颜色
     * @param color2      右边按钮文字颜色
     * @param cancelable  能否用返回键或点外部关闭
     */
    public CommonDialog(Context context, String msg, String tips, String button1, String button2,
                        int color1, int color2, boolean cancelable, final ButtonListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_common_dialog);
        Window window = getWindow();
        if (window != null) {
            // A colour of 0 is fully transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // One flag governs both the back key and touches outside the window.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        ((TextView) findViewById(R.id.common_dialog_msg)).setText(msg);
        TextView tipsView = (TextView) findViewById(R.id.common_dialog_tips);
        // Tips are set and made visible only when non-empty; otherwise the view keeps whatever
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        }
        TextView b1 = (TextView) findViewById(R.id.common_dialog_button_1);
        TextView b2 = (TextView) findViewById(R.id.common_dialog_button_2);
        b1.setText(button1);
        b1.setTextColor(color1);
        b2.setText(button2);
        b2.setTextColor(color2);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the dialog is already closing if the callback
                // opens another screen or dialog.
                dismiss();
                if (listener != null) {
                    listener.sel_button_1();
                }
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.sel_button_2();
                }
            }
        });
    }
}
