/*
 * Bottom-sheet menu with two buttons wired by the caller and a cancel button that closes it. The
 * popup is focusable, outside-touchable and has a background, so an outside tap also closes it.
 * show works only with an Activity context, because it anchors to that activity's decor view;
 * otherwise it does nothing. The two buttons' listeners do not close the menu on their own.
 */
package org.lanvavo.dingoa.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.lanvavo.dingoa.R;

/**
 * 底部弹出的两项菜单（拍照 / 从相册选择 / 取消），两项的点击由调用者设置
 */
public class DDPopupMenu {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private View bt1;
    private View bt2;

    public DDPopupMenu(Context context) {
        mContext = context;
        View root = LayoutInflater.from(context).inflate(R.layout.view_dd_popup_menu, null);
        bt1 = root.findViewById(R.id.dd_popup_bt1);
        bt2 = root.findViewById(R.id.dd_popup_bt2);
        root.findViewById(R.id.dd_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
            }
        });
        // The final true makes the popup focusable, so it receives key events such as back.
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Replaces any earlier listener on bt1. Clicking bt1 does not dismiss the menu unless the
     * listener calls dimiss.
     */
    public void setbt1lisner(View.OnClickListener listener) {
        bt1.setOnClickListener(listener);
    }

    public void setbt2lisner(View.OnClickListener listener) {
        bt2.setOnClickListener(listener);
    }

    public void show() {
        // Non-Activity contexts skip showing silently, and a call while already showing is
        // ignored.
        if (mContext instanceof Activity && !mPopupWindow.isShowing()) {
            View parent = ((Activity) mContext).getWindow().getDecorView();
            mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dimiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
