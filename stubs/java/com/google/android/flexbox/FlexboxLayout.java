// Stand-in for Flexbox (com.google.android.flexbox.FlexboxLayout): lays its children out in a row,
// left to right, as the flow layout stand-in does; with flex wrap on (1) a child that does not fit
// starts a new row, with it off (0) all stay on one row.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.FlowLayout;

public class FlexboxLayout extends FlowLayout {

    private int flexWrap;

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 keeps every child on one row, 1 wraps to new rows. */
    public void setFlexWrap(int flexWrap) {
        if (this.flexWrap != flexWrap) {
            this.flexWrap = flexWrap;
            requestLayout();
        }
    }

    @Override
    protected boolean wraps(int x, int w, int max) {
        return flexWrap != 0 && super.wraps(x, w, max);
    }
}
