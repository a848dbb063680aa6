/*
 * Holds the single task_id read from a finish_task response; the field is public, so callers read
 * it directly, and a JSONException while reading becomes a WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 任务id: the task a finish_task call (request 136) closed.
 */
public class TaskId extends BaseManager {
	public String task_id;

	public TaskId(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				task_id = get(json, "task_id");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "TaskId [task_id=" + task_id + "]";
	}
}
