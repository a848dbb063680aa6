package com.brirobex.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.brirobex.audio.AudioController.PlayStatusListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.FloatPlayManager;

import xtom.frame.util.CommonUtils;
import xtom.frame.util.FileUtil;
import xtom.frame.util.LogUtil;
import xtom.frame.util.MiuiDetector;
import xtom.frame.util.PrefsUtil;

public class AudioService extends Service implements CacheListener {

    //AAC录制
    private AacRecorder recorder;
    private String recordPath;
    private volatile boolean recordingActive;
    private int recordElapsed = 0;

    static PowerManager.WakeLock wakeLock;
    //自主开启的录制
    private boolean forRecording;

    //普通播放
    private MediaPlayer mediaPlayer;
    //播放完成监听
    private MediaPlayer.OnCompletionListener completionListener;
    //是否使用种子播放器播放音频
    private boolean useVideoPlayer;
    private float seekPercent;

    //视频播放器
    private com.devbrackets.android.exomedia.AudioPlayer videoPlayer;
    private com.devbrackets.android.exomedia.listener.OnCompletionListener videoCompletionListener;
    boolean preparing = false;
    //播放列表
    private ArrayList<AudioInfo2> playlist;
    private int playIndex;
    private long playPosition;
    private Timer progressTimer;
    private TimerTask progressTask;
    //监听任务
    private PlaybackCallback playbackCallback;

    //前台播放，是否有联网
    private AudioNetworkGuard networkGuard;

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //服务接口
    private LocalBinder localBinder;

    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }

        public MediaPlayer getPlayer() {
            return mediaPlayer;
        }

        public com.devbrackets.android.exomedia.AudioPlayer getVideoPlayer() {
            return videoPlayer;
        }

        public long getDuration() {
            if (useVideoPlayer) {
                if (videoPlayer != null) {
                    return videoPlayer.getDuration();
                }
            } else {
                if (mediaPlayer != null) {
                    return mediaPlayer.getDuration();
                }
            }
            return 0;
        }


        public String startRecord(String title, long timestamp, String courseCode,int courseType) {
            // Recording removes the playback notification and float view first, so only the
            // recording notification can hold the foreground.
            stopForeground(true);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(playNotificationId);
            FloatPlayManager.getInstance().closeFloatView(AudioService.this);
            PrefsUtil.putBoolean2(AudioService.this, "show_school_play_float", false);
            try {
                // A second start while recording is ignored and returns null, so the current file
                // is kept.
                if (!isRecording()) {
                    stopPlayers();
                    startRecording();
                    currentTitle = title;
                    currentTimestamp = timestamp;
                    currentSource = courseCode;
                    currentType = courseType;
                    return recordPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, message 1000 reaches the callback, and null is returned in place of
                // a path.
                messageHandler.sendEmptyMessage(1000);
            }
            return null;
        }

        public long stopRecord() {
            long length = 0;
            try {
                length = stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return length;
        }

        public void play(String url, int position) {
            // Playback always ends an active recording first.
            if (recordingActive) {
                stopRecord();
            }
            // A single-file play resets the speed to normal.
            nowrate = 1;
            if (!TextUtils.isEmpty(url)) {
                // Only these extensions use MediaPlayer; every other URL, including an
                // extensionless stream, goes to the video player.
                if (url.endsWith(".aac") || url.endsWith(".m4a") || url.endsWith(".amr")) {
                    playAudioFile(url, position);
                } else {
                    playWithVideoPlayer(url, position);
                }
            }
        }

        public void setPlaylist(ArrayList<AudioInfo2> infos, int index, long pos, float rate) {
            // The outgoing track's progress is saved before the list is replaced, while the
            // players still report its position and duration.
            if (playlist != null && playlist.size() > 0) {
                if (playIndex >= 0 && playIndex < playlist.size()) {
                    AudioInfo2 info = playlist.get(playIndex);
                    JSONObject obj = info.getJson();
                    String courseCode = null;
                    try {
                        courseCode = obj.getString("cid");
                    } catch (JSONException e) {
                    }
                    if (!TextUtils.isEmpty(courseCode)) {
                        saveProgress(courseCode);
                    }
                }
            }
            playlist = infos;
            playIndex = index;
            playPosition = pos;
            nowrate = rate;
            if (recordingActive) {
                stopRecord();
            }
            if (playlist != null && playlist.size() > 0) {
                // playIndex is used without a bounds check here, so the caller must pass an index
                // inside the new list.
                playWithVideoPlayer(playlist.get(playIndex).getUrl(), pos);
            }
        }

        public boolean next() {
            playNext();
            return true;
        }

        public boolean previous() {
            // At index 0 nothing is stopped and false is returned, so the current track keeps
            // playing.
            if (playIndex > 0) {
                stop();
                playIndex--;
                playPosition = 0;
                if (playbackCallback != null) {
                    playbackCallback.onTrackChanged(playIndex, playPosition);
                }
                if (playlist != null && playlist.size() > 0) {
                    playWithVideoPlayer(playlist.get(playIndex).getUrl(), 0);
                }
                return true;
            }
            return false;
        }

        public void stop() {
            stopPlayers();
        }

        public void pause() {
            pausePlayback();
        }

        public void togglePlay() {
            if (!useVideoPlayer) {
                resumePlayback();
            } else {
                // After closePlayer clears the list, a toggle rebuilds it from preferences and
                // restarts at the saved index, position and rate, instead of resuming a player
                // that has been reset.
                if (playlist == null) {
                    restoreState();
                    if (playlist != null) {
                        setPlaylist(playlist, playIndex, playPosition,nowrate);
                    }
                } else {
                    resumePlayback();
                }
            }
        }

        public void seekTo(int secs) {
            if (useVideoPlayer) {
                if (videoPlayer != null && (videoPlayer.isPlaying() || isPreparing())) {
                    // The multiplication is done in int before widening to long, so a very large
                    // seconds value overflows before conversion.
                    long pos = secs * 1000;
                    videoPlayer.seekTo(pos);
                }
            } else {
                if (mediaPlayer != null && (mediaPlayer.isPlaying() || isPreparing())) {
                    mediaPlayer.seekTo(secs * 1000);
                }
            }
        }

        public void setSeekPercent(float percent) {
            seekPercent = percent;
        }

        public boolean isRecording() {
            return recordingActive;
        }


        public long getPosition() {
            if (useVideoPlayer) {
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    playPosition = videoPlayer.getCurrentPosition();
                }
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playPosition = mediaPlayer.getCurrentPosition();
                }
            }
            return playPosition;
        }

        public void setRate(float rate) {
            if (useVideoPlayer && videoPlayer != null) {
                nowrate = rate;
                videoPlayer.setPlaybackSpeed(rate);
            }
        }

        public void setVolume(float volume) {
            if (useVideoPlayer && videoPlayer != null) {
                videoPlayer.setVolume(volume, volume);
            } else if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        }

        public void seekByPercent(float percent) {
            if (useVideoPlayer && videoPlayer != null) {
                long duration = videoPlayer.getDuration();
                if (duration > 0) {
                    // The percent value ranges 0 to 100. For example, 50 on a 200000 ms track
                    // seeks to 100000 ms. When the duration is not yet known, the percent is
                    // stored and applied after preparation.
                    long time = (int) (duration * percent / 100);
                    videoPlayer.seekTo(time);
                    playPosition = (int) time;
                } else {
                    setSeekPercent(percent);
                }
            }
        }

        public AudioInfo2 getCurrentInfo(){
            if(playlist==null||playlist.size()==0){
                return null;
            }else{
                return playlist.get(playIndex);
            }
        }
    }

    private SeekCompleteListener seekCompleteListener = new SeekCompleteListener();

    class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            LogUtil.logWarn("hint", "onSeekCompleteListener");
            // Only local files with a start offset reach this listener; playback and the progress
            // timer start only once the seek has landed.
            mediaPlayer.start();
            startProgressTimer();
            broadcastPlayStatus();
        }
    }

    //播放器和Service进行通讯,发送主线程消息到UI进行数据更新
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (playbackCallback != null) {
                playbackCallback.onHandlerMessage(msg, recordPath);
            }
            switch (msg.what) {
                case 1:
                    // Only a step of exactly one second updates the notification. The recorder
                    // thread posts ten messages per second with the same arg1, so repeats are
                    // dropped, and a jump of two or more seconds is also skipped.
                    if (msg.arg1 - lastSecond == 1) {
                        lastSecond = msg.arg1;
                        if (recordingActive && notificationEnabled) {
                            showNotification(CommonUtils.formatDuration(lastSecond));
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //种子播放器播放完成监听
    private com.devbrackets.android.exomedia.listener.OnCompletionListener getVideoCompletionListener() {
        return new com.devbrackets.android.exomedia.listener.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (playbackCallback != null) {
                    playbackCallback.onPlaybackFinished();
                }
            }
        };
    }

    //普通播放器播放完成监听
    class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Resetting frees the finished track at once; a new data source must be set before the
            // next play.
            mp.reset();
            if (playbackCallback != null) {
                playbackCallback.onPlaybackFinished();
            }
        }
    }

    class RecorderRunnable implements Runnable {
        @Override
        public void run() {
            // This loop polls the flag roughly every 100 ms. When stopRecording clears the flag
            // the loop ends, and message 2 is posted once after the last tick.
            while (recordingActive) {
                // The elapsed time is counted from sleep intervals, not from a clock, so it can
                // drift behind real time when the thread is scheduled late.
                recordElapsed += 100;
                sendProgressMessage(1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sendProgressMessage(2);
        }
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        if(cacheProgressCallback!=null){
            cacheProgressCallback.onCacheProgress(percentsAvailable);
        }
        LogUtil.logWarn("hint", "onCacheAvailable percentsAvailable= " + percentsAvailable);
    }

    public interface CacheProgressCallback{
        void onCacheProgress(int percent);
    }
    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //服务系统回调
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logDebug("audioservice", "oncreate forrecording =" + forRecording);
        videoPlayer = new com.devbrackets.android.exomedia.AudioPlayer(this);
        completionListener = new AudioCompletionListener();
        videoCompletionListener=getVideoCompletionListener();
        mediaPlayer = new MediaPlayer();
        PowerManager pManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // When onCreate runs, forRecording still holds its default, because onStartCommand sets it
        // only afterwards.
        if (forRecording) {
            // The wake lock is static, so it is shared across instances and released in onDestroy.
            wakeLock = pManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "mediaservice");
            wakeLock.acquire();
        }
        localBinder = new LocalBinder();
        networkGuard = new AudioNetworkGuard(this);

        playFilter = new IntentFilter("org.lanvavo.dingoa.float.close");
        playFilter.addAction("org.lanvavo.dingoa.float.pause");
        playFilter.addAction("org.lanvavo.dingoa.float.play");
        playControlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleFloatAction(intent);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(playControlReceiver, playFilter);
        // 通知栏按钮的广播（buildActionIntent）交给 onStartCommand 处理
        statusBarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                start2(context, intent.getStringExtra("extra"));
            }
        };
        registerReceiver(statusBarReceiver, new IntentFilter("com.brirobex.audio.statusbar"));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (recordingActive) {
            try {
                stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebug("audioservice", "onDestroy");
        // The recorder is stopped directly here, so recordingActive is not cleared by this call.
        if (recorder != null) {
            recorder.stopRecording();
        }
        networkGuard.release();
        super.onDestroy();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        PrefsUtil.putBoolean2(this, "audio_isPlaying", false);
        broadcastSchoolStatus(false);
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(playNotificationId);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playControlReceiver);
        unregisterReceiver(statusBarReceiver);
        FloatPlayManager.getInstance().closeFloatView(this);
        PrefsUtil.putBoolean2(this, "show_school_play_float", false);
    }

    public static void start2(Context context, String action) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    private final static String TYPE_PRE = "TYPE_PRE";
    private final static String TYPE_START_PAUSE = "TYPE_START_PAUSE";
    private final static String TYPE_NEXT = "TYPE_NEXT";
    private final static String TYPE_CLOSE = "TYPE_CLOSE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart; it is ignored so that no action runs.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        forRecording = intent.getBooleanExtra("forrecording", false);
        LogUtil.logDebug("audioservice", "onStartCommand forrecording =" + forRecording);
        if (intent != null && intent.getBooleanExtra("stop_record", false)) {
            try {
                stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (intent != null && intent.getAction() != null) {
            String type = intent.getAction();
            int statusType = -1;
            switch (type) {
                case TYPE_PRE: {
                    statusType = 0;
                    break;
                }
                case TYPE_START_PAUSE: {
                    statusType = 2;
                    break;
                }
                case TYPE_NEXT: {
                    statusType = 1;
                    break;
                }
                case TYPE_CLOSE: {
                    statusType = 3;
                    break;
                }
                default:
                    break;
            }
            switch (statusType) {
                // The previous-track action is accepted but does nothing.
                case 0:
                    break;
                case 1:
                    playNext();
                    break;
                case 2:
                    // Both checks are needed: while preparing, the player is not playing yet, and
                    // a toggle should pause instead of starting a second playback.
                    if (!isPlaying() && !isPreparing()) {
                        resumePlayback();
                        broadcastResume();
                        if (playStatusListener != null) {
                            playStatusListener.updatePlayStatus("resume");
                        }
                    } else {
                        pausePlayback();
                        broadcastPause();
                        if (playStatusListener != null) {
                            playStatusListener.updatePlayStatus("pause");
                        }
                    }
                    break;
                case 3:
                    closePlayer();
                    if (playStatusListener != null) {
                        playStatusListener.updatePlayStatus("close");
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private IntentFilter playFilter;
    private BroadcastReceiver playControlReceiver;
    private BroadcastReceiver statusBarReceiver;

    private void handleFloatAction(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingoa.float.close".equals(action)) {
            closePlayer();
        } else if ("org.lanvavo.dingoa.float.pause".equals(action)) {
            pausePlayback();
            broadcastPause();
        } else if ("org.lanvavo.dingoa.float.play".equals(action)) {
            resumePlayback();
            broadcastResume();
        }
    }

    private void closePlayer() {
        broadcastStop();
        // State must be saved before stopPlayers resets the players, or the stored position would
        // be lost.
        saveState();
        PrefsUtil.putBoolean2(this, "audio_isPlaying", false);
        stopPlayers();
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(playNotificationId);
        broadcastSchoolStatus(false);
        stopSelf();
        // The list is cleared after saving, so a later toggle goes through restoreState.
        playlist = null;
        FloatPlayManager.getInstance().closeFloatView(this);
        PrefsUtil.putBoolean2(this, "show_school_play_float", false);
    }

    private void saveState() {
        if (playlist != null) {
            JSONArray jsonArray = new JSONArray();
            for (AudioInfo2 info : playlist) {
                jsonArray.put(info.toJson());
            }
            PrefsUtil.putString2(this, "audio_nowplayinfos", jsonArray.toString());
            PrefsUtil.putInt2(this, "audio_nowplayindex", playIndex);
            // The saved position comes from the video player even when the last track used
            // MediaPlayer.
            if (videoPlayer != null) {
                playPosition = videoPlayer.getCurrentPosition();
                PrefsUtil.putLong2(this, "audio_nowplaytime", playPosition);
            }else {
                PrefsUtil.putLong2(this, "audio_nowplaytime", 0);
            }
            PrefsUtil.putFloat2(this,"audio_nowrate",nowrate);
        }
    }

    private void restoreState() {
        try {
            // The list is replaced even when nothing is stored, so togglePlay sees an empty,
            // non-null list and starts nothing.
            playlist = new ArrayList<>();
            String jsonStr = PrefsUtil.getString2(this, "audio_nowplayinfos");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        AudioInfo2 info = new AudioInfo2(obj);
                        playlist.add(info);
                    }
                }
                playIndex = PrefsUtil.getInt2(this, "audio_nowplayindex");
                playPosition = PrefsUtil.getLong2(this, "audio_nowplaytime");
                nowrate=PrefsUtil.getFloat2(this,"audio_nowrate");
                // A rate of zero is read when no rate was saved, and it is replaced with normal
                // speed so playback does not start stalled.
                if(nowrate==0){
                    nowrate=1;
                }
            }
        } catch (JSONException e) {
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new binder, and all of them point to this service.
        return new LocalBinder();
    }

    public boolean playNext() {
        // A null list, or running past the last track, returns false and leaves playback
        // stopped.
        if (playlist != null && (playIndex + 1) < playlist.size()) {
            stopPlayers();
            playIndex++;
            playPosition = 0;
            if (playbackCallback != null) {
                playbackCallback.onTrackChanged(playIndex, playPosition);
            }
            // Entries with an empty URL are skipped by recursing to the next index. If every
            // remaining entry is empty, the recursion ends at the list's end and returns true
            // anyway.
            if(TextUtils.isEmpty(playlist.get(playIndex).getUrl())){
                playNext();
            }else{
                playWithVideoPlayer(playlist.get(playIndex).getUrl(), 0);
            }
            return true;
        }
        return false;
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private void startRecording() throws Exception {
        recordPath = FileUtil.newAacRecordFile(getApplicationContext()).getAbsolutePath();
        recorder = new AacRecorder(recordPath);
        recorder.startRecording();
        recordingActive = true;
        recordElapsed = 0;
        new Thread(new RecorderRunnable()).start();
    }

    /**
     * stopRecording assumes a recorder exists; the length of the recorded file is returned in
     * bytes.
     */
    private long stopRecording() throws IOException {
        recorder.stopRecording();
        clearRecordState();
        // Clearing the flag ends the recorder thread's loop.
        recordingActive = false;
        File file = new File(recordPath);
        long length = file.length();
        LogUtil.logWarn("AudioService", "length = " + length);
        return length;
    }

    private void playAudioFile(String url, long seekPos) {
        useVideoPlayer = false;
        // Both players are checked because either may hold the previous track, whichever one is
        // chosen next.
        if (videoPlayer.isPlaying() || mediaPlayer.isPlaying()) {
            stopPlayers();
        }
        mediaPlayer.reset();
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(playNotificationId);
        FloatPlayManager.getInstance().closeFloatView(this);
        PrefsUtil.putBoolean2(this, "show_school_play_float", false);
        // Without a network the player stays reset and no completion callback fires.
        if (!networkGuard.checkNetwork()) {
            return;
        }
        try {
            mediaPlayer.setOnCompletionListener(completionListener);
            //不用种子播放
            if (url.startsWith("http")) {
                // A fully cached URL reports 100 at once, because the proxy may send no further
                // cache callbacks for it.
                reportCacheStatus(url);
                HttpProxyCacheServer proxy = ProxyServerHolder.getProxyServer(getApplicationContext());
                proxy.registerCacheListener(this,url);
                String proxyUrl = proxy.getProxyUrl(url);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(proxyUrl);
                // prepareAsync runs before the prepared listener is set below; the listener is
                // still in place before the main thread can deliver the prepared callback.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        preparing = false;
                        // The duration for the percentage seek is read from mp.
                        long dur = mp.getDuration();
                        LogUtil.logDebug("hint", "mlp_0524 onPrepared dur=" + dur + ",wait_seek_percent=" + seekPercent + ",seektime=" + seekPos);
                        // A stored position takes priority over the pending seek percentage, which
                        // is used only when the position is zero.
                        if (seekPos > 0) {
                            mediaPlayer.seekTo((int) seekPos);
                            mediaPlayer.start();
                            startProgressTimer();
                            broadcastPlayStatus();
                        } else {
                            if (seekPercent > 0) {
                                // For example, seekPercent 25 on a 400000 ms duration seeks to
                                // 100000 ms.
                                long pos = (long) (dur * seekPercent / 100);
                                mediaPlayer.seekTo((int) pos);
                                mediaPlayer.start();
                                startProgressTimer();
                                broadcastPlayStatus();
                            } else {
                                mediaPlayer.start();
                                startProgressTimer();
                                broadcastPlayStatus();
                            }
                        }
                    }
                });
            } else {
                // Local files are prepared synchronously on the calling thread.
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
                LogUtil.logDebug("hint", "mlp_0524 701 prepare");
                if (seekPos > 0) {
                    // With a start offset, playback begins only from the seek-complete callback,
                    // so it does not play briefly from the start.
                    mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                    mediaPlayer.seekTo((int) seekPos);
                } else {
                    mediaPlayer.start();
                    startProgressTimer();
                    broadcastPlayStatus();
                }
            }
        } catch (IOException e) {
            LogUtil.logError("hint", "onPrepared mp.error()");
            if (playbackCallback != null) {
                playbackCallback.onPlaybackFinished();
            }
        }
    }

    private void reportCacheStatus(String path){
        HttpProxyCacheServer proxy = ProxyServerHolder.getProxyServer(getApplicationContext());
        boolean isFullCached=proxy.isCached(path);
        if(isFullCached&&cacheProgressCallback!=null){
            cacheProgressCallback.onCacheProgress(100);
        }
        if(isFullCached){
            LogUtil.logWarn("hint","fullyCached");
        }
    }

    private void playWithVideoPlayer(String url, long seekPos) {
        useVideoPlayer = true;
        if (videoPlayer.isPlaying() || mediaPlayer.isPlaying()) {
            stopPlayers();
        }
        videoPlayer.reset();
        if (!networkGuard.checkNetwork()) {
            return;
        }
        LogUtil.logDebug("hint", "mlp_0524 startPlayer path=" + url + ",nowrate=" + nowrate);
        videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri playUri = Uri.parse(url);
        videoPlayer.setDataSource(playUri);
        videoPlayer.setPlaybackSpeed(nowrate);
        // This flag stays true until the prepared or error callback runs; seekTo and the
        // notification toggle treat that window as active playback.
        preparing = true;
        videoPlayer.prepareAsync();
        videoPlayer.setOnCompletionListener(videoCompletionListener);
        videoPlayer.setOnErrorListener(new com.devbrackets.android.exomedia.listener.OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                LogUtil.logDebug("hint", "mlp_0524 onError e=" + e);
                preparing = false;
                // Returning false leaves the error unconsumed, and no completion callback is sent
                // from here.
                return false;
            }
        });
        videoPlayer.setOnPreparedListener(new com.devbrackets.android.exomedia.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                preparing = false;
                long dur = videoPlayer.getDuration();
                LogUtil.logDebug("hint", "mlp_0524 onPrepared dur=" + dur + ",wait_seek_percent=" + seekPercent + ",seektime=" + seekPos);
                if (seekPos > 0) {
                    videoPlayer.seekTo(seekPos);
                    videoPlayer.start();
                    startProgressTimer();
                    broadcastPlayStatus();
                } else {
                    if (seekPercent > 0) {
                        long pos = (long) (dur * seekPercent / 100);
                        videoPlayer.seekTo(pos);
                        videoPlayer.start();
                        startProgressTimer();
                        broadcastPlayStatus();
                    } else {
                        videoPlayer.start();
                        startProgressTimer();
                        broadcastPlayStatus();
                    }
                }
                if (playStatusListener != null) {
                    playStatusListener.updatePlayStatus("prepared");
                }
            }
        });
        // The playing notification is posted right away, before preparation finishes.
        updateNotification(true);
    }

    private void startProgressTimer() {
        // Any earlier timer is cancelled first so that only one progress ticker ever runs.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (useVideoPlayer) {
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        if (playbackCallback != null) {
                            playbackCallback.onPositionUpdate(videoPlayer.getCurrentPosition() / 1000);
                        }
                    }
                } else {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (playbackCallback != null) {
                            playbackCallback.onPositionUpdate(mediaPlayer.getCurrentPosition() / 1000);
                        }
                    }
                }
            }
        };
        // The ticker fires immediately and then every second, on the Timer's own thread rather
        // than the main thread.
        progressTimer.schedule(progressTask, 0, 1000);
    }

    public boolean isPlaying() {
        if (useVideoPlayer) {
            if (videoPlayer != null) {
                return videoPlayer.isPlaying();
            }
        } else {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public void stopPlayers() {
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer.reset();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    public void pausePlayback() {
        if (useVideoPlayer) {
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        updateNotification(false);
    }

    public void resumePlayback() {
        if (!networkGuard.checkNetwork()) {
            return;
        }
        if (useVideoPlayer) {
            if (videoPlayer != null) {
                videoPlayer.setPlaybackSpeed(nowrate);
                videoPlayer.start();
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
        startProgressTimer();
        broadcastPlayStatus();
        updateNotification(true);
    }

    public interface PlaybackCallback {
        //播放完成
        void onPlaybackFinished();

        void onTrackChanged(int index, long position);

        //进度，单位秒
        void onPositionUpdate(long secs);

        void onHandlerMessage(Message msg, String path);
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //参数
    //通道Id
    private final static String chatChannelId = "chat";
    //用notification的方式,将service设置为foreground
    private int chatNotificationId = 100;
    private int playNotificationId = 200;

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //上次录音的秒数
    private int lastSecond;

    private PendingIntent contentIntent;
    private NotificationCompat.Builder notificationBuilder;

    private boolean notificationEnabled = true;

    //当前的录音信息
    private String currentTitle;
    private long currentTimestamp;
    private String currentSource;
    private int currentType;

    private void clearRecordState() {

    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    private PlayStatusListener playStatusListener;

    public void setPlayStatusListener(PlayStatusListener listener) {
        playStatusListener = listener;
    }

    //发送msg到UI
    private void sendProgressMessage(int type) {
        Message msg = messageHandler.obtainMessage();
        msg.what = type;
        // arg1 carries whole seconds. For example, 2300 ms of recording sends 2.
        msg.arg1 = recordElapsed / 1000;
        messageHandler.sendMessage(msg);
    }

    //设置通知的confit
    public void setNotificationConfig(boolean enabled, PendingIntent contentIntent) {
        notificationEnabled = enabled;
        this.contentIntent = contentIntent;
    }

    private void broadcastPlayStatus() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        //给发送的intent 添加一个action
        intent.setAction("org.lanvavo.dingoa.play.status");
        broadcastManager.sendBroadcast(intent);
    }

    public void broadcastPause() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        //给发送的intent 添加一个action
        intent.setAction("org.lanvavo.dingoa.play.Pause");
        broadcastManager.sendBroadcast(intent);
    }

    public void broadcastResume() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        //给发送的intent 添加一个action
        intent.setAction("org.lanvavo.dingoa.play.Resume");
        broadcastManager.sendBroadcast(intent);
    }

    public void broadcastStop() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        //给发送的intent 添加一个action
        intent.setAction("org.lanvavo.dingoa.play.Stop");
        broadcastManager.sendBroadcast(intent);
    }

    public void broadcastSchoolStatus(boolean playing) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        //给发送的intent 添加一个action
        intent.setAction("org.lanvavo.dingoa.school.play.status");
        intent.putExtra("playing", playing);
        broadcastManager.sendBroadcast(intent);
    }

    private float nowrate;
    //录音时长通知,首次创建并设为前台服务,之后只更新内容
    private void showNotification(String timetext) {
        int resId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.statusbar_icon_new : R.drawable.small_appicon;
        // The first recording tick creates the builder and makes the service foreground; later
        // ticks only change the text and re-post the same id.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(resId)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext()
                        .getResources(), R.drawable.small_appicon_128));
            }
            notificationBuilder.setContentTitle("小助手正在后台录音");
            notificationBuilder.setContentText(timetext);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentIntent(contentIntent);
            //前台服务,需要先设置builder
            Notification notification = notificationBuilder.build();
            // The recording notification uses id 100 and playback uses id 200, so cancelling one
            // leaves the other alone.
            startForeground(chatNotificationId, notification);
        } else {
            //更新builder
            notificationBuilder.setContentText(timetext);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.build();
            mNotificationManager.notify(chatNotificationId, notification);
        }
    }

    //学校广播播放的Notification
    //是否正在播放
    private boolean pendingPlaying = false;

    public void updateNotification(boolean isPlaying) {
        //通知栏显示头像
        Bitmap coverBitmap = null;
        // Without a playlist no notification is posted, so the service does not become foreground
        // for playback.
        if (playlist == null || playlist.size() == 0) {
            LogUtil.logDebug("hint", "mlp_0524 showPalyNotify audioInfos == null ");
        } else {
            LogUtil.logDebug("hint", "mlp_0524 showPalyNotify isPlaying  = " + isPlaying);
            PrefsUtil.putBoolean2(this, "audio_isPlaying", isPlaying);
            broadcastSchoolStatus(isPlaying);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.statusbar_icon_new)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false);
            int layout = MiuiDetector.isMiuiDevice() ? R.layout.audio_notification_play_mi : R.layout.audio_notification_play;
            RemoteViews remoteViews = new RemoteViews(getPackageName(), layout);
            builder.setContent(remoteViews);
            // The state is kept so the cover-loaded callback can rebuild the notification with the
            // same button image.
            pendingPlaying = isPlaying;
            String coverPath = null;
            String title = null;
            String courseCode = null;
            AudioInfo2 nowInfo=null;
            if (playIndex >= 0 && playIndex < playlist.size()) {
                AudioInfo2 info = playlist.get(playIndex);
                nowInfo=info;
                JSONObject obj = info.getJson();
                title = info.getTitle();
                remoteViews.setTextViewText(R.id.music_notification_title, title);
                //封面读取失败时不再读取课程编号
                try {
                    coverPath = obj.getString("img");
                    try {
                        courseCode = obj.getString("cid");
                    } catch (JSONException e) {
                    }
                } catch (JSONException e) {
                }
                if (!TextUtils.isEmpty(coverPath)) {
                    // An image already on disk is read synchronously; otherwise loading is started
                    // and the notification is rebuilt when it completes.
                    File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(coverPath, ImageLoader.getInstance().getDiskCache());
                    if (file != null) {
                        coverBitmap = ImageLoader.getInstance().loadImageSync(coverPath);
                    } else {
                        if (coverOptions == null) {
                            coverOptions = new DisplayImageOptions.Builder()
                                    .cacheOnDisk(true)
                                    .build();
                        }
                        ImageLoader.getInstance().loadImage(coverPath, coverOptions, coverLoadListener);
                    }
                }
                PrefsUtil.putString2(this, "school_play_covepath", coverPath);
                PrefsUtil.putString2(this, "school_play_weburl", info.getWebUrl());
                // Progress is saved only on pause, not on each play update.
                if (!isPlaying) {
                    if (!TextUtils.isEmpty(courseCode)) {
                        saveProgress(courseCode);
                    }
                }
            }
            if (coverBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.musicimg, coverBitmap);
            } else {
                remoteViews.setImageViewResource(R.id.musicimg, R.drawable.audio_niti_default);
            }
            if (isPlaying) {
                remoteViews.setImageViewResource(R.id.pauseimg, R.drawable.audio_status_pause);
                if (playStatusListener != null) {
                    playStatusListener.updatePlayStatus("play");
                }
            } else {
                remoteViews.setImageViewResource(R.id.pauseimg, R.drawable.audio_status_start);
                if (playStatusListener != null) {
                    playStatusListener.updatePlayStatus("pause");
                }
            }
            remoteViews.setOnClickPendingIntent(R.id.pauseimg, buildActionIntent(this, TYPE_START_PAUSE, 1));
            remoteViews.setOnClickPendingIntent(R.id.closeimg, buildActionIntent(this,TYPE_CLOSE, 3));
            Intent intent = new Intent("com.brirobex.audio.lay");
            intent.putExtra("weburl", nowInfo.getWebUrl());
            try {
                intent.putExtra("courseType", nowInfo.getJson().getString("audio_type"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Request code 4 keeps this broadcast apart from the button intents, which use 1 and
            // 3. FLAG_UPDATE_CURRENT replaces the extras on every rebuild.
            builder.setContentIntent(PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setOngoing(true);
            Notification notification = builder.build();
            startForeground(playNotificationId, notification);
            //处理悬浮窗逻辑
            Context context = getApplicationContext();
            // The float-view update is posted to the main looper, because this method can run from
            // the image loader's callback thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    FloatPlayManager.getInstance().setStatusImg(context);
                }
            });

            //无线电台之类播放时不显示悬浮窗
            String audioSource = PrefsUtil.getString2(this, "playaudioSource");
            // The float view is turned off only for the "RadioStation" source; every other source
            // turns it on.
            if ("RadioStation".equals(audioSource)) {
                PrefsUtil.putBoolean2(this, "show_school_play_float", false);
            } else {
                PrefsUtil.putBoolean2(this, "show_school_play_float", true);
            }
        }
    }

    private DisplayImageOptions coverOptions;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener coverLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The rebuild uses the last requested state, so a cover that loads late does not flip
            // the button.
            updateNotification(pendingPlaying);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    //保存当前播放的进度
    private void saveProgress(String courseCode) {
        long playPosition = 0;
        long duration = 0;
        if (useVideoPlayer) {
            if (videoPlayer != null) {
                playPosition = videoPlayer.getCurrentPosition();
                duration = videoPlayer.getDuration();
            }
        } else {
            if (mediaPlayer != null) {
                playPosition = mediaPlayer.getCurrentPosition();
                duration = mediaPlayer.getDuration();
            }
        }
        // Integer division truncates, so 999 ms counts as second 0 and is not saved.
        int currenSecond = (int) (playPosition / 1000);
        // When duration is zero the division gives Infinity or NaN rather than throwing; both fail
        // the range check below, so nothing is saved. For example, 30000 ms of 120000 ms gives
        // 25.0.
        float pencent = playPosition * 100f / duration;
        //保存本地
        if (currenSecond > 0 && pencent <= 100 && pencent > 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("cid", courseCode);
                obj.put("progress", String.valueOf(pencent));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String cacheJosn = obj.toString();
            // The key joins the stored user id and the course code, so each user keeps a separate
            // progress entry per course, and a later save overwrites the earlier one.
            PrefsUtil.putString2(this, "haveplay_" + PrefsUtil.getString2(this, "userId") + "_" + courseCode, cacheJosn);
        }
    }

    //通知栏广播点击事件
    private static PendingIntent buildActionIntent(Context context, String type, int requestCode) {
        Intent intent = new Intent("com.brirobex.audio.statusbar");
        intent.putExtra("extra", type);
        // Distinct request codes stop the play/pause and close intents from sharing one
        // PendingIntent, which would give them the same extra.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private CacheProgressCallback cacheProgressCallback;
}
