/*
 * Carries one reader id from a notice's read_uid_list: the JSON constructor reads uid without
 * logging, and the Parcel methods write and read that one string, so a parceled copy holds exactly
 * the uid.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 已读用户id: one entry of a notice's read_uid_list.
 */
public class Uid extends BaseManager implements Parcelable {
	private String uid;

	public Uid(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				uid = get(json, "uid");
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * Reads the single string that writeToParcel wrote; a null uid round-trips as null.
	 */
	protected Uid(Parcel in) {
		uid = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Uid> CREATOR = new Creator<Uid>() {
		@Override
		public Uid createFromParcel(Parcel in) {
			return new Uid(in);
		}

		@Override
		public Uid[] newArray(int size) {
			return new Uid[size];
		}
	};
}
