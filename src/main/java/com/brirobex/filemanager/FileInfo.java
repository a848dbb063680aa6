/*
 * Holds one file's display and sort data: name, path, raw size and time, the matching preformatted
 * strings, and a type code. No setter exists for the type; setName derives it from the name's
 * extension through FileTypeUtils2.
 */
package com.brirobex.filemanager;

/**
 * 文件信息
 */
public class FileInfo {
    private String name;
    private String timeString;
    private int type;
    private long size;
    private long time;
    private String path;
    private String sizeString;
    public FileInfo(){

    }

    public String getSizeString() {
        return sizeString;
    }

    public void setSizeString(String sizeString) {
        this.sizeString = sizeString;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Recomputes the type on every rename. For example, "a.pdf" gives 4, and a null or empty
        // name gives 5.
        type = FileTypeUtils2.getFileType(name);
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timestr) {
        this.timeString = timestr;
    }


    public int getType() {
        return type;
    }


    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Labels timeString as timestr and sizeString as filesizestr in the output.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("FileInfo{");
        sb.append("name='").append(name).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", timestr='").append(timeString).append('\'');
        sb.append(", time=").append(time);
        sb.append(", filesizestr='").append(sizeString).append('\'');
        sb.append(", filesize=").append(size);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }

}
