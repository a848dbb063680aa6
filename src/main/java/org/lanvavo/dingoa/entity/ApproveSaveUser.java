/*
 * Holds one remembered approver as five strings given to the constructor, which sets them all
 * without checks.
 */
package org.lanvavo.dingoa.entity;

import xtom.frame.BaseManager;

/**
 * 审批常用人: an approver remembered for a group and approval type (ApproveUserDBClient).
 */
public class ApproveSaveUser extends BaseManager {
	private String uid;
	private String uname;
	private String groupid;
	private String groupname;
	private String approvetype;

	/**
	 * Values are stored exactly as passed: null or empty strings stay as they are.
	 */
	public ApproveSaveUser(String uid, String uname, String groupid, String groupname,
			String approvetype) {
		this.uid = uid;
		this.uname = uname;
		this.groupid = groupid;
		this.groupname = groupname;
		this.approvetype = approvetype;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}
}
