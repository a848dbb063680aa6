/*
 * Subclass of XtomRefreshLoadmoreLayout that adds no behaviour, only the two-argument constructor
 * used when inflating from XML.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 应用里的下拉刷新、上拉加载容器，行为见 XtomRefreshLoadmoreLayout
 */
public class RefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {

    public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
