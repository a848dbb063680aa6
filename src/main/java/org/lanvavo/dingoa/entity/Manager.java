/*
 * Carries a user id and two avatar strings, either parsed from JSON or passed in directly. The
 * JSON constructor reads the id from the "uid" key and logs the object through log_i. It leaves
 * every field null on a null object and rethrows JSONException as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class Manager extends BaseManager {

	private String id;
	private String avatar;
	private String avatar_large;
	public Manager(JSONObject obj) throws WrappedException {
		if (null != obj){
			try {
				id = get(obj,"uid");
				avatar = get(obj,"avatar");
				avatar_large = get(obj,"avatar_large");
				log_i(this.toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}
	public Manager(String id, String avatar, String avatar_large) {
		this.id=id;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
	}

	public String getAvatar() {
		return avatar;
	}
	public String getId() {
		return id;
	}
	public String getAvatar_large() {
		return avatar_large;
	}
}
