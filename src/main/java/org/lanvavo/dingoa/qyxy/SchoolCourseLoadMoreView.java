/*
 * Supplies the layout and its three state views to the adapter library's LoadMoreView, which
 * switches their visibility by load state.
 */
package org.lanvavo.dingoa.qyxy;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import org.lanvavo.dingoa.R;

/**
 * 课程评论列表底部的加载更多行：加载中 / 加载失败点击重试 / 没有更多评论了
 */
public class SchoolCourseLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // The layout must contain all three ids returned below.
        return R.layout.item_school_course_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.school_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.school_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.school_load_more_end;
    }
}
