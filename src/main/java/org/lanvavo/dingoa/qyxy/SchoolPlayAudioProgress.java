/*
 * LitePal table row holding the saved listening state of one course audio. SchoolPlayUtil uses cid
 * plus audioUrl as the key: it writes a row on each progress update, reads it to resume playback
 * and deletes it when the audio completes.
 */
package org.lanvavo.dingoa.qyxy;

import org.litepal.crud.LitePalSupport;

public class SchoolPlayAudioProgress extends LitePalSupport {

    private String cid;//课程id
    private String audioUrl;//语音文件路径
    /**
     * Position from the player's progress callback, treated as seconds. It is multiplied by 1000
     * when passed to the controller as a resume offset.
     */
    private int nowplaytime;//当前语音进度
    private long audioduration;//当前语音长度
    private float nowrate;//当前语音倍速
    private int isPlaying;//是否正在播放
    private int isFinish;//是否播放完成

    public SchoolPlayAudioProgress() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getNowplaytime() {
        return nowplaytime;
    }

    public void setNowplaytime(int nowplaytime) {
        this.nowplaytime = nowplaytime;
    }

    public float getNowrate() {
        return nowrate;
    }

    public void setNowrate(float nowrate) {
        this.nowrate = nowrate;
    }

    public long getAudioduration() {
        return audioduration;
    }

    public void setAudioduration(long audioduration) {
        this.audioduration = audioduration;
    }

    public int getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(int isPlaying) {
        this.isPlaying = isPlaying;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }
}
