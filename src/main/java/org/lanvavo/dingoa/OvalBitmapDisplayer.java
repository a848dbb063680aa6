/*
 * Image-loader displayer for circular images such as avatars. It reuses RoundCenterDisplayer's
 * center-crop drawable in oval mode, so the radius of 0 is unused and the circle's diameter is the
 * view's shorter side.
 */
package org.lanvavo.dingoa;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 圆形显示（头像），图片居中裁剪成控件短边大小的圆。
 */
public class OvalBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// Only ImageView wrappers are accepted; any other target throws before a drawable is
		// built.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		imageAware.setImageDrawable(new RoundCenterDisplayer.CenterCropDrawable(bitmap, 0, true));
	}
}
