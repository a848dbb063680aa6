/*
 * Works around adjustResize having no effect in full-screen windows: while the soft keyboard is
 * up, it shrinks the activity's root content view to the visible window area. getInstance builds a
 * new object on every call. init has to run once the content frame has a child. It then registers
 * a global-layout listener, so resizeIfNeeded runs on every layout pass for as long as the view
 * tree lives.
 */
package org.lanvavo.dingoa.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（或沉浸状态栏）页面中 adjustResize 不起作用：监听布局变化，软键盘弹出时把内容视图的高度
 * 缩到可见区域，收起时恢复，使底部输入框不被键盘挡住。
 */
public class KeyBoardListener {
    private final Activity activity;
    private View content;
    /**
     * Bottom edge of the visible frame seen on the previous pass. It starts at 0, so the first
     * pass always goes on to measure.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams layoutParams;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        FrameLayout contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
        // With no content child, or with params other than FrameLayout's, init returns without
        // registering anything, and resizing never happens.
        if (contentFrame == null || contentFrame.getChildCount() == 0) {
            return;
        }
        content = contentFrame.getChildAt(0);
        if (!(content.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        layoutParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeIfNeeded();
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void resizeIfNeeded() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        // The frame's bottom coordinate is used as the height the content may occupy.
        int visibleHeight = r.bottom;
        // requestLayout below triggers another layout pass and so another call here. This equality
        // check ends that chain once the visible height stops changing.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        int hidden = fullHeight - visibleHeight;
        // The keyboard counts as shown when more than a quarter of the root height is covered.
        // Example: root 1920, visible bottom 1100 gives hidden 820 > 480, so the height becomes
        // 1100. Visible bottom 1920 gives hidden 0, so MATCH_PARENT is restored.
        if (hidden > fullHeight / 4) {
            // 键盘弹出
            layoutParams.height = visibleHeight;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
        lastVisibleHeight = visibleHeight;
    }
}
