/*
 * Wraps DrawerLayout and rewrites both incoming measure specs so the size the parent offers is
 * always taken as exact before the normal drawer measuring runs.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * DrawerLayout 要求 EXACTLY 的测量；放在权重或 wrap_content 的位置时按父布局给的最大尺寸测量
 */
public class DdDrawerLayout extends DrawerLayout {

    public DdDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode is replaced and the size is kept as offered. For example, AT_MOST 720
        // becomes EXACTLY 720.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
