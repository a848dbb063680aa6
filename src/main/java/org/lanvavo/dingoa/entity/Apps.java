package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 推荐应用: one recommended app of the app list (RecommedAppAdapter): name, icon and a short
 * introduction.
 */
public class Apps extends BaseManager {
	private String appname;
	private String image; // 图标
	private String introduction;

	public Apps(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				appname = get(json, "appname");
				image = get(json, "image");
				introduction = get(json, "introduction");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Apps [appname=" + appname + ", image=" + image + ", introduction=" + introduction + "]";
	}

	public String getappname() {
		return appname;
	}

	public String getimage() {
		return image;
	}

	public String getintroduction() {
		return introduction;
	}
}
