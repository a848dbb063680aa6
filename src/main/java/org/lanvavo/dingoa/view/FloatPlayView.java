/*
 * Floating view that lives in its own window: dragging moves the window's x and y through
 * WindowManager, and lifting the finger animates x to the left or right edge. The intercept and
 * touch handlers share the down point, in raw screen coordinates, and the window position at down.
 * Each move sets the position to that start plus the finger offset, clamped to the screen below
 * the status bar. On attach it stores the drag limits in preferences, each release stores the
 * snapped position, and the snap animator is cancelled on detach.
 */
package org.lanvavo.dingoa.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import xtom.frame.util.PrefsUtil;

/**
 * 播放浮窗（由 FloatPlayManager 用 WindowManager 加到窗口上）：可以上下左右拖动，松手后贴到较近的一侧，
 * 位置存到 floatplay_x / floatplay_y，可拖动范围存到 floatplay_maxx / floatplay_miny / floatplay_maxy
 */
public class FloatPlayView extends LinearLayout {

    /**
     * System touch slop in pixels. Finger movement beyond it on either axis turns a touch that
     * began on a child into a drag.
     */
    private int touchSlop;
    /**
     * Raw screen coordinates are used because the window itself moves during the drag, which would
     * shift view-local coordinates.
     */
    private float downRawX, downRawY;
    /**
     * Window x and y at ACTION_DOWN, the base that the finger offset is added to.
     */
    private int downX, downY;
    private ValueAnimator sideAnimator;

    public FloatPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns params only when the view was added directly to a window. Inside a normal layout it
     * returns null, and dragging and snapping are skipped.
     */
    private WindowManager.LayoutParams windowParams() {
        if (getLayoutParams() instanceof WindowManager.LayoutParams) {
            return (WindowManager.LayoutParams) getLayoutParams();
        }
        return null;
    }

    private int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Status bar height from the system dimen resource, or 0 when that resource is not found. The
     * window is never dragged above it.
     */
    private int minY() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lowest allowed top position, never above minY. For example, a 1920 px screen and a 160 px
     * view give 1760.
     */
    private int maxY() {
        return Math.max(minY(), getResources().getDisplayMetrics().heightPixels - getHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // Limits are written on each attach, from the current screen size and this view's current
        // height.
        PrefsUtil.putInt2(context, "floatplay_maxx", screenWidth());
        PrefsUtil.putInt2(context, "floatplay_miny", minY());
        PrefsUtil.putInt2(context, "floatplay_maxy", maxY());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running snap so its listener no longer moves the window after removal.
        if (sideAnimator != null) {
            sideAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is recorded here because, if a child takes the touch, onTouchEvent never sees it.
        // The stream is taken only once the finger passes the slop, so taps still reach children.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop) {
                    return true;
                }
                break;
        }
        return false;
    }

    private void startDrag(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        WindowManager.LayoutParams lp = windowParams();
        if (lp != null) {
            downX = lp.x;
            downY = lp.y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        WindowManager.LayoutParams lp = windowParams();
        if (lp == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamps x to 0..screenWidth-width. For example, with downX 100, a 300 px drag to
                // the left gives -200, clamped to 0.
                lp.x = Math.max(0, Math.min(screenWidth() - getWidth(), downX + (int) (ev.getRawX() - downRawX)));
                // Same clamp for y, between the status bar height and maxY.
                lp.y = Math.max(minY(), Math.min(maxY(), downY + (int) (ev.getRawY() - downRawY)));
                updateWindow(lp);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL snaps too, so an interrupted drag does not leave the window between the
                // edges.
                startSideAnimation();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void updateWindow(WindowManager.LayoutParams lp) {
        // Skips the update once detached, since the window no longer holds this view.
        if (isAttachedToWindow()) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(this, lp);
        }
    }

    /**
     * 移到离得近的左边或右边，并记下位置
     */
    public void startSideAnimation() {
        // Declared final so the update listener can keep writing the same params object.
        final WindowManager.LayoutParams lp = windowParams();
        if (lp == null) {
            return;
        }
        // Compares the view's centre with the screen's centre. On a 1080 px screen with a 200 px
        // view, x 400 gives centre 500 < 540 and snaps to 0, while x 500 gives 600 and snaps to
        // 880.
        int target = lp.x + getWidth() / 2 < screenWidth() / 2 ? 0 : screenWidth() - getWidth();
        // The end position is saved before animating, so it is stored even if the animation is
        // later cancelled.
        PrefsUtil.putInt2(getContext(), "floatplay_x", target);
        PrefsUtil.putInt2(getContext(), "floatplay_y", lp.y);
        // A new release cancels the previous snap so that two animators never write x at the same
        // time.
        if (sideAnimator != null) {
            sideAnimator.cancel();
        }
        sideAnimator = ValueAnimator.ofInt(lp.x, target);
        sideAnimator.setDuration(200);
        sideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.x = (Integer) animation.getAnimatedValue();
                updateWindow(lp);
            }
        });
        sideAnimator.start();
    }
}
