// Stands in for the RongCloud IM SDK (not served): a voice message (audio file URI, duration in
// seconds, extra). The stand-in records no audio; such messages only arrive decoded.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;
    private String extra;

    public VoiceMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        String u = ContentJson.string(json, "uri");
        uri = u == null ? null : Uri.parse(u);
        duration = json.optInt("duration");
        extra = ContentJson.string(json, "extra");
    }

    @Override
    public byte[] encode() {
        return ContentJson.write(this, "uri", uri == null ? null : uri.toString(), "duration", duration,
                "extra", extra);
    }

    public Uri getUri() {
        return uri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel in) {
            return new VoiceMessage(in.createByteArray());
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
