/*
 * TextView that steps through a fixed speed list on each click and shows the current speed as
 * text. The only state is the index into SPEEDS: clicks advance it with wrap-around and notify the
 * listener, setSelSpeed sets it without notifying, and showSpeed renders it.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 播放倍速按钮：显示当前倍速，点击依次切换 1.0 → 1.25 → 1.5 → 2.0 → 0.75 → 1.0，切换后回调 OnSpeedChangeListener
 */
public class PlayerSpeedSelTextView extends TextView {

    public interface OnSpeedChangeListener {
        void getSpeed(float rate);
    }

    /**
     * Listed in click order. Index 0 is both the starting speed and the fallback for unknown
     * speeds.
     */
    static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f, 0.75f};

    private int index;
    private OnSpeedChangeListener speedChangeListener;

    public PlayerSpeedSelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSpeed();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps at the list length. For example, from 0.75 (index 4) the next click gives
                // index 0, which is 1.0.
                index = (index + 1) % SPEEDS.length;
                showSpeed();
                if (speedChangeListener != null) {
                    speedChangeListener.getSpeed(SPEEDS[index]);
                }
            }
        });
    }

    public void setSpeedChangeListener(OnSpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    /**
     * 显示给定的倍速（不回调）；不在列表里的倍速按 1.0 显示
     */
    public void setSelSpeed(float speed) {
        index = 0;
        for (int i = 0; i < SPEEDS.length; i++) {
            // Compared within 0.01, so a value like 1.2499 still matches 1.25.
            if (Math.abs(SPEEDS[i] - speed) < 0.01f) {
                index = i;
                break;
            }
        }
        showSpeed();
    }

    private void showSpeed() {
        float speed = SPEEDS[index];
        // Whole speeds show one decimal and others print as they are, so 2.0 shows as "2.0X" and
        // 1.25 as "1.25X".
        String txt = speed == (int) speed ? (int) speed + ".0" : String.valueOf(speed);
        setText(txt + "X");
    }
}
