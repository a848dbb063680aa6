package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 课程更新: the latest update of the courses the user bought, shown as the school row of the
 * work list.
 */
public class AcCourseFirst extends BaseManager {
	private String title;
	private String update_time;

	public AcCourseFirst(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				title = get(json, "title");
				update_time = get(json, "update_time");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "AcCourseFirst [title=" + title + ", update_time=" + update_time + "]";
	}

	public String getTitle() {
		return title;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
