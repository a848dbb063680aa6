// Stands in for the RongCloud IM SDK (not served): a contact (friend request) notice; only its
// type is used here.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ContactNtf", flag = MessageTag.ISPERSISTED)
public class ContactNotificationMessage extends MessageContent {
    /**
     * Reads only the user info; the SDK's class also keeps the operation, source and target ids,
     * which this stub drops.
     */
    public ContactNotificationMessage(byte[] data) {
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

    public static final Creator<ContactNotificationMessage> CREATOR = new Creator<ContactNotificationMessage>() {
        @Override
        public ContactNotificationMessage createFromParcel(Parcel in) {
            return new ContactNotificationMessage(in.createByteArray());
        }

        @Override
        public ContactNotificationMessage[] newArray(int size) {
            return new ContactNotificationMessage[size];
        }
    };
}
