/*
 * Draws a dark mask over the whole window and clears a hole at the highlight rectangle, shaped as
 * a rectangle, rounded rectangle or circle. GuideViewHelper adds it over the decor view, sets the
 * highlight, shape and tap listener, and puts the explanation views in it as children. Every touch
 * is consumed. Each finger lift reports whether it fell inside the highlight, which counts only
 * when the highlight is clickable. The circle hit test uses the same circle as the drawing.
 */
package com.lorvonor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 引导层：盖住整个窗口的半透明遮罩，在高亮区域挖空，说明视图作为子View加在上面
 */
public class GuideView extends FrameLayout {

    public interface OnGuideListener {
        /**
         * 引导层关闭
         */
        void dismiss();

        /**
         * 点击引导层；inHighlight 为 true 表示点在了可点击的高亮区域内
         */
        void areaClick(boolean inHighlight);
    }

    private static final int MASK_COLOR = 0xB0000000;

    /**
     * holePaint uses CLEAR mode, so drawing with it erases the mask to full transparency rather
     * than painting a color.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF holeRect = new RectF();

    private HighlightRect highlight;
    private Shape shape = Shape.Rectangle;
    private boolean highlightClickable;
    private OnTapListener onTapListener;

    interface OnTapListener {
        void onTap(boolean inHighlight);
    }

    public GuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the mask would never be drawn.
        setWillNotDraw(false);
        setClickable(true);
        maskPaint.setColor(MASK_COLOR);
        holePaint.setColor(Color.TRANSPARENT);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    void setHighlight(HighlightRect highlight, Shape shape) {
        this.highlight = highlight;
        // A null shape falls back to Rectangle.
        this.shape = shape == null ? Shape.Rectangle : shape;
        invalidate();
    }

    void setHighlightClickable(boolean highlightClickable) {
        this.highlightClickable = highlightClickable;
    }

    void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    HighlightRect getHighlight() {
        return highlight;
    }

    boolean isInHighlight(float x, float y) {
        if (highlight == null) {
            return false;
        }
        if (shape == Shape.Circle) {
            float cx = highlight.left + highlight.width / 2f;
            float cy = highlight.top + highlight.height / 2f;
            // Radius is half the longer side, as in onDraw; e.g. a 100x60 highlight at (0,0) gives
            // centre (50,30) and radius 50, so the circle covers the whole rectangle.
            float r = Math.max(highlight.width, highlight.height) / 2f;
            return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r;
        }
        // Rectangle and RoundRect share this plain bounds test, so the rounded corners still count
        // as inside.
        return x >= highlight.left && x <= highlight.left + highlight.width
                && y >= highlight.top && y <= highlight.top + highlight.height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mask and hole are drawn into an offscreen layer so CLEAR empties only the mask and
        // the screen below shows through the hole.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (highlight != null) {
            holeRect.set(highlight.left, highlight.top, highlight.left + highlight.width, highlight.top + highlight.height);
            switch (shape) {
                case Circle:
                    canvas.drawCircle(holeRect.centerX(), holeRect.centerY(),
                            Math.max(holeRect.width(), holeRect.height()) / 2f, holePaint);
                    break;
                case RoundRect:
                    float density = getResources().getDisplayMetrics().density;
                    // Radii of 0 or less fall back to 8dp; at density 2 that is 16 pixels.
                    float rx = highlight.radiusX > 0 ? highlight.radiusX : 8 * density;
                    float ry = highlight.radiusY > 0 ? highlight.radiusY : 8 * density;
                    canvas.drawRoundRect(holeRect, rx, ry, holePaint);
                    break;
                default:
                    canvas.drawRect(holeRect, holePaint);
                    break;
            }
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the finger lift reports; a tap inside the highlight counts as inside only when
            // the highlight is clickable.
            boolean in = highlightClickable && isInHighlight(event.getX(), event.getY());
            if (onTapListener != null) {
                onTapListener.onTap(in);
            }
        }
        // 引导层显示时，下面的界面收不到点击
        return true;
    }
}
