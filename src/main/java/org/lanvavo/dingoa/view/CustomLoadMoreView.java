/*
 * Supplies the load-more footer layout and the ids of its three state views (loading, failed,
 * ended) to the adapter library's LoadMoreView, which shows one of them depending on the load
 * state.
 */
package org.lanvavo.dingoa.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import org.lanvavo.dingoa.R;

/**
 * 资讯列表底部的加载更多行：加载中 / 加载失败点击重试 / 没有更多了
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
