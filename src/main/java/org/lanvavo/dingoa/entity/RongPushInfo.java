package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 推送消息 (LitePal): a pushed chat message kept for the notification of its conversation
 * (targetId); the rows of a conversation are removed when it is opened.
 */
public class RongPushInfo extends LitePalSupport {
	private String targetId;
	private String title;
	private String content;
	private long sentTime;

	public String getTargetId() {
		return targetId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}
}
