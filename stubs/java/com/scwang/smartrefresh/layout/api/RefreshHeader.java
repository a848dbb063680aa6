// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshHeader): the view a
// refresh layout shows above its content while it is pulled down and while it refreshes.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    /** The header's view; the layout adds it above its content. */
    @NonNull
    View getView();

    /**
     * The layout moved from oldState to newState: PullDownToRefresh while pulled less than the
     * header's height, ReleaseToRefresh beyond it, Refreshing, RefreshFinish, then None.
     */
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                        @NonNull RefreshState newState);

    /** The refresh ended (success or not); returns how many ms to keep showing before closing. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);
}
