/*
 * Wraps one view and switches how it is clipped: to rounded corners of the given radius, to a
 * circle through OvalViewOutlineProvider, or back to unclipped.
 */
package org.lanvavo.dingoa.schoolCollege.view;

import android.support.annotation.RequiresApi;
import android.view.View;

/**
 * Description: View样式设置
 */

public class ViewStyleSetter {

    private View mView;

    /**
     * 默认的样式初始化
     */
    public ViewStyleSetter(View view) {
        this.mView = view;
    }

    @RequiresApi
    public void setRound(float radius) {
        mView.setClipToOutline(true); //设置view被裁剪成指定shape的形状
        mView.setOutlineProvider(new RoundViewOutlineProvider(radius));
    }

    @RequiresApi
    public void setOval() {
        mView.setClipToOutline(true);
        mView.setOutlineProvider(new OvalViewOutlineProvider());
    }

    /**
     * 清除形状
     */
    @RequiresApi
    public void clearShapeStyle() {
        // The outline provider stays set, so a later setClipToOutline(true) brings back the last
        // shape.
        mView.setClipToOutline(false);
    }

}
