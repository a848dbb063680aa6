/*
 * Builds one work-circle notice from a JSON object, renaming server keys onto fields (uid to
 * from_uid, notification to content, message to attachment) and turning an unread count into the
 * is_read flag. Fields are read through getters, and only id, is_read and status can be changed
 * afterwards.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 描述 工作圈消息通知
 */
public class GroupNotice extends BaseManager {
	protected String id;
	protected String from_uid; // 发送者id
	protected String is_read; // "0" 未读，"1" 已读
	protected String content;// 消息内容
	protected String create_time;// 创建时间
	protected String nickname;// 发送者昵称
	protected String avatar;// 头像
	protected String attachment;
	protected String usercode;// 工作号
	protected String status;// 申请状态

	/**
	 * A null object leaves all fields null; any JSONException is rethrown as WrappedException.
	 */
	public GroupNotice(JSONObject o) throws WrappedException {
		try {
			if (o != null) {
				this.id = get(o, "id");
				this.from_uid = get(o, "uid");
				// Any positive unread count marks the notice unread: unread 3 gives "0", while
				// unread 0 or a negative count gives "1".
				if (getInt(o, "unread") > 0)
					this.is_read  = "0";
				else
					this.is_read = "1";
				this.content = get(o, "notification");
				this.create_time = get(o, "create_time");
				this.nickname = get(o, "nickname");
				this.avatar = get(o, "avatar");
				this.attachment = get(o, "message");
				this.usercode = get(o, "usercode");
				this.status = get(o, "status");
				log_i(toString());
			}
		} catch (JSONException err) {
			throw new WrappedException(err);
		}
	}

	@Override
	public String toString() {
		return "Notice [id=" + id + "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getfrom_uid() {
		return from_uid;
	}

	public String getis_read() {
		return is_read;
	}

	public void setis_read(String is_read) {
		this.is_read = is_read;
	}

	public String getcontent() {
		return content;
	}

	public String getcreate_time() {
		return create_time;
	}

	public String getnickname() {
		return nickname;
	}

	public String getavatar() {

		return avatar;
	}

	public String getattachment() {

		return attachment;
	}

	public String getusercode() {

		return usercode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
