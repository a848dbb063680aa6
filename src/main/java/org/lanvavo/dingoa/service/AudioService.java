/*
 * Records AAC voice notes and plays audio for bound clients, with a wake lock held from onCreate
 * to onDestroy. MyBinder.startRecord opens a new file and a ticker thread that posts elapsed time
 * every 100 ms to recordHandler, which passes each message to the callback and, when enabled,
 * refreshes a foreground notification once a second. The binder, unbinding, the notification's
 * stop button and a local stop broadcast all end recording through stop_record. Playback reuses
 * one MediaPlayer, streams http urls through the app's caching proxy, requests audio focus and
 * reports position every second from a Timer.
 */
package org.lanvavo.dingoa.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.brirobex.audio.AacRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.NoteActivity;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.UICheckMethod;

import xtom.frame.util.FileUtil;
import xtom.frame.util.LogUtil;

public class AudioService extends Service implements CacheListener {
    /**
     * MyBinder is an inner class, so this instance, used by the stop receiver, and the fresh ones
     * handed out by onBind all act on the same service state.
     */
    private MyBinder mBinder;
    private AacRecorder voaac;
    private String noteID;
    private String entry;
    private int type;
    private AudioManager mAudioManager;
    private BroadcastReceiver mReceiver;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Written on the calling thread and read by the ticker thread's loop; volatile makes a stop
     * visible there so the loop ends.
     */
    private volatile boolean isRecording;
    // 录音文件
    private String voiceFilePath;
    private MediaPlayer mPlayer;
    private AudioRecordCallback callback;
    private OnCacheListener onCacheListener;
    private long work_creattime;
    /**
     * Milliseconds since the current recording began, advanced 100 at a time by the ticker and
     * zeroed in start_record.
     */
    private int time = 0;
    /**
     * Last whole second shown in the notification; reset to 0 when a recording's notification is
     * torn down.
     */
    private int audiodDration = 0;
    private RemoteViews contentView;
    private NotificationCompat.Builder mBuilder;
    /**
     * Acquired in onCreate and released in onDestroy, so screen and CPU stay on for the whole life
     * of the service; being static, it is nulled after release.
     */
    static PowerManager.WakeLock sCpuWakeLock;   //屏幕高亮
    /**
     * Raised after each recording, so every recording posts under a fresh notification id,
     * starting at 100.
     */
    private int notifyID = 100;
    /**
     * Recording drives the notification, and with it startForeground, only while this is true; it
     * defaults to false.
     */
    private boolean isShowNotify=false;
    /**
     * Only a permanent focus loss stops playback; transient losses and gains fall to default and
     * are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop_audio_player();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Created on the main thread with the no-argument Handler, so messages run there. what is 0
     * for a tick, 1 once recording stops and 1000 when starting failed; arg1 carries whole
     * seconds.
     */
    private Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (callback != null) {
                callback.recordProgress(msg, voiceFilePath);
            }
            switch (msg.what) {
                case 0:
                    // Acts only when the second count has risen by exactly one: with ticks every
                    // 100 ms, arg1 stays at, say, 3 for ten ticks, and only the first move from 2
                    // to 3 updates the notification.
                    if ((msg.arg1 - audiodDration == 1)) {
                        audiodDration = msg.arg1;
                        if (isRecording&&isShowNotify) {
                            showNotifyStatus(BaseUtil.getTimeString(audiodDration));
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // reset returns the player to idle so the next startPlayer can set a new source; the
            // position Timer keeps running but reports nothing once isPlaying is false.
            player.reset();
            if (mAudioManager != null)
                mAudioManager.abandonAudioFocus(focusChangeListener);
            if (callback != null) {
                callback.onMediaPlayComplete();
            }
        }
    };

    private Runnable recoderRunnable = new Runnable() {
        public void run() {
            // Runs on its own thread; time grows by 100 before each sleep, so it tracks elapsed
            // milliseconds approximately, and after isRecording turns false one final message 1 is
            // sent.
            while (isRecording) {
                time = time + 100;
                sendMsg(0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sendMsg(1);
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logDebug("audioservice", "oncreate");
        // One player is made here and reused; every playback resets it rather than creating
        // another.
        mPlayer = new MediaPlayer();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "mediaservice");
        sCpuWakeLock.acquire();
        mBinder = new MyBinder();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any local "org.lanvavo.dingoa.stopaudio" broadcast ends an active recording.
                if (mBinder.isRecording()) {
                    mBinder.stopRecord();
                    Toast.makeText(getApplicationContext(), "后台录音已经停止！",
                            Toast.LENGTH_SHORT).show();
                }
            }

        };
        // Local broadcasts reach only receivers in this process; the receiver is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mReceiver,
                        new IntentFilter("org.lanvavo.dingoa.stopaudio"));
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When the last client unbinds, an active recording is stopped and its file finished.
        if (isRecording) {
            try {
                stop_record();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebug("audioservice", "onDestroy");
        // Drops this service as the cache listener that startPlayer registers for http urls.
        DingdingApplication.getProxy(this).unregisterCacheListener(this);
        if (voaac != null) {
            voaac.stopRecording();
        }
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mReceiver);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
        // Released after super.onDestroy and nulled, because the static field outlives this
        // instance.
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    /**
     * 申请音频焦点
     */
    public boolean requestAudioFocus() {
        // 请求焦点的结果会返回请求是否成功
        int result = mAudioManager.requestAudioFocus(focusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        // true only when focus is granted right away; any other result, such as a refusal, returns
        // false.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's stop button restarts the service with this extra; see
        // showNotifyStatus.
        if (intent != null && intent.getBooleanExtra("stop_record", false)) {
            try {
                stop_record();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        if (onCacheListener != null) {
            onCacheListener.getCacheProgress(percentsAvailable);
        }
        LogUtil.logWarn("hint", "onCacheAvailable percentsAvailable= "
                + percentsAvailable);
    }


    /**
     * The binder class
     *
     * @see AudioService#onBind(android.content.Intent)
     */
    public class MyBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }

        public MediaPlayer getMediaPlayer() {
            return mPlayer;
        }

        /**
         * 开始录音
         */
        public String startRecord(String noteID, long work_creattime, String entry, int type) {
            // Returns the new file's path, or null when a recording is already running or starting
            // it threw; a failure also sends message 1000, which reaches the callback through
            // recordProgress. The note details are stored only after start_record succeeds.
            try {
                if (!isRecording()) {
                    start_record();
                    AudioService.this.noteID = noteID;
                    AudioService.this.work_creattime = work_creattime;
                    AudioService.this.entry = entry;
                    AudioService.this.type = type;
                    return voiceFilePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                recordHandler.sendEmptyMessage(1000);
            }
            return null;
        }

        /**
         * 停止录音
         */
        public long stopRecord() {
            // Returns the recorded file's length in bytes, or 0 when stopping throws.
            long length=0L;
            try {
                length = stop_record();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return length;
        }

        /**
         * 播放声音
         */
        public void startPlayMedia(String url) {
            startPlayer(url);
        }

        /**
         * 停止播放声音
         */
        public void stopPlayMedia() {
            stop_audio_player();
        }

        public void seekMediaPlayer(int progress) {
            // progress is in seconds, e.g. 12 becomes 12000 ms; a paused, idle or still-preparing
            // player ignores the seek.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.seekTo(progress * 1000);
            }
        }

        public boolean isRecording() {
            return isRecording;
        }

        public void setOnCacheListener(OnCacheListener listener) {
            onCacheListener = listener;
        }
    }

    /**
     * The path is saved before recording starts, and isRecording and time are set before the
     * ticker thread starts, so its first loop check sees true and counts from zero.
     */
    private void start_record() throws Exception {
        String path = FileUtil.newAacRecordFile(getApplicationContext())
                .getAbsolutePath();
        voiceFilePath = path;
        voaac = new AacRecorder(path);
        voaac.startRecording();
        isRecording = true;
        time = 0;
        new Thread(recoderRunnable).start();
    }

    /**
     * 停止录音
     *
     * @throws IOException
     */
    private long stop_record() throws IOException {
        // The recorder is stopped before isRecording is cleared; clearing it ends the ticker loop,
        // which then posts message 1, and the returned length is the finished file's size.
        voaac.stopRecording();
        stopNotifyStatus();
        isRecording = false;
        long length = new File(voiceFilePath).length();
        LogUtil.logWarn("AudioService", "length = " + length);
        return length;
    }

    /**
     * @param url get the audioUrl and play
     */
    private void startPlayer(String url) {
        try {
            // A playing source is stopped and focus released first, then reset puts the player in
            // idle, the state setDataSource needs.
            if (mPlayer.isPlaying()) {
                stop_audio_player();
            }
            mPlayer.reset();
            requestAudioFocus();
            mPlayer.setOnCompletionListener(listener);
            // Any url starting with http, https included, is streamed through the caching proxy
            // and prepared asynchronously; anything else is treated as a local source and prepared
            // on the calling thread before starting.
            if (url.startsWith("http")) {
                checkCachedState(url);
                HttpProxyCacheServer proxy = DingdingApplication
                        .getProxy(AudioService.this);
                proxy.registerCacheListener(AudioService.this, url);
                String proxyUrl = proxy.getProxyUrl(url);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(proxyUrl);
                mPlayer.prepareAsync();// prepare之后自动播放
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LogUtil.logDebug("hint", "onPrepared mp.start()");
                        mPlayer.start();
                        initPlayerTimer();
                    }
                });
            } else {
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
                initPlayerTimer();
            }
        } catch (IOException e) {
            // A failed source is reported as playback complete, so the callback sees the same end
            // event as a normal finish.
            LogUtil.logError("hint", "onPrepared mp.error()");
            if (callback != null) {
                callback.onMediaPlayComplete();
            }
        }
    }

    /**
     * A fully cached url is reported as 100 percent straight away through the listener; a partial
     * cache reports nothing here.
     */
    private void checkCachedState(String url) {
        HttpProxyCacheServer proxy = DingdingApplication
                .getProxy(AudioService.this);
        boolean fullyCached = proxy.isCached(url);
        if (fullyCached && onCacheListener != null) {
            onCacheListener.getCacheProgress(100);
        }
        if (fullyCached) {
            LogUtil.logWarn("hint", "fullyCached");
        }
    }

    private void initPlayerTimer() {
        // Each playback creates a new Timer; the earlier timer is cancelled first.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, at once and then every 1000 ms; position is in
                // ms, so 65400 is reported as 65 seconds.
                if (mPlayer != null && mPlayer.isPlaying() && callback != null) {
                    callback.updateMediaPlayTime(mPlayer.getCurrentPosition() / 1000);
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * 停止音乐播放
     */
    private void stop_audio_player() {
        // Used on focus loss and by stopPlayMedia; reset drops the current source, while the
        // position Timer is left running.
        if (mPlayer != null) {
            mPlayer.reset();
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(focusChangeListener);
        }
    }

    private void showNotifyStatus(String time) {
        Intent intent;
        int smallIcon = BaseUtil.getSmallIcon();
        // The first call of a recording builds the custom notification and moves the service to
        // the foreground; later calls only update the time text and re-post under the same id. The
        // large icon is set only below Lollipop or from Oreo on.
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(smallIcon).setWhen(System.currentTimeMillis())
                    .setAutoCancel(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.small_appicon_128));
            }
            // MIUI gets its own layout; both layouts must contain the time_status, end_record and
            // content_layout ids used below.
            contentView = new RemoteViews(getPackageName(), UICheckMethod.isMIUI()
                    ? R.layout.notification_always_show_miui_record_layout
                    : R.layout.notification_always_show_record_layout);
            contentView.setTextViewText(R.id.time_status, time);
            mBuilder.setContent(contentView);
            // The end_record button restarts this service with stop_record set, handled by
            // onStartCommand, while the content area opens NoteActivity; the two PendingIntents
            // use different request codes.
            intent = new Intent(getApplicationContext(), AudioService.class);
            intent.putExtra("stop_record", true);
            PendingIntent pendingIntent = PendingIntent.getService(this, R.drawable.icon_report,
                    intent, 0);
            contentView.setOnClickPendingIntent(R.id.end_record, pendingIntent);
            intent = new Intent(getApplicationContext(), NoteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            pendingIntent = PendingIntent.getActivity(this, R.drawable.icon_approve2, intent,
                    0);
            contentView.setOnClickPendingIntent(R.id.content_layout, pendingIntent);

            mBuilder.setOngoing(true);
            Notification notification = mBuilder.build();
            startForeground(notifyID, notification);
        } else {
            contentView.setTextViewText(R.id.time_status, time);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            nm.notify(notifyID, notification);
        }
    }

    /**
     * Tapping opens NoteActivity, and the notification cancels itself when tapped.
     */
    public Notification getFinishNotification() {
        Intent notificationIntent = new Intent(this, NoteActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        return new NotificationCompat.Builder(this)
                .setContentTitle("盯盯正在后台录音").setContentText("录音完成")
                .setSmallIcon(R.drawable.small_appicon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.small_appicon_128))
                .setContentIntent(contentIntent).setAutoCancel(true).build();
    }

    private void stopNotifyStatus() {
        // Removes the status notification and leaves the foreground; bumping notifyID and clearing
        // mBuilder make the next recording build a new notification and call startForeground
        // again, and resetting audiodDration restarts the second count.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyID, getFinishNotification());
        notificationManager.cancel(notifyID);
        stopForeground(true);
        notifyID++;
        mBuilder = null;
        audiodDration = 0;
    }

    public void setAudioRecordCallBack(AudioRecordCallback audioRecordCallBack) {
        // Only one callback is kept; it is called on the main thread from recordHandler and on
        // completion, and on the Timer's thread for play time.
        callback = audioRecordCallBack;
    }

    /**
     * @param type, record status change
     */

    private void sendMsg(int type) {
        // arg1 holds whole seconds, e.g. a time of 3700 gives 3.
        Message msg = recordHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = time / 1000;
        recordHandler.sendMessage(msg);
    }

    public interface AudioRecordCallback {
        void recordProgress(Message msg, String voideFilePath);

        void updateMediaPlayTime(int time);

        void onMediaPlayComplete();
    }

    public interface OnCacheListener {
        void getCacheProgress(int progress);
    }

    public void setShowNotify(boolean isShow){
        isShowNotify=isShow;
    }
}
