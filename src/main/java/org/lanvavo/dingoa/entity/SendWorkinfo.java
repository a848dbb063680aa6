/*
 * Carries one work item's fields between Android components as a Parcelable. Callers set the
 * public fields directly, writeToParcel flattens them, and CREATOR rebuilds an instance through
 * the private Parcel constructor. The write order and the read order must stay identical field by
 * field, because a Parcel holds values by position, not by name.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import xtom.frame.BaseManager;

public class SendWorkinfo extends BaseManager implements Parcelable {

    public String id;
    public String content;
    public String workgroup_id;
    public long summary_notice_time;
    public long start_time;
    public long end_time;
    public String period_summary_val;
    public String do_uid;
    public String do_nickname;
    public String hear_uids;
    public String period_summary_name;
    public String start_time_str;
    public String end_time_str;
    public String summary_time_str;

    public SendWorkinfo() {
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fourteen values: three strings, three longs, then eight strings. A new field
        // needs a write appended here and a matching read at the same position in the Parcel
        // constructor. Otherwise every later value is read into the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.workgroup_id);
        dest.writeLong(this.summary_notice_time);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeString(this.period_summary_val);
        dest.writeString(this.do_uid);
        dest.writeString(this.do_nickname);
        dest.writeString(this.hear_uids);
        dest.writeString(this.period_summary_name);
        dest.writeString(this.start_time_str);
        dest.writeString(this.end_time_str);
        dest.writeString(this.summary_time_str);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. Being private, it is
     * reached only through CREATOR.
     */
    private SendWorkinfo(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.workgroup_id = in.readString();
        this.summary_notice_time = in.readLong();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.period_summary_val = in.readString();
        this.do_uid = in.readString();
        this.do_nickname = in.readString();
        this.hear_uids = in.readString();
        this.period_summary_name = in.readString();
        this.start_time_str = in.readString();
        this.end_time_str = in.readString();
        this.summary_time_str = in.readString();
    }

    /**
     * The Android framework uses CREATOR to rebuild instances. newArray returns an array of the
     * requested size whose slots are all null.
     */
    public static final Parcelable.Creator<SendWorkinfo> CREATOR = new Parcelable.Creator<SendWorkinfo>() {
        @Override
        public SendWorkinfo createFromParcel(Parcel source) {
            return new SendWorkinfo(source);
        }

        @Override
        public SendWorkinfo[] newArray(int size) {
            return new SendWorkinfo[size];
        }
    };
}
