/*
 * Declares the message type tagged "DDW:signremind", counted and persisted, adding no fields to
 * ContentExtraMessageContent. Instances come from the received bytes or from a Parcel via CREATOR.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 签到提醒消息，extra 为提醒的 JSON。
 */
@MessageTag(value = "DDW:signremind", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SignRemindMessageContent extends ContentExtraMessageContent {

    public SignRemindMessageContent(byte[] data) {
        super(data);
    }

    protected SignRemindMessageContent(Parcel in) {
        super(in);
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor, so the layout read is the
     * base class's.
     */
    public static final Creator<SignRemindMessageContent> CREATOR = new Creator<SignRemindMessageContent>() {

        @Override
        public SignRemindMessageContent createFromParcel(Parcel source) {
            return new SignRemindMessageContent(source);
        }

        @Override
        public SignRemindMessageContent[] newArray(int size) {
            return new SignRemindMessageContent[size];
        }
    };
}
