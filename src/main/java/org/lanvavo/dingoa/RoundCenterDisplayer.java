/*
 * Image-loader displayer that sets a drawable which scales the bitmap to cover the view, centers
 * it, and clips it to a rounded rectangle with a fixed pixel radius. The nested drawable does the
 * work. Its bounds change computes the drawing rectangle and a shader matrix. Its draw fills that
 * rectangle with the shaded paint, so the bitmap is never drawn directly.
 */
package org.lanvavo.dingoa;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 圆角显示，图片居中裁剪铺满控件后再切圆角（单位 px）。
 */
public class RoundCenterDisplayer implements BitmapDisplayer {

	/**
	 * Passed to each drawable as the corner radius in pixels; 0 gives square corners.
	 */
	protected final int cornerRadius;

	public RoundCenterDisplayer(int cornerRadiusPixels) {
		this.cornerRadius = cornerRadiusPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		imageAware.setImageDrawable(new CenterCropDrawable(bitmap, cornerRadius, false));
	}

	/**
	 * 居中裁剪的图片：oval 为 true 时画成圆形（取短边），否则按 radius 画圆角矩形。
	 */
	static class CenterCropDrawable extends Drawable {
		private final float radius;
		private final boolean oval;
		private final RectF rect = new RectF();
		private final BitmapShader shader;
		private final Paint paint;
		private final int bitmapWidth;
		private final int bitmapHeight;

		CenterCropDrawable(Bitmap bitmap, int radius, boolean oval) {
			this.radius = radius;
			this.oval = oval;
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			// CLAMP repeats the edge pixels if the scaled bitmap ever falls short of the
			// rectangle, although the cover scale below keeps the rectangle filled.
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
			paint.setFilterBitmap(true);
			paint.setDither(true);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			float width = bounds.width();
			float height = bounds.height();
			if (oval) {
				// For 120x80 bounds at the origin, the side is 80, giving the square from (20,0)
				// to (100,80).
				float side = Math.min(width, height);
				rect.set(bounds.left + (width - side) / 2, bounds.top + (height - side) / 2,
						bounds.left + (width + side) / 2, bounds.top + (height + side) / 2);
			} else {
				rect.set(bounds);
			}
			// An empty bitmap would divide by zero, so the shader keeps its identity matrix.
			if (bitmapWidth <= 0 || bitmapHeight <= 0) {
				return;
			}
			// 按较大的缩放比铺满目标区域，多出的部分居中裁掉
			float scale = Math.max(rect.width() / bitmapWidth, rect.height() / bitmapHeight);
			float dx = rect.left + (rect.width() - bitmapWidth * scale) / 2;
			float dy = rect.top + (rect.height() - bitmapHeight * scale) / 2;
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(dx, dy);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			if (oval) {
				canvas.drawOval(rect, paint);
			} else {
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			return bitmapWidth;
		}

		@Override
		public int getIntrinsicHeight() {
			return bitmapHeight;
		}

		/**
		 * Reported as translucent because the area outside the rounded or oval shape stays
		 * transparent.
		 */
		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
