package org.lanvavo.dingoa.entity;

/**
 * 课程更新: the latest update of the courses the user bought, shown as the school row of the
 * work list.
 */
public class AcCourseFirst {
	private String title;
	/**
	 * update_time is kept as the text received and is not parsed.
	 */
	private String update_time;

	public String getTitle() {
		return title;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
