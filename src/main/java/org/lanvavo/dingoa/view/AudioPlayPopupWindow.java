/*
 * Bottom-docked popup for audio playback that counts everything in whole seconds. setMaxTime sets
 * the bar's range and total label, updateSeekbar pushes the playback position, and the caller's
 * toggle listener and seek callback receive the user's actions. A tracking flag, set between touch
 * start and release, stops playback updates from moving the thumb under the user's finger. The
 * seek callback fires once on release rather than on every move.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import org.lanvavo.dingoa.R;

/**
 * 在窗口底部弹出的语音播放条：播放/暂停开关、进度条（秒）、关闭按钮。
 * 拖动进度条松手后回调 SeekBarChangedCallback.onPlayerTimeSeek(秒)
 */
public class AudioPlayPopupWindow extends PopupWindow {

    public interface SeekBarChangedCallback {
        /**
         * progress is the bar position in seconds at the moment the finger lifts.
         */
        void onPlayerTimeSeek(int progress);
    }

    private View target;
    private CompoundButton toggle;
    private SeekBar seekBar;
    private TextView currentText;
    private TextView maxText;
    private SeekBarChangedCallback seekBarChangedCallback;
    /**
     * True only while the user's finger is on the bar.
     */
    private boolean tracking;

    public AudioPlayPopupWindow(Context context, View target) {
        super(LayoutInflater.from(context).inflate(R.layout.view_audio_player, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.target = target;
        View root = getContentView();
        toggle = (CompoundButton) root.findViewById(R.id.audio_player_toggle);
        // Starts in the checked state. No listener is attached yet, so this call notifies nobody.
        toggle.setChecked(true);
        seekBar = (SeekBar) root.findViewById(R.id.audio_player_seekbar);
        currentText = (TextView) root.findViewById(R.id.audio_player_current);
        maxText = (TextView) root.findViewById(R.id.audio_player_max);
        root.findViewById(R.id.audio_player_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Runs for user drags and for updateSeekbar alike, so the current-time label
                // always matches the thumb.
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
                    seekBarChangedCallback.onPlayerTimeSeek(bar.getProgress());
                }
            }
        });
        // Transparent background, so only the inflated layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private static String formatTime(int seconds) {
        // Example: 125 gives "02:05". Minutes are not capped at 59, so 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setSeekBarChangedCallback(SeekBarChangedCallback callback) {
        seekBarChangedCallback = callback;
    }

    public void setMaxTime(int seconds) {
        seekBar.setMax(seconds);
        maxText.setText(formatTime(seconds));
    }

    public void settooglelisner(CompoundButton.OnCheckedChangeListener listener) {
        toggle.setOnCheckedChangeListener(listener);
    }

    public int getSeekProgress() {
        return seekBar.getProgress();
    }

    /**
     * 播放进度（秒）；用户正在拖动时不更新
     */
    public void updateSeekbar(int current) {
        // Updates are dropped while the user drags; the next update after release moves the thumb
        // again.
        if (!tracking) {
            seekBar.setProgress(current);
        }
    }

    public void show() {
        if (!isShowing()) {
            // Docks at the bottom of the target's root view. The isShowing check makes repeated
            // calls no-ops.
            showAtLocation(target.getRootView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void dimiss() {
        // Dismisses only when showing, so the close button and callers can call it at any time.
        if (isShowing()) {
            dismiss();
        }
    }
}
