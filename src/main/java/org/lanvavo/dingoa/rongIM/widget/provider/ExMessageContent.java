/*
 * Defines a custom message type, tagged "DDW:custom", that is stored and counted and carries a
 * content string, an extra string and optional sender user info. On the wire it is a UTF-8 JSON
 * object with the keys content, extra and user. encode writes that object and the byte-array
 * constructor reads it back. Inside the process it travels through a Parcel, where writeToParcel
 * and the Parcel constructor must keep the same field order. obtain is the public way to build
 * one, because the no-argument constructor is protected.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ISCOUNTED and ISPERSISTED make the message stored locally and counted as unread. The tag value
 * is the type name that both sides use to match incoming bytes to this class.
 */
@MessageTag(value = "DDW:custom", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ExMessageContent extends MessageContent {
    /**
     * 消息内容
     */
    protected String content;
    /**
     * 自定义消息携带的额外附加数据
     */
    protected String extra;

    protected ExMessageContent() {

    }

    public static ExMessageContent obtain(String content, String extra) {
        ExMessageContent model = new ExMessageContent();
        model.setContent(content);
        model.setExtra(extra);
        return model;
    }

    /**
     * Decoding never throws on bad JSON: a JSONException leaves every field unset, and a key
     * missing from the object leaves its field null.
     */
    public ExMessageContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                content = jsonObj.optString("content");
            }
            if (jsonObj.has("extra"))
                extra = jsonObj.optString("extra");
            if (jsonObj.has("user")){
                // The nested user object is converted by the base-class helper and attached as the
                // sender's info.
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
         } catch (JSONException e) {
        }

    }

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        String dataStr = null;

        // JSONObject.put with a null value removes the key, so a null content or extra is simply
        // absent from the encoded JSON.
        try {
            // 消息的属性定义
            jsonObj.put("content", content);
            jsonObj.put("extra", extra);
            // putOpt ignores null, and the check keeps the user key out when no info is attached.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");
        dataStr = jsonObj.toString();

        try {
            return dataStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 构造方法。
     *
     * @param in 实例化传入的 Parcel。
     */
    protected ExMessageContent(Parcel in) {
        // The read order, extra then content then user info, must match writeToParcel exactly, or
        // the fields come back swapped.
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
     }

    public static final Creator<ExMessageContent> CREATOR = new Creator<ExMessageContent>() {

        @Override
        public ExMessageContent createFromParcel(Parcel source) {
            return new ExMessageContent(source);
        }

        @Override
        public ExMessageContent[] newArray(int size) {
            return new ExMessageContent[size];
        }
    };

    public String getContent() {
        // Null content reads as an empty string, while getExtra returns null as stored.
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将消息属性写入 Parcel。
     *
     * @param dest  写入的 Parcel。
     * @param flags 写入方式的附加标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

}
