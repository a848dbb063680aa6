/*
 * Bottom share panel with three platform buttons, a cancel button and an optional extra button.
 * Sharing takes two steps: tapping a platform button records its name in sharepath and reports it
 * through OnShareBtnClickListener. The caller then calls share(...), which sends to that recorded
 * platform through OnekeyShare and closes the panel. show() and dissmiss() only act when the
 * window is in the opposite state, so repeated calls do nothing.
 */
package org.lanvavo.dingoa.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 底部弹出的分享面板：微信好友（Wechat）、朋友圈（WechatMoments）、QQ，另可加一个应用内分享按钮。
 * 点平台按钮回调 OnShareBtnClickListener.onShareBtnCLick(平台名)，调用者再调用 share(...) 分享到该平台
 */
public class SharePopWindowView {

    public interface OnShareBtnClickListener {
        void onShareBtnCLick(String sharepath);
    }

    protected Activity mActivity;
    private View parent;
    protected PopupWindow mPopupWindow;
    protected View root;
    private TextView titleView;
    private TextView otherView;
    private OnShareBtnClickListener onShareBtnClickListener;
    private PlatformActionListener actionListener;
    /**
     * Name of the last platform tapped; stays null until a platform button is pressed and is not
     * cleared after share, so a later share() reuses it.
     */
    private String sharepath;

    /**
     * @param parent 面板在这个View所在窗口的底部弹出
     */
    public SharePopWindowView(Activity activity, View parent) {
        mActivity = activity;
        this.parent = parent;
        // The panel layout is inflated without a parent because it becomes the PopupWindow's
        // content below.
        root = LayoutInflater.from(activity).inflate(R.layout.view_share_pop_window, null);
        titleView = (TextView) root.findViewById(R.id.share_pop_title);
        otherView = (TextView) root.findViewById(R.id.share_pop_other);
        bindPlatform(R.id.share_pop_wechat, "Wechat");
        bindPlatform(R.id.share_pop_moments, "WechatMoments");
        bindPlatform(R.id.share_pop_qq, "QQ");
        root.findViewById(R.id.share_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
        // The last argument makes the window focusable; together with the transparent background
        // and outside-touchable setting, a touch outside the panel closes it.
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Each button captures its own platform string; a tap records it before notifying the
     * listener, so share() called from the callback already sees the new value.
     */
    private void bindPlatform(int id, final String platform) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharepath = platform;
                if (onShareBtnClickListener != null) {
                    onShareBtnClickListener.onShareBtnCLick(platform);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setActionListener(PlatformActionListener listener) {
        actionListener = listener;
    }

    public void setOnShareBtnClickListener(OnShareBtnClickListener listener) {
        onShareBtnClickListener = listener;
    }

    public void setOnOtherBtnClickListener(View.OnClickListener listener) {
        otherView.setOnClickListener(listener);
    }

    /**
     * 应用内分享按钮的文字和图标
     */
    public void setOtherShareView(String name, int iconRes) {
        otherView.setText(name);
        // The icon is placed above the text (the second slot is the top drawable); passing 0 as
        // iconRes shows no icon.
        otherView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        otherView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the four-argument form with no image URL.
     */
    public void share(String title, String url, String content) {
        share(title, url, content, null);
    }

    /**
     * 分享到最近一次点击的平台，然后关闭面板
     */
    public void share(String title, String url, String content, String imageurl) {
        // If no platform was ever tapped, nothing is sent, but the panel is still dismissed.
        if (sharepath != null) {
            OnekeyShare oks = new OnekeyShare();
            oks.setPlatform(sharepath);
            oks.setTitle(title);
            oks.setTitleUrl(url);
            oks.setText(content);
            oks.setUrl(url);
            if (!TextUtils.isEmpty(imageurl)) {
                oks.setImageUrl(imageurl);
            }
            // Silent mode sends straight to the chosen platform; the result is reported to
            // actionListener, which may be null if never set.
            oks.setSilent(true);
            oks.setCallback(actionListener);
            oks.show(mActivity);
        }
        dissmiss();
    }

    public void show() {
        if (!mPopupWindow.isShowing()) {
            // Anchors to the root of the parent's window, or to the activity's decor view when no
            // parent was given; both lead to the same window's bottom edge.
            mPopupWindow.showAtLocation(parent != null ? parent.getRootView() : mActivity.getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    public void dissmiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
