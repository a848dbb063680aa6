package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 备注名记录 (LitePal): a note name myid gave the user note_id, kept across logins.
 */
public class NoteNameInfo extends LitePalSupport {
	/**
	 * Rows of several logins share one table, and myid tells them apart; it has a setter but no
	 * getter.
	 */
	private String myid;
	private String note_id;
	private String notekname; // 备注名

	public String getNote_id() {
		return note_id;
	}

	public String getNotekname() {
		return notekname;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}

	public void setNotekname(String notekname) {
		this.notekname = notekname;
	}
}
