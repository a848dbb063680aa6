// Stands in for the RongCloud IM SDK (not served): a discussion change notice naming the user who
// made the change.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:DizNtf", flag = MessageTag.ISPERSISTED)
public class DiscussionNotificationMessage extends MessageContent {
    private String operator;

    /**
     * Keeps only the operator; the SDK's class also reads the notice type and extension, which
     * this stub drops.
     */
    public DiscussionNotificationMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        operator = ContentJson.string(json, "operator");
    }

    @Override
    public byte[] encode() {
        return ContentJson.write(this, "operator", operator);
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<DiscussionNotificationMessage> CREATOR = new Creator<DiscussionNotificationMessage>() {
        @Override
        public DiscussionNotificationMessage createFromParcel(Parcel in) {
            return new DiscussionNotificationMessage(in.createByteArray());
        }

        @Override
        public DiscussionNotificationMessage[] newArray(int size) {
            return new DiscussionNotificationMessage[size];
        }
    };
}
