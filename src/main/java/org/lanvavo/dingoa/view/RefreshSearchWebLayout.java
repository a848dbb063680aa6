package org.lanvavo.dingoa.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

/**
 * 网页的下拉刷新容器，顶部可带一个搜索栏。包住布局里唯一的子View（网页）：
 * 网页在顶部时下拉超过阈值松手即回调 OnStartListener.onStartRefresh，结束后由调用者调用
 * refreshSuccess/refreshFailed 收起；点搜索栏回调 OnSearchListener.onStartSearch。
 * 网页加载完成前（setCantouch(true) 之前）不响应下拉。
 */
public class RefreshSearchWebLayout extends LinearLayout {

    public interface OnStartListener {
        void onStartRefresh(RefreshSearchWebLayout v);

        void onStartLoadmore(RefreshSearchWebLayout v);
    }

    public interface OnSearchListener {
        void onStartSearch();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private TextView header;
    private View content;
    private View searchView;
    private TextView searchHint;
    private OnStartListener onStartListener;
    private OnSearchListener onSearchListener;
    private boolean refreshable = true;
    private boolean cantouch;
    private int state = STATE_IDLE;
    private int touchSlop;
    private int threshold;
    private float downY;

    public RefreshSearchWebLayout(Context context) {
        this(context, null);
    }

    public RefreshSearchWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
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

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setCantouch(boolean cantouch) {
        this.cantouch = cantouch;
    }

    /**
     * 页面带搜索栏：加在最上面，页面加载完成（setSearchVisable）后才显示
     */
    public void setHas_sreachview() {
        if (searchView != null) {
            return;
        }
        searchView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_search_web_search, this, false);
        searchHint = (TextView) searchView.findViewById(R.id.refresh_search_hint);
        searchView.setVisibility(View.GONE);
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchListener != null) {
                    onSearchListener.onStartSearch();
                }
            }
        });
        addView(searchView, 0);
    }

    public void setSearchHint(String hint) {
        if (searchHint != null) {
            searchHint.setText(hint);
        }
    }

    public void setSearchVisable() {
        if (searchView != null) {
            searchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 正在搜索时隐藏搜索栏（true），搜索结束后再显示（false）
     */
    public void hideSearch(boolean hide) {
        if (searchView != null) {
            searchView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public void refreshSuccess() {
        finish();
    }

    public void refreshFailed() {
        finish();
    }

    private void finish() {
        state = STATE_IDLE;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    private boolean canPull() {
        return cantouch && refreshable && state == STATE_IDLE
                && (content == null || !ViewCompat.canScrollVertically(content, -1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && canPull()) {
                    state = STATE_PULLING;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int dy = (int) ((ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy * 2 > touchSlop && canPull()) {
                    state = STATE_PULLING;
                }
                if (state == STATE_PULLING) {
                    setHeaderHeight(dy);
                    header.setText(dy > threshold ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_PULLING) {
                    if (dy > threshold) {
                        state = STATE_REFRESHING;
                        setHeaderHeight(threshold);
                        header.setText("正在刷新");
                        if (onStartListener != null) {
                            onStartListener.onStartRefresh(this);
                        }
                    } else {
                        finish();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
