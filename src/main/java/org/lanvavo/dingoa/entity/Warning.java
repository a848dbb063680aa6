/*
 * Reads one task reminder entry into three strings: id, task_id and the reminding user's uid. A
 * null object leaves all three null, and a JSONException while reading becomes WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 任务提醒记录: one reminder sent for a task (get_task_warning_list, request 137).
 */
public class Warning extends BaseManager {
	private String id;
	private String task_id;
	private String uid; // 提醒人id

	public Warning(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				task_id = get(json, "task_id");
				uid = get(json, "uid");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Warning [id=" + id + ", task_id=" + task_id + ", uid=" + uid + "]";
	}
}
