/*
 * Records voice through the bound AudioService behind a popup and reports the result to an
 * AudioRecordComplete listener. The constructor binds to the service and casts its context to
 * Activity. On connect it registers a callback and calls the doWhenServiceBind hook. startRecord
 * shows the popup and greys the status bar, and dismissing the popup stops recording and turns the
 * bar white again. Service messages then go through handlerProgressMessage: 0 for ticks while
 * recording, 1 for a finished take and 1000 for failure.
 */
package org.lanvavo.dingoa.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import java.io.IOException;

import org.lanvavo.dingoa.AppendPutFileTask;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.service.AudioService;
import org.lanvavo.dingoa.view.AudioRecordWindowView;

import xtom.frame.util.ToastUtil;

public class AudioRecordUtil {
    private AudioService.MyBinder mRecordAudioBinder;
    private AudioRecordWindowView mPlayWindow;
    private Context mContext;
    private Activity mActivity;
    /**
     * Path of the current recording, first taken from the service's startRecord result and then
     * updated by progress messages.
     */
    private String voiceFilePath;
    private String myuid;
    private AppendPutFileTask appendPutFileTask;
    private String voiceLength;
    private long maac_start_time;
    private String pre_type;//上传文件名前缀
    private AudioRecordComplete completeListener;

    private AudioService.AudioRecordCallback mCallback;

    public void setCompleteListener(AudioRecordComplete completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public AudioRecordUtil(Context mContext) {
        Intent i = new Intent(mContext, AudioService.class);
        mContext.bindService(i, conn, Context.BIND_AUTO_CREATE);
        this.mContext = mContext;
        mActivity = (Activity)mContext;
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRecordAudioBinder = (AudioService.MyBinder) service;
            // A custom callback counts only if it was set before the connection completes;
            // otherwise progressCallback routes messages to handlerProgressMessage.
            mRecordAudioBinder.getService().setAudioRecordCallBack(mCallback == null ? new progressCallback() : mCallback);
            doWhenServiceBind();
        }

    };

    // 提供子类回调
    public void doWhenServiceBind(){}


    /**
     * Only dismisses a showing popup. Unlike stopIntermain, it does not call stop_record itself.
     */
    public void stopRecord() {
        if (mPlayWindow != null && mPlayWindow.isShowing()) {
            mPlayWindow.dimiss();
        }
    }
    /**
     * Stops the recorder first, then closes the popup through interDissmiss.
     */
    public void stopIntermain() {
        stop_record();
        if (mPlayWindow != null && mPlayWindow.isShowing()) {
            mPlayWindow.interDissmiss();
        }
    }
    /**
     * Nulls mContext after unbinding, so a second call skips unbindService.
     */
    public void destroy() {
        if (mPlayWindow != null && mPlayWindow.isShowing()) {
            mPlayWindow.interDissmiss();
        }
        if (mContext != null) {
            mContext.unbindService(conn);
        }
        mContext = null;
    }
    public void startRecord(final Activity activity, View target) {
        // Ignored until the service is bound and while a popup is already showing, so repeated
        // taps do not start overlapping recordings.
        if (mRecordAudioBinder != null && (mPlayWindow == null || !mPlayWindow.isShowing())) {
            mPlayWindow = new AudioRecordWindowView(activity, target);
            mPlayWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Stops the recorder on any dismissal and restores the white status bar on the
                    // UI thread.
                    stop_record();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatusBarWhite(activity);
                        }
                    });
                }
            });
            // A null path means the service did not start recording. The popup is then dismissed
            // without ever being shown, and the status bar is left as it was.
            voiceFilePath = mRecordAudioBinder.startRecord("", 0, "", 0);
            if(voiceFilePath == null){
                mPlayWindow.dimiss();
            }else{
                //开始录音才变色
                mPlayWindow.show();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatusBarGray(activity);
                    }
                });
            }
        }
    }

    /**
     * 设置statusbar灰色
     */
    protected void setStatusBarGray(Activity mActivity) {
        // Applies only on API 23 and up; on older versions the bar is left unchanged.
        // Color.argb(128, 0, 0, 0) is half-transparent black, with light icons requested.
        if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.getWindow().setStatusBarColor(Color.argb(128, 0, 0, 0));
            // 设置状态栏文字图标颜色
            int flag = BaseUtil.setStatusBarDarkFont(mActivity, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
            mActivity.getWindow().getDecorView().setSystemUiVisibility(flag);
        }

    }

    /**
     * 设置statusbar白色
     */
    protected void setStatusBarWhite(Activity mActivity) {
        if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opaque white bar with dark icons requested, the reverse of setStatusBarGray.
            mActivity.getWindow().setStatusBarColor(Color.WHITE);
            // 设置状态栏文字图标颜色
            int flag = BaseUtil.setStatusBarDarkFont(mActivity, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            mActivity.getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }
    /**
     * 上传录音文件
     */
    private void uploadAudioFile() {
        maac_start_time = System.currentTimeMillis();
        int index = voiceFilePath.lastIndexOf('.');
        String suffix = voiceFilePath.substring(index);
        String fileName = pre_type + maac_start_time + BaseUtil.getRandomString(18) + "_" + myuid + suffix;
        appendPutFileTask.init();
        appendPutFileTask.setVoiceInfo(fileName, voiceFilePath);
        appendPutFileTask.start();
    }

    private void stop_record() {
        // Does nothing when unbound. Otherwise the value returned by the service's stopRecord is
        // forwarded to the upload task, if one was set.
        if (mRecordAudioBinder != null) {
            long time = mRecordAudioBinder.stopRecord();
            if (appendPutFileTask != null) {
                appendPutFileTask.stop(time);
            }
        }
    }

    /**
     * 返回录音预览界面根布局
     */
    public View getRecordView() {
        // Returns null before the first startRecord.
        return mPlayWindow != null ? mPlayWindow.getContentView() : null;
    }

    private class progressCallback implements AudioService.AudioRecordCallback {
        public void recordProgress(Message msg, String filePath) {
            handlerProgressMessage(msg, filePath);
        }

        @Override
        public void onMediaPlayComplete() {
            // Notifies the listener first, then drops the popup so later calls see no window.
            if (completeListener != null){
                completeListener.onPlayComplete();
            }
            if (mPlayWindow != null) {
                mPlayWindow.dimiss();
                mPlayWindow = null;
            }
        }

        @Override
        public void updateMediaPlayTime(int current) {
            if (mPlayWindow != null) {
            }
        }

    }

    private void handlerProgressMessage(Message msg, String filePath) {
        // For codes 0 and 1000, mPlayWindow must be non-null, since both use it without a check.
        switch (msg.what) {
            case 0:
                voiceFilePath = filePath;
                // arg1 carries the elapsed time, which getTimeString formats for the popup.
                mPlayWindow.onRecording(BaseUtil.getTimeString(msg.arg1));
                break;
            case 1:
                MediaPlayer mediaPlayer = mRecordAudioBinder.getMediaPlayer();
                int audio_time = 0;
                if (mediaPlayer != null) {
                    try {
                        // Loads the finished file into the service's player only to read its
                        // length. getDuration's milliseconds are divided by 1000 and truncated, so
                        // 900 ms gives 0. reset() leaves the player free for later playback.
                        mediaPlayer.setDataSource(filePath);
                        mediaPlayer.prepare();
                        audio_time = mediaPlayer.getDuration() / 1000;
                        mediaPlayer.reset();
                    } catch (IOException e) {
                        // On IOException, audio_time stays 0 and the take is rejected as too
                        // short.
                        e.printStackTrace();
                    }
                } else {
                    // With no player the measured check is skipped, so only arg1 decides.
                    audio_time = 1;
                }

                // A take is rejected when the service reports arg1 as 0 or the measured length
                // rounds down to 0 seconds.
                if (msg.arg1 == 0 || audio_time == 0) {
                    ToastUtil.showLongToast(mContext, "录音时间太短!");
                } else {
                    voiceFilePath = filePath;
                    // The length handed to the listener is arg1 as a string, not the measured
                    // audio_time.
                    voiceLength = String.valueOf(msg.arg1);
                    //获取录音后的本地地址
                    if (completeListener != null){
                        completeListener.onRecordComplete(voiceFilePath ,voiceLength);
                    }
                    AudioInfo audioInfo = new AudioInfo(voiceLength , voiceFilePath);
                }
                break;
            case 1000:
                // On failure the popup is told to stop, is closed if still showing, and a toast
                // asks for the record permission.
                mPlayWindow.onStop();
                if (mPlayWindow.isShowing()) {
                    mPlayWindow.dimiss();
                }
                ToastUtil.showLongToast(mContext, "录音失败，请检查录音权限");
                break;
        }
    }

    public void setAppendPutFileTask(AppendPutFileTask mAppendPutFileTask) {
        appendPutFileTask = mAppendPutFileTask;
    }

    public void setMyuid(String myuid) {
        this.myuid = myuid;
    }

    public void setPre_type(String pre_type) {
        this.pre_type = pre_type;
    }
    public void setAudioRecordCallback(AudioService.AudioRecordCallback callback) {
        mCallback = callback;
    }
    //播放音乐
    public void start_audio_player(int postion, String file_path) {
        // Requires the service to be bound, since mRecordAudioBinder is used without a null check.
        mRecordAudioBinder.startPlayMedia(file_path);
        mRecordAudioBinder.seekMediaPlayer(postion);
    }
    //停止语音播放
    public void stop_audio_player() {
        // No-op while unbound.
        if (mRecordAudioBinder != null)
            mRecordAudioBinder.stopPlayMedia();
    }

    //录音完成回调
    public interface AudioRecordComplete {
        /**
         * Receives the file path and the length string produced by handlerProgressMessage code 1.
         */
        void onRecordComplete(String path, String voiceLength);
        void onPlayComplete();
    }
}
