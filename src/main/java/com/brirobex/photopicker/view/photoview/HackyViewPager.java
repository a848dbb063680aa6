/*
 * Lets a ViewPager host PhotoView pages by swallowing the pointer-index exception its interception
 * can throw during multi-finger gestures.
 */
package com.brirobex.photopicker.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：缩放手势（多指）有时会让 ViewPager 的拦截抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉，不拦截这次事件
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves this event with the child.
            return false;
        }
    }
}
