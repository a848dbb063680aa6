package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

import xtom.frame.BaseManager;

/**
 * 通用选项: one choice of the option picker (SelCommenListActivity): its id, shown name, image
 * url, the group it is listed under and a drawable id (0 when none) that takes precedence over
 * the url.
 */
public class DdCommonOption extends BaseManager implements Parcelable {
	private int id;
	private String name;
	private String imageUrl; // 图片地址
	private int groupId; // 分组
	private int imageRes; // 本地图片资源, 0 无

	@Override
	public String toString() {
		return "DdCommonOption [id=" + id + ", name=" + name + "]";
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getImageRes() {
		return imageRes;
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
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(imageUrl);
		dest.writeInt(groupId);
		dest.writeInt(imageRes);
	}

	/**
	 * The reads must follow writeToParcel field for field; a field added there but not here shifts
	 * every later read.
	 */
	protected DdCommonOption(Parcel in) {
		id = in.readInt();
		name = in.readString();
		imageUrl = in.readString();
		groupId = in.readInt();
		imageRes = in.readInt();
	}

	/**
	 * Android looks this field up by the name CREATOR when unparceling, so it must stay public,
	 * static and named so.
	 */
	public static final Creator<DdCommonOption> CREATOR = new Creator<DdCommonOption>() {
		@Override
		public DdCommonOption createFromParcel(Parcel in) {
			return new DdCommonOption(in);
		}

		@Override
		public DdCommonOption[] newArray(int size) {
			return new DdCommonOption[size];
		}
	};
}
