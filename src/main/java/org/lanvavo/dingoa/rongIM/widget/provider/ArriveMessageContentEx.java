/*
 * Registers the arrive message type, which is counted and persisted, on top of the shared content
 * and extra encoding. No obtain factory or no-argument constructor is declared here, so instances
 * are built from encoded bytes or from a Parcel.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 必达消息：content 为消息文字，extra 的 arrive_message 接在推送文字后面（见 ArriveMessageUtils）。
 */
@MessageTag(value = "DDW:arrive", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ArriveMessageContentEx extends ContentExtraMessageContent {

    public ArriveMessageContentEx(byte[] data) {
        super(data);
    }

    protected ArriveMessageContentEx(Parcel in) {
        super(in);
    }

    /**
     * Required by Parcelable. It rebuilds instances through the Parcel constructor, whose read
     * order matches the base class's writeToParcel.
     */
    public static final Creator<ArriveMessageContentEx> CREATOR = new Creator<ArriveMessageContentEx>() {

        @Override
        public ArriveMessageContentEx createFromParcel(Parcel source) {
            return new ArriveMessageContentEx(source);
        }

        @Override
        public ArriveMessageContentEx[] newArray(int size) {
            return new ArriveMessageContentEx[size];
        }
    };
}
