/*
 * Parses a single is_open string from a JSON object and exposes it read-only through getIs_open.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class PushFlag extends BaseManager  {
	private String is_open;

	public PushFlag(JSONObject json)  throws WrappedException {
		super();
		// With a null json, is_open stays null.
		if (json != null) {
			try{
				this.is_open = get(json,"is_open");
			} catch (JSONException e) {
				throw new WrappedException(e);
			} 
			
		}
	}
	public String getIs_open() {
		return is_open;
	}
	

}
