/*
 * Holds the integer read from the "task_follow_num" key, which getfollow_num returns; a null JSON
 * object leaves it at 0, and a JSONException is rethrown as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class GuanNum extends BaseManager {
	
	private int task_follow_num;

	public GuanNum(JSONObject obj) throws WrappedException {
		if (null != obj){
			try {
				task_follow_num = getInt(obj,"task_follow_num");
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}
	
	public int getfollow_num() {
		return task_follow_num;
	}
}
