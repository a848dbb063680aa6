/*
 * LitePal-persisted mapping from a local file path to an oss_path, with an int file_type and an
 * upfileinfo string.
 */
package org.lanvavo.dingoa.entity;

import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

public class FileMap extends LitePalSupport{

    private String local_path;//本地文件路径
    private String oss_path;
    private int file_type;
    private String upfileinfo;


    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getUpfileinfo() {
        return upfileinfo;
    }

    public void setUpfileinfo(String upfileinfo) {
        this.upfileinfo = upfileinfo;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getOss_path() {
        return oss_path;
    }

    public void setOss_path(String oss_path) {
        this.oss_path = oss_path;
    }

    /**
     * Returns upfileinfo, except that an empty string comes back as null, so callers only need a
     * null check; TextUtils.isEmpty treats null and an empty string alike.
     */
    public String getImgSmallPath(){
        return (TextUtils.isEmpty(upfileinfo))?null:upfileinfo;
    }
}
