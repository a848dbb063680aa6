/*
 * Parses one JSON object into string fields when the object is constructed, and the getters return
 * them unchanged.
 */
package org.lanvavo.dingoa.qyxy;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * One comment of a course (ac_course_comment_list), also used for a classmate's avatar
 * (ac_colleague_list). create_time is in seconds; is_zan is "1" when the current user liked it.
 */
public class SchoolCourseComment extends BaseManager {
    /**
     * Every field, including counts and flags, is kept as a String exactly as read.
     */
    private String comment_id;
    private String nickname;
    private String image_url;
    private String content;
    private String create_time;
    private String zan_num;
    private String is_zan;

    /**
     * A null json leaves every field null instead of failing.
     */
    public SchoolCourseComment(JSONObject json) throws WrappedException {
        if (json != null) {
            try {
                comment_id = get(json, "comment_id");
                nickname = get(json, "nickname");
                image_url = get(json, "image_url");
                content = get(json, "content");
                create_time = get(json, "create_time");
                zan_num = get(json, "zan_num");
                is_zan = get(json, "is_zan");
            } catch (JSONException e) {
                // A JSONException from reading a field is rethrown as WrappedException, so the
                // whole object fails and no partly filled comment is returned.
                throw new WrappedException(e);
            }
        }
    }

    @Override
    public String toString() {
        // Only the id and nickname are printed.
        return "SchoolCourseComment [comment_id=" + comment_id + ", nickname=" + nickname + "]";
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getZan_num() {
        return zan_num;
    }

    public String getIs_zan() {
        return is_zan;
    }
}
