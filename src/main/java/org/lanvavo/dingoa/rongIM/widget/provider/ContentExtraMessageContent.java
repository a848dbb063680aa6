/*
 * Base for the custom message types. It holds content and extra and moves them to and from JSON
 * bytes, through encode, the byte[] constructor, writeJson and readJson. It also moves them to and
 * from Parcels, through writeToParcel and the Parcel constructor. Subclasses add their message
 * tag, constructors and CREATOR.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息的共同部分：消息内容 content 和附加数据 extra（JSON 文本），编码为
 * {"content","extra","user"}，与 ExMessageContent 相同。
 */
abstract class ContentExtraMessageContent extends MessageContent {
    protected String content;
    protected String extra;

    /**
     * Used by the subclasses' obtain factories, which set the fields afterwards.
     */
    protected ContentExtraMessageContent() {
    }

    /**
     * Decodes the wire form written by encode; keys absent from the JSON leave the fields null and
     * malformed JSON leaves an empty message.
     */
    protected ContentExtraMessageContent(byte[] data) {
        try {
            readJson(new JSONObject(new String(data, "UTF-8")));
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        }
    }

    protected void readJson(JSONObject jsonObj) throws JSONException {
        // The has checks leave a field null when its key is missing. A "user" value that is not an
        // object throws, but content and extra have already been read by then.
        if (jsonObj.has("content"))
            content = jsonObj.optString("content");
        if (jsonObj.has("extra"))
            extra = jsonObj.optString("extra");
        if (jsonObj.has("user"))
            setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
    }

    /**
     * Null fields are left out of the JSON.
     */
    protected void writeJson(JSONObject jsonObj) throws JSONException {
        jsonObj.put("content", content);
        jsonObj.put("extra", extra);
        if (getJSONUserInfo() != null)
            jsonObj.putOpt("user", getJSONUserInfo());
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            writeJson(jsonObj);
            // UTF-8 matches the decoding done in the byte[] constructor.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        }
        // Reached only when building the JSON or encoding it fails.
        return null;
    }

    /**
     * Read order matches writeToParcel: extra, content, then user info.
     */
    protected ContentExtraMessageContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        // The raw field is written, not getContent, so a null content stays null after the round
        // trip instead of turning into "".
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        // Never returns null: a missing content reads as "".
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
}
