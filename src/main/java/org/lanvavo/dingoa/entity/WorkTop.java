package org.lanvavo.dingoa.entity;

import xtom.frame.BaseManager;

/**
 * 置顶工作: an item the user lit up to stay first in its list (WorkTopDBClient): its id,
 * category and when it was put on top.
 */
public class WorkTop extends BaseManager {
	public int id;
	/**
	 * This is an int here, while Work_Common.category is a String, so convert before comparing.
	 */
	public int category;
	/**
	 * This is a long here, but WorkList.toptime is an int.
	 */
	public long toptime;

	public WorkTop(int id, int category, long toptime) {
		this.id = id;
		this.category = category;
		this.toptime = toptime;
	}
}
