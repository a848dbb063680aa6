/*
 * Builder-made wrapper around a PopupWindow. PopupWindowBuilder writes settings straight into a
 * private CustomPopWindow. create() then builds the PopupWindow from them, dims the host
 * activity's window if asked, and measures the content so getHeight works before the popup is
 * shown. The dim is undone in the dismiss listener, so the window is restored however the popup is
 * dismissed. Settings changed after create have no effect, because build reads them only there.
 */
package org.lanvavo.dingoa.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 用 PopupWindowBuilder 构建的弹窗：内容View、大小、是否可获焦点/点外部关闭，
 * 以及显示时是否把背后的窗口调暗（关闭后恢复）
 */
public class CustomPopWindow {

    private static final float DARK_ALPHA = 0.7f;

    private Context mContext;
    private View mContentView;
    /**
     * Defaults: wrap-content size, focusable, dismissed by outside touch, no dimming.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private boolean mBackgroundDark;
    private PopupWindow mPopupWindow;
    /**
     * Set only when dimming was applied to an Activity context and null otherwise, which is why
     * the dismiss listener checks it.
     */
    private Window mWindow;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    /**
     * 内容的测量高度（create 时已测量），用于在锚点上方显示
     */
    public int getHeight() {
        // Valid only after create. The value comes from that one measurement, so later changes to
        // the content are not reflected.
        return mPopupWindow.getContentView().getMeasuredHeight();
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        if (mPopupWindow != null) {
            // Before create there is no popup, and this does nothing.
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        }
        return this;
    }

    public void dissmiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private PopupWindow build() {
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Dimming is applied at build time, not at show time, so the window darkens as soon as
        // create() runs. A non-Activity context is never dimmed.
        if (mBackgroundDark && mContext instanceof Activity) {
            mWindow = ((Activity) mContext).getWindow();
            setWindowAlpha(DARK_ALPHA);
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mWindow != null) {
                    setWindowAlpha(1.0f);
                }
            }
        });
        // 先测量，调用者可以在显示前用 getHeight 计算位置
        int wSpec = mWidth == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A MATCH_PARENT width is measured at exactly the screen width (for example 1080 px), so
        // wrapping text gets its real height. Any other width, fixed or wrap, is measured
        // unconstrained. Height is always unconstrained, so getHeight reports the content's
        // natural height.
        mContentView.measure(wSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mPopupWindow;
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.alpha = alpha;
        mWindow.setAttributes(params);
    }

    public static class PopupWindowBuilder {
        private CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            // Must be set before create, because build passes it to the PopupWindow and measures
            // it.
            mCustomPopWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mCustomPopWindow.mBackgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            mCustomPopWindow.mOutsideTouchable = touchable;
            return this;
        }

        public CustomPopWindow create() {
            mCustomPopWindow.build();
            return mCustomPopWindow;
        }
    }
}
