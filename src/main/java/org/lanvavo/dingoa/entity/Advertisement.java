package org.lanvavo.dingoa.entity;

import com.google.gson.Gson;

/**
 * Gson model of the start-screen advertisement (upAdvertInfo, request 477): a video
 * (advert_type "1") or image (file) shown for countdown seconds; jump_link "1" makes it open
 * url by type (0 app, 1 college page, 2/3 news stream by info_type, 4 web page).
 */
public class Advertisement {

    /**
     * Any value but "1", null included, is treated as an image.
     */
    private String advert_type; // 1 视频 其他 图片
    private String file; // 广告文件
    /**
     * countdown is text; callers have to parse it into seconds.
     */
    private String countdown; // 倒计时(秒)
    private String style;
    private String jump_link; // 1 可跳转
    private String type;
    private String info_type;
    private String url;
    private String android_package;
    private String android_package_url;

    /**
     * A null or empty string gives null. Invalid JSON throws JsonSyntaxException.
     */
    public static Advertisement objectFromData(String str) {
        // Gson maps by field name, so renaming a field stops it being filled from its JSON key.
        return new Gson().fromJson(str, Advertisement.class);
    }

    public String getAdvert_type() {
        return advert_type;
    }

    public String getFile() {
        return file;
    }

    public String getCountdown() {
        return countdown;
    }

    public String getStyle() {
        return style;
    }

    public String getJump_link() {
        return jump_link;
    }

    public String getType() {
        return type;
    }

    public String getInfo_type() {
        return info_type;
    }

    public String getUrl() {
        return url;
    }

    public String getAndroid_package() {
        return android_package;
    }

    public String getAndroid_package_url() {
        return android_package_url;
    }
}
