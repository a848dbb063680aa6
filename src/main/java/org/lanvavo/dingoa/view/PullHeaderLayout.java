/*
 * Base for pull-to-refresh containers: after inflation, the single content child is stretched to
 * fill the space and a zero-height TextView header is inserted above it. Touch handling keeps a
 * three-value state. A downward move past the slop while canPull() holds switches to pulling;
 * moves then set the header height to half the finger distance, and release either refreshes or
 * collapses. Subclasses supply onStartRefresh and may override canPull, onPull, onRelease and
 * finishRefresh, which the touch code calls along that path.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器的共同部分（PullRefreshView、RefreshSearchWebLayout）：包住布局里唯一的子View（内容），
 * 在它上面加一个刷新头。内容在顶部时可以下拉（canPull），刷新头跟着拉开一半的手指距离（onPull）；
 * 松手时 onRelease 决定开始刷新（startRefresh，刷新头停在 60dp）还是收起（finishRefresh）。
 */
abstract class PullHeaderLayout extends LinearLayout {

    /**
     * Moves resize the header only in PULLING, and REFRESHING blocks new pulls until
     * finishRefresh.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_PULLING = 1;
    protected static final int STATE_REFRESHING = 2;

    protected TextView header;
    protected View content;
    protected int state = STATE_IDLE;
    protected int touchSlop;
    /** 松手即刷新的下拉距离，也是刷新中刷新头的高度（60dp） */
    protected int threshold;
    private float downY;

    PullHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Zero height keeps the header collapsed until a pull starts.
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first inflated child counts as content. Height 0 with weight 1 gives it all the
        // space the header leaves.
        if (getChildCount() > 0) {
            content = getChildAt(0);
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Inserted at index 0 so the header sits above the content in the vertical layout.
        addView(header, 0);
    }

    protected void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // Negative heights, from the finger moving back above the down point, are clamped to 0.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    /** 没在下拉或刷新，且内容已在顶部 */
    protected boolean canPull() {
        // canScrollVertically(content, -1) is true while the content can still scroll up, meaning
        // it is not at its top. With no content, pulls are allowed whenever idle.
        return state == STATE_IDLE && (content == null || !ViewCompat.canScrollVertically(content, -1));
    }

    private void startPull() {
        state = STATE_PULLING;
        // Shown again here because a subclass may hide the header between pulls.
        header.setVisibility(View.VISIBLE);
    }

    /** 下拉中，dy 为下拉距离 */
    protected void onPull(int dy) {
        setHeaderHeight(dy);
        // threshold is compared with the halved distance. For example, at density 3 the threshold
        // is 180, so the finger must move more than 360 px.
        header.setText(dy > threshold ? "松开刷新" : "下拉刷新");
    }

    /** 松手，dy 为下拉距离 */
    protected void onRelease(int dy) {
        if (dy > threshold) {
            startRefresh();
        } else {
            finishRefresh();
        }
    }

    protected void startRefresh() {
        state = STATE_REFRESHING;
        // During refresh the header height is fixed at the threshold, however far it was pulled.
        setHeaderHeight(threshold);
        header.setVisibility(View.VISIBLE);
        header.setText("正在刷新");
        onStartRefresh();
    }

    /** 开始刷新：通知调用者 */
    protected abstract void onStartRefresh();

    /** 回到初始状态，收起刷新头 */
    protected void finishRefresh() {
        state = STATE_IDLE;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the stream from the content only for a downward move past the slop while
                // pulling is allowed. Other moves, such as scrolling inside the content, pass
                // through.
                if (ev.getY() - downY > touchSlop && canPull()) {
                    startPull();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Half the finger distance, which gives the pull its resistance.
        int dy = (int) ((ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN keeps the later events when no child consumed the touch.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Needed when no child took the DOWN: events then come straight here, and
                // onInterceptTouchEvent no longer sees MOVE.
                if (dy * 2 > touchSlop && canPull()) {
                    startPull();
                }
                if (state == STATE_PULLING) {
                    onPull(dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release outside PULLING, such as a tap during refresh, falls through to the
                // default handling.
                if (state == STATE_PULLING) {
                    onRelease(dy);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
