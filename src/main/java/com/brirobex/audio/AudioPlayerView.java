/*
 * Player bar that shows the position and the length in seconds on a SeekBar and two mm:ss labels.
 * The owner pushes the length with setMaxTime and the position with updateTime, hears toggle
 * changes through the listener it registers, and gets a seek target only when a drag ends. The
 * tracking flag keeps playback updates from moving the thumb while the user drags.
 */
package com.brirobex.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import xtom.frame.R;

/**
 * 语音播放条：播放/暂停开关、进度条、当前时间和总时长（秒）、关闭按钮。
 * 拖动进度条松手后回调 SeekBarChangedCallback.onProgressChanged(秒)
 */
public class AudioPlayerView extends FrameLayout {

    public interface SeekBarChangedCallback {
        void onProgressChanged(int position);
    }

    private CompoundButton toggle;
    private SeekBar seekBar;
    private TextView currentText;
    private TextView maxText;
    private View closeView;
    private CompoundButton.OnCheckedChangeListener toggleListener;
    private SeekBarChangedCallback seekBarChangedCallback;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; updateTime ignores pushes while
     * it is set.
     */
    private boolean tracking;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_audio_player, this, true);
        toggle = (CompoundButton) findViewById(R.id.audio_player_toggle);
        seekBar = (SeekBar) findViewById(R.id.audio_player_seekbar);
        currentText = (TextView) findViewById(R.id.audio_player_current);
        maxText = (TextView) findViewById(R.id.audio_player_max);
        closeView = findViewById(R.id.audio_player_close);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Runs for drags and for programmatic updates alike, so the label follows the
                // thumb while the user drags.
                currentText.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                if (seekBarChangedCallback != null) {
                    seekBarChangedCallback.onProgressChanged(bar.getProgress());
                }
            }
        });
    }

    /**
     * Minutes are not wrapped into hours and negatives clamp to zero: 125 gives "02:05", 3725
     * gives "62:05", -4 gives "00:00".
     */
    static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 回到开始状态：进度 0、开关为播放中（不回调）
     */
    public void reset() {
        // The listener is detached while the toggle is checked, so resetting does not call the
        // owner back; the saved one is then put back.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(true);
        toggle.setOnCheckedChangeListener(toggleListener);
        seekBar.setProgress(0);
        currentText.setText(formatTime(0));
    }

    public void setMaxTime(int seconds) {
        seekBar.setMax(seconds);
        maxText.setText(formatTime(seconds));
    }

    /**
     * 播放进度（秒）；用户正在拖动时不更新
     */
    public void updateTime(int seconds) {
        if (!tracking) {
            seekBar.setProgress(seconds);
            currentText.setText(formatTime(seconds));
        }
    }

    public void setNowTime(int seconds) {
        updateTime(seconds);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void settooglelisner(CompoundButton.OnCheckedChangeListener listener) {
        // Kept so that reset can reattach it after changing the toggle silently.
        toggleListener = listener;
        toggle.setOnCheckedChangeListener(listener);
    }

    public void setSeekBarChangedCallback(SeekBarChangedCallback callback) {
        seekBarChangedCallback = callback;
    }
}
