/*
 * Base for the explanation view shown beside a highlight, given either as a ready View or as a
 * layout resource, with the other form left null or 0. GuideViewHelper calls
 * showDecorationOnScreen once the overlay is attached, after detaching decoView from any earlier
 * parent.
 */
package com.lorvonor;

import android.view.View;
import android.view.ViewGroup;

/**
 * 高亮区域旁边的说明视图（引导图），由子类决定放在高亮区域的哪一边
 */
public abstract class Decoration {

    protected View decoView;
    protected int layoutRes;
    /**
     * 与高亮区域的间距（像素）
     */
    protected int offset;

    public Decoration(View decorView, int offset) {
        this.decoView = decorView;
        this.offset = offset;
    }

    public Decoration(View decorView) {
        this(decorView, 0);
    }

    public Decoration(int layoutRes, int offset) {
        this.layoutRes = layoutRes;
        this.offset = offset;
    }

    public Decoration(int layoutRes) {
        this(layoutRes, 0);
    }

    protected int getMarginLeft() {
        return 0;
    }

    /**
     * 把说明视图加到 viewGroup（引导层，FrameLayout）上，位置按 rect 计算
     */
    public abstract void showDecorationOnScreen(HighlightRect rect, ViewGroup viewGroup);
}
