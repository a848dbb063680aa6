/*
 * Adds a second, larger pull distance to the shared pull header: releasing past it calls onDown
 * and collapses the header instead of refreshing. Each pull step reports the non-negative distance
 * to OnMoveListener. Any finishRefresh that ends a pull or refresh, or closes an open header, also
 * reports onRefreshFinish.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新容器：包住一个可滚动的内容View（布局里的唯一子View）。内容在顶部时可以下拉，
 * 拉动中回调 OnMoveListener.onMove(下拉距离，像素)。松手时：
 * 拉过 85dp（拉到底）回调 onDown()，刷新头收起；拉过 60dp 显示刷新头并回调 OnStartListener.onStartRefresh()，
 * 调用者刷新结束后调用 refreshSuccess()/refreshFailed()；不到 60dp 直接收回。刷新头收起后回调 onRefreshFinish()。
 */
public class PullRefreshView extends PullHeaderLayout {

    public interface OnStartListener {
        void onStartRefresh(PullRefreshView pullRefreshView);
    }

    public interface OnMoveListener {
        void onMove(int offset);

        void onDown();

        void onRefreshFinish();
    }

    private OnStartListener onStartListener;
    private OnMoveListener onMoveListener;
    /**
     * 85 dp in rounded pixels, compared with the halved finger distance just as threshold is.
     */
    private int downDistance;

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        downDistance = (int) (85 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    /**
     * refreshSuccess and refreshFailed do the same thing: collapse the header and report the
     * finish.
     */
    public void refreshSuccess() {
        finishRefresh();
    }

    public void refreshFailed() {
        finishRefresh();
    }

    /**
     * 遮住刷新头，下次开始下拉时再显示
     */
    public void maskRefreshView() {
        // Only visibility changes; height and state stay as they are, and startPull and
        // startRefresh make the header visible again.
        header.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void finishRefresh() {
        // Read before the reset, because super sets the state to IDLE and the height to 0. An
        // already closed header gives no callback, while a release below 60 dp that ends PULLING
        // still reports one.
        boolean wasOpen = state != STATE_IDLE || header.getLayoutParams().height > 0;
        super.finishRefresh();
        if (wasOpen && onMoveListener != null) {
            onMoveListener.onRefreshFinish();
        }
    }

    @Override
    protected void onPull(int dy) {
        setHeaderHeight(dy);
        // Three texts by distance: at or beyond downDistance, above threshold, or otherwise.
        header.setText(dy >= downDistance ? "松开进入" : (dy > threshold ? "松开刷新" : "下拉刷新"));
        if (onMoveListener != null) {
            onMoveListener.onMove(Math.max(0, dy));
        }
    }

    @Override
    protected void onRelease(int dy) {
        // Checked before the base rule, so a release at or past 85 dp never refreshes even though
        // it is also past 60 dp.
        if (dy >= downDistance) {
            if (onMoveListener != null) {
                onMoveListener.onDown();
            }
            // This finishRefresh also reports onRefreshFinish, after onDown.
            finishRefresh();
        } else {
            super.onRelease(dy);
        }
    }

    @Override
    protected void onStartRefresh() {
        if (onStartListener != null) {
            onStartListener.onStartRefresh(this);
        }
    }
}
