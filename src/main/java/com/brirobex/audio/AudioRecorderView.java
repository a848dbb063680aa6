/*
 * Recording bar that shows elapsed-time text pushed by the caller, with a stop button whose click
 * the caller supplies.
 */
package com.brirobex.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import xtom.frame.R;

/**
 * 录音条：显示已录时长和“完成”按钮，按钮的点击由调用者设置
 */
public class AudioRecorderView extends FrameLayout {

    private TextView timeText;

    public AudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_audio_recorder, this, true);
        timeText = (TextView) findViewById(R.id.audio_recorder_time);
    }

    public void setOnStopClickListener(OnClickListener listener) {
        // The stop button is looked up on each call, and a new listener replaces any earlier one.
        findViewById(R.id.audio_recorder_stop).setOnClickListener(listener);
    }

    public void setTimeText(String text) {
        timeText.setText(text);
    }

    public void reset() {
        // Uses the player's formatter, so the reset text is "00:00".
        timeText.setText(AudioPlayerView.formatTime(0));
    }
}
