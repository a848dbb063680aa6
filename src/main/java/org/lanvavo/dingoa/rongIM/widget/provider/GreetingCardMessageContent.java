/*
 * Custom message type that carries a content string, an extra string and optional sender user
 * info. encode turns these into UTF-8 JSON bytes, and the byte-array constructor parses the same
 * keys back. The Parcel constructor and writeToParcel must keep one field order, extra, content,
 * then user, so instances survive parceling.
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
 * Flags mark messages of this tag as counted toward unread totals and persisted in local storage.
 */
@MessageTag(value="DDW:GreetingCard", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GreetingCardMessageContent extends MessageContent{
	
	private String content;
	protected String extra;
	
	
	/**
	 * Kept non-public so callers build instances through obtain.
	 */
	protected GreetingCardMessageContent() {	}
	
	public static GreetingCardMessageContent obtain(String content, String extra) {
		GreetingCardMessageContent ali = new GreetingCardMessageContent();
        ali.setContent(content);
        ali.setExtra(extra);

        return ali;
	}
	
	/**
	 * Keys absent from the JSON leave their fields null. Malformed JSON is swallowed, so any
	 * fields not reached by then stay unset. UTF-8 is always supported, so the first catch does
	 * not run.
	 */
	public GreetingCardMessageContent(byte[] data) {
		String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {}

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content"))
            	content = jsonObj.optString("content");
            if (jsonObj.has("extra"))
            	extra = jsonObj.optString("extra");

            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));

        } catch (JSONException e) {
        }
		
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
        try {
        	// With Android's JSONObject, putting a null value removes the key. A null content or
        	// extra is therefore simply omitted and decodes back as null.
        	jsonObj.put("content", content);
        	jsonObj.put("extra", extra);

            // The "user" key is written only when user info is present, matching the has("user")
            // check on decode.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Reached only if UTF-8 encoding fails, which standard Java charsets rule out.
        return null;
	}

	public String getContent() {
		// A null content reads back as an empty string, whereas getExtra can return null.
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

	public static final Parcelable.Creator<GreetingCardMessageContent> CREATOR = new Parcelable.Creator<GreetingCardMessageContent>() {

        @Override
        public GreetingCardMessageContent createFromParcel(Parcel source) {
            return new GreetingCardMessageContent(source);
        }

        @Override
        public GreetingCardMessageContent[] newArray(int size) {
            return new GreetingCardMessageContent[size];
        }
    };
    
    /**
     * The read order here must match the write order in writeToParcel, or the fields would swap.
     */
    protected GreetingCardMessageContent(Parcel in) {
    	setExtra(ParcelUtils.readFromParcel(in));
    	setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

}
