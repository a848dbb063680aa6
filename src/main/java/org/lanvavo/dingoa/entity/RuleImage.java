package org.lanvavo.dingoa.entity;

/**
 * 公司制度: one document of the company rules list (CompanySysAdapter): title, image, size,
 * who posted it and when.
 */
public class RuleImage {
	/**
	 * There is no constructor or setter here; every getter returns null until these fields are
	 * filled elsewhere.
	 */
	private String title;
	private String image;
	private String file_size;
	private String user_nick; // 发布人
	private String create_time;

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
