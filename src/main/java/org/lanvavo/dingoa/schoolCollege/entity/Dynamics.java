package org.lanvavo.dingoa.schoolCollege.entity;

import com.google.gson.Gson;

/**
 * Gson model of a friend's latest learning (get_friend_action_last, request 482): who
 * (nickname, avatar image_url) is learning which course (itemtitle).
 */
public class Dynamics {

    /**
     * Gson fills the fields by name through reflection. Renaming a field stops the matching JSON
     * key from being read.
     */
    private String nickname;
    private String image_url; // 头像
    private String itemtitle; // 课程名称

    /**
     * A null or empty string gives null. Invalid JSON throws JsonSyntaxException.
     */
    public static Dynamics objectFromData(String str) {
        return new Gson().fromJson(str, Dynamics.class);
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getItemtitle() {
        return itemtitle;
    }
}
