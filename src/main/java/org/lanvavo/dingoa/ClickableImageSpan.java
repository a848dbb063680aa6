/*
 * An image span that subclasses give a click action; it only adds the abstract onClick for a
 * movement method to call.
 */
package org.lanvavo.dingoa;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 可点击的图片标签，点击由 ClickableMovementMethod 分发到 onClick。
 */
public abstract class ClickableImageSpan extends ImageSpan {

	public ClickableImageSpan(Drawable d) {
		super(d);
	}

	public abstract void onClick(View view);
}
