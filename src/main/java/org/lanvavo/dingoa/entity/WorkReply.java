/*
 * Parses one task reply from JSON into three String fields and logs it. A null object leaves them
 * null, and a JSONException is rethrown wrapped, so no half-read reply reaches the caller.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 任务回复: one reply of a task (get_task_news_list, request 57).
 */
public class WorkReply extends BaseManager {
	private String id;
	private String task_id;
	private String post_uid; // 回复人id

	public WorkReply(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				task_id = get(json, "task_id");
				post_uid = get(json, "post_uid");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "WorkReply [id=" + id + ", task_id=" + task_id + ", post_uid=" + post_uid + "]";
	}
}
