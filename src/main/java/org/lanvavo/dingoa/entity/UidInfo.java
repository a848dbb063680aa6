package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 用户id信息: the user found for a phone number (request 351), handed to the device check, or a
 * member row of a group read from the local user table.
 */
public class UidInfo extends BaseManager implements Parcelable {
	private String uid;
	private String nickname;
	private String avatar;

	/**
	 * A null object leaves uid, nickname and avatar null. JSON errors are rethrown wrapped.
	 */
	public UidInfo(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				uid = get(json, "uid");
				nickname = get(json, "nickname");
				avatar = get(json, "avatar");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	public UidInfo(String uid, String nickname, String avatar) {
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	/**
	 * avatar is left out of the logged text.
	 */
	@Override
	public String toString() {
		return "UidInfo [uid=" + uid + ", nickname=" + nickname + "]";
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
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
		dest.writeString(uid);
		dest.writeString(nickname);
		dest.writeString(avatar);
	}

	/**
	 * Must read uid, nickname and avatar in the order writeToParcel writes them, or the values
	 * shift into the wrong fields.
	 */
	protected UidInfo(Parcel in) {
		uid = in.readString();
		nickname = in.readString();
		avatar = in.readString();
	}

	public static final Creator<UidInfo> CREATOR = new Creator<UidInfo>() {
		@Override
		public UidInfo createFromParcel(Parcel in) {
			return new UidInfo(in);
		}

		@Override
		public UidInfo[] newArray(int size) {
			return new UidInfo[size];
		}
	};
}
