package org.lanvavo.dingoa.db;

import org.litepal.LitePal;

import java.util.List;

import org.lanvavo.dingoa.entity.DefaultChoosedUser;

/**
 * 默认接收人: the receivers remembered per account (myId), kind of work (bigType, e.g. "Report"),
 * group and type, kept as LitePal rows of DefaultChoosedUser.
 */
public class DefaultChoosedUserDBClient {

	/**
	 * All four values must match. A row stored under another bigType, group or type is neither
	 * found nor deleted.
	 */
	private static final String WHERE = "myid = ? and bigtype = ? and groupid = ? and type = ?";

	public static boolean insert(DefaultChoosedUser user) {
		return user.save();
	}

	/**
	 * The stored receivers, oldest first; the last is the latest chosen.
	 */
	public static List<DefaultChoosedUser> select(String myId, String bigType, String groupId, String type) {
		return LitePal.where(WHERE, myId, bigType, groupId, type).find(DefaultChoosedUser.class);
	}

	/**
	 * Returns how many rows were removed, zero when none matched.
	 */
	public static int delete(String myId, String bigType, String groupId, String type) {
		return LitePal.deleteAll(DefaultChoosedUser.class, WHERE, myId, bigType, groupId, type);
	}
}
