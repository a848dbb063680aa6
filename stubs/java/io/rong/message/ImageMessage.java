// Stands in for the RongCloud IM SDK (not served): an image message; the local URI is the picture
// on this device, the remote URI (the media URL) where it was uploaded, plus a thumbnail URI.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private String extra;

    private ImageMessage() {
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        return message;
    }

    public ImageMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        thumUri = uri(ContentJson.string(json, "thumUri"));
        extra = ContentJson.string(json, "extra");
        setMediaUrl(uri(ContentJson.string(json, "imageUri")));
    }

    @Override
    public byte[] encode() {
        return ContentJson.write(this, "thumUri", string(thumUri), "extra", extra,
                "imageUri", string(getMediaUrl()));
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            return readParcel(in, new ImageMessage(in.createByteArray()));
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
