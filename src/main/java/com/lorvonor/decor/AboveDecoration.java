/*
 * Places a decoration view centred above a highlighted rectangle inside the given container. It is
 * added invisible so layout measures it; a first global-layout pass reads its size and sets its
 * margins, and a second pass makes it visible at the final position.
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
 * 在heighlightView的上边
 *
 */
public class AboveDecoration extends Decoration {

    public AboveDecoration(View decorView, int offset) {
        super(decorView, offset);
    }

    public AboveDecoration(View decorView) {
        super(decorView);
    }

    @Override
    public void showDecorationOnScreen(final HighlightRect rect, final ViewGroup viewGroup) {
        if (decoView == null) {
            decoView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
        }
        // Adding it first gives it a real size; the view must not already have a parent.
        viewGroup.addView(decoView);//为了可以测量
        decoView.setVisibility(View.INVISIBLE);

        //布局完成后计算位置
        decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // The cast holds only if viewGroup hands out FrameLayout.LayoutParams, as a
                // FrameLayout does.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) decoView.getLayoutParams();
                // With rect left 100, width 200 and a view 80 wide, the margin is 160 plus
                // getMarginLeft().
                layoutParams.leftMargin = rect.left + (rect.width - decoView.getWidth()) / 2 + getMarginLeft();
                // The view's bottom ends offset pixels above the rect: top 500, view height 40,
                // offset 10 gives 450.
                layoutParams.topMargin =  rect.top - decoView.getHeight() - offset;
                decoView.requestLayout();

                decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Shown only after the re-layout, so it never appears at its first
                        // position.
                        decoView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
