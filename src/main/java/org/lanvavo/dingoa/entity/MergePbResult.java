/*
 * Wraps the single "new_phones" string from a JSON result; a null object leaves it null, and a
 * JSONException is rethrown as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class MergePbResult extends BaseManager {
	
	private String new_phones;

	public MergePbResult(JSONObject obj) throws WrappedException {
		if (null != obj){
			try {
				new_phones = get(obj,"new_phones");
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
		
	}

	public String getNew_phones() {
		return new_phones;
	}

}
