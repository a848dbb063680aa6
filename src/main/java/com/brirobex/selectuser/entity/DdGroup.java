/*
 * Holds one group's descriptive fields and its member list, and can be written to and rebuilt from
 * an Android Parcel. Two id sets hang off it for selection bookkeeping: memberIds, built from the
 * member list by collectMemberIds, and selectedIds, filled by callers. Neither set is part of the
 * parcel, so a group read back from a Parcel has both null until they are rebuilt or set.
 */
package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;

import xtom.frame.BaseManager;

/**
 * 群组
 * 
 */
public class DdGroup extends BaseManager implements Parcelable {

    protected String groupId, groupName, creatorId, description;

    protected int memberCount, type;

    private String alias, remark, avatar;

    private ArrayList<DdUser> users;

    /**
     * Ids of the members in users; null until collectMemberIds finds a non-empty list or a caller
     * sets it.
     */
    private HashSet<String> memberIds;

    /**
     * Ids of the members currently selected; owned and filled by callers, never derived here.
     */
    private HashSet<String> selectedIds;

    /**
     * Parameter order differs from field order: the name comes first, then the id, so callers must
     * not swap them.
     */
    public DdGroup(String args_groupName, String args_groupId,
                   String args_creatorId, String args_desc, int args_memberCount,
                   int args_type, String alias, String remark, String avatar, ArrayList<DdUser> nowUsers) {
        groupId = args_groupId;
        groupName = args_groupName;
        creatorId = args_creatorId;
        description = args_desc;
        this.memberCount = args_memberCount;
        this.type = args_type;
        this.alias = alias;
        this.remark = remark;
        this.avatar = avatar;
        this.users = nowUsers;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other, or values land in the wrong fields.
     */
    protected DdGroup(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        creatorId = in.readString();
        description = in.readString();
        this.memberCount = in.readInt();
        this.type = in.readInt();
        this.alias = in.readString();
        this.remark = in.readString();
        this.avatar = in.readString();
        // The member list is rebuilt through DdUser.CREATOR, matching writeTypedList on the write
        // side.
        this.users = in.createTypedArrayList(DdUser.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(creatorId);
        dest.writeString(description);
        dest.writeInt(this.memberCount);
        dest.writeInt(this.type);
        dest.writeString(alias);
        dest.writeString(remark);
        dest.writeString(avatar);
        dest.writeTypedList(this.users);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DdGroup> CREATOR = new Creator<DdGroup>() {
        @Override
        public DdGroup createFromParcel(Parcel in) {
            return new DdGroup(in);
        }

        @Override
        public DdGroup[] newArray(int size) {
            return new DdGroup[size];
        }
    };

    /** 得到群id */
    public String getGroupId() {
        return groupId;
    }

    /** 得到群名称 */
    public String getGroupName() {
        return groupName;
    }

    /** 得到创建者 */
    public String getCreatorId() {
        return creatorId;
    }

    /** 得到描述 */
    public String getDescription() {
        return description;
    }

    /** 得到成员数量 */
    public int getMemberCount() {
        return memberCount;
    }

    public String getAlias() {
        return alias;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the held list itself, so changes made by the caller affect this group.
     */
    public ArrayList<DdUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<DdUser> users) {
        this.users = users;
    }

    public HashSet<String> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(HashSet<String> memberIds) {
        this.memberIds = memberIds;
    }

    public HashSet<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(HashSet<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Rebuilds memberIds from users, collapsing duplicate ids. With a null or empty list nothing
     * happens, so an earlier set, or null, stays in place.
     */
    public void collectMemberIds() {
        if (users != null && users.size() > 0) {
            memberIds = new HashSet<>();
            for (DdUser ddUser : users) {
                memberIds.add(ddUser.getId());
            }
        }
    }

}
