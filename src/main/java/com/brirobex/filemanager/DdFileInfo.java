/*
 * Carries a file's name, path, size and type as a Parcelable, so it can be written to and rebuilt
 * from an Android Parcel. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them: name, path, size, type.
 */
package com.brirobex.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

public class DdFileInfo implements Parcelable {

    String name;
    String path;
    long size;
    int type;


    public static final Creator<DdFileInfo> CREATOR = new Creator<DdFileInfo>() {
        @Override
        public DdFileInfo createFromParcel(Parcel source) {
            return new DdFileInfo(source);
        }

        @Override
        public DdFileInfo[] newArray(int size) {
            return new DdFileInfo[size];
        }
    };

    public DdFileInfo() {
    }

    public DdFileInfo(String name, String path, long size, int type) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.type = type;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Adding, removing or swapping a field on
     * only one side misaligns every value read after it.
     */
    protected DdFileInfo(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.size = in.readLong();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeLong(this.size);
        dest.writeInt(this.type);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }
}
