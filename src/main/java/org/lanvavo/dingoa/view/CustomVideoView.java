/*
 * VideoView whose onMeasure ignores the video's aspect ratio and takes the full size its parent
 * allows, so the video stretches to fill it.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满父布局给的大小的 VideoView（不按视频比例留边），用于启动页广告视频
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, EXACTLY and AT_MOST specs yield their given size and UNSPECIFIED
        // yields 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
