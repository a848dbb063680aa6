package org.lanvavo.dingoa.ding_cloud_disk.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 盯盘操作记录: one entry of a disk's operation log (DiskLogActivity): who did what, and when.
 */
public class DiskLog extends BaseManager {
	private String nickname; // 操作人
	private String content; // 操作内容
	private String time; // 操作时间(毫秒)

	/**
	 * A null json leaves every field null, and getTimeLong then returns 0.
	 */
	public DiskLog(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				nickname = get(json, "nickname");
				content = get(json, "content");
				time = get(json, "time");
				log_i(toString());
			} catch (JSONException e) {
				// JSON errors are wrapped so callers handle the one exception type of the frame.
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "DiskLog [nickname=" + nickname + ", content=" + content + ", time=" + time + "]";
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The operation time as a number; 0 when it is missing or not a number.
	 */
	public long getTimeLong() {
		try {
			// A null time also throws NumberFormatException here and gives 0.
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
