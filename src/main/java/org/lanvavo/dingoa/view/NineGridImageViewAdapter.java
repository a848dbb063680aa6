/*
 * Callback pair that GroupAvatarImage uses for each cell: generateImageView creates the view, then
 * onDisplayImage fills it with that cell's item.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * GroupAvatarImage 的数据适配：为每格生成 ImageView，并把一条数据显示到这格上
 */
public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T item);

    /**
     * Default cell: a new ImageView that is cropped to fill the square cell.
     */
    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
