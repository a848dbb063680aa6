package org.lanvavo.dingoa.entity;

/**
 * 推荐应用: one recommended app of the app list (RecommedAppAdapter): name, icon and a short
 * introduction.
 */
public class Apps {
	private String appname;
	private String image; // 图标
	private String introduction;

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
