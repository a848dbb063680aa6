/*
 * Shows an avatar with two stacked full-size children: an ImageView for a picture and a TextView
 * for a generated text avatar. setAvatarInfoNoDef first resizes the view from dp to pixels. With
 * no URL, it hands uid, name and both children to ShowUserAvatarUtil and shows the text. With a
 * URL, it hides the text and loads the URL through the shared ImageLoader with a circle displayer.
 * The display options are built on the first URL load and reused afterwards.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.lanvavo.dingoa.util.ShowUserAvatarUtil;

/**
 * 圆形头像：有头像地址时加载图片，没有时用按 uid 取的底色加名字后两个字
 */
public class DingAvatarView extends FrameLayout {

    private ImageView avatarImg;
    private TextView nameText;
    /**
     * Built lazily on the first non-empty avatar and kept for later calls, with both memory and
     * disk caching on.
     */
    private DisplayImageOptions options;

    public DingAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatarImg = new ImageView(context);
        avatarImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nameText = new TextView(context);
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextSize(12);
        // Added second, so when it is visible it draws above the image.
        addView(nameText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param avatar 头像地址，空时显示文字头像
     * @param width  宽（dp）
     * @param height 高（dp）
     */
    public void setAvatarInfoNoDef(String avatar, String name, String uid, int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        // Without layout params (for example, before the view is added to a parent), the size is
        // left unchanged.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // Rounds dp to the nearest pixel. For example, 25 dp at density 1.5 gives 37.5 + 0.5 =
            // 38.0, truncated to 38.
            lp.width = (int) (width * density + 0.5f);
            lp.height = (int) (height * density + 0.5f);
            setLayoutParams(lp);
        }
        if (TextUtils.isEmpty(avatar)) {
            ShowUserAvatarUtil.setAutoAvatarFromUid(uid, avatarImg, nameText, name, false);
            nameText.setVisibility(VISIBLE);
        } else {
            nameText.setVisibility(GONE);
            // If the loader was never initialised, nothing is loaded and the image keeps what it
            // showed before, while the text is already hidden.
            if (ImageLoader.getInstance().isInited()) {
                if (options == null) {
                    options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                            .displayer(new CircleBitmapDisplayer()).build();
                }
                ImageLoader.getInstance().displayImage(avatar, avatarImg, options);
            }
        }
    }
}
