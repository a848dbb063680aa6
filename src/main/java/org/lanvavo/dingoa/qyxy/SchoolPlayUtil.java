/*
 * Single shared wrapper around one AudioController that plays course audio lists and resumes each
 * course from a position saved with LitePal. startPlayList picks the saved offset and starts the
 * controller. The controller's callbacks arrive in audioPlayListener, which passes them to an
 * optional listener, posts RadioEventBean events, saves progress, pauses at the free-listening
 * limit and reports learning milestones. When playback completes, the saved row is deleted, and
 * nextPlay may fetch the next course's detail, whose callback builds a one-item list and starts
 * it. getPlayCourseInfo parses the current course again on each call, from the controller's
 * current item.
 */
package org.lanvavo.dingoa.qyxy;

import android.content.Context;
import android.text.TextUtils;

import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioController.PlayStatusListener;
import com.brirobex.audio.AudioInfo2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.entity.RadioEventBean;

import xtom.frame.error.WrappedException;
import xtom.frame.util.LogUtil;
import xtom.frame.util.PrefsUtil;

public class SchoolPlayUtil {

    /**
     * volatile so that double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile SchoolPlayUtil sInstance = null;

    //播放速率
    private float playRate = 1.0f;

    //是否正在展示详情
    private boolean isPlayerDetialShow = false;
    //是否是最后一个课程
    private boolean isLastRadioCourse = false;

    private AudioController audioRecordUtil;

    private PlayStatusListener mPlayListener;

    /**
     * Source tag from the last startPlayList call; only "Academy" turns on trial counting,
     * fetching the next course and milestone reports.
     */
    private String audioSource;

    private SchoolPlayUtil(Context context) {
        audioRecordUtil = AudioController.getInstance(context);
        // audioPlayListener is already set here, because field initializers run before the
        // constructor body.
        audioRecordUtil.setPlayStatusListener(audioPlayListener);
    }

    /**
     * The Context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static SchoolPlayUtil getInstance(Context context) {
        if (sInstance == null) {                    //第一次检查
            synchronized (SchoolPlayUtil.class) {
                if (sInstance == null) {            //第二次检查
                    sInstance = new SchoolPlayUtil(context);
                }
            }
        }
        return sInstance;
    }

    public void pausePlayList() {
        audioRecordUtil.pausePlayback();
    }

    public void resumePlayList() {
        audioRecordUtil.resumePlayback();
    }

    public void stopPlayList() {
        audioRecordUtil.stopAndReset();
    }

    /**
     * Updates the field used for saved progress and for the next-course start, the controller
     * speed and the stored preference. getPlayRate reads only the preference.
     */
    public void SetPlayRate(float playRate) {
        this.playRate = playRate;
        audioRecordUtil.setSpeed(playRate);
        PrefsUtil.putFloat2(DingdingApplication.getmAppContext(), "audio_nowrate", playRate);
    }

    public float getPlayRate() {
        float audioNowRate = PrefsUtil.getFloat2(DingdingApplication.getmAppContext(), "audio_nowrate");
        // A stored 0 counts as never saved, so the default rate 1.0 is returned.
        if (audioNowRate == 0) {
            audioNowRate = 1.0f;
        }
        return audioNowRate;
    }

    public AudioInfo2 getCurrentPlayItem() {
        return audioRecordUtil.getCurrentItem();
    }

    public long getNowplaytime() {
        return audioRecordUtil.getCurrentPosition();
    }

    public long getNowDuration() {
        return audioRecordUtil.getDuration();
    }

    //播放回调 暂停,播放进度
    private PlayStatusListener audioPlayListener = new PlayStatusListener() {
        // Steps run in this order: forward to the listener, post event "1" with the position, save
        // progress, then check the free-listening limit and milestones.
        @Override
        public void updateMediaPlayTime(int position) {
            if (mPlayListener != null) {
                mPlayListener.updateMediaPlayTime(position);
            }

            EventBus.getDefault().post(new RadioEventBean("1", position, ""));

            // getPlayCourseInfo returns null when there is no current item; the exception this
            // causes is caught, and no progress is saved.
            try {
                saveAudioProgress(getPlayCourseInfo().getCid(), getPlayCourseInfo().getAudio_url(), position);
            } catch (Exception e) {

            }


            handleLearnTime(position);


        }

        @Override
        public void onPlayComplete() {
            try {
                // Courses with cid "0" are not reported as finished.
                if (!"0".equals(getPlayCourseInfo().getCid())) {
                    DingdingApplication.getInstance().finishCourseLearn(getPlayCourseInfo().getCid());
                }

                // Removing the saved row makes the next startPlayList of this course use playList
                // from the start instead of an offset.
                deleteAudioProgress(getPlayCourseInfo().getCid(), getPlayCourseInfo().getAudio_url());
            } catch (Exception e) {

            }

            //获取定时关闭的数据
            if (getStopTimer() != -1) {
                // Moves to the next item unless the sleep timer reports -1.
                nextPlay();
            }

            if (mPlayListener != null) {
                mPlayListener.onPlayComplete();
            }
            EventBus.getDefault().post(new RadioEventBean("2", 0, ""));

        }

        @Override
        public void updatePlayStatus(String status) {
            LogUtil.logDebug("schoolplay", "status" + status);
            if (mPlayListener != null) {
                mPlayListener.updatePlayStatus(status);
            }

            // Event "4" is posted for "prepared", event "3" for every other status string.
            if ("prepared".equals(status)) {
                EventBus.getDefault().post(new RadioEventBean("4", 0, status));

            } else {
                EventBus.getDefault().post(new RadioEventBean("3", 0, status));
            }
        }
    };


    /**
     * Parses the course from the chosen item's extra info and resumes from a saved row when one
     * exists. If parsing throws WrappedException, the list still plays, from the start.
     */
    public void startPlayList(ArrayList<AudioInfo2> arrayList, int position, float playRate, String source) {
        audioSource = source;
        SchoolCourseInfo courseInfo;
        AudioInfo2 playItem;
        playItem = arrayList.get(position);
        try {
            courseInfo = new SchoolCourseInfo(playItem.getExtraInfo());


            String playrateCid = "";
            try {
                playrateCid = getPlayCourseInfo().getCid();
            } catch (Exception e) {

            }

            // Trial use is counted only for unpaid courses ("0") started from the "Academy"
            // source.
            if ("0".equals(courseInfo.getIs_pay())) {
                //试听时统计使用次数
                if (TextUtils.equals("Academy", source)) {
                    DingdingApplication.getInstance().sendLearnProgress(playrateCid, "5");
                }
            }



            // 如果当前课程id不为0则请求开始学习接口
            if (!"0".equals(playrateCid)) {
                DingdingApplication.getInstance().startCourseLearn(playrateCid);
            }

            SchoolPlayAudioProgress progressInfo = getAudioProgressInfo(courseInfo.getCid(), courseInfo.getAudio_url());
            if (progressInfo != null) {

                // The stored seconds become a long millisecond offset: a saved 75 gives 75000.
                audioRecordUtil.playListFrom(arrayList, position, playRate, source, progressInfo.getNowplaytime() * 1000L);
            } else {

                audioRecordUtil.playList(arrayList, position, playRate, source);
            }

        } catch (WrappedException e1) {
            e1.printStackTrace();

            audioRecordUtil.playList(arrayList, position, playRate, source);

        }


    }


    public void seekPercent(float progress) {
        audioRecordUtil.seekToPercent(progress);
    }

    public boolean isPlaying() {

        return audioRecordUtil.isMediaPlaying();
    }


    public void setStopTimer(int time) {
        audioRecordUtil.setSleepTimer(time);
    }

    public int getStopTimer() {
        return audioRecordUtil.getSleepTimer();
    }

    public void setPlayListener(PlayStatusListener playListener) {
        mPlayListener = playListener;
    }

    /**
     * For "Academy" playback while the detail view is not showing, it also asks for the next
     * course's detail; callback may then start that course. The controller's playNext still runs
     * afterwards.
     */
    public boolean nextPlay() {
        if (TextUtils.equals(audioSource, "Academy") && !isPlayerDetialShow()) {
            DingdingApplication.getInstance().setDetailCallback(callback);
            try {
                DingdingApplication.getInstance().getCourseDetail(getPlayCourseInfo().getNext_cid());
            } catch (Exception e) {

            }

        }

        // The only case that returns false without asking the controller: the last course with the
        // detail view showing.
        if (isLastRadioCourse() && isPlayerDetialShow()) {
            return false;
        }
        return audioRecordUtil.playNext();
    }

    public boolean prePlay() {
        return audioRecordUtil.playPrevious();
    }

    /**
     * 获取当前播放课程信息
     *
     * @return 课程信息
     */
    public SchoolCourseInfo getPlayCourseInfo() {
        // Returns null when there is no current item or its extra info cannot be parsed.
        SchoolCourseInfo courseInfo = null;
        try {
            courseInfo = new SchoolCourseInfo(getCurrentPlayItem().getExtraInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseInfo;
    }

    /**
     * 获取课程播放进度
     *
     * @param cid      课程id
     * @param audioUrl 音乐播放路径
     * @return 播放进度
     */
    public SchoolPlayAudioProgress getAudioProgressInfo(String cid, String audioUrl) {
        SchoolPlayAudioProgress progressInfo;
        try {
            // Returns the first row matching both cid and audioUrl; null when none matches or the
            // query throws.
            progressInfo = LitePal.where("cid = ? and audioUrl = ?", cid, audioUrl).findFirst(SchoolPlayAudioProgress.class);
        } catch (Exception e) {
            progressInfo = null;
        }
        return progressInfo;
    }

    /**
     * Update-or-insert keyed by cid and audioUrl, so each course audio has at most one row written
     * here.
     */
    private void saveAudioProgress(String cid, String audioUrl, int progress) {
        SchoolPlayAudioProgress progressInfo;
        if (getAudioProgressInfo(cid, audioUrl) != null) {
            // The update object sets only position, rate and duration; matched rows keep their cid
            // and audioUrl.
            progressInfo = new SchoolPlayAudioProgress();
            progressInfo.setNowplaytime(progress);
            progressInfo.setNowrate(playRate);
            progressInfo.setAudioduration(getNowDuration());
            progressInfo.updateAll("cid = ? and audioUrl = ?", cid, audioUrl);
        } else {
            progressInfo = new SchoolPlayAudioProgress();
            progressInfo.setCid(cid);
            progressInfo.setNowplaytime(progress);
            progressInfo.setAudioduration(getNowDuration());
            progressInfo.setAudioUrl(audioUrl);
            progressInfo.setNowrate(playRate);
            progressInfo.save();
        }
    }

    private void deleteAudioProgress(String cid, String audioUrl) {
        LitePal.deleteAll(SchoolPlayAudioProgress.class, "cid = ? and audioUrl = ?", cid, audioUrl);
    }

    /**
     * Handles the next-course detail request made in nextPlay.
     */
    private OnCourseDetailCallback callback = new OnCourseDetailCallback() {
        @Override
        public void detailBack(MResult<SchoolCourseInfo> result) {
            SchoolCourseInfo result1 = result.getObjects().get(0);
            try {
                // A course with isaudio "0" is skipped by requesting the detail of its next
                // course, which chains until an audio course arrives.
                if (TextUtils.equals("0", result1.getIsaudio())) {
                    DingdingApplication.getInstance().getCourseDetail(result1.getNext_cid());
                } else {
                    ArrayList<AudioInfo2>audioInfo2s = new ArrayList<>();

                    JSONObject extraInfo = new JSONObject();
                    extraInfo.put("cid",result1.getCid());
                    extraInfo.put("img",result1.getCourse_cover());
                    extraInfo.put("sid",result1.getSid());
                    extraInfo.put("course_title",result1.getCourse_title());
                    extraInfo.put("isaudio",result1.getIsaudio());
                    extraInfo.put("isvideo",result1.getIsvideo());
                    extraInfo.put("audio_url",result1.getAudio_url());
                    extraInfo.put("audio_freetime",result1.getAudio_freetime());
                    extraInfo.put("pay",result1.getIs_pay());
                    extraInfo.put("prev_cid",result1.getPrev_cid());
                    extraInfo.put("next_cid",result1.getNext_cid());
                    extraInfo.put("learn_status",result1.getLearn_status());
                    extraInfo.put("play_status",result1.getPlay_status());

                    JSONObject audioJson = new JSONObject();
                    audioJson.put("url",result1.getAudio_url());
                    audioJson.put("title",result1.getCourse_title());
                    audioJson.put("extraInfo",extraInfo);

                    // Builds the same url/title/extraInfo JSON that SchoolCourseInfo parses from
                    // an item, so getPlayCourseInfo works for this item.
                    AudioInfo2 audioInfo2 = new AudioInfo2(audioJson);
                    audioInfo2s.add(audioInfo2);

                    // Any exception from building or starting the item ends the callback without
                    // playing.
                    startPlayList(audioInfo2s,0,playRate,"Academy");

                }
            } catch (Exception e) {
                return;
            }
        }
    };

    /**
     * Runs on each progress update. It pauses at the free-listening limit and sends learning
     * milestones for "Academy" playback.
     */
    private void handleLearnTime(int position){
        SchoolCourseInfo playCourseInfo = getPlayCourseInfo();

        //试听时间到后暂停播放
        if (playCourseInfo != null) {
            // The limit applies only when a free time is set and is_pay is "0" or empty. With free
            // time 60, the first update at position 60 or later pauses playback.
            if (playCourseInfo.getAudio_freetime() != 0 &&
                    ("0".equals(playCourseInfo.getIs_pay()) || "".equals(playCourseInfo.getIs_pay()))) {
                int audioTime = playCourseInfo.getAudio_freetime();//试听时间 单位 秒

                if (position >= audioTime) {
                    audioRecordUtil.pausePlayback();
                }
            }
        }

        //上报学习进度  播放10%  4   50%  3  95%  2
        if(TextUtils.equals("Academy",audioSource)){
            String learnTime = "";
            int nowPlayTime;
            try {
                // Percentage by integer division, with duration converted from ms to seconds. For
                // 200000 ms, position 20 gives 10 ("4"), 100 gives 50 ("3"), 190 gives 95 ("2").
                // Under one second of duration, the divisor is 0; the exception is caught and
                // nothing is sent.
                nowPlayTime = position * 100 / ((int)audioRecordUtil.getDuration() / 1000);
                switch (nowPlayTime) {
                    case 10:
                        learnTime = "4";
                        break;
                    case 50:
                        learnTime = "3";
                        break;
                    case 95:
                        learnTime = "2";
                        break;
                }

            } catch (Exception e) {

            }

            // Only an exact 10, 50 or 95 sends a report; updates whose percentage truncates to the
            // same value can send it again.
            if (playCourseInfo != null && !TextUtils.isEmpty(learnTime)) {

                DingdingApplication.getInstance().sendLearnProgress(playCourseInfo.getCid(), learnTime);


            }
        }



    }

    public boolean isPlayerDetialShow() {
        return isPlayerDetialShow;
    }

    public boolean isLastRadioCourse() {
        return isLastRadioCourse;
    }

    public void setPlayerDetialShow(boolean playerDetialShow) {
        isPlayerDetialShow = playerDetialShow;
    }

    public void setIsLastRadioCourse(boolean isLastRadioCourse) {
        this.isLastRadioCourse = isLastRadioCourse;
    }

    /**
     * Receives course-detail results requested through the application; detailBack reads the first
     * object of the result.
     */
    public interface OnCourseDetailCallback {
        public void detailBack(MResult<SchoolCourseInfo> result);
    }
}
