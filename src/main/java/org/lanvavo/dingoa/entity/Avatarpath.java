package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 头像路径: the avatar the server keeps after a profile save (save_user) or a team/department
 * update.
 */
public class Avatarpath extends BaseManager {
	private String avatar;

	/**
	 * A null json leaves avatar null.
	 */
	public Avatarpath(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				avatar = get(json, "avatar");
				log_i(toString());
			} catch (JSONException e) {
				// JSON errors are wrapped so callers handle the one exception type of the frame.
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Avatarpath [avatar=" + avatar + "]";
	}

	public String getAvatar() {
		return avatar;
	}
}
