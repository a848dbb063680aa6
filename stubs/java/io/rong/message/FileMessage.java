// Stands in for the RongCloud IM SDK (not served): a file message (name, size, type, extra) on top
// of the media content's local path and URL.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.io.File;

import org.json.JSONObject;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class FileMessage extends MediaMessageContent {
    private String name;
    private long size;
    private String type;
    private String extra;

    private FileMessage() {
    }

    /**
     * A file:// URI must name an existing file (else null); name and size come from it. Any other
     * URI is taken as the file's remote URL, named after its last path segment.
     */
    public static FileMessage obtain(Uri uri) {
        if (uri == null)
            return null;
        FileMessage message = new FileMessage();
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.isFile())
                return null;
            message.setLocalPath(uri);
            message.name = file.getName();
            message.size = file.length();
        } else {
            message.setMediaUrl(uri);
            message.name = uri.getLastPathSegment();
        }
        return message;
    }

    public FileMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        name = ContentJson.string(json, "name");
        size = json.optLong("size");
        type = ContentJson.string(json, "type");
        extra = ContentJson.string(json, "extra");
        setMediaUrl(uri(ContentJson.string(json, "fileUrl")));
    }

    @Override
    public byte[] encode() {
        return ContentJson.write(this, "name", name, "size", size, "type", type, "extra", extra,
                "fileUrl", string(getMediaUrl()));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Uri getFileUrl() {
        return getMediaUrl();
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel in) {
            return readParcel(in, new FileMessage(in.createByteArray()));
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
