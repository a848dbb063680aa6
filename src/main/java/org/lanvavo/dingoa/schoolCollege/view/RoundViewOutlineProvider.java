/*
 * ViewOutlineProvider (API 21+) that gives a view a rounded-rectangle outline with a fixed corner
 * radius.
 */
package org.lanvavo.dingoa.schoolCollege.view;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Description:圆角矩形View
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundViewOutlineProvider extends ViewOutlineProvider {

    private final float radius;

    public RoundViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The outline spans the view's current width and height, with the radius in pixels. The
        // view still needs setClipToOutline(true) to clip its content to this outline.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
