/*
 * Mutable holder for one message row: sender name, display content, a long time value, a target
 * id, a type, an unread count and a batmessage flag. Nothing is parsed here; callers fill it
 * through the constructor and setters.
 */
package org.lanvavo.dingoa.entity;

public class MessageShow  {
	private String sender_name;
	/**
	 * Typed as CharSequence so setShow_content can take styled text, while the constructor accepts
	 * only a plain String.
	 */
	private CharSequence show_content;
	private long time;
	private String  targetId;
	private int type;
	private int unread_num;

	boolean batmessage;
	public MessageShow() {
	}
	
	/**
	 * targetId, type and unread_num are not set here and stay null or 0 until their setters run.
	 */
	public MessageShow(String sender_name,  String show_content,long time,boolean batmessage) {
		this.sender_name = sender_name;
		this.show_content = show_content;
		this.time = time;
		this.batmessage = batmessage;
	}
	public String getSender_name() {
		return sender_name;
	}
	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}
	public CharSequence getShow_content() {
		return show_content;
	}
	public void setShow_content(CharSequence show_content) {
		this.show_content = show_content;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public boolean isBatmessage() {
		return batmessage;
	}

	public void setBatmessage(boolean batmessage) {
		this.batmessage = batmessage;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
