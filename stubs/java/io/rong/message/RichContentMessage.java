// Stands in for the RongCloud IM SDK (not served): a rich (title + text) message with an extra
// string.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String extra;

    /**
     * Unlike the SDK's class, this stub reads no image URL or link URL, so re-encoding drops them.
     */
    public RichContentMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        title = ContentJson.string(json, "title");
        content = ContentJson.string(json, "content");
        extra = ContentJson.string(json, "extra");
    }

    @Override
    public byte[] encode() {
        return ContentJson.write(this, "title", title, "content", content, "extra", extra);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel in) {
            return new RichContentMessage(in.createByteArray());
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };
}
