/*
 * Reads an unread-notice count from a JSON object; a null object leaves the count at 0, and a
 * JSONException from the read is rethrown wrapped in WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class GroupUnread extends BaseManager{
	private int unread_notice_num;

	public GroupUnread(JSONObject obj) throws WrappedException {
		if (null != obj){
			try {
				unread_notice_num = getInt(obj,"unread_notice_num");
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}
	
	public int getunread_notice_num() {
		return unread_notice_num;
	}
}
