/*
 * Runs a 60-second resend countdown on the given views. While it ticks, the seconds and unit
 * labels show, the send label hides and again is not clickable; onFinish reverses all of this and
 * sets the send text to R.string.send_again.
 */
package org.lanvavo.dingoa.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

import xtom.frame.BaseManager;

/**
 * 重新发送倒计时
 */
public class CountDownTime extends BaseManager {
    private  TextView second;
    private  TextView send;
    private  TextView timeunit;
    private View again;
    /**
     * Countdown length in seconds, scaled to milliseconds for the timer.
     */
    private static final int size = 60;
	private Context mContext;
    public CountDownTime(Context mContext ,TextView second, TextView send, TextView unit , View again) {
        this.again = again;
        this.second = second;
        this.send =send;
        this.timeunit = unit;
        this.again =again;
        this.mContext = mContext;
    }

    public  void startTime() {
        // Runs 60 × 1000 = 60000 ms with one tick each 1000 ms. Integer division truncates, so
        // 59400 ms remaining shows as 59.
        CountDownTimer timer = new CountDownTimer(size*1000 , 1000) {
            @Override
            public void onTick(long l) {
                second.setVisibility(View.VISIBLE);
                timeunit.setVisibility(View.VISIBLE);
                second.setText(String.valueOf(l/1000));
                send.setVisibility(View.GONE);
                // 倒计时期间禁止点击
                again.setClickable(false);
            }

            @Override
            public void onFinish() {
                second.setVisibility(View.GONE);
                timeunit.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                send.setText(R.string.send_again);
                again.setClickable(true);

            }
        };

        // Each call builds and starts a fresh timer; this method keeps no reference to it.
        timer.start();

    }
}
