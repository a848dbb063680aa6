package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 公司制度: one document of the company rules list (CompanySysAdapter): title, image, size,
 * who posted it and when.
 */
public class RuleImage extends BaseManager {
	private String id;
	private String title;
	private String image;
	private String file_size;
	private String user_nick; // 发布人
	private String create_time;

	public RuleImage(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				title = get(json, "title");
				image = get(json, "image");
				file_size = get(json, "file_size");
				user_nick = get(json, "user_nick");
				create_time = get(json, "create_time");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "RuleImage [id=" + id + ", title=" + title + ", image=" + image + "]";
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getFile_size() {
		return file_size;
	}

	public String getUserNick() {
		return user_nick;
	}

	public String getCreate_time() {
		return create_time;
	}
}
