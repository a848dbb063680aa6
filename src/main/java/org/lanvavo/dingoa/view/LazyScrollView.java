/*
 * ScrollView that passes every scroll change to one listener, then reports reaching the top or the
 * bottom of its single child. For each change, callbacks come in a fixed order: the raw positions,
 * then onScroll, then at most one of onTop or onBottom.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 报告滚动位置的 ScrollView：每次滚动回调 onScrollChanged 和 onScroll，滚到顶回调 onTop，滚到底回调 onBottom
 */
public class LazyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onBottom();

        void onTop();

        void onScroll();

        void onScrollChanged(LazyScrollView view, int x, int y, int oldx, int oldy);
    }

    private OnScrollListener onScrollListener;

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null) {
            return;
        }
        onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        onScrollListener.onScroll();
        // At offset 0 only onTop fires, so a child no taller than the view never reports onBottom.
        if (t <= 0) {
            onScrollListener.onTop();
        } else {
            View child = getChildAt(0);
            // Bottom is reached when the offset plus the view height covers the child height; for
            // example, height 800 with child 2000 at offset 1200. It fires on every change while
            // there, not just once.
            if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
                onScrollListener.onBottom();
            }
        }
    }
}
