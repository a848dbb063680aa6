/*
 * Message type "DDW:share", counted and persisted. It carries either a link card (title, url,
 * imgUrl) or a text-and-extra card on top of ContentExtraMessageContent. The obtain factories
 * build outgoing messages. The byte constructor plus readJson, and the Parcel constructor plus
 * writeToParcel, restore and store the four extra fields. The JSON and Parcel paths must list the
 * same fields, and the Parcel path must also keep the same order.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内分享的链接（网页、资讯、视频，推送文字“[链接]”加标题）或名片（content 为推送文字，extra 为
 * 名片 JSON）。ddsendinfo 为分享来源的 JSON（如 infocategory、infoid），群消息里再加入群信息。
 */
@MessageTag(value = "DDW:share", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShareMessageContent extends ContentExtraMessageContent {
    private String title;
    private String url;
    private String imgUrl;
    private String ddsendinfo;

    /**
     * Used only by the obtain factories; received messages come through the byte or Parcel
     * constructors.
     */
    protected ShareMessageContent() {
    }

    /**
     * Card variant: content is the push text and extra the card JSON, while title, url, imgUrl and
     * ddsendinfo stay null.
     */
    public static ShareMessageContent obtain(String content, String extra) {
        ShareMessageContent model = new ShareMessageContent();
        model.setContent(content);
        model.setExtra(extra);
        return model;
    }

    /**
     * The title also serves as the content, so summaries and forwards show it.
     */
    public static ShareMessageContent obtain(String title, String url, String imgUrl) {
        ShareMessageContent model = new ShareMessageContent();
        model.title = title;
        model.url = url;
        model.imgUrl = imgUrl;
        model.setContent(title);
        return model;
    }

    public ShareMessageContent(byte[] data) {
        super(data);
    }

    @Override
    protected void readJson(JSONObject jsonObj) throws JSONException {
        // The base fields are read first. Each extra key is then read only when present, so an
        // absent key leaves its field null.
        super.readJson(jsonObj);
        if (jsonObj.has("title"))
            title = jsonObj.optString("title");
        if (jsonObj.has("url"))
            url = jsonObj.optString("url");
        if (jsonObj.has("imgUrl"))
            imgUrl = jsonObj.optString("imgUrl");
        if (jsonObj.has("ddsendinfo"))
            ddsendinfo = jsonObj.optString("ddsendinfo");
    }

    @Override
    protected void writeJson(JSONObject jsonObj) throws JSONException {
        super.writeJson(jsonObj);
        // org.json's put removes the key when the value is null. Unset fields are therefore left
        // out of the JSON, which matches the has() checks in readJson.
        jsonObj.put("title", title);
        jsonObj.put("url", url);
        jsonObj.put("imgUrl", imgUrl);
        jsonObj.put("ddsendinfo", ddsendinfo);
    }

    /**
     * Read order matches writeToParcel: the common fields, then title, url, imgUrl, ddsendinfo.
     */
    protected ShareMessageContent(Parcel in) {
        super(in);
        title = ParcelUtils.readFromParcel(in);
        url = ParcelUtils.readFromParcel(in);
        imgUrl = ParcelUtils.readFromParcel(in);
        ddsendinfo = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor's reads; a new field has to be
        // appended in the same place in both.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, imgUrl);
        ParcelUtils.writeToParcel(dest, ddsendinfo);
    }

    public static final Creator<ShareMessageContent> CREATOR = new Creator<ShareMessageContent>() {

        @Override
        public ShareMessageContent createFromParcel(Parcel source) {
            return new ShareMessageContent(source);
        }

        @Override
        public ShareMessageContent[] newArray(int size) {
            return new ShareMessageContent[size];
        }
    };

    /**
     * Kept as the raw JSON string; it is not parsed here.
     */
    public String getDdsendinfo() {
        return ddsendinfo;
    }

    public void setDdsendinfo(String ddsendinfo) {
        this.ddsendinfo = ddsendinfo;
    }
}
