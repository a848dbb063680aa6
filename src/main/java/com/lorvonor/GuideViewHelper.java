/*
 * Collects the target, decoration, shape, padding, offsets and flags through chained setters; show
 * then builds a GuideView over the Activity's decor view. The highlight rectangle is computed only
 * at show time, so a target View must already be laid out by then. Taps go to the listener's
 * areaClick and, with setDismissOnTouch, close the overlay. dismiss detaches the overlay and then
 * calls the listener's dismiss. One helper shows at most one overlay at a time.
 */
package com.lorvonor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导层的构建与显示：给一个View（或一块窗口区域）加高亮和说明视图，盖在当前Activity上
 */
public class GuideViewHelper {

    private final Activity activity;
    private View targetView;
    private HighlightRect targetRect;
    private Decoration decoration;
    private Shape shape = Shape.Rectangle;
    private int padding;
    private int offsetX;
    private int offsetY;
    private boolean highlightClickable;
    private boolean dismissOnTouch;
    private GuideView.OnGuideListener listener;
    private GuideView guideView;

    public GuideViewHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The View and rect targets exclude each other: setting one clears the other.
     */
    public GuideViewHelper addHighlight(View target, Decoration decoration) {
        this.targetView = target;
        this.targetRect = null;
        this.decoration = decoration;
        return this;
    }

    public GuideViewHelper addHighlight(HighlightRect rect, Decoration decoration) {
        this.targetRect = rect;
        this.targetView = null;
        this.decoration = decoration;
        return this;
    }

    public GuideViewHelper setShape(Shape shape) {
        this.shape = shape;
        return this;
    }

    /**
     * 高亮区域向四周扩大 px
     */
    public GuideViewHelper setPadding(int px) {
        this.padding = px;
        return this;
    }

    public GuideViewHelper setOffsetX(int px) {
        this.offsetX = px;
        return this;
    }

    public GuideViewHelper setOffsetY(int px) {
        this.offsetY = px;
        return this;
    }

    /**
     * 点在高亮区域内时回调 areaClick(true)
     */
    public GuideViewHelper setHighlightClickable() {
        this.highlightClickable = true;
        return this;
    }

    /**
     * 点击引导层任意位置即关闭
     */
    public GuideViewHelper setDismissOnTouch() {
        this.dismissOnTouch = true;
        return this;
    }

    public GuideViewHelper setOnGuideListener(GuideView.OnGuideListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 计算高亮区域：View 取其在窗口中的位置和大小，再加上 padding 和偏移
     */
    HighlightRect computeRect() {
        // Pixel example: a view at (100,200), 80x40, with padding 10 and offsetX 5 gives left 95,
        // top 190, width 100, height 60; a given rect is copied first, so the caller's object
        // keeps its values.
        HighlightRect rect;
        if (targetView != null) {
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            rect = new HighlightRect();
            rect.left = location[0];
            rect.top = location[1];
            // getWidth and getHeight are 0 before layout, which would leave only the padding as
            // the hole.
            rect.width = targetView.getWidth();
            rect.height = targetView.getHeight();
        } else if (targetRect != null) {
            rect = targetRect.copy();
        } else {
            // No target: show still covers the screen, with no hole and no decoration.
            return null;
        }
        rect.left += offsetX - padding;
        rect.top += offsetY - padding;
        rect.width += padding * 2;
        rect.height += padding * 2;
        return rect;
    }

    public void show() {
        // Does nothing for a missing or finishing Activity, or while an overlay from this helper
        // is still attached.
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        HighlightRect rect = computeRect();
        guideView = new GuideView(activity);
        guideView.setHighlight(rect, shape);
        guideView.setHighlightClickable(highlightClickable);
        guideView.setOnTapListener(new GuideView.OnTapListener() {
            @Override
            public void onTap(boolean inHighlight) {
                if (listener != null) {
                    // areaClick runs before the overlay is removed, so the listener's dismiss
                    // comes after it.
                    listener.areaClick(inHighlight);
                }
                if (dismissOnTouch) {
                    dismiss();
                }
            }
        });
        decor.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (decoration != null && rect != null) {
            // A View can have only one parent, so a decoration reused from an earlier show is
            // detached first.
            if (decoration.decoView != null && decoration.decoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) decoration.decoView.getParent()).removeView(decoration.decoView);
            }
            decoration.showDecorationOnScreen(rect, guideView);
        }
    }

    public boolean isShowing() {
        return guideView != null && guideView.getParent() != null;
    }

    public void dismiss() {
        if (guideView == null) {
            return;
        }
        GuideView view = guideView;
        // The field is cleared before removal, so a second dismiss returns early and the listener
        // hears only once per show.
        guideView = null;
        // Removing the children frees the decoration view for the next show.
        view.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (listener != null) {
            listener.dismiss();
        }
    }
}
