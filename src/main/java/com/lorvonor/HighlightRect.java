/*
 * Plain rectangle in window pixels plus corner radii, filled by GuideViewHelper or by the caller
 * and read by GuideView.
 */
package com.lorvonor;

/**
 * 高亮区域，窗口坐标（像素）
 */
public class HighlightRect {
    public int width;
    public int height;
    public int left;
    public int top;
    /**
     * 圆角半径，Shape.RoundRect 时使用
     */
    public int radiusX;
    public int radiusY;

    public HighlightRect() {
    }

    /**
     * Copies every field, so computeRect can add padding and offsets without changing the caller's
     * rect.
     */
    HighlightRect copy() {
        HighlightRect r = new HighlightRect();
        r.width = width;
        r.height = height;
        r.left = left;
        r.top = top;
        r.radiusX = radiusX;
        r.radiusY = radiusY;
        return r;
    }
}
