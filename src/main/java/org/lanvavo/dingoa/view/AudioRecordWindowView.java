/*
 * Bottom popup shown during recording. onRecording and onStop update its two labels, and the stop
 * button dismisses it, which fires the dismiss listener the caller registered.
 * setOnDismissListener is overridden to keep a copy of that listener, so interDissmiss can detach
 * it, dismiss and reattach it, closing the panel silently without losing the listener for later
 * shows.
 */
package org.lanvavo.dingoa.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

/**
 * 录音时在窗口底部弹出的面板：显示已录时长，点“完成”关闭面板（关闭监听里结束录音）。
 * interDissmiss 关闭面板但不回调关闭监听（调用者已自己结束录音时用）
 */
public class AudioRecordWindowView extends PopupWindow {

    private Activity activity;
    private View target;
    private TextView stateText;
    private TextView timeText;
    /**
     * Copy of the registered listener, kept so interDissmiss can restore it after a silent close.
     */
    private OnDismissListener dismissListener;

    public AudioRecordWindowView(Activity activity, View target) {
        super(LayoutInflater.from(activity).inflate(R.layout.view_audio_record_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.target = target;
        View root = getContentView();
        stateText = (TextView) root.findViewById(R.id.audio_record_state);
        timeText = (TextView) root.findViewById(R.id.audio_record_time);
        root.findViewById(R.id.audio_record_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
        super.setOnDismissListener(onDismissListener);
    }

    public void show() {
        // Not shown a second time, and not shown once the activity is finishing.
        if (!isShowing() && !activity.isFinishing()) {
            // Without a target, it docks to the activity's decor view instead.
            View parent = target != null ? target.getRootView() : activity.getWindow().getDecorView();
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dimiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 关闭但不回调关闭监听
     */
    public void interDissmiss() {
        // Calls super directly so the overridden setter does not overwrite the saved copy with
        // null.
        super.setOnDismissListener(null);
        dimiss();
        // Restored so that a later dismissal, such as from the stop button, notifies again.
        super.setOnDismissListener(dismissListener);
    }

    /**
     * 录音中，time 为已录时长
     */
    public void onRecording(String time) {
        stateText.setText("正在录音");
        timeText.setText(time);
    }

    /**
     * 录音已停止
     */
    public void onStop() {
        // timeText is left as it was, so the last recorded length stays visible.
        stateText.setText("录音已停止");
    }
}
