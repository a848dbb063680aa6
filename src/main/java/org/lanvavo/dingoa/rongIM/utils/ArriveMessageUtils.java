/*
 * Reads the optional arrive_message text out of a message's extra JSON and keeps an empty string
 * whenever the text is missing or the extra cannot be parsed.
 */
package org.lanvavo.dingoa.rongIM.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 必达消息的 extra（JSON）。推送文字在消息内容后接上 arrive_message。
 */
public class ArriveMessageUtils {
    private String arrive_message = "";

    public ArriveMessageUtils(String extra) {
        if (extra == null || extra.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(extra);
            // The isNull check matters because optString on a JSON null gives the text "null".
            // With it, {"arrive_message":null} stays "".
            if (json.has("arrive_message") && !json.isNull("arrive_message")) {
                arrive_message = json.optString("arrive_message", "");
            }
        } catch (JSONException e) {
            // extra 不是 JSON 时没有附加文字
        }
    }

    /** 没有时为 "" */
    public String getArrive_message() {
        return arrive_message;
    }
}
