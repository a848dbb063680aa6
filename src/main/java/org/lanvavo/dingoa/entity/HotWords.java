package org.lanvavo.dingoa.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * Gson model of the news-stream hot words (hotWords, machineWords): errcode and the words.
 */
public class HotWords {

    private int errcode;
    /**
     * Null when the answer has no data field. Gson leaves missing fields at their defaults, so
     * errcode is then 0.
     */
    private List<String> data;

    /**
     * A null or empty string gives null. Invalid JSON throws JsonSyntaxException.
     */
    public static HotWords objectFromData(String str) {
        return new Gson().fromJson(str, HotWords.class);
    }

    public int getErrcode() {
        return errcode;
    }

    public List<String> getData() {
        return data;
    }
}
