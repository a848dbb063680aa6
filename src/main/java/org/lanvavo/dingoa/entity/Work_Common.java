package org.lanvavo.dingoa.entity;

import xtom.frame.BaseManager;

/**
 * 工作项公共字段: what every item of the work lists (tasks, approvals, votes, notes…) carries.
 * category tells the kinds apart ("6" approval, "8" note, "12" vote, …); local_create_time is the
 * local creation time that identifies an item still being sent. Subclasses that travel in
 * intents implement Parcelable themselves (a Serializable base would make putExtra ambiguous).
 */
public class Work_Common extends BaseManager {
	public int id; // 服务器id
	public String category; // 工作类型
	public long local_create_time; // 本地创建时间
	/**
	 * Only the value 1 counts as archived, because WorkList.setSort_time tests == 1.
	 */
	public int is_filed; // 1 已归档
	/**
	 * Not parsed: WorkList derives it from filed_time or create_time.
	 */
	public String sort_time; // 排序时间
}
