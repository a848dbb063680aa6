package com.brirobex.audio;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.LogUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 音频播放/录制 单例控制器
 * 通过绑定 AudioService 来控制MediaPlayer播放
 */
public class AudioController {

    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance after release
     * builds a fresh controller with no bound service.
     */
    private static AudioController instance;
    private Context appContext;

    // 录制相关
    private AudioRecorderView recorderView;
    private RecordCompleteListener recordListener;
    private String recordPath;
    private String recordDuration;     // 录制包含的秒数，录音结束之后才能获取
    private int maxRecordSeconds;      // 最大录音时长

    // 播放相关
    private AudioPlayerView playerView;
    private PlayStatusListener playStatusListener;

    // 进度缓存
    private long lastPosition = 0;   // 最后一次从服务获取的值，服务未绑定时返回
    private long cachedPosition = 0; // 从服务获取的值

    private boolean showNotification = false;//是否显示通知
    private PendingIntent notificationIntent; //点击通知时跳转到指定页面

    // 上下首参数
    private ArrayList<AudioInfo2> playlist;
    private int playlistIndex;

    // 计时器
    private int sleepMinutes;
    private long sleepEndTime;

    // 播放器参数
    private String playPath, playTitle, playSource;
    private int playMaxTime;

    private AudioService.PlaybackCallback serviceCallback;
    private AudioService.LocalBinder audioBinder;

    private boolean serviceBound = false;
    private boolean playlistEnded = false;

    /**
     * Bit set of FLAG_RECORDING and FLAG_PLAYING; unbindAndStop only tears the service down once
     * both bits are clear, so stopping playback does not kill an active recording and the reverse.
     */
    private int stateFlags = 0;
    private final int FLAG_RECORDING = 1;
    private final int FLAG_PLAYING = 2;

    public void setRecordListener(RecordCompleteListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setPlayStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    /**
     * 用于 bind service 延迟操作的参数
     */
    private float pendingVolume;
    private float pendingSeek;
    float pendingSpeed;
    private int startPosition; // 播放开始时间
    private float playSpeed;

    /**
     * 绑定 service 回调执行任务
     */
    private int pendingAction = 0;
    private final int ACTION_PLAY_SINGLE = 1;
    private final int ACTION_PLAY_LIST = 2;
    private final int ACTION_STOP = 3;
    private final int ACTION_SEEK = 4;
    private final int ACTION_RESUME = 5;
    private final int ACTION_PREVIOUS = 6;
    private final int ACTION_NEXT = 7;
    private final int ACTION_SET_VOLUME = 8;
    private final int ACTION_SET_SPEED = 9;
    private final int ACTION_RECORD = 100;

    // bind service 回调接口
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to AudioService.LocalBinder, which only works while the service
            // runs in this process.
            audioBinder = (AudioService.LocalBinder) iBinder;
            AudioService audioService = audioBinder.getService();

            // 设置播放/录制回调
            audioService.setPlaybackCallback(serviceCallback == null ? new ServiceCallbackImpl() : serviceCallback);

            // 添加播放器状态改变的监听
            if (playStatusListener != null) {
                audioService.setPlayStatusListener(playStatusListener);
            }
            audioService.setNotificationConfig(showNotification, notificationIntent);

            // Runs last so the replayed call sees the callbacks and notification settings already
            // installed on the service.
            resumePendingAction();
            LogUtil.logDebug("AudioUtil", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            audioBinder = null;
        }
    };

    /**
     * 播放器监听函数
     */
    private AudioPlayerView.SeekBarChangedCallback seekCallback = new AudioPlayerView.SeekBarChangedCallback() {
        @Override
        public void onProgressChanged(int position) {
            // The seek bar is wired up in playSingle, but the binder may be gone after an unbind.
            if (audioBinder != null) {
                audioBinder.seekTo(position);
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playerView.setVisibility(View.GONE);
            playerView.reset();
            closePlayer();
        }
    };
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    };

    /**
     * 播放/录制 回调
     */
    private class ServiceCallbackImpl implements AudioService.PlaybackCallback {
        @Override
        public void onHandlerMessage(Message message, String path) {
            handleServiceMessage(message, path);
        }

        @Override
        public void onPlaybackFinished() {

            if (recordListener != null) {
                recordListener.onPlayComplete();
            }

            if (playStatusListener != null) {
                playStatusListener.onPlayComplete();
                playStatusListener.updatePlayStatus("finish");
            }

            //关闭录音和播放器
            if (recorderView != null) {
                recorderView.setVisibility(View.GONE);
            }
            if (playerView != null) {
                playerView.setVisibility(View.GONE);
            }

            // A sleepMinutes value of -1 means "stop at end of track", so completion pauses
            // instead of continuing.
            isSleepTimerFinished();
        }

        @Override
        public void onPositionUpdate(long position) {
            if (playerView != null) {
                playerView.updateTime((int) position);
            }

            if (playStatusListener != null) {
                playStatusListener.updateMediaPlayTime((int) position);
            }

            // 超过当前曲目设定的时长时停止播放
            if (playlist != null && playlistIndex < playlist.size()) {
                int videoDuration = playlist.get(playlistIndex).getDuration();
                // A non-positive configured duration means no limit; otherwise playback stops once
                // the reported position passes it.
                if (position > videoDuration && videoDuration > 0) {
                    stopAndReset();
                }
            }
            // 记录当前进度位置，用于恢复播放
            startPosition = (int) position * 1000;

            // The sleep timer is checked on every position tick, so its resolution is the
            // service's update interval.
            checkSleepTimer();
        }

        //播放器切换播放曲目时调用
        @Override
        public void onTrackChanged(int index, long duration) {
            playlistIndex = index;
            startPosition = (int) duration;
        }
    }

    /**
     * 录制完成回调
     */
    public interface RecordCompleteListener {
        void onRecordComplete(String filepath, String duration);

        void onPlayComplete();
    }

    /**
     * 播放状态监听
     */
    public interface PlayStatusListener {
        void updatePlayStatus(String status);

        void updateMediaPlayTime(int time);

        void onPlayComplete();
    }

    public AudioController(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * 获取单例
     */
    public static AudioController getInstance(Context context) {
        // Not synchronized; calls are expected from a single thread.
        if (instance == null) {
            instance = new AudioController(context);
        }

        return instance;
    }

    /**
     * 启动并绑定播放器服务
     */
    public void bindPlayerService(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        // 录音时告知服务
        if (pendingAction == ACTION_RECORD) {
            intent.putExtra("forrecording", true);
        }

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtil.logDebug("AudioUtil", "bindService");
        // Set as soon as binding is requested, not when it connects; it is never cleared here, so
        // the isServiceRunning rebind paths run at most once per controller.
        serviceBound = true;
    }

    /**
     * 释放播放器服务，停止播放音频
     */
    public void release() {
        // appContext is null after a previous release, which makes a second call only clear the
        // singleton reference.
        if (appContext != null) {
            try {
                if (audioBinder != null) {
                    audioBinder.stop();
                    audioBinder.stopRecord();
                }

                // 设置状态信号量
                stateFlags = 0;
                unbindAndStop();

                // Any exception during stop or unbind is swallowed, which can leave appContext
                // set.
                appContext = null;
            } catch (Exception ex) {
            }
        }
        instance = null;
    }

    private void unbindAndStop() {
        // 有且只有无状态的时候，才停止播放
        if (stateFlags == 0) {
            if (appContext != null) {
                // 解绑 service
                appContext.unbindService(serviceConnection);

                // 停止服务
                Intent serviceIntent = new Intent(appContext, AudioService.class);
                appContext.stopService(serviceIntent);

                audioBinder = null;

                // 统一设置播放器停止状态
                PrefsUtil.putBoolean2(appContext, "audio_isPlaying", false);
                broadcastPlayState(false);
            }

            // Uses appContext without a null check, so it runs even when appContext is already
            // null.
            sendPlayStatusBroadcast();
        }

    }

    public void broadcastPlayState(boolean isPlay) {
        if (appContext != null) {
            LocalBroadcastManager bcmaster = LocalBroadcastManager.getInstance(appContext);
            Intent intentBc = new Intent();
            intentBc.setAction("org.lanvavo.dingoa.school.play.status");
            intentBc.putExtra("playing", isPlay);
            bcmaster.sendBroadcast(intentBc);
        }
    }


    /**
     * 开始录音
     */
    public void startRecording(AudioRecorderView recorderView) {
        // The recording bit is set before the bind check, so the service stays alive across the
        // deferred path too.
        stateFlags |= FLAG_RECORDING;
        if (audioBinder != null) {
            // 避免重复调用录音
            if(recorderView != null && recorderView.getVisibility() == View.VISIBLE) {
                return;
            }

            this.recorderView = recorderView;

            // 通知界面，停止播放
            if (playStatusListener != null) {
                playStatusListener.updatePlayStatus("stop");
            }

            // A null path means the service could not start recording; the view is hidden in that
            // case.
            this.recordPath = audioBinder.startRecord("", 0, "", 0);
            if (recordPath == null) {
                // recorderView is dereferenced here without a null check.
                recorderView.setVisibility(View.GONE);
            } else {
                recorderView.setVisibility(View.VISIBLE);
            }

            recorderView.setOnStopClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopRecording();
                }
            });
        } else {
            this.recorderView = recorderView;
            // Deferred: resumePendingAction calls startRecording again once connected, taking the
            // branch above.
            this.pendingAction = ACTION_RECORD;
            bindPlayerService(appContext);
        }
    }

    public void stopRecording() {
        if (audioBinder != null) {
            audioBinder.stopRecord();
        }
    }


    public boolean isPlaying() {
        if (audioBinder != null) {
            // Reports the recording state of the service rather than playback; isMediaPlaying
            // covers playback.
            return audioBinder.isRecording();
        } else {
            return false;
        }
    }

    public void setSleepTimer(int i) {
        this.sleepMinutes = i;
        if (i > 0) {
            // The end time is fixed when the timer is set; for example 30 minutes gives now plus
            // 1,800,000 ms. Non-positive values keep the previous end time, and -1 is handled at
            // track completion.
            this.sleepEndTime = System.currentTimeMillis() + (i * 60 * 1000);
        }
    }

    public int getSleepTimer() {
        return this.sleepMinutes;
    }

    private void checkSleepTimer() {
        if (sleepMinutes > 0) {
            if (sleepEndTime <= System.currentTimeMillis()) {
                pausePlayback();
            }
        }
    }

    private boolean isSleepTimerFinished() {
        if (sleepMinutes == -1) {
            pausePlayback();
        }
        return sleepMinutes == -1;
    }

    private void resetSleepTimer() {
        this.sleepMinutes = 0;
        this.sleepEndTime = 0;
    }

    /**
     * 音频控制器事件处理
     */
    private void handleServiceMessage(Message message, String path) {
        // what 1 is a recording tick with elapsed seconds in arg1, 2 is recording stopped, and
        // 1000 is a failure to start recording.
        switch (message.what) {
            case 1:
                // 更新录音状态
                // 样式 00:03:09
                this.recordPath = path;

                // recorderView must be non-null here; ticks arrive only after startRecording has
                // stored it.
                recorderView.setTimeText(formatTime(message.arg1));

                // 处理最大录音时间控制
                if (maxRecordSeconds > 0 && message.arg1 >= maxRecordSeconds) {
                    stopRecording();
                }

                break;
            case 2: {
                // 关闭录音，提示用户
                int recordSeconds = message.arg1;
                if (audioBinder != null) {
                    // The file is opened a second time to measure its real length; a file that
                    // cannot be prepared counts as zero seconds.
                    MediaPlayer mp = new MediaPlayer();
                    int duration = 1;
                    if (mp != null) {
                        try {
                            mp.setDataSource(path);
                            mp.prepare();
                            // The duration is truncated to whole seconds, so a clip shorter than
                            // 1000 ms also reads as 0 and is rejected as too short.
                            duration = mp.getDuration() / 1000;
                            mp.reset();
                        } catch (IOException e) {
                            e.printStackTrace();
                            duration = 0;
                        } finally {
                            mp.release();
                        }
                    }
                    // On rejection the listener receives a null path and duration "0".
                    if (recordSeconds == 0 || duration == 0) {
                        ToastUtil.showLongToast(appContext, "录音时间太短");
                        this.recordPath = null;
                        this.recordDuration = "0";
                    } else {
                        this.recordPath = path;
                        this.recordDuration = String.valueOf(recordSeconds);
                    }

                    if (recordListener != null) {
                        recordListener.onRecordComplete(recordPath, recordDuration);
                    }

                    if (recorderView != null) {
                        recorderView.setVisibility(View.GONE);
                    }

                    // The recording bit is cleared before unbinding so the service stays up only
                    // if playback is still flagged.
                    stateFlags &= ~FLAG_RECORDING;
                    unbindAndStop();
                }
            }
            break;
            case 1000:
                // 录音启动失败
                recorderView.reset();
                if (recorderView != null) {
                    if (recorderView.getVisibility() == View.VISIBLE) {
                        recorderView.setVisibility(View.GONE);
                    }
                }
                ToastUtil.showLongToast(appContext, "录音失败，请检查录音权限");
                break;
        }
    }

    /**
     * 停止播放音频，释放播放器资源
     */
    public void stopPlayback() {

        if (playStatusListener != null) {
            playStatusListener.updatePlayStatus("stop");
        }

        if (audioBinder != null) {
            audioBinder.stop();
            // The playing bit is cleared only on the bound path; on the deferred path the replayed
            // stopPlayback clears it.
            stateFlags &= ~FLAG_PLAYING;
            unbindAndStop();
        } else {
            this.pendingAction = ACTION_STOP;
            bindPlayerService(appContext);
        }

    }

    /**
     * 关闭播放器
     */
    public void closePlayer() {

        if (playStatusListener != null) {
            playStatusListener.updatePlayStatus("close");
        }

        if (audioBinder != null) {
            audioBinder.stop();
            // 清除播放状态
            stateFlags &= ~FLAG_PLAYING;
            unbindAndStop();
        } else {
            this.pendingAction = ACTION_STOP;
            bindPlayerService(appContext);
        }

    }


    public void resumePendingAction() {
        if (pendingAction == ACTION_PLAY_SINGLE) {
            // A seek percent captured while a play request was pending is applied before playback
            // starts.
            if (pendingSeek > 0) {
                audioBinder.setSeekPercent(pendingSeek);
            }
            this.playSingle(playerView, playPath, playTitle, startPosition, playMaxTime, playSource);
        } else if (pendingAction == ACTION_PLAY_LIST) {
            if (pendingSeek > 0) {
                audioBinder.setSeekPercent(pendingSeek);
            }
            this.playListFrom(playlist, playlistIndex, playSpeed, playSource, startPosition);
        } else if (pendingAction == ACTION_STOP) {
            this.stopPlayback();
        } else if (pendingAction == ACTION_SEEK) {
            this.seekTo(startPosition);
        } else if (pendingAction == ACTION_RESUME) {
            this.resumePlayback();
        } else if (pendingAction == ACTION_PREVIOUS) {
            this.playPrevious();
        } else if (pendingAction == ACTION_NEXT) {
            this.playNext();
        } else if (pendingAction == ACTION_SET_VOLUME) {
            setVolume(pendingVolume);
        } else if (pendingAction == ACTION_SET_SPEED) {
            setSpeed(pendingSpeed);
        } else if (pendingAction == ACTION_RECORD) {
            this.startRecording(recorderView);
        }

        // 重置状态
        pendingAction = 0;
        pendingSeek = 0;
    }

    /**
     * 格式化时间，00:00:00
     */
    private String formatTime(int seconds) {
        if (seconds >= 3600) {
            // Hours are not zero-padded; for example 3725 seconds gives "1:02:05" and 189 gives
            // "00:03:09".
            return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60));
        } else {
            return String.format("00:%02d:%02d", (seconds % 3600) / 60, (seconds % 60));
        }
    }

    /**
     * 设置通知
     */
    public void setNotification(boolean bl, PendingIntent pendingIntent) {
        this.showNotification = bl;
        this.notificationIntent = pendingIntent;
    }

    /**
     * 播放一首歌曲
     */
    public void playSingle(AudioPlayerView playerView, String fileURL, String songname, int seconds, int maxseconds, String source) {
        // 记录播放位置
        if (playerView != null) {
            playerView.setNowTime(seconds);
        }

        playSource = source;
        if (appContext != null) {
            // An empty string is stored when source is null or empty, so the key is always
            // overwritten.
            if (!TextUtils.isEmpty(source)) {
                PrefsUtil.putString2(appContext, "playaudioSource", source);
            } else {
                PrefsUtil.putString2(appContext, "playaudioSource", "");
            }

        }

        stateFlags |= FLAG_PLAYING;

        if (audioBinder != null) {
            // With a bound service and a null view nothing is played at all, although the playing
            // bit is still set.
            if (playerView != null) {  // 防止出现空的界面
                this.playerView = playerView;
                this.playPath = fileURL;
                this.playTitle = songname;
                this.startPosition = seconds;
                this.playMaxTime = maxseconds;
                this.playSpeed = 1f;

                playerView.reset();
                playerView.setVisibility(View.VISIBLE);
                playerView.setMaxTime(maxseconds);
                playerView.setOnCloseClickListener(this.closeClickListener);
                playerView.settooglelisner(toggleListener);
                playerView.setSeekBarChangedCallback(seekCallback);
                // startPosition holds the seconds value passed in, set just above.
                audioBinder.play(fileURL, startPosition);

                if (playStatusListener != null) {
                    playStatusListener.updatePlayStatus("start");
                }
            }

        } else {
            this.playerView = playerView;
            this.playPath = fileURL;
            this.playTitle = songname;
            this.playMaxTime = maxseconds;
            this.startPosition = seconds;
            this.playSpeed = 1f;

            // 服务未绑定，绑定后再播放
            this.pendingAction = ACTION_PLAY_SINGLE;
            bindPlayerService(appContext);
        }
    }

    /**
     * 播放一个列表
     */
    public void playList(ArrayList<AudioInfo2> albumList, int position, float speed, String source) {
        playListFrom(albumList, position, speed, source, 0);
    }

    public void playListFrom(ArrayList<AudioInfo2> albumList, int position, float speed, String source, long duration) {
        // Null or empty lists are ignored before any state, including the sleep timer, changes.
        if (albumList == null || albumList.size() == 0) {
            return;
        }

        // 重置定时器
        resetSleepTimer();

        stateFlags |= FLAG_PLAYING;
        if (appContext != null) {
            if (!TextUtils.isEmpty(source)) {
                PrefsUtil.putString2(appContext, "playaudioSource", source);
            } else {
                PrefsUtil.putString2(appContext, "playaudioSource", "");
            }

        }
        this.playSource = source;

        // 重置播放完成标志
        this.playlistEnded = false;
        // Used by resumePendingAction to start the list at the same offset after binding.
        this.startPosition = (int) duration;
        this.cachedPosition = 0;

        if (audioBinder != null) {

            this.playlist = albumList;
            this.playlistIndex = position;
            this.playSpeed = speed;

            // 更新当前曲目
            this.playPath = albumList.get(playlistIndex).getPath();
            this.playTitle = albumList.get(playlistIndex).getTitle();

            // The service receives the list itself, not a copy made here.
            audioBinder.setPlaylist(playlist, playlistIndex, duration, playSpeed);

        } else {
            this.playlist = albumList;
            this.playlistIndex = position;
            this.playSpeed = speed;

            this.pendingAction = ACTION_PLAY_LIST;
            bindPlayerService(appContext);
        }
    }

    public void stopAndReset() {
        stopPlayback();
        this.playlistIndex = 0;
        this.startPosition = 0;
    }


    /**
     * @param volume 音量大小
     */
    public void setVolume(float volume) {
        if (audioBinder != null) {
            this.pendingVolume = volume;
            audioBinder.setVolume(volume);
        } else {
            this.pendingAction = ACTION_SET_VOLUME;
            this.pendingVolume = volume;
            bindPlayerService(appContext);
        }
    }

    /**
     * 暂停音频
     */
    public void pausePlayback() {
        if (audioBinder != null) {
            audioBinder.pause();
        }

        if (playStatusListener != null) {
            playStatusListener.updatePlayStatus("pause");
        }

        // Any pause, including one triggered by the sleep timer, cancels the timer.
        resetSleepTimer();
    }

    /**
     * 继续播放，服务未绑定时先绑定服务
     */
    public void resumePlayback() {
        if (audioBinder != null) {
            // togglePlay flips state, so calling this while already playing pauses instead of
            // resuming.
            audioBinder.togglePlay();
        } else if (audioBinder == null) {
            // After the list has ended no rebind is attempted, but listeners are still told
            // "play".
            if (playlistEnded) {
                return;
            }
            // 服务已释放，重新绑定音频服务
            this.pendingAction = ACTION_RESUME;
            bindPlayerService(appContext);
        }

        if (playStatusListener != null) {
            playStatusListener.updatePlayStatus("play");
        }
    }


    /**
     * @param position 跳转到的位置
     */
    public void seekTo(int position) {
        if (audioBinder != null) {
            if (audioBinder != null) {
                audioBinder.stop();
            }

            // Requires a non-null playlist with a valid playlistIndex; a single track started with
            // playSingle has no playlist here.
            this.playPath = playlist.get(playlistIndex).getPath();
            this.playTitle = playlist.get(playlistIndex).getTitle();
            this.startPosition = position;

            audioBinder.play(playPath, startPosition);
        } else if (audioBinder == null) {
            this.pendingAction = ACTION_SEEK;
            startPosition = position;
            bindPlayerService(appContext);
        }
    }

    /**
     * @param speed 播放速度
     */
    public void setSpeed(float speed) {
        if (audioBinder != null) {
            audioBinder.setRate(speed);
        } else {
            // While a play request is waiting for the bind, the value is kept without replacing
            // the pending play.
            if (pendingAction == ACTION_PLAY_SINGLE || pendingAction == ACTION_PLAY_LIST) {
                this.pendingSpeed = speed;
            } else if (audioBinder == null) {
                this.pendingAction = ACTION_SET_SPEED;
                pendingSpeed = speed;
                bindPlayerService(appContext);
            }
        }
    }


    /**
     * @param percent 跳转到的进度，0-100（50 为一半）
     */
    public void seekToPercent(float percent) {
        if (audioBinder != null) {
            audioBinder.seekByPercent(percent);
        } else if (pendingAction == ACTION_PLAY_SINGLE || pendingAction == ACTION_PLAY_LIST) {
            // Applied by resumePendingAction before the waiting play starts.
            this.pendingSeek = percent;
        }
    }

    /**
     * 获取正在播放的音频信息
     */
    public AudioInfo2 getCurrentItem() {
        AudioInfo2 ai = null;

        if (audioBinder != null) {
            ai = audioBinder.getCurrentInfo();
        } else if (!serviceBound && isServiceRunning(appContext, "com.brirobex.audio.AudioService")) {
            bindPlayerService(appContext);
        }
        return ai;
    }

    /**
     * 播放上一首
     */
    public boolean playPrevious() {
        if (audioBinder != null) {
            if (playlist != null) {
                audioBinder.previous();
            }

        } else if (audioBinder == null) {
            this.pendingAction = ACTION_PREVIOUS;
            bindPlayerService(appContext);
        }

        // Always returns false.
        return false;
    }

    /**
     * 播放下一首
     */
    public boolean playNext() {
        if (audioBinder != null) {
            if (playlist != null) {
                audioBinder.next();
            }

        } else if (audioBinder == null) {
            this.pendingAction = ACTION_NEXT;
            bindPlayerService(appContext);
        }

        return false;
    }

    /**
     * @return 是否正在播放
     */
    public boolean isMediaPlaying() {
        if (audioBinder != null) {
            MediaPlayer player = audioBinder.getPlayer();
            if (player != null && player.isPlaying()) {
                return true;
            } else {
                // 检测外部音频
                com.devbrackets.android.exomedia.AudioPlayer videoPlayer = audioBinder.getVideoPlayer();
                // Falls back to the secondary player exposed by the service.
                boolean playing = videoPlayer != null && videoPlayer.isPlaying();
                return playing;
            }
        } else {
            return false;
        }
    }

    /**
     * @return 时长
     */
    public long getDuration() {
        long duration = 0;
        if (audioBinder != null) {
            cachedPosition = audioBinder.getDuration();
            lastPosition = cachedPosition;

            duration = cachedPosition;
        } else if (playlistEnded) {
            // 播放完成后返回最后一个状态值
            duration = lastPosition;
        } else if (!serviceBound && isServiceRunning(appContext, "com.brirobex.audio.AudioService")) {
            // 恢复后台播放
            bindPlayerService(appContext);
            // Returns the value cached from the last bound call, since the new bind has not
            // connected yet.
            duration = cachedPosition;
        }
        return duration;
    }

    /**
     * @return 当前播放进度
     */
    public long getCurrentPosition() {
        // 优先返回准确的mp数据
        if (audioBinder != null) {
            return audioBinder.getPosition();
        } else if (playlistEnded) {
            return lastPosition;
        } else if (!serviceBound && isServiceRunning(appContext, "com.brirobex.audio.AudioService")) {
            bindPlayerService(appContext);
        }
        return 0;
    }

    private void sendPlayStatusBroadcast() {
        LocalBroadcastManager bcmaster = LocalBroadcastManager.getInstance(appContext);
        Intent intentBc = new Intent();
        intentBc.setAction("org.lanvavo.dingoa.play.status");
        bcmaster.sendBroadcast(intentBc);
    }


    /**
     * 根据服务名 判断Service是否在运行
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context mContext, String className) {

        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first 100 running services are examined.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


}
