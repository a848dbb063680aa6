/*
 * Holds one course's detail, parsed once in the constructor from a JSON object through
 * BaseManager's getJsonString and getInt helpers. Any exception raised while reading is rethrown
 * as WrappedException, so a caller gets either a filled object or an exception. Nearly all values,
 * flags and counts included, stay strings that readers compare as text. SchoolCourseAdapter, for
 * example, tests is_pay and isvideo against "1", and prev_cid and next_cid against "0". Only the
 * two free-time fields are ints. Getters return the stored references, and setters overwrite them
 * with no checks.
 */
package org.lanvavo.dingoa.qyxy;

import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class SchoolCourseInfo extends BaseManager {
    /* "cid": 课程id
     "sid": 专题id
     "course_title": 课程标题
     "course_slogan": 课程领导语
     "course_cover": 课程封面
     "course_intro": 课程介绍
     "isaudio": 是否有音频
     "isvideo": 是否有视频
     "video_url": 课程视频
     "video_freetime": 视频可试看时长 分钟 0，则未设置
     "audio_url": 课程音频
     "audio_freetime": 音频可试看时长 分钟 0，则未设置
     "zan_num": 课程点赞数
     "favorite_num": 课程收藏数
     "keytype": 课程关键字
     "subject_title": 专题标题
     "subject_name": 专题父名称
     "price": 原价
     "subscribe_num": 订阅人数
     "subject_cover": 专题封面
     "course_list_cover": 课表封面
     "posted_price": 课程原价
     "is_pay": 课程是否已购买
     "is_zan": 课程是否已点赞
     "is_favorite": 课程是否已收藏
     "prev_cid": 上一节课cid
     "next_cid": 下一节课cid*/

    private String cid;
    private String sid;
    private String course_title;
    private String course_slogan;
    /**
     * Loaded by Glide into the header's info_course image, with a placeholder shown while loading.
     */
    private String course_cover;
    /**
     * HTML text. The adapter renders it with Html.fromHtml, loading inline images and dropping the
     * contents of style elements.
     */
    private String course_intro;
    private String isaudio;
    /**
     * Only "1" shows the video button in the header; any other text, null included, hides it.
     */
    private String isvideo;
    private String video_url;
    /**
     * Read with getInt, unlike the string fields around it, so it holds a number rather than text.
     */
    private int video_freetime;
    private String audio_url;
    private int audio_freetime;
    private String zan_num;
    private String favorite_num;
    private String keytype;
    /**
     * Shown as the title on the header's cover.
     */
    private String subject_title;
    private String subject_name;
    private String price;
    /**
     * Shown with "人订阅" appended as plain text; it is never parsed as a number.
     */
    private String subscribe_num;
    /**
     * Loaded by Glide into the header's ico_cover image.
     */
    private String subject_cover;
    private String course_list_cover;
    /**
     * Shown as the header's price text, which is hidden when is_pay is "1".
     */
    private String posted_price;
    /**
     * Compared with "1" by the adapter: "1" hides the price and shows the arrow, and anything else
     * shows the price.
     */
    private String is_pay;
    private String is_zan;
    private String is_favorite;
    /**
     * The adapter disables the previous button when this is exactly "0". Null or any other value
     * keeps it enabled.
     */
    private String prev_cid;
    /**
     * Same rule as prev_cid, applied to the next button.
     */
    private String next_cid;

    private String learn_status;
    private String play_status;
    /*
    * learn_status = 0; => 未完成 有播放进度
      learn_status = 1; => 未完成
      learn_status = 2; => 完成
    * */

    public SchoolCourseInfo(JSONObject obj) throws WrappedException {
        // Fields are read in declaration order. The first failing read aborts the rest, and the
        // original exception is passed into WrappedException.
        try {
            setCid(getJsonString(obj, "cid"));
            setSid(getJsonString(obj, "sid"));
            setCourse_title(getJsonString(obj, "course_title"));
            setCourse_slogan(getJsonString(obj, "course_slogan"));
            setCourse_cover(getJsonString(obj, "course_cover"));
            setCourse_intro(getJsonString(obj, "course_intro"));
            setIsaudio(getJsonString(obj, "isaudio"));
            setIsvideo(getJsonString(obj, "isvideo"));
            setVideo_url(getJsonString(obj, "video_url"));
            // The two free-time values go through getInt, so they are stored as ints rather than
            // strings.
            setVideo_freetime(getInt(obj, "video_freetime"));
            setAudio_url(getJsonString(obj, "audio_url"));
            setAudio_freetime(getInt(obj, "audio_freetime"));
            setZan_num(getJsonString(obj, "zan_num"));
            setFavorite_num(getJsonString(obj, "favorite_num"));
            setKeytype(getJsonString(obj, "keytype"));
            setSubject_title(getJsonString(obj, "subject_title"));
            setSubject_name(getJsonString(obj, "subject_name"));
            setPrice(getJsonString(obj, "price"));
            setSubscribe_num(getJsonString(obj, "subscribe_num"));
            setSubject_cover(getJsonString(obj, "subject_cover"));
            setCourse_list_cover(getJsonString(obj, "course_list_cover"));
            setPosted_price(getJsonString(obj, "posted_price"));
            setIs_pay(getJsonString(obj, "is_pay"));
            setIs_zan(getJsonString(obj, "is_zan"));
            setIs_favorite(getJsonString(obj, "is_favorite"));
            setPrev_cid(getJsonString(obj, "prev_cid"));
            setNext_cid(getJsonString(obj, "next_cid"));

            setLearn_status(getJsonString(obj, "learn_status"));
            setPlay_status(getJsonString(obj, "play_status"));
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_slogan() {
        return course_slogan;
    }

    public void setCourse_slogan(String course_slogan) {
        this.course_slogan = course_slogan;
    }

    public String getCourse_cover() {
        return course_cover;
    }

    public void setCourse_cover(String course_cover) {
        this.course_cover = course_cover;
    }

    public String getCourse_intro() {
        return course_intro;
    }

    public void setCourse_intro(String course_intro) {
        this.course_intro = course_intro;
    }

    public String getIsaudio() {
        return isaudio;
    }

    public void setIsaudio(String isaudio) {
        this.isaudio = isaudio;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getVideo_freetime() {
        return video_freetime;
    }

    public void setVideo_freetime(int video_freetime) {
        this.video_freetime = video_freetime;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public int getAudio_freetime() {
        return audio_freetime;
    }

    public void setAudio_freetime(int audio_freetime) {
        this.audio_freetime = audio_freetime;
    }

    public String getZan_num() {
        return zan_num;
    }

    public void setZan_num(String zan_num) {
        this.zan_num = zan_num;
    }

    public String getFavorite_num() {
        return favorite_num;
    }

    public void setFavorite_num(String favorite_num) {
        this.favorite_num = favorite_num;
    }

    public String getKeytype() {
        return keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    public String getSubject_title() {
        return subject_title;
    }

    public void setSubject_title(String subject_title) {
        this.subject_title = subject_title;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubscribe_num() {
        return subscribe_num;
    }

    public void setSubscribe_num(String subscribe_num) {
        this.subscribe_num = subscribe_num;
    }

    public String getSubject_cover() {
        return subject_cover;
    }

    public void setSubject_cover(String subject_cover) {
        this.subject_cover = subject_cover;
    }

    public String getCourse_list_cover() {
        return course_list_cover;
    }

    public void setCourse_list_cover(String course_list_cover) {
        this.course_list_cover = course_list_cover;
    }

    public String getPosted_price() {
        return posted_price;
    }

    public void setPosted_price(String posted_price) {
        this.posted_price = posted_price;
    }

    /**
     * Returns the raw text; callers compare it with "1" rather than parsing it.
     */
    public String getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public String getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(String is_zan) {
        this.is_zan = is_zan;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    /**
     * Returns the raw text; the adapter compares it with "0" to decide whether the previous button
     * is enabled.
     */
    public String getPrev_cid() {
        return prev_cid;
    }

    public void setPrev_cid(String prev_cid) {
        this.prev_cid = prev_cid;
    }

    public String getNext_cid() {
        return next_cid;
    }

    public void setNext_cid(String next_cid) {
        this.next_cid = next_cid;
    }

    public String getLearn_status() {
        return learn_status;
    }

    public void setLearn_status(String learn_status) {
        this.learn_status = learn_status;
    }

    public String getPlay_status() {
        return play_status;
    }

    public void setPlay_status(String play_status) {
        this.play_status = play_status;
    }
}
