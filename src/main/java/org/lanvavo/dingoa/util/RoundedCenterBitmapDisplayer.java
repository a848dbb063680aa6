/*
 * Image-loader displayer that centre-crops each loaded bitmap to a width/height ratio, then hands
 * the result to RoundCenterDisplayer to round the corners. cropToRatio is a static,
 * side-effect-free helper, and display simply chains it into the parent's display.
 */
package org.lanvavo.dingoa.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import org.lanvavo.dingoa.RoundCenterDisplayer;

/**
 * 圆角显示：先把图片居中裁成给定的宽高比（控件的宽/高），再按 RoundCenterDisplayer 切圆角。
 */
public class RoundedCenterBitmapDisplayer extends RoundCenterDisplayer {
    private final float ratio;

    /**
     * @param cornerRadiusPixels 圆角半径 px
     * @param ratio              宽 / 高；不大于 0 时不裁剪
     */
    public RoundedCenterBitmapDisplayer(int cornerRadiusPixels, float ratio) {
        super(cornerRadiusPixels);
        this.ratio = ratio;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        super.display(cropToRatio(bitmap, ratio), imageAware, loadedFrom);
    }

    /**
     * 居中裁成宽/高 = ratio，比例已相同（或 ratio 无效）时返回原图。
     */
    static Bitmap cropToRatio(Bitmap bitmap, float ratio) {
        if (bitmap == null || ratio <= 0 || Float.isNaN(ratio) || Float.isInfinite(ratio)) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        int targetWidth = width;
        // First tries keeping the full width. If the height this needs exceeds the bitmap, it
        // keeps the full height instead. Example: 1000x500 at ratio 1.5 gives height 667 > 500, so
        // the crop is 750x500 starting at x=125, y=0. A 600x800 bitmap at ratio 1 becomes 600x600
        // starting at y=100.
        int targetHeight = Math.round(width / ratio);
        if (targetHeight > height) {
            targetHeight = height;
            targetWidth = Math.round(height * ratio);
        }
        // When the ratio already matches, the same instance is returned and no new bitmap is made.
        if (targetWidth == width && targetHeight == height) {
            return bitmap;
        }
        // Extreme ratios can round a side to 0, and createBitmap rejects zero sizes. Example:
        // width 1 at ratio 4 gives round(0.25)=0, which is clamped to 1.
        targetWidth = Math.max(1, targetWidth);
        targetHeight = Math.max(1, targetHeight);
        return Bitmap.createBitmap(bitmap, (width - targetWidth) / 2, (height - targetHeight) / 2,
                targetWidth, targetHeight);
    }
}
