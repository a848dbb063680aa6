package org.lanvavo.dingoa.schoolCollege.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 专题课程: one subject of a course category list (college_sp_lists, request 457): title,
 * picture, price (per year when keytype is "2"), number of buyers or subscribers and whether
 * the user bought it.
 */
public class CollegeSubjectBean extends BaseManager {
	private String id;
	private String title;
	private String img; // 图片
	private String price; // 价格
	private String keytype; // 2 按年订阅
	private int count; // 购买/订阅人数
	private int is_bought; // 1 已购买

	/**
	 * A null json leaves every field null or 0. A JSONException from any read is rethrown as
	 * WrappedException, so one bad field fails the whole bean.
	 */
	public CollegeSubjectBean(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				title = get(json, "title");
				img = get(json, "img");
				price = get(json, "price");
				keytype = get(json, "keytype");
				count = getInt(json, "count");
				is_bought = getInt(json, "is_bought");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		// This includes only id, title and img.
		return "CollegeSubjectBean [id=" + id + ", title=" + title + ", img=" + img + "]";
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getPrice() {
		return price;
	}

	public String getKeytype() {
		return keytype;
	}

	public int getCount() {
		return count;
	}

	public int getIs_bought() {
		return is_bought;
	}
}
