/*
 * Builds one wallet record, either from a trade-list JSON object or field by field through the
 * second constructor, and exposes money, title and create_time to readers. status is read as an
 * int and the other values as strings; a JSONException while parsing is rethrown as
 * WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 交易记录: one record of the wallet trade list; the message-arrival recharges (mustarriveorder/
 * recharge) are turned into records titled "必达充值" of type "3".
 */
public class Trade extends BaseManager {
	private int status;
	private String money;
	private String title;
	private String create_time;
	private String keytype;
	private String type;
	private String id;

	public Trade(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				status = getInt(json, "status");
				money = get(json, "money");
				title = get(json, "title");
				create_time = get(json, "create_time");
				keytype = get(json, "keytype");
				type = get(json, "type");
				id = get(json, "id");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * Takes values the caller has already prepared, so nothing is parsed or logged here and no
	 * JSONException can occur.
	 */
	public Trade(int status, String money, String title, String create_time, String keytype,
			String type, String id) {
		this.status = status;
		this.money = money;
		this.title = title;
		this.create_time = create_time;
		this.keytype = keytype;
		this.type = type;
		this.id = id;
	}

	@Override
	public String toString() {
		return "Trade [id=" + id + ", title=" + title + ", create_time=" + create_time + "]";
	}

	public String getMoney() {
		return money;
	}

	public String getTitle() {
		return title;
	}

	public String getCreate_time() {
		return create_time;
	}
}
