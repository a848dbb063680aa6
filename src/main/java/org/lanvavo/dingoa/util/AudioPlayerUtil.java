/*
 * Plays an audio file through the bound AudioService while a popup shows a seekbar and a play/stop
 * toggle. Binding starts in the constructor, and until onServiceConnected stores the binder,
 * startAudioPlayer does nothing. The service reports back through a callback: progress moves the
 * popup's seekbar and completion dismisses the popup. Dismissing the popup stops playback.
 * destroyService unbinds when the owner is finished.
 */
package org.lanvavo.dingoa.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import org.lanvavo.dingoa.service.AudioService;
import org.lanvavo.dingoa.view.AudioPlayPopupWindow;

/**
 * 通用音频播放器
 */
public class AudioPlayerUtil {
    /**
     * The service's media player, fetched on connect; it is null before that.
     */
    private MediaPlayer mPlayer;//播放器
    private Context mContext;

    private AudioService.MyBinder mRecordAudioBinder;
    private AudioPlayPopupWindow mPlayWindow;
    private AudioService.AudioRecordCallback mCallback;

    /**
     * Binding is asynchronous, so mRecordAudioBinder stays null for a while after construction.
     */
    public AudioPlayerUtil(Context mContext) {
        Intent i = new Intent(mContext, AudioService.class);
        mContext.bindService(i, conn, Context.BIND_AUTO_CREATE);
        this.mContext = mContext;
    }

    private ServiceConnection conn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {

        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mRecordAudioBinder = (AudioService.MyBinder) service;
            // A callback passed to setAudioRecordCallback before the connection completes replaces
            // the default progressCallback. One set after connecting is not registered with the
            // service here.
            mRecordAudioBinder.getService().setAudioRecordCallBack(mCallback == null ? new progressCallback() : mCallback);
            mPlayer = mRecordAudioBinder.getMediaPlayer();
        }
    };

    /**
     * Silently returns if the service is not bound yet. Each call builds a new popup, hands it
     * maxTime, and starts playback from position 0.
     */
    public void startAudioPlayer(View target, final String audiopath, final int maxTime) {
        if (mRecordAudioBinder != null) {
            mPlayWindow = new AudioPlayPopupWindow(mContext, target);
            // Any dismissal stops playback, so audio does not keep running after its popup is
            // gone.
            mPlayWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    stop_audio_player();
                }
            });
            mPlayWindow.setSeekBarChangedCallback(new SeekbarDragCallback());
            mPlayWindow.setMaxTime(maxTime);
            // Turning the toggle on restarts the file from the current seekbar position; turning
            // it off stops playback.
            mPlayWindow.settooglelisner(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        start_audio_player(mPlayWindow.getSeekProgress(), audiopath);
                    } else {
                        stop_audio_player();
                    }
                }
            });
            mPlayWindow.show();
            start_audio_player(0, audiopath);
        }
    }

    //播放音乐
    private void start_audio_player(int postion, String file_path) {
        // Playback is started first and the seek comes second, so the seek applies to the media
        // that was just loaded.
        mRecordAudioBinder.startPlayMedia(file_path);
        mRecordAudioBinder.seekMediaPlayer(postion);
    }

    //停止语音播放
    private void stop_audio_player() {
        if (mRecordAudioBinder != null)
            mRecordAudioBinder.stopPlayMedia();
    }

    //  正常的播放状态触发的预设回调
    private class progressCallback implements AudioService.AudioRecordCallback {
        public void recordProgress(Message msg, String filePath) {

        }

        @Override
        public void onMediaPlayComplete() {
            // Completion dismisses the popup and drops the reference, so later progress updates
            // are ignored.
            if (mPlayWindow != null) {
                mPlayWindow.dimiss();
                mPlayWindow = null;
            }
        }

        @Override
        public void updateMediaPlayTime(int current) {
            if (mPlayWindow != null) {
                mPlayWindow.updateSeekbar(current);
            }
        }

    }

    /**
     * Only takes effect if called before the service connects.
     */
    public void setAudioRecordCallback(AudioService.AudioRecordCallback callback) {
        mCallback = callback;
    }

    //  seekbar进度拖动
    private class SeekbarDragCallback implements AudioPlayPopupWindow.SeekBarChangedCallback {

        @Override
        public void onPlayerTimeSeek(int progress) {
            if (mRecordAudioBinder != null) {
                mRecordAudioBinder.seekMediaPlayer(progress);
            }
        }

    }

    //更新进度
    public void UpdateProgress(int progress) {
        // No-op when no popup is open.
        if (mPlayWindow != null) {
            mPlayWindow.updateSeekbar(progress);
        }
    }

    // 停止播放语音
    public boolean stopall() {
        // Returns true only when a visible popup was dismissed, which tells the caller whether
        // anything was open.
        if (mPlayWindow != null && mPlayWindow.isShowing()) {
            mPlayWindow.dimiss();
            return true;
        }
        return false;
    }
    public MediaPlayer getmPlayer() {
        return mPlayer;
    }
    public void destroyService(){
        // conn is set when the object is created, so this always unbinds. Call it once.
        if (conn != null){
            mContext.unbindService(conn);
        }
    }
}
