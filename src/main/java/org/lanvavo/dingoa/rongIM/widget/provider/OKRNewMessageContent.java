/*
 * Declares the message type tagged "DDW:okrnew", flagged as counted and persisted, with no fields
 * of its own beyond ContentExtraMessageContent. It is rebuilt either from the raw bytes received
 * or from a Parcel through CREATOR.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 新建 OKR 的消息（推送文字“创建了[OKR]”），extra 为 OKR 的 JSON。
 */
@MessageTag(value = "DDW:okrnew", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OKRNewMessageContent extends ContentExtraMessageContent {

    public OKRNewMessageContent(byte[] data) {
        super(data);
    }

    protected OKRNewMessageContent(Parcel in) {
        super(in);
    }

    /**
     * CREATOR lets Android rebuild instances from a Parcel through the protected Parcel
     * constructor, so the field layout is the one the base class writes.
     */
    public static final Creator<OKRNewMessageContent> CREATOR = new Creator<OKRNewMessageContent>() {

        @Override
        public OKRNewMessageContent createFromParcel(Parcel source) {
            return new OKRNewMessageContent(source);
        }

        @Override
        public OKRNewMessageContent[] newArray(int size) {
            return new OKRNewMessageContent[size];
        }
    };
}
