// Stands in for the RongCloud IM SDK (not served): a content carrying a file. The local path is the
// file on this device; the media URL is where it was uploaded (the stand-in's own sends, having no
// file server, use the local file itself). Only the URL goes into the encoded JSON; parcels carry
// the local path too.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
        dest.writeString(localPath == null ? null : localPath.toString());
    }

    /**
     * Reads what writeToParcel wrote into a content built from the encoded bytes.
     */
    static <T extends MediaMessageContent> T readParcel(Parcel in, T content) {
        String local = in.readString();
        content.setLocalPath(local == null ? null : Uri.parse(local));
        return content;
    }

    static String string(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    static Uri uri(String s) {
        return s == null ? null : Uri.parse(s);
    }
}
