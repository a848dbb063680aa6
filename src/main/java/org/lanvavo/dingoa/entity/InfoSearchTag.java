package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 搜索记录 (LitePal): one keyword searched in the news stream (column tagstring).
 */
public class InfoSearchTag extends LitePalSupport {
	/**
	 * LitePal makes each field a column; renaming this field renames the column.
	 */
	private String tagString;

	public void setTagString(String tagString) {
		this.tagString = tagString;
	}
}
