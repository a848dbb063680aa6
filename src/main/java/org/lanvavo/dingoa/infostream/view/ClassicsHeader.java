/*
 * Builds its views in code: a progress spinner followed by a status label in a centred horizontal
 * row. The refresh layout drives it through onStateChanged, which swaps the label and shows the
 * spinner only while refreshing. It also calls onFinish, which hides the spinner and shows a
 * success or failure text before the header retracts.
 */
package org.lanvavo.dingoa.infostream.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 资讯列表的下拉刷新头：文字提示当前状态，刷新中显示转圈
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    static final String TEXT_PULLING = "下拉刷新";
    static final String TEXT_RELEASE = "释放立即刷新";
    static final String TEXT_REFRESHING = "正在刷新...";
    static final String TEXT_FINISH = "刷新完成";
    static final String TEXT_FAILED = "刷新失败";

    private TextView titleText;
    private ProgressBar progressBar;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Sizes are dp turned into pixels by display density; at density 2 the minimum height is
        // 120 px and the spinner 40 px.
        int height = (int) (60 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        progressBar = new ProgressBar(context);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size));
        // The spinner starts hidden and becomes visible only in the Refreshing state.
        progressBar.setVisibility(View.GONE);
        titleText = new TextView(context);
        titleText.setTextColor(0xFF666666);
        titleText.setTextSize(14);
        titleText.setText(TEXT_PULLING);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap between spinner and label is half the spinner size.
        lp.leftMargin = size / 2;
        addView(titleText, lp);
    }

    @NonNull
    @Override
    public View getView() {
        // The header itself is the view the refresh layout places.
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            // Both states reset the label and hide the spinner, so a cancelled pull returns to the
            // starting look.
            case PullDownToRefresh:
                titleText.setText(TEXT_PULLING);
                progressBar.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                titleText.setText(TEXT_RELEASE);
                // Spinner visibility is left as it is.
                break;
            case Refreshing:
                titleText.setText(TEXT_REFRESHING);
                progressBar.setVisibility(View.VISIBLE);
                break;
            // Other states keep the current text, so the finish text stays until the header
            // resets.
            default:
                break;
        }
    }

    /**
     * 显示结果文字，停留 300ms 再收起
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(View.GONE);
        titleText.setText(success ? TEXT_FINISH : TEXT_FAILED);
        return 300;
    }
}
