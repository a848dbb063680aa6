/*
 * Pull-to-refresh container that reuses PullHeaderLayout's header and touch flow and adds an
 * optional clickable search bar at the very top. canPull is narrowed by two flags, so pulling
 * needs setCantouch(true), refreshing still enabled, and the base checks; a completed pull reports
 * onStartRefresh to the listener. The search bar is created once by setHas_sreachview and stays
 * hidden until setSearchVisable or hideSearch(false); its hint and visibility setters do nothing
 * before it exists.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

/**
 * 网页的下拉刷新容器，顶部可带一个搜索栏。包住布局里唯一的子View（网页）：
 * 网页在顶部时下拉超过阈值松手即回调 OnStartListener.onStartRefresh，结束后由调用者调用
 * refreshSuccess/refreshFailed 收起；点搜索栏回调 OnSearchListener.onStartSearch。
 * 网页加载完成前（setCantouch(true) 之前）不响应下拉。
 */
public class RefreshSearchWebLayout extends PullHeaderLayout {

    public interface OnStartListener {
        void onStartRefresh(RefreshSearchWebLayout v);

        void onStartLoadmore(RefreshSearchWebLayout v);
    }

    public interface OnSearchListener {
        void onStartSearch();
    }

    private View searchView;
    private TextView searchHint;
    private OnStartListener onStartListener;
    private OnSearchListener onSearchListener;
    /**
     * Starts true; setRefreshable(false) turns pulling off without changing cantouch.
     */
    private boolean refreshable = true;
    /**
     * Starts false, so pulling stays off until a caller enables it.
     */
    private boolean cantouch;

    public RefreshSearchWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // Returns early on repeated calls, so at most one search bar is added.
        if (searchView != null) {
            return;
        }
        // Inflated with this layout as parent for its layout params but not attached; addView
        // attaches it below.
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
        // Index 0 places it before the header and content already in this layout.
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

    /**
     * refreshSuccess and refreshFailed both collapse the header and return to idle.
     */
    public void refreshSuccess() {
        finishRefresh();
    }

    public void refreshFailed() {
        finishRefresh();
    }

    @Override
    protected boolean canPull() {
        // The flags are checked first, so when either is false the content's scroll position is
        // never queried.
        return cantouch && refreshable && super.canPull();
    }

    @Override
    protected void onStartRefresh() {
        if (onStartListener != null) {
            onStartListener.onStartRefresh(this);
        }
    }
}
