package com.brirobex.audio;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

/**
 * 播放列表项: one item of the audio player's playlist (AudioController / AudioService): the url
 * to play, its title, the page it came from and extraInfo, the course data of the item (cid,
 * img, course_title, audio_type…). A non-member trial (vipFlag 0) with a duration stops once it
 * is reached. toJson and the JSON constructor round-trip the item, so the playlist can be kept in
 * the preferences.
 */
public class AudioInfo2 extends BaseManager {
    private String url; // 播放地址
    private String path; // 本地路径
    private String title;
    private String pageUrl; // 来源页面
    private int vipFlag; // 0 非会员试听
    private int duration; // 试听时长
    private JSONObject extraInfo; // 课程信息

    /**
     * Reads url, title, path, pageUrl, vipFlag, duration and the extraInfo object; an item without
     * a path plays from its url.
     */
    public AudioInfo2(JSONObject json) {
        try {
            url = get(json, "url");
            title = get(json, "title");
            path = get(json, "path");
            // A missing or empty path takes the url, so getPath has something to play when only a
            // url was stored.
            if (isNull(path)) {
                path = url;
            }
            pageUrl = get(json, "pageUrl");
            vipFlag = getInt(json, "vipFlag");
            duration = getInt(json, "duration");
            // A missing or null extraInfo becomes an empty object, so callers of getExtraInfo need
            // no null check.
            extraInfo = json.isNull("extraInfo") ? new JSONObject() : json.getJSONObject("extraInfo");
        } catch (JSONException e) {
            log_e(e.toString());
            // Fields read before the failing key keep their values and later ones stay null or 0.
            // extraInfo is still made non-null.
            if (extraInfo == null) {
                extraInfo = new JSONObject();
            }
        }
    }

    /**
     * The item in the form the JSON constructor reads.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("title", title);
            json.put("path", path);
            json.put("pageUrl", pageUrl);
            // The raw vipFlag and duration are stored, not getDuration, so the trial limit
            // survives a round trip unchanged.
            json.put("vipFlag", vipFlag);
            json.put("duration", duration);
            json.put("extraInfo", extraInfo);
        } catch (JSONException e) {
            log_e(e.toString());
        }
        return json;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    /**
     * Same object as getExtraInfo: the course data of the item.
     */
    public JSONObject getJson() {
        return extraInfo;
    }

    /**
     * The page the item was listed on.
     */
    public String getWebUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * This changes what getDuration returns right away: with duration 30, vipFlag 0 gives 30 and
     * vipFlag 1 gives 0.
     */
    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    /**
     * The length a non-member may listen to (vipFlag 0); 0, no limit, for everyone else.
     */
    public int getDuration() {
        return vipFlag == 0 ? duration : 0;
    }
}
