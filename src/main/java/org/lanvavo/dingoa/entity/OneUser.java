package org.lanvavo.dingoa.entity;

import xtom.frame.BaseManager;

/**
 * 单个用户: one user row of the local all-user table (AllUserDBClient), or a person known only
 * by id, name and avatar.
 */
public class OneUser extends BaseManager {
	private String uid;
	private String usercode;
	private String nickname;
	private String mobile;
	private String avatar;
	private String avatar_large;
	private int is_activated;
	/**
	 * workgroup_id and the fields after it have no getters here.
	 */
	private int workgroup_id;
	private String role;
	private String notename; // 备注名

	/**
	 * Leaves mobile, avatar_large, role and notename null, and is_activated and workgroup_id at 0.
	 */
	public OneUser(String uid, String usercode, String nickname, String avatar) {
		this.uid = uid;
		this.usercode = usercode;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	/**
	 * One row of the all-user table, in its column order; the numeric uid is kept as text.
	 */
	public OneUser(int uid, String usercode, String nickname, String mobile, String avatar,
			String avatar_large, int is_activated, int workgroup_id, String role, String notename) {
		// The table's numeric uid is kept as text so both constructors fill one field; for
		// example, 1024 becomes "1024".
		this.uid = String.valueOf(uid);
		this.usercode = usercode;
		this.nickname = nickname;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.workgroup_id = workgroup_id;
		this.role = role;
		this.notename = notename;
	}

	@Override
	public String toString() {
		return "OneUser [uid=" + uid + ", nickname=" + nickname + "]";
	}

	public String getUid() {
		return uid;
	}

	public String getusercode() {
		return usercode;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}
}
