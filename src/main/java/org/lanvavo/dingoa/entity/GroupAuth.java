/*
 * Carries two id strings for a group, set_admin_auth_id and remove_member_auth_id, read from a
 * JSON object or set one by one after the empty constructor. writeToParcel and the private Parcel
 * constructor handle the two strings in the same order, and CREATOR uses that constructor to
 * rebuild copies.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class GroupAuth extends BaseManager implements Parcelable {
    public static final Parcelable.Creator<GroupAuth> CREATOR = new Parcelable.Creator<GroupAuth>() {
        @Override
        public GroupAuth createFromParcel(Parcel source) {
            return new GroupAuth(source);
        }

        @Override
        public GroupAuth[] newArray(int size) {
            return new GroupAuth[size];
        }
    };
    private String set_admin_auth_id; // 设置管理员
    private String remove_member_auth_id; // 移除成员

    /**
     * Leaves both ids null until the setters run.
     */
    public GroupAuth() {

    }

    /**
     * A null object leaves both ids null; a JSONException is rethrown as WrappedException.
     */
    public GroupAuth(JSONObject o) throws WrappedException {
        if (o != null) {
            try {
                this.set_admin_auth_id = get(o, "set_admin_auth_id");
                this.remove_member_auth_id = get(o, "remove_member_auth_id");
            } catch (JSONException err) {
                throw new WrappedException(err);
            }
        }
    }
    public String getset_admin_auth_id() {
        return set_admin_auth_id;
    }

    public String getremove_member_auth_id() {
        return remove_member_auth_id;
    }

    public void setSet_admin_auth_id(String set_admin_auth_id) {
        this.set_admin_auth_id = set_admin_auth_id;
    }

    public void setRemove_member_auth_id(String remove_member_auth_id) {
        this.remove_member_auth_id = remove_member_auth_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeString(this.set_admin_auth_id);
        dest.writeString(this.remove_member_auth_id);
    }

    private GroupAuth(Parcel in) {
        this.set_admin_auth_id = in.readString();
        this.remove_member_auth_id = in.readString();
    }
}
