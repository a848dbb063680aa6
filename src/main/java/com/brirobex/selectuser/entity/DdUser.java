package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

import xtom.frame.BaseManager;

/**
 * 选人用户: a person in the member picker (SelUserActivity and its adapters). The id doubles as
 * uid/userId, name as userName, code (usercode) as userNo and mobile as phoneNumber, the names
 * the different screens read it by; alias is the name shown first, remarkName the note name,
 * memberFlag "0" for a person who has not joined yet and label the text on the right.
 */
public class DdUser extends BaseManager implements Parcelable {
	private String id; // 用户id
	private String code; // 用户号
	private String name; // 昵称
	private String alias; // 显示名
	private String mobile; // 手机号
	private String avatar; // 头像
	private String avatarLarge; // 大头像
	private String memberFlag; // 是否激活, "0" 未激活
	private String remarkName; // 备注名
	private String label; // 右侧标签
	/**
	 * idKey is not parceled and no constructor sets it, so it stays null until initIdKey is
	 * called, including on every copy made from a Parcel.
	 */
	private String idKey;

	/**
	 * A person known by id, name and avatar only.
	 */
	public DdUser(String id, String name, String avatar) {
		this.id = id;
		this.name = name;
		this.avatar = avatar;
	}

	/**
	 * A row of the local user table (AllUserDBClient).
	 */
	public DdUser(String id, String code, String name, String alias, String mobile, String avatar,
			String avatarLarge, String memberFlag, String remarkName, String label) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.alias = alias;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatarLarge = avatarLarge;
		this.memberFlag = memberFlag;
		this.remarkName = remarkName;
		this.label = label;
	}

	@Override
	public String toString() {
		return "DdUser [id=" + id + ", name=" + name + ", mobile=" + mobile + "]";
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return id;
	}

	public String getUserId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getUserNo() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhoneNumber() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMemberFlag() {
		return memberFlag;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public String getLabel() {
		return label;
	}

	public String getIdKey() {
		return idKey;
	}

	/**
	 * Sets the key the picker matches people by: the id, or the mobile number for a person
	 * without a real id (empty or "0").
	 */
	public void initIdKey() {
		// Two people without an id but with the same mobile get the same key, and the picker
		// treats them as one person.
		if (isNull(id) || "0".equals(id)) {
			idKey = mobile;
		} else {
			idKey = id;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel format; the Parcel constructor reads the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(alias);
		dest.writeString(mobile);
		dest.writeString(avatar);
		dest.writeString(avatarLarge);
		dest.writeString(memberFlag);
		dest.writeString(remarkName);
		dest.writeString(label);
	}

	/**
	 * The reads must follow writeToParcel field for field. idKey is not in the parcel; call
	 * initIdKey again after unparceling.
	 */
	protected DdUser(Parcel in) {
		id = in.readString();
		code = in.readString();
		name = in.readString();
		alias = in.readString();
		mobile = in.readString();
		avatar = in.readString();
		avatarLarge = in.readString();
		memberFlag = in.readString();
		remarkName = in.readString();
		label = in.readString();
	}

	public static final Creator<DdUser> CREATOR = new Creator<DdUser>() {
		@Override
		public DdUser createFromParcel(Parcel in) {
			return new DdUser(in);
		}

		@Override
		public DdUser[] newArray(int size) {
			return new DdUser[size];
		}
	};
}
