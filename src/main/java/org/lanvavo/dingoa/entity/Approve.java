/*
 * Models one approval item as a Work_Common subclass with category "6". It is built from a
 * WorkList row, from a JSON object or from explicit values, and it passes between components as a
 * Parcelable. The WorkList and JSON constructors set sort_time to filed_time when is_filed is 1
 * and to create_time otherwise, while the explicit-value constructor uses deal_time. The JSON path
 * also falls back to create_time for an unusable deal_time. writeToParcel and the Parcel
 * constructor must keep one field order.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;

/**
 * id, is_filed, sort_time, local_create_time and category are not declared here; they come from
 * Work_Common or above, and the constructors fill them in.
 */
public class Approve extends Work_Common implements Parcelable {

    private String post_uid; //发送者id
    /**
     * Read from JSON, or fixed at "0" by the explicit-value constructor. The WorkList constructor
     * leaves it null.
     */
    private String is_image;
    private String title; //审批名称
    private String content; //审批的内容
    private String post_nickname; //发送者姓名
    private String approve_status;
    private String create_time; //发布时间
    public String deal_time;   // 处理时间，为空时取发布时间
    private int is_delete;
    /**
     * An integer read from the JSON key "status", kept apart from the string approve_status. The
     * WorkList constructor sets it to 0.
     */
    private int status;
    /**
     * Only the JSON and Parcel paths set this. The WorkList and explicit-value constructors leave
     * it at the int default of 0.
     */
    public int is_read;
    private String do_uid; //处理人id
    private String do_nickname; //处理人姓名
    /**
     * Comes from "do_user_num" in JSON or from multi_do_user_num in a WorkList row.
     */
    private int do_user_num;
    private String filed_time; //存档时间
    /**
     * After JSON parsing a missing value becomes "0". The WorkList constructor fills it from the
     * numeric multi_task_id, for example 12 becomes "12".
     */
    private String copy_from_uid;
    private String copy_nickname;
    private String workgroup_name;
    private String add_workmate_uids;
    private String approve_phone_usernames;
    private String copy_phone_usernames;
    private String ma_id;

    /**
     * Maps a WorkList row onto an approval. task_status becomes approve_status,
     * period_summary_name becomes the title, ccname becomes copy_nickname, and multi_do_user_num
     * becomes do_user_num. deal_time simply copies create_time.
     */
    public Approve(WorkList list) {
        id = list.id;
        post_uid = list.post_uid; //发送者id
        approve_status = list.task_status;
        title = list.period_summary_name; //审批名称
        content = list.content; //审批的内容
        post_nickname = list.post_nickname; //发送者姓名
        create_time = list.create_time; //发布时间
        deal_time = list.create_time; //处理时间
        // A converted row starts as not deleted, with status 0, not filed, and filed_time "0".
        is_delete = 0;
        status = 0;
        copy_from_uid = String.valueOf(list.multi_task_id);
        copy_nickname = list.ccname;
        do_uid = list.do_uid;
        do_nickname = list.do_nickname;
        do_user_num = list.multi_do_user_num;
        is_filed = 0;
        filed_time = "0"; //存档时间

        // Since is_filed was just set to 0, this sets sort_time to create_time.
        if (is_filed == 1) {
            sort_time = filed_time;
        } else {
            sort_time = create_time;
        }
        local_create_time = list.local_create_time;
        category = "6";
    }

    /**
     * Reads each field under its own key. With a null object nothing is set, not even category. A
     * JSONException from any read is rethrown as WrappedException.
     */
    public Approve(JSONObject jsonObject) throws WrappedException {
        try {
            if (jsonObject != null) {
                id = getInt(jsonObject, "id");
                post_uid = get(jsonObject, "post_uid"); //发送者id
                is_image = get(jsonObject, "is_image");
                approve_status = get(jsonObject, "approve_status");
                title = get(jsonObject, "title"); //审批名称
                content = get(jsonObject, "content"); //审批的内容
                post_nickname = get(jsonObject, "post_nickname"); //发送者姓名
                create_time = get(jsonObject, "create_time"); //发布时间
                deal_time = get(jsonObject, "deal_time"); //处理时间
                is_delete = getInt(jsonObject, "is_delete");
                status = getInt(jsonObject, "status");
                is_read = getInt(jsonObject, "is_read");    // 是否已读
                do_uid = get(jsonObject, "do_uid"); //处理人id
                do_nickname = get(jsonObject, "do_nickname"); //处理人姓名
                do_user_num = getInt(jsonObject, "do_user_num");
                is_filed = getInt(jsonObject, "is_filed");
                filed_time = get(jsonObject, "filed_time"); //存档时间

                copy_from_uid = get(jsonObject, "copy_from_uid");
                if (copy_from_uid == null) {
                    copy_from_uid = "0";
                }

                copy_nickname = get(jsonObject, "copy_nickname");

                workgroup_name = get(jsonObject, "workgroup_name");

                add_workmate_uids = get(jsonObject, "add_workmate_uids");

                approve_phone_usernames = get(jsonObject, "approve_phone_usernames");
                copy_phone_usernames = get(jsonObject, "copy_phone_usernames");

                ma_id = get(jsonObject, "ma_id");

                // A deal_time that is null, "" or starts with "0", such as "0", is replaced by
                // create_time. This runs after every read, so create_time is already known.
                if (deal_time == null
                        || deal_time.length() == 0
                        || deal_time.startsWith("0")) {
                    deal_time = create_time;
                }

                // Only is_filed equal to 1 sorts by filed_time. A value of 0, or any other value,
                // sorts by create_time.
                if (is_filed == 1) { //根据这个时间进行排序
                    sort_time = filed_time;
                } else {
                    sort_time = create_time;
                }
                category = "6";
            }
        } catch (JSONException je) {
            throw new WrappedException(je);
        }
    }

    /**
     * Builds an approval from explicit values. The first int becomes id and is_status becomes
     * status, is_image is fixed at "0", and sort_time takes deal_time as passed, with no
     * create_time fallback.
     */
    public Approve(int i, String post_uid, String status, String title,
                   String post_nickname, String create_time, String deal_time, int is_delete,
                   int is_status, String do_uid, String do_nickname,
                   int do_user_num, String content, int is_filed, String filed_time,
                   String copy_from_uid, String copy_nickname, String ma_id) {
        id = i;
        this.post_uid = post_uid; //发送者id
        is_image = "0";
        this.approve_status = status;
        this.title = title; //审批名称
        // content is cleared to "" here and then overwritten by the content argument a few steps
        // later, so the argument is what remains.
        this.content = "";
        this.post_nickname = post_nickname; //发送者姓名
        this.create_time = create_time; //发布时间
        this.deal_time = deal_time; //处理时间
        this.is_delete = is_delete;
        this.status = is_status;
        this.do_uid = do_uid; //处理人id
        this.do_nickname = do_nickname; //处理人姓名
        this.do_user_num = do_user_num;
        sort_time = this.deal_time; //根据这个时间进行排序
        this.content = content;
        this.is_filed = is_filed;
        this.filed_time = filed_time; //存档时间
        this.copy_from_uid = copy_from_uid;
        this.copy_nickname = copy_nickname;
        this.ma_id = ma_id;
        category = "6";
    }

    public int getId() {
        return id;
    }

    public String getpost_uid() {
        return post_uid;
    }

    public String getis_image() {
        return is_image;
    }

    public String getapprove_status() {
        return approve_status;
    }

    /**
     * Changes only approve_status. status and sort_time stay as they were.
     */
    public void setapprove_status(String approve_status) {
        this.approve_status = approve_status;
    }

    public String gettitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getcontent() {
        return content;
    }

    public String getpost_nickname() {
        return post_nickname;
    }

    public String getcreate_time() {
        return create_time;
    }

    public String getdeal_time() {
        return deal_time;
    }

    public int getis_delete() {
        return is_delete;
    }

    public int getstatus() {
        return status;
    }

    public String getdo_uid() {
        return do_uid;
    }

    public String getdo_nickname() {
        return do_nickname;
    }

    public int getdo_user_num() {
        return do_user_num;
    }

    public int getis_filed() {
        return is_filed;
    }

    public String getfiled_time() {
        return filed_time;
    }

    /**
     * Does not recompute sort_time, even when the item is filed.
     */
    public void setfiled_time(String filed_time) {
        this.filed_time = filed_time;
    }

    public String getCopy_from_uid() {
        return copy_from_uid;
    }

    public void setCopy_from_uid(String copy_from_uid) {
        this.copy_from_uid = copy_from_uid;
    }

    public String getCopy_nickname() {
        return copy_nickname;
    }

    public void setCopy_nickname(String copy_nickname) {
        this.copy_nickname = copy_nickname;
    }

    public String getWorkgroup_name() {
        return workgroup_name;
    }

    public void setWorkgroup_name(String workgroup_name) {
        this.workgroup_name = workgroup_name;
    }

    public String getApprove_phone_usernames() {
        return approve_phone_usernames;
    }

    public String getCopy_phone_usernames() {
        return copy_phone_usernames;
    }

    public String getAdd_workmate_uids() {
        return add_workmate_uids;
    }

    public String getMa_id() {
        return ma_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in a fixed order that the Parcel constructor reads back one for one. deal_time comes
     * after do_user_num, not next to create_time, so a new field must be added at the same
     * position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.post_uid);
        dest.writeString(this.is_image);
        dest.writeString(this.approve_status);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.post_nickname);
        dest.writeString(this.create_time);
        dest.writeInt(this.is_delete);
        dest.writeInt(this.status);
        dest.writeInt(this.is_read);
        dest.writeString(this.do_uid);
        dest.writeString(this.do_nickname);
        dest.writeInt(this.do_user_num);
        dest.writeString(this.deal_time);
        dest.writeString(this.filed_time);
        dest.writeString(this.copy_from_uid);
        dest.writeString(this.copy_nickname);
        dest.writeString(this.workgroup_name);
        dest.writeString(this.add_workmate_uids);
        dest.writeString(this.approve_phone_usernames);
        dest.writeString(this.copy_phone_usernames);
        dest.writeString(this.ma_id);
    }

    /**
     * Reads fields in writeToParcel order. is_filed, sort_time, category and local_create_time are
     * not in the parcel and are not set here.
     */
    protected Approve(Parcel in) {
        this.id = in.readInt();
        this.post_uid = in.readString();
        this.is_image = in.readString();
        this.approve_status = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.post_nickname = in.readString();
        this.create_time = in.readString();
        this.is_delete = in.readInt();
        this.status = in.readInt();
        this.is_read = in.readInt();
        this.do_uid = in.readString();
        this.do_nickname = in.readString();
        this.do_user_num = in.readInt();
        this.deal_time = in.readString();
        this.filed_time = in.readString();
        this.copy_from_uid = in.readString();
        this.copy_nickname = in.readString();
        this.workgroup_name = in.readString();
        this.add_workmate_uids = in.readString();
        this.approve_phone_usernames = in.readString();
        this.copy_phone_usernames = in.readString();
        this.ma_id = in.readString();
    }

    /**
     * The Android framework uses this to rebuild Approve objects and arrays from a Parcel through
     * the protected constructor.
     */
    public static final Parcelable.Creator<Approve> CREATOR = new Parcelable.Creator<Approve>() {
        @Override
        public Approve createFromParcel(Parcel source) {
            return new Approve(source);
        }

        @Override
        public Approve[] newArray(int size) {
            return new Approve[size];
        }
    };
}
