/*
 * The DingDisk share message type, counted and persisted, using the shared content and extra
 * encoding. obtain builds an outgoing message from content and extra text. The byte[] and Parcel
 * constructors rebuild messages that were received or passed along.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 盯盘文件分享的消息（content "[盯盘]"），extra 为 DingDisk 的 JSON，由 DingDiskMessageProvider 显示。
 */
@MessageTag(value = "DDW:dingdisk", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class DingDiskMessageContent extends ContentExtraMessageContent {

    protected DingDiskMessageContent() {
    }

    /**
     * Both values are stored as given. Null is allowed and is then left out of the encoded JSON.
     */
    public static DingDiskMessageContent obtain(String content, String extra) {
        DingDiskMessageContent model = new DingDiskMessageContent();
        model.setContent(content);
        model.setExtra(extra);
        return model;
    }

    public DingDiskMessageContent(byte[] data) {
        super(data);
    }

    protected DingDiskMessageContent(Parcel in) {
        super(in);
    }

    public static final Creator<DingDiskMessageContent> CREATOR = new Creator<DingDiskMessageContent>() {

        @Override
        public DingDiskMessageContent createFromParcel(Parcel source) {
            return new DingDiskMessageContent(source);
        }

        @Override
        public DingDiskMessageContent[] newArray(int size) {
            return new DingDiskMessageContent[size];
        }
    };
}
