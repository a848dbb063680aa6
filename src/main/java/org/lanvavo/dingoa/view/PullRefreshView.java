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
 * 下拉刷新容器：包住一个可滚动的内容View（布局里的唯一子View）。内容在顶部时可以下拉，
 * 拉动中回调 OnMoveListener.onMove(下拉距离，像素)。松手时：
 * 拉过 85dp（拉到底）回调 onDown()，刷新头收起；拉过 60dp 显示刷新头并回调 OnStartListener.onStartRefresh()，
 * 调用者刷新结束后调用 refreshSuccess()/refreshFailed()；不到 60dp 直接收回。刷新头收起后回调 onRefreshFinish()。
 */
public class PullRefreshView extends LinearLayout {

    public interface OnStartListener {
        void onStartRefresh(PullRefreshView pullRefreshView);
    }

    public interface OnMoveListener {
        void onMove(int offset);

        void onDown();

        void onRefreshFinish();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private TextView header;
    private View content;
    private OnStartListener onStartListener;
    private OnMoveListener onMoveListener;
    private int state = STATE_IDLE;
    private int touchSlop;
    private int threshold;
    private int downDistance;
    private float downY;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        threshold = (int) (60 * density);
        downDistance = (int) (85 * density + 0.5f);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(header, 0);
    }

    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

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
        header.setVisibility(View.INVISIBLE);
    }

    private void finishRefresh() {
        boolean wasOpen = state != STATE_IDLE || header.getLayoutParams().height > 0;
        state = STATE_IDLE;
        setHeaderHeight(0);
        if (wasOpen && onMoveListener != null) {
            onMoveListener.onRefreshFinish();
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    private boolean atTop() {
        return content == null || !ViewCompat.canScrollVertically(content, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE && ev.getY() - downY > touchSlop && atTop()) {
                    startPull();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startPull() {
        state = STATE_PULLING;
        header.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int dy = (int) ((ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE && dy * 2 > touchSlop && atTop()) {
                    startPull();
                }
                if (state == STATE_PULLING) {
                    setHeaderHeight(dy);
                    header.setText(dy >= downDistance ? "松开进入" : (dy > threshold ? "松开刷新" : "下拉刷新"));
                    if (onMoveListener != null) {
                        onMoveListener.onMove(Math.max(0, dy));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_PULLING) {
                    if (dy >= downDistance) {
                        if (onMoveListener != null) {
                            onMoveListener.onDown();
                        }
                        finishRefresh();
                    } else if (dy > threshold) {
                        startRefresh();
                    } else {
                        finishRefresh();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        setHeaderHeight(threshold);
        header.setVisibility(View.VISIBLE);
        header.setText("正在刷新");
        if (onStartListener != null) {
            onStartListener.onStartRefresh(this);
        }
    }
}
