package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 团队主页菜单: one entry of a company's home menu (get_company_detail_menu_list, request 332):
 * its category and the count shown on it.
 */
public class GroupMenu extends BaseManager {
	private int category;
	private int num;

	/**
	 * A null json leaves category and num at 0; a JSONException is rethrown as WrappedException.
	 */
	public GroupMenu(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				category = getInt(json, "category");
				num = getInt(json, "num");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "GroupMenu [category=" + category + ", num=" + num + "]";
	}

	public int getCategory() {
		return category;
	}

	public int getNum() {
		return num;
	}
}
