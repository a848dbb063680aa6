// Stands in for the RongCloud IM SDK (not served): a public-service multi-article message; only
// its type is used here.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PublicServiceMultiRichContentMessage extends MessageContent {
    /**
     * Keeps only user info; the SDK's class also parses the article list, which this stub neither
     * reads nor re-encodes.
     */
    public PublicServiceMultiRichContentMessage(byte[] data) {
        ContentJson.read(this, data);
    }

    @Override
    public byte[] encode() {
        return ContentJson.write(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<PublicServiceMultiRichContentMessage> CREATOR = new Creator<PublicServiceMultiRichContentMessage>() {
        @Override
        public PublicServiceMultiRichContentMessage createFromParcel(Parcel in) {
            return new PublicServiceMultiRichContentMessage(in.createByteArray());
        }

        @Override
        public PublicServiceMultiRichContentMessage[] newArray(int size) {
            return new PublicServiceMultiRichContentMessage[size];
        }
    };
}
