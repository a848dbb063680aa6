package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 通知id: the id the server answers to agreeing to or sending a friend request, or to joining a
 * group.
 */
public class NoticeId extends BaseManager {
	private String id;

	/**
	 * A null json leaves id null. The id is kept as text, and a JSONException becomes
	 * WrappedException.
	 */
	public NoticeId(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "NoticeId [id=" + id + "]";
	}

	public String getId() {
		return id;
	}
}
