/*
 * The member-location request message type, counted and persisted, using the shared content and
 * extra encoding. obtain builds an outgoing request. The byte[] and Parcel constructors rebuild
 * requests that were received or passed along.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 请对方上报位置的消息（成员定位），extra 为 GroupMessage 的 JSON（定位组 id 和名称）。
 */
@MessageTag(value = "DDW:location", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LocationMessageContent extends ContentExtraMessageContent {

    protected LocationMessageContent() {
    }

    /**
     * Both values are stored as given. The caller supplies extra already as JSON text.
     */
    public static LocationMessageContent obtain(String content, String extra) {
        LocationMessageContent model = new LocationMessageContent();
        model.setContent(content);
        model.setExtra(extra);
        return model;
    }

    public LocationMessageContent(byte[] data) {
        super(data);
    }

    protected LocationMessageContent(Parcel in) {
        super(in);
    }

    public static final Creator<LocationMessageContent> CREATOR = new Creator<LocationMessageContent>() {

        @Override
        public LocationMessageContent createFromParcel(Parcel source) {
            return new LocationMessageContent(source);
        }

        @Override
        public LocationMessageContent[] newArray(int size) {
            return new LocationMessageContent[size];
        }
    };
}
