/*
 * Holds the state of one file upload: the local path and object key that drive the transfer, byte
 * counts and flags that change while it runs, and a string map copied from an Android Bundle that
 * later supplies the fields for registering the file with the server.
 */
package org.lanvavo.dingoa.ding_cloud_disk.service;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UploadFileData implements Serializable{

    public String objectKey;
    public String uid;
    public String filePath;
    /**
     * Total byte count, taken from the progress callback's totalSize.
     */
    public long totel;
    /**
     * Bytes sent so far; reset to 0 whenever the item is queued or retried.
     */
    public long progress;
    /**
     * The flags are set as 0 or 1; both 0 means the item is waiting or in progress.
     */
    public int isFailure;
    public int isSuccess;
    public Map<String,String> bundle;


    /**
     * Replaces any earlier map with a fresh one holding exactly these eleven keys; a key missing
     * from the Bundle is stored with a null value.
     */
    public void setBundle(Bundle bundle){
        this.bundle = new HashMap<>();
        this.bundle.put("filePath", bundle.getString("filePath"));
        this.bundle.put("user_id", bundle.getString("user_id"));
        this.bundle.put("objectKey", bundle.getString("objectKey"));
        this.bundle.put("size", bundle.getString("size"));
        this.bundle.put("type", bundle.getString("type"));
        this.bundle.put("parent_id", bundle.getString("parent_id"));
        this.bundle.put("name", bundle.getString("name"));
        this.bundle.put("disk_type", bundle.getString("disk_type"));
        this.bundle.put("disk_id", bundle.getString("disk_id"));
        this.bundle.put("content", bundle.getString("content"));
        this.bundle.put("upload_time", bundle.getString("upload_time"));
    }


    @Override
    public String toString() {
        return "UploadFileData{" +
                "uid='" + uid + '\'' +
                ", filePath='" + filePath + '\'' +
                ", objectKey='" + objectKey + '\'' +
                ", totel=" + totel +
                ", progress=" + progress +
                ", isFailure=" + isFailure +
                ", isSuccess=" + isSuccess +
                ", bundle=" + bundle +
                '}';
    }
}
