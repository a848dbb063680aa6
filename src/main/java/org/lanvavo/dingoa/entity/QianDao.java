/*
 * Models one check-in record: who signed in, in which work group, where and when, with a remark,
 * image strings and a count of people who signed in. Instances come from a JSON object, as a copy
 * of another instance, or empty. They move between Android components through a Parcel.
 * Coordinates are kept twice, as the raw strings and as doubles read from the same keys.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class QianDao extends BaseManager implements Parcelable{
	public String id;
	public String workgroup_id;//'工作组id',
	public String uid;//'创建人id',
	public String lng;//'经度',
	public String lat;//'纬度',
	public double lng_d;//'经度',
	public double lat_d;//'纬度',
	public String location;// '签到地点',
	public String address;// '详细位置',
	public String sign_date;//'签到日期(时间戳)',
	public String create_time;//'签到时间',
	public String remark;//'签到备注',
	public String image_str;//'签到图片,分割成数组',
	public String image_thumb_str;//'签到图片,缩略图,分割成数组',
	public int sign_num;// 签到总人数
	public String nickname;//'昵称',
	public String avatar;


	/**
	 * No constructor here sets these, and writeToParcel does not write them, so they hold 0 unless
	 * assigned after creation, and a parceled copy has them at 0.
	 */
	public int lat_index;
	public int lng_index;

	public QianDao(JSONObject json) throws WrappedException {
		super();
		// A null json leaves every field at its default; nickname and avatar are never read from
		// JSON, so they stay null on this path.
		if (json != null) {
			try{
				this.id = get(json,"id");
				this.workgroup_id = get(json,"workgroup_id");
				this.uid = get(json,"uid");
				this.lng = get(json,"lng");
				this.lat = get(json,"lat");
				// Reads the same "lng" and "lat" keys as the strings above again, this time as
				// doubles for numeric use.
				this.lng_d = getdouble(json,"lng");
				this.lat_d = getdouble(json,"lat");
				this.location = get(json,"location");
				this.address = get(json,"address");
				this.sign_date = get(json,"sign_date");
				this.create_time = get(json,"create_time");
				this.remark = get(json,"remark");
				this.image_str = get(json,"image_str");
				this.image_thumb_str = get(json,"image_thumb_str");
				this.sign_num = getInt(json,"sign_num");
			} catch (JSONException e) {
				throw new WrappedException(e);
			} 
		}
	}

	/**
	 * Copies each field except lat_index and lng_index, which start at 0 in the copy.
	 */
	public QianDao(QianDao b) {
		super();
		this.id = b.id;
		this.workgroup_id = b.workgroup_id;
		this.uid = b.uid;
		this.lng = b.lng;
		this.lat = b.lat;
		this.lng_d = b.lng_d;
		this.lat_d = b.lat_d;
		this.location = b.location;
		this.address = b.address;
		this.sign_date = b.sign_date;
		this.create_time = b.create_time;
		this.remark = b.remark;
		this.image_str = b.image_str;
		this.image_thumb_str = b.image_thumb_str;
		this.sign_num = b.sign_num;
		this.avatar = b.avatar;
		this.nickname = b.nickname;
	}
	/**
	 * Empty instance with all fields at their defaults; callers fill the public fields directly.
	 */
	public QianDao(){

	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must match the Parcel constructor exactly; sign_num, nickname and avatar are
		// written before remark, which differs from the declaration order.
		dest.writeString(this.id);
		dest.writeString(this.workgroup_id);
		dest.writeString(this.uid);
		dest.writeString(this.lng);
		dest.writeString(this.lat);
		dest.writeDouble(this.lng_d);
		dest.writeDouble(this.lat_d);
		dest.writeString(this.location);
		dest.writeString(this.address);
		dest.writeString(this.sign_date);
		dest.writeString(this.create_time);
		dest.writeInt(this.sign_num);
		dest.writeString(this.nickname);
		dest.writeString(this.avatar);
		dest.writeString(this.remark);
		dest.writeString(this.image_str);
		dest.writeString(this.image_thumb_str);
	}

	/**
	 * Reads in writeToParcel's order; any mismatch would shift every later value into the wrong
	 * field.
	 */
	protected QianDao(Parcel in) {
		this.id = in.readString();
		this.workgroup_id = in.readString();
		this.uid = in.readString();
		this.lng = in.readString();
		this.lat = in.readString();
		this.lng_d = in.readDouble();
		this.lat_d = in.readDouble();
		this.location = in.readString();
		this.address = in.readString();
		this.sign_date = in.readString();
		this.create_time = in.readString();
		this.sign_num = in.readInt();
		this.nickname = in.readString();
		this.avatar = in.readString();
		this.remark = in.readString();
		this.image_str = in.readString();
		this.image_thumb_str = in.readString();
	}

	public static final Creator<QianDao> CREATOR = new Creator<QianDao>() {
		public QianDao createFromParcel(Parcel source) {
			return new QianDao(source);
		}

		public QianDao[] newArray(int size) {
			return new QianDao[size];
		}
	};
}
