/*
 * Holds one progress report parsed from server JSON, and lets it travel as a Parcel, for example
 * in Intent extras or Bundles. The JSON constructor reads seven text fields by key, wraps a
 * JSONException in WrappedException and logs the result. writeToParcel and the Parcel constructor
 * move the same seven strings in the same order. id and avatar have no getters but still travel in
 * the parcel.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 汇报进度: one progress report of a task (WorkDetail's schedule_list): who reported, what and
 * when, with the progress reached.
 */
public class OKRInfoProgress extends BaseManager implements Parcelable {
	private String id;
	private String uid; // 汇报人id
	private String nickname; // 汇报人
	private String avatar;
	private String content;
	/**
	 * Text as the server sends it, not a number; parse it before any numeric use.
	 */
	private String progress; // 进度
	private String create_time;

	/**
	 * A null json leaves all seven fields null; Parcel.writeString accepts null, so such an object
	 * still parcels and comes back with nulls.
	 */
	public OKRInfoProgress(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				uid = get(json, "uid");
				nickname = get(json, "nickname");
				avatar = get(json, "avatar");
				content = get(json, "content");
				progress = get(json, "progress");
				create_time = get(json, "create_time");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "OKRInfoProgress [id=" + id + ", uid=" + uid + ", progress=" + progress + "]";
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getProgress() {
		return progress;
	}

	public String getCreate_time() {
		return create_time;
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
		// All seven fields are strings, so swapping two lines here or in the reader goes unnoticed
		// when compiling and running, and silently moves values between fields.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(content);
		dest.writeString(progress);
		dest.writeString(create_time);
	}

	protected OKRInfoProgress(Parcel in) {
		id = in.readString();
		uid = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		content = in.readString();
		progress = in.readString();
		create_time = in.readString();
	}

	/**
	 * Android finds this static field by the name CREATOR when unparceling; renaming it breaks
	 * reading reports back from a Parcel.
	 */
	public static final Creator<OKRInfoProgress> CREATOR = new Creator<OKRInfoProgress>() {
		@Override
		public OKRInfoProgress createFromParcel(Parcel in) {
			return new OKRInfoProgress(in);
		}

		@Override
		public OKRInfoProgress[] newArray(int size) {
			return new OKRInfoProgress[size];
		}
	};
}
