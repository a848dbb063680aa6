package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 备注名: the name the current user gave another user (uid), shown in place of that user's
 * nickname.
 */
public class NoteName extends BaseManager {
	private String uid;
	private String note_name; // 备注名

	public NoteName(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				uid = get(json, "uid");
				note_name = get(json, "note_name");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	public NoteName(String uid, String note_name) {
		this.uid = uid;
		this.note_name = note_name;
	}

	@Override
	public String toString() {
		return "NoteName [uid=" + uid + ", note_name=" + note_name + "]";
	}

	public String getuid() {
		return uid;
	}

	public String getnote_name() {
		return note_name;
	}
}
