/*
 * Gives a view a circular outline: the size of the view's visible global rectangle is measured,
 * and the largest circle that fits its shorter side is returned in view-local coordinates, centred
 * along the longer side. Only the rectangle's size is used, never its screen position.
 */
package org.lanvavo.dingoa.schoolCollege.view;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Description:圆形View
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OvalViewOutlineProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        // Only the visible part of the view is measured, so a partly clipped view gets a circle
        // sized to what is shown.
        view.getGlobalVisibleRect(rect);
        outline.setOval(getOvalRect(rect));
    }

    /**
     * 获取矩形
     * @param rect 所传递的值是使用此方法得到的
     *             <p>Rect rect = new Rect();
     *             view.getGlobalVisibleRect(rect);
     * @return 得到圆形的矩形
     */
    private Rect getOvalRect(Rect rect) {
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        int half_width = width / 2;
        int half_height = height / 2;
        int left;
        int top = 0;
        int right;
        int diameter;
        // Example: 200x100 gives half sizes 100 and 50, so left 50, right 150, diameter 100, i.e.
        // Rect(50, 0, 150, 100); a square takes the else branch with left and top both 0.
        if (width > height) {//取短边
            left = half_width - half_height;
            right = half_width + half_height;
            diameter = half_height * 2;
        } else {
            left = 0;
            top = half_height - half_width;
            diameter = half_width * 2;
            right = diameter;
        }
        // The circle is centred along the long side, horizontally or vertically.
        return new Rect(left, top, right, top + diameter);
    }
}
