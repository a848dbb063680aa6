package org.lanvavo.dingoa.entity;

/**
 * 备注名: the name the current user gave another user (uid), shown in place of that user's
 * nickname.
 */
public class NoteName {
	private String uid;
	private String note_name; // 备注名

	/**
	 * A plain holder with no JSON or table mapping; uid stays text, unlike GUser's int uid.
	 */
	public NoteName(String uid, String note_name) {
		this.uid = uid;
		this.note_name = note_name;
	}

	public String getuid() {
		return uid;
	}

	public String getnote_name() {
		return note_name;
	}
}
