/*
 * Share panel for news items that adds a repost button to the base panel. It reaches that button
 * through the base class's inflated root.
 */
package org.lanvavo.dingoa.view;

import android.app.Activity;
import android.view.View;

import org.lanvavo.dingoa.R;

/**
 * 资讯的分享面板：在 SharePopWindowView 之外多一个“转发”按钮（转发到自媒体）
 */
public class SharePopWindowView_infostream extends SharePopWindowView {

    public SharePopWindowView_infostream(Activity activity, View parent) {
        super(activity, parent);
    }

    /**
     * Sets the repost button's click handler and makes the button visible, so it appears only once
     * a handler has been set.
     */
    public void setOnMediaBtnClickListener(View.OnClickListener listener) {
        View media = root.findViewById(R.id.share_pop_media);
        media.setOnClickListener(listener);
        media.setVisibility(View.VISIBLE);
    }
}
