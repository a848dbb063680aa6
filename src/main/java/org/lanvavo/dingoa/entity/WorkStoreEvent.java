package org.lanvavo.dingoa.entity;

/**
 * 工作存档事件 (EventBus): the archive count and latest item text of one work type (2 task,
 * 6 approval, 7 report, 8 note, …) for the archive page.
 */
public class WorkStoreEvent {
	/**
	 * The work type code, numbered as in the class comment.
	 */
	private int type;
	private int workNum;
	/**
	 * The text of the newest archived item of this type.
	 */
	private String last_work_str;

	public int getType() {
		return type;
	}

	public int getWorkNum() {
		return workNum;
	}

	public String getLast_work_str() {
		return last_work_str;
	}
}
