/*
 * Holds one recent contact, person or group, in a flat form for the recent table and the share
 * list. It is built either from a stored row or from a Group or SimpleUser when a share is sent.
 * DdShareRecentActivity rebuilds a Group or SimpleUser from these fields.
 */
package com.brirobex.share.entity;

import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseManager;

/**
 * 最近联系: a person or group (team/company) the user recently picked or opened, listed first
 * when sharing (RecentDbClient).
 */
public class Recent extends BaseManager {
	private String id;
	private String nickname;
	private String avatar;
	private String usercode;
	private String mobile;
	private String short_name; // 群短名称
	private int group_type; // 2 公司
	/**
	 * Decides how a row is turned back into a send target: true rebuilds a Group, false a
	 * SimpleUser.
	 */
	private boolean bgroup; // 是否是群

	/**
	 * A stored row of the recent table.
	 */
	public Recent(String id, String nickname, String avatar, String usercode, String mobile,
			String short_name, int group_type, boolean bgroup) {
		this.id = id;
		this.nickname = nickname;
		this.avatar = avatar;
		this.usercode = usercode;
		this.mobile = mobile;
		this.short_name = short_name;
		this.group_type = group_type;
		this.bgroup = bgroup;
	}

	/**
	 * A group keeps no mobile, which stays null.
	 */
	public Recent(Group group) {
		this.id = group.getGroup_id();
		this.nickname = group.getNickname();
		this.avatar = group.getgroup_avatar();
		this.usercode = group.getGroup_usercode();
		this.short_name = group.getShort_name();
		this.group_type = group.getGroup_type();
		this.bgroup = true;
	}

	/**
	 * A person keeps no short name and group_type stays 0; bgroup is taken from the user rather
	 * than fixed to false.
	 */
	public Recent(SimpleUser user) {
		this.id = user.getClient_id();
		this.nickname = user.getNickname();
		this.avatar = user.getAvatar();
		this.usercode = user.getusercode();
		this.mobile = user.getmobile();
		this.bgroup = user.getisgroup();
	}

	@Override
	public String toString() {
		return "Recent [id=" + id + ", nickname=" + nickname + ", bgroup=" + bgroup + "]";
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getMobile() {
		return mobile;
	}

	public String getShort_name() {
		return short_name;
	}

	public int getGroup_type() {
		return group_type;
	}

	public boolean isBgroup() {
		return bgroup;
	}
}
