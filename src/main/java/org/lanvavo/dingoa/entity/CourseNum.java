/*
 * Reads a single feed_num string from JSON and exposes it through a getter and a setter; a
 * JSONException is rethrown wrapped.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class CourseNum extends BaseManager{

	private String feed_num;
	public CourseNum(JSONObject items) throws WrappedException{
		if(items!=null){
			try{
				feed_num = get(items,"feed_num");
				// Runs only after feed_num is assigned, so the logged text reflects the parsed
				// state.
				log_i(CourseNum.this.toString());
			}catch(JSONException e){
				throw new WrappedException(e);
			}
		}
	}
	
	public String getFeed_num() {
		return feed_num;
	}

	public void setFeed_num(String course_num) {
		this.feed_num = course_num;
	}
}
