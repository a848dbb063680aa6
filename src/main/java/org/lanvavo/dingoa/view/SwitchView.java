/*
 * Custom two-state switch drawn as a rounded track with a white circular thumb. A tap flips the
 * state, redraws and notifies the listener. setSwitch changes the state silently and redraws only
 * when it differs. Default size is 50×30 dp unless the layout gives an exact size.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.lanvavo.dingoa.R;

/**
 * 开关：点击切换开/关，切换后回调 OnStateChangedListener（开 toggleToOn，关 toggleToOff）；
 * setSwitch 只设置状态，不回调
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Does not call the listener, so code can sync the view from stored settings without
     * triggering on/off handlers.
     */
    public void setSwitch(boolean open) {
        if (opened != open) {
            opened = open;
            invalidate();
        }
    }

    /**
     * State is flipped before the callback, so the listener sees the new value when it reads the
     * view.
     */
    private void toggle() {
        opened = !opened;
        invalidate();
        if (listener != null) {
            if (opened) {
                listener.toggleToOn(this);
            } else {
                listener.toggleToOff(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the dp default for wrap_content, caps it under AT_MOST and uses the
        // exact size when one is given. Example: density 2 gives 100×60 px.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the inner height makes the track ends fully round.
        float radius = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setColor(getResources().getColor(opened ? R.color.views_switch_on : R.color.views_switch_off));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // Example: inner width 100, height 60 and density 2 give radius 30, a thumb centre at 70
        // when on and 30 when off, and a thumb radius of 26 inside the track.
        float cx = opened ? left + w - radius : left + radius;
        canvas.drawCircle(cx, top + radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
