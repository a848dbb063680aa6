/*
 * The pull offset drives the top view's fade, releasing hides the content, and returning slides
 * the content back up. Each method does nothing when its view was not assigned in findView.
 */
package org.lanvavo.dingoa;

import android.view.View;

import org.lanvavo.dingoa.view.PullRefreshView;

/**
 * 首页中可下拉的标签页（通讯录、大学）的基类。子类在 findView 中给下面的控件赋值：
 * pullRefreshView 为下拉刷新控件，contentView 为页面内容，gradientTopView 为下拉时渐显的顶部，
 * titleFront 为下拉时显示在前面的标题；pullDownDistance 为下拉到底的距离（像素）。
 */
public abstract class BasePullFragment extends BaseFragment {

    protected PullRefreshView pullRefreshView;
    protected View contentView;
    protected View gradientTopView;
    protected View titleFront;
    protected int pullDownDistance;

    /** 下拉 offset 像素时顶部渐显的程度：0 完全透明，下拉到 pullDownDistance 时不透明 */
    protected void setGradientTopView(int offset) {
        if (gradientTopView == null)
            return;
        // The offset is scaled by pullDownDistance and clamped to 0..1, e.g. with 400 px an offset
        // of 100 gives 0.25 and 600 gives 1; a distance of 0 or less keeps alpha at 0 instead of
        // dividing by it.
        float alpha = pullDownDistance > 0 ? Math.min(1f, Math.max(0f, offset / (float) pullDownDistance)) : 0f;
        gradientTopView.setAlpha(alpha);
        // At alpha 0 the view is made invisible rather than left transparent.
        gradientTopView.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /** 下拉松手后页面内容让出位置 */
    protected void hideMe() {
        if (contentView != null)
            contentView.setVisibility(View.INVISIBLE);
    }

    /** 回到本页时内容从下往上回到原位 */
    protected void animateUpFromCreat() {
        // Skips when the content is already visible, so repeated calls do not restart the slide.
        if (contentView == null || contentView.getVisibility() == View.VISIBLE)
            return;
        contentView.setVisibility(View.VISIBLE);
        // Starts pullDownDistance pixels below its place and slides up to 0 over 300 ms.
        contentView.setTranslationY(pullDownDistance);
        contentView.animate().translationY(0).setDuration(300).start();
    }
}
