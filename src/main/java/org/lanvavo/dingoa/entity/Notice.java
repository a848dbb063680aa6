/*
 * Parses one new-friend notice from server JSON. Each field is read by its key through the
 * BaseManager get/getInt helpers, a JSONException is rethrown as WrappedException, and the parsed
 * notice is logged through toString. Every field is text except origin, which is an int. Only
 * status, is_read and phone_nickname can change after parsing, through their setters.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 新朋友通知: one item of get_new_users_new (request 284), a friend request, invitation or
 * contact that joined.
 */
public class Notice extends BaseManager {
	private String id;
	private String from_uid; // 发起人id
	private String nickname;
	private String usercode;
	private String avatar;
	private String avatar_large;
	private String content; // 验证信息
	private String attachment; // 附加信息
	private String notice_type; // 通知类型, 4 通讯录 5 手机联系人
	private int origin; // 来源
	/**
	 * Text, not a number: compare it with equals("0") and the like, not with ==.
	 */
	private String status; // 0 未处理 1 已同意 2 已发送/已拒绝
	private String is_read; // 0 未读
	private String phone_mobile; // 通讯录手机号
	private String phone_nickname; // 通讯录姓名

	/**
	 * A null json leaves every text field null and origin 0, and nothing is logged.
	 */
	public Notice(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				from_uid = get(json, "from_uid");
				nickname = get(json, "nickname");
				usercode = get(json, "usercode");
				avatar = get(json, "avatar");
				avatar_large = get(json, "avatar_large");
				content = get(json, "content");
				attachment = get(json, "attachment");
				notice_type = get(json, "notice_type");
				origin = getInt(json, "origin");
				status = get(json, "status");
				is_read = get(json, "is_read");
				phone_mobile = get(json, "phone_mobile");
				phone_nickname = get(json, "phone_nickname");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		// Logged for each parsed notice; it leaves out the nickname, the message and the phone
		// fields.
		return "Notice [id=" + id + ", from_uid=" + from_uid + ", notice_type=" + notice_type + ", status=" + status + "]";
	}

	public String getId() {
		return id;
	}

	public String getfrom_uid() {
		return from_uid;
	}

	public String getnickname() {
		return nickname;
	}

	public String getusercode() {
		return usercode;
	}

	public String getavatar() {
		return avatar;
	}

	public String getavatar_large() {
		return avatar_large;
	}

	public String getcontent() {
		return content;
	}

	public String getattachment() {
		return attachment;
	}

	public String getnotice_type() {
		return notice_type;
	}

	public int getorigin() {
		return origin;
	}

	public String getstatus() {
		return status;
	}

	public String getis_read() {
		return is_read;
	}

	public String getPhone_mobile() {
		return phone_mobile;
	}

	public String getPhone_nickname() {
		return phone_nickname;
	}

	/**
	 * Changes only this object in memory; nothing here sends the new status to the server.
	 */
	public void setstatus(String status) {
		this.status = status;
	}

	public void setis_read(String is_read) {
		this.is_read = is_read;
	}

	/**
	 * Lets a name from the phone's contacts replace the one the server sent, for this object only.
	 */
	public void setPhone_nickname(String phone_nickname) {
		this.phone_nickname = phone_nickname;
	}
}
