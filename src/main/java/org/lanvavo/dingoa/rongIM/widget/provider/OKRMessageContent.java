/*
 * OKR message type, counted and persisted, with the shared content and extra encoding. Only the
 * byte and Parcel constructors exist here, so it is built from received data rather than through
 * an obtain factory.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * OKR 结束的消息（推送文字“结束了[OKR]”），extra 为 OKR 的 JSON。
 */
@MessageTag(value = "DDW:okr", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OKRMessageContent extends ContentExtraMessageContent {

    public OKRMessageContent(byte[] data) {
        super(data);
    }

    protected OKRMessageContent(Parcel in) {
        super(in);
    }

    public static final Creator<OKRMessageContent> CREATOR = new Creator<OKRMessageContent>() {

        @Override
        public OKRMessageContent createFromParcel(Parcel source) {
            return new OKRMessageContent(source);
        }

        @Override
        public OKRMessageContent[] newArray(int size) {
            return new OKRMessageContent[size];
        }
    };
}
