/*
 * Builds one vote item from the local vote table's columns: the constructor stores them and fills
 * the inherited id, is_filed, sort_time and category. Vote's own fields have only getters, so they
 * are fixed once built.
 */
package org.lanvavo.dingoa.entity;

/**
 * 投票: one vote row of the local vote table (VoteDBClient). Category "12".
 */
public class Vote extends Work_Common {
	private String sender_uid; // 发起人id
	private String sender_name; // 发起人姓名
	private String vote_status; // 0 待投票 1 已投票 8 已截止 9 已完成
	private String vote_title;
	private String vote_content;
	private String create_time;
	private String deal_time;
	private String filed_time;
	private String end_time;

	/**
	 * Example: is_filed 1 makes sort_time equal to filed_time; is_filed 0, or any value other than
	 * 1, makes it create_time even when filed_time is set. end_time and deal_time are never used
	 * for sort_time.
	 */
	public Vote(int id, String sender_uid, String sender_name, String vote_status, String vote_title,
			String vote_content, String create_time, String deal_time, int is_filed, String filed_time,
			String end_time) {
		this.id = id;
		this.sender_uid = sender_uid;
		this.sender_name = sender_name;
		this.vote_status = vote_status;
		this.vote_title = vote_title;
		this.vote_content = vote_content;
		this.create_time = create_time;
		this.deal_time = deal_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.end_time = end_time;
		// An archived vote sorts by its archive time, any other by its creation time.
		this.sort_time = is_filed == 1 ? filed_time : create_time;
		// The same for every vote, whatever the constructor arguments are.
		this.category = "12";
	}

	public int getId() {
		return id;
	}

	public String getSender_uid() {
		return sender_uid;
	}

	public String getSender_name() {
		return sender_name;
	}

	public String getVote_status() {
		return vote_status;
	}

	public String getVote_title() {
		return vote_title;
	}

	public String getVote_content() {
		return vote_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public int getis_filed() {
		return is_filed;
	}

	public String getFiled_time() {
		return filed_time;
	}

	public String getEnd_time() {
		return end_time;
	}
}
