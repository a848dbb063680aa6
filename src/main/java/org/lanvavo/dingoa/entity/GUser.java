package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 组织成员: a member of a team, company or department (node_id) as the organization service
 * lists it and as AllUserDBClient stores it. Fields are public: the screens fill them directly.
 */
public class GUser extends BaseManager {
	public int uid;
	public String nickname;
	public String avatar; // 大头像
	public String avatar_thumb; // 头像
	public String mobile;
	public int is_activated; // 是否激活
	public int node_id; // 所在团队/部门id
	public String role; // admin / leader / employee
	public String notename; // 备注名

	public GUser() {
	}

	/**
	 * A null json leaves every field at its default: 0 for the ints, null for the strings.
	 */
	public GUser(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				// Any JSONException aborts the whole member and comes out as WrappedException, so
				// no partly filled GUser is returned.
				uid = getInt(json, "uid");
				nickname = get(json, "nickname");
				avatar = get(json, "avatar");
				avatar_thumb = get(json, "avatar_thumb");
				mobile = get(json, "mobile");
				is_activated = getInt(json, "is_activated");
				node_id = getInt(json, "node_id");
				role = get(json, "role");
				notename = get(json, "notename");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * Copies a contact: its avatar becomes avatar_thumb and its large avatar avatar (the reverse of
	 * SimpleUser(GUser)). node_id and role are left for the caller. The client id must be numeric.
	 */
	public GUser(SimpleUser user) {
		// Integer.valueOf throws NumberFormatException on a null or non-numeric client id, such as
		// "u12".
		this.uid = Integer.valueOf(user.getClient_id());
		this.nickname = user.getNickname();
		this.avatar = user.getAvatar_large();
		this.avatar_thumb = user.getAvatar();
		this.mobile = user.getmobile();
		this.is_activated = user.getis_activated();
		this.notename = user.getnote_nickname();
	}

	@Override
	public String toString() {
		return "GUser [uid=" + uid + ", nickname=" + nickname + ", node_id=" + node_id + ", role=" + role + "]";
	}
}
