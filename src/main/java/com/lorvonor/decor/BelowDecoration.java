/*
 * Places a decoration view centred below a highlighted rectangle in the given container. The view
 * is added invisible so it gets measured, one global-layout pass sets its margins from its size,
 * and a second pass reveals it after the re-layout moves it.
 */
package com.lorvonor.decor;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lorvonor.Decoration;
import com.lorvonor.HighlightRect;

/**
 * 在heighlightView的下边
 *
 */
public class BelowDecoration extends Decoration {

    public BelowDecoration(int layoutRes, int offset) {
        super(layoutRes, offset);
    }

    public BelowDecoration(int layoutRes) {
        super(layoutRes);
    }

    public BelowDecoration(View decorView, int offset) {
        super(decorView, offset);
    }

    public BelowDecoration(View decorView) {
        super(decorView);
    }

    @Override
    public void showDecorationOnScreen(final HighlightRect rect,final ViewGroup viewGroup) {
        if (decoView == null) {
            decoView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
        }
        // Added before positioning so layout gives it a size; INVISIBLE, unlike GONE, still lays
        // it out.
        viewGroup.addView(decoView);
        decoView.setVisibility(View.INVISIBLE);

        //布局完成后计算位置
        decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener fires on every layout, so it removes itself at once; below API 16
                // only the older method name exists.
                if (Build.VERSION.SDK_INT < 16) {
                    decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) decoView.getLayoutParams();
                int screenWidth = viewGroup.getContext().getResources().getDisplayMetrics().widthPixels;

                //宽度不超过屏幕宽度
                if (rect.width > screenWidth) {
                    // Clamped so centring uses at most the screen width: rect left 0, width 1200
                    // on a 1080 screen and a view 300 wide give leftMargin 390. This writes to the
                    // caller's rect object.
                    rect.width = screenWidth;
                }
                //highlightView居中
                layoutParams.leftMargin = rect.left + (rect.width - decoView.getWidth()) / 2;
                // Top edge sits offset pixels under the rect: top 500, height 60, offset 10 gives
                // 570.
                layoutParams.topMargin =  rect.top + rect.height + offset;
                decoView.requestLayout();

                // A second one-shot listener waits for the layout that applies the new margins, so
                // the view becomes visible only at its final place.
                decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        decoView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
