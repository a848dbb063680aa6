/*
 * Bottom-sheet menu with accept and reject choices that share one caller-supplied listener, plus a
 * cancel button that closes it. The listener must tell the two apart by view id and close the menu
 * itself if needed. Otherwise it follows DDPopupMenu's pattern: focusable, closed by an outside
 * tap, and shown only for an Activity context.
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
 * 底部弹出的接受 / 拒绝菜单；两项的 id 为 R.id.accept_win、R.id.reject_win，点击交给 listener
 */
public class DDPopupMenu_Accept {

    private Context mContext;
    private PopupWindow mPopupWindow;

    public DDPopupMenu_Accept(Context context, View.OnClickListener listener) {
        mContext = context;
        View root = LayoutInflater.from(context).inflate(R.layout.view_dd_popup_menu_accept, null);
        // Both choices go to the same listener, so it has to switch on the clicked view's id.
        root.findViewById(R.id.accept_win).setOnClickListener(listener);
        root.findViewById(R.id.reject_win).setOnClickListener(listener);
        root.findViewById(R.id.accept_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
            }
        });
        // Focusable with a transparent background and outside-touchable, so back or a tap outside
        // closes it.
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void show() {
        // Shows only for an Activity context, and repeated calls while showing are ignored.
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
