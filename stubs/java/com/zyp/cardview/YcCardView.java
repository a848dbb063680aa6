// Stand-in for YcCardView (com.zyp.cardview.YcCardView), a card container with a drawn shadow: here
// a plain FrameLayout holding the card's content.
package com.zyp.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YcCardView extends FrameLayout {

    public YcCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
