package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 推送消息 (LitePal): rows of a conversation (targetId); they are removed when it is opened.
 */
public class RongPushInfo extends LitePalSupport {
	/**
	 * LitePal stores this field as a column; renaming it changes the table.
	 */
	private String targetId;
}
