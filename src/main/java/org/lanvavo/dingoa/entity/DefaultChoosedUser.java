package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 默认接收人 (LitePal): the receiver myId last chose for a kind of work (bigType, e.g. "Report")
 * of one type in one group, offered again next time (DefaultChoosedUserDBClient).
 */
public class DefaultChoosedUser extends LitePalSupport {
	private String userId;
	private String userName;
	private String groupId;
	private String groupName;
	private String bigType;
	private String type;
	/**
	 * The account that made the choice, so entries of different accounts on one device stay apart.
	 */
	private String myId;

	/**
	 * LitePal needs a no-argument constructor to build rows read back from the database.
	 */
	public DefaultChoosedUser() {
	}

	public DefaultChoosedUser(String userId, String userName, String groupId, String groupName,
			String bigType, String type, String myId) {
		this.userId = userId;
		this.userName = userName;
		this.groupId = groupId;
		this.groupName = groupName;
		this.bigType = bigType;
		this.type = type;
		this.myId = myId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
